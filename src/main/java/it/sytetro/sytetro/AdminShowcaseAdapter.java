/*
 * Row adapter over AdminShowcase's title, datetime and thumbnail lists.
 */
package it.sytetro.sytetro;

import android.app.Activity;

public class AdminShowcaseAdapter extends ItemAdapter {

	public AdminShowcaseAdapter(Activity act) {
		super(act, AdminShowcase.TITLE, AdminShowcase.DATETIME, AdminShowcase.IMGTHUMB);
	}
}
