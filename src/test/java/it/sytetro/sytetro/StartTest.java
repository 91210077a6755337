package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void firstScreenListsTheTopCategories() {
		waitForScreen(Category.class);
		assertEquals(Arrays.asList("Succhi di aloe", "Cosmetici"), rows());
	}

	@Test
	public void displayMessageIsShown() {
		CommonUtilities.displayMessage(activity, "Nuovo ordine");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nuovo ordine", ShadowToast.getTextOfLatestToast());

		CommonUtilities.displayMessage(activity, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Benvenuto", ShadowToast.getTextOfLatestToast());
	}
}
