package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class ShopTest extends AppTestBase {

	@Test
	public void aCategoryWithSubCategoriesOpensThemAndBackReturns() {
		waitForScreen(Category.class);
		clickRow("Succhi di aloe");
		waitFor(() -> rows().contains("Aloe da bere"));
		assertEquals(Arrays.asList("Aloe da bere", "Integratori"), rows());
		assertEquals(View.VISIBLE, view(R.id.imgNavBack).getVisibility());

		view(R.id.imgNavBack).performClick();
		waitFor(() -> rows().contains("Cosmetici"));
	}

	@Test
	public void aLeafCategoryListsItsProducts() {
		waitForScreen(Category.class);
		clickRow("Cosmetici");
		waitForScreen(Products.class);
		assertEquals(Arrays.asList("Crema viso 18.00"), rows());
	}

	@Test
	public void aProductShowsItsDetail() {
		waitForScreen(Category.class);
		clickRow("Succhi di aloe");
		waitFor(() -> rows().contains("Aloe da bere"));
		clickRow("Aloe da bere");
		waitForScreen(Products.class);
		clickRow("Aloe ai mirtilli");
		waitForScreen(Product.class);
		waitFor(() -> ((TextView) view(R.id.txtName)).getText().length() > 0);
		assertEquals("Aloe ai mirtilli", ((TextView) view(R.id.txtName)).getText().toString());
		assertEquals("26.50", ((TextView) view(R.id.txtPrice)).getText().toString());
		assertEquals("Succo di aloe con mirtilli", ((TextView) view(R.id.txtDesc)).getText().toString());
		assertTrue(Utils.app_position == 1);
	}
}
