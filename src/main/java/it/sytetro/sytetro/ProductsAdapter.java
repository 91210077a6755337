package it.sytetro.sytetro;

import android.app.Activity;

public class ProductsAdapter extends ItemAdapter {

	public ProductsAdapter(Activity act) {
		super(act, Products.Product_name, Products.Product_price, Products.Product_image);
	}
}
