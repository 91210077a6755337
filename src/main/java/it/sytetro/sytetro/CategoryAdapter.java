/*
 * Row adapter over Category's names and images, with no second text line.
 */
package it.sytetro.sytetro;

import android.app.Activity;

public class CategoryAdapter extends ItemAdapter {

	public CategoryAdapter(Activity act) {
		super(act, Category.Category_name, null, Category.Category_image);
	}
}
