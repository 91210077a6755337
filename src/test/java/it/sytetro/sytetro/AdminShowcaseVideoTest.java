package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class AdminShowcaseVideoTest extends AppTestBase {

	@Test
	public void showcaseListsItemsAndShowsOneWithItsImage() {
		openAdmin("Vetrina");
		waitForScreen(AdminShowcase.class);
		assertEquals(Arrays.asList("Nuova linea estate 2026-06-01 10:00:00", "Promozione di Natale 2026-12-01 09:00:00"), rows());
		clickRow("Promozione di Natale");
		waitForScreen(AdminShowcaseInfo.class);
		assertEquals("Promozione di Natale", ((TextView) view(R.id.txtText)).getText().toString());
		assertEquals("Sconti su tutti i succhi", ((TextView) view(R.id.txtDesc)).getText().toString());
		waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
		assertEquals(64, imageWidth(R.id.imageView1));
	}

	@Test
	public void videoCategoriesVideosAndDetailOpenTheLink() {
		openAdmin("Video");
		waitForScreen(AdminVideoCategory.class);
		assertEquals(Arrays.asList("Presentazioni", "Formazione"), rows());
		clickRow("Formazione");
		waitForScreen(AdminVideo.class);
		assertEquals(Arrays.asList("Primo corso 2026-05-12"), rows());
		view(R.id.imgNavBack).performClick();
		waitForScreen(AdminVideoCategory.class);
		clickRow("Formazione");
		waitForScreen(AdminVideo.class);
		clickRow("Primo corso");
		waitForScreen(AdminVideoInfo.class);
		assertEquals("Primo corso", ((TextView) view(R.id.txtTitle)).getText().toString());
		assertEquals("Le basi", ((TextView) view(R.id.txtContent)).getText().toString());

		view(R.id.txtLink).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://video.example/corso1", intent.getDataString());
	}
}
