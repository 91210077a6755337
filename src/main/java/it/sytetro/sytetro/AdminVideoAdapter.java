/*
 * Row adapter over AdminVideo's titles and creation dates, with no image.
 */
package it.sytetro.sytetro;

import android.app.Activity;

public class AdminVideoAdapter extends ItemAdapter {

	public AdminVideoAdapter(Activity act) {
		super(act, AdminVideo.TITLE, AdminVideo.CREATED, null);
	}
}
