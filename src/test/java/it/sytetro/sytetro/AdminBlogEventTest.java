/*
 * Robolectric tests that drive the blog and event admin screens through the UI and read the
 * resulting tables back through shop. They navigate with AppTestBase helpers and pick an image
 * through a faked gallery result. They check list rows, form fields, toasts and saved rows. The
 * failure tests point the save and load URLs in Utils at failing() inside try/finally, so later
 * tests get the real URLs back. They end by leaving a screen while a save is still pending.
 */
package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AdminBlogEventTest extends AppTestBase {

	/** Taps the gallery button and returns an image as the gallery would (Robolectric's MediaStore answers a 100-pixel bitmap). */
	void pickImage() {
		view(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The file is made absolute because a file URI needs a full path.
		Intent image = new Intent().setData(Uri.fromFile(new File("stubs/img/article.png").getAbsoluteFile()));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, image);
		// Returns once the form's first image view has a width, that is, once the picked bitmap is
		// shown.
		waitFor(() -> imageWidth(R.id.img1) > 0);
	}

	String field(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Goes through the admin menu's Blog entry, then the named category, waiting for each list to
	 * load.
	 */
	void openBlogCategory(String name) {
		openAdmin("Blog");
		waitForScreen(AdminBlogCategory.class);
		clickRow(name);
		waitForScreen(AdminBlogArticles.class);
	}

	@Test
	public void aNewArticleIsSavedAndListed() {
		openBlogCategory("Benessere");
		// Opening the category's article list set app_position 7, the value for which the
		// new-article entry is added.
		menu(MainActivity.MENU_NEW_ARTICLE);
		waitForScreen(AdminBlogArticle.class);
		type(R.id.field_title, "Aloe e sport");
		pickImage();
		view(R.id.btn_save).performClick();
		waitForScreen(AdminBlogArticles.class);
		assertEquals(Arrays.asList("Aloe e sport"), rows());
	}

	@Test
	public void anArticleOpensWithItsFieldsAndSavesAChangedTitle() {
		openBlogCategory("Notizie");
		clickRow("Apertura nuovo negozio");
		waitForScreen(AdminBlogArticle.class);
		// The form loads the article itself, so fields are read only after its spinner hides.
		waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
		assertEquals("In centro", field(R.id.field_subtitle));
		assertTrue(((CheckBox) view(R.id.chk_enable)).isChecked());
		assertTrue(((CheckBox) view(R.id.chk_comment)).isChecked());
		assertEquals(64, imageWidth(R.id.img1));

		type(R.id.field_title, "Apertura del nuovo negozio");
		view(R.id.btn_save).performClick();
		waitForScreen(AdminBlogArticles.class);
		// The edit changes the title in place, and the category still lists a single article.
		assertEquals(Arrays.asList("Apertura del nuovo negozio"), rows());
	}

	@Test
	public void aFailedSaveKeepsTheArticleFormAndSaysSoAndLeavingDuringASaveIsSafe() {
		// Keeps the real URLs so finally can restore them even when an assertion fails.
		String saveUrl = Utils.Admin_blog_articles_new, editUrl = Utils.Admin_blog_articles_edit;
		Utils.Admin_blog_articles_new = failing();
		Utils.Admin_blog_articles_edit = failing();
		try {
			openBlogCategory("Notizie");
			menu(MainActivity.MENU_NEW_ARTICLE);
			waitForScreen(AdminBlogArticle.class);
			type(R.id.field_title, "Aloe e sport");
			pickImage();
			view(R.id.btn_save).performClick();
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
			assertEquals("Attenzione! Errore durante il salvataggio dell'articolo", ShadowToast.getTextOfLatestToast());
			assertEquals("Aloe e sport", field(R.id.field_title));

			// Returns by the menu to an existing article while both save URLs still fail, so the
			// edit path is checked too.
			menu(MainActivity.MENU_ADMIN);
			waitForScreen(AdminMenu.class);
			clickRow(R.id.listMenu, "Blog");
			waitForScreen(AdminBlogCategory.class);
			clickRow("Notizie");
			waitForScreen(AdminBlogArticles.class);
			clickRow("Apertura");
			waitForScreen(AdminBlogArticle.class);
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
			type(R.id.field_title, "Apertura");
			view(R.id.btn_save).performClick();
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
			assertEquals("Attenzione! Errore durante il salvataggio dell'articolo", ShadowToast.getTextOfLatestToast());
			// A failed edit also stays on the form instead of going back to the list.
			assertTrue(screen() instanceof AdminBlogArticle);
		} finally {
			Utils.Admin_blog_articles_new = saveUrl;
			Utils.Admin_blog_articles_edit = editUrl;
		}

		// The row count before the save is the index at which the new row can be found and
		// removed.
		int articles = shop.table("article").size();
		menu(MainActivity.MENU_NEW_ARTICLE);
		waitForScreen(AdminBlogArticle.class);
		type(R.id.field_title, "Aloe in cucina");
		pickImage();
		// Starts the save and leaves the screen while the stub still holds the request. The check
		// below shows that the insert still completed.
		leaveWhileTheStubWaits(() -> view(R.id.btn_save).performClick());
		assertEquals("Aloe in cucina", shop.table("article").remove(articles).get("title")); // the other tests expect the seeded lists
	}

	@Test
	public void savingWithoutTitleToastsAndPostsNothing() {
		openBlogCategory("Benessere");
		menu(MainActivity.MENU_NEW_ARTICLE);
		waitForScreen(AdminBlogArticle.class);
		pickImage();
		int articles = shop.table("article").size();
		// With an image but no title, the click is refused at once with a toast.
		view(R.id.btn_save).performClick();
		assertEquals("Attenzione! Titolo ed Immagine sono obbligatori", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertTrue(screen() instanceof AdminBlogArticle);
		// The unchanged count shows that no article reached the table.
		assertEquals(articles, shop.table("article").size());
	}

	/** Taps the date button and returns the DT activity that it starts. */
	DT openDT() {
		view(R.id.btn_dt).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Builds DT from the intent the form started and runs it through its lifecycle, so
		// onCreate parses the Utils date and time.
		return Robolectric.buildActivity(DT.class, intent).setup().get();
	}

	@Test
	public void aNewEventIsSavedWithTheDateSetInDT() {
		openAdmin("Eventi");
		waitForScreen(AdminEvents.class);
		menu(MainActivity.MENU_NEW_EVENT);
		waitForScreen(AdminEvent.class);
		Calendar today = Calendar.getInstance();
		// Opening a new event sets today's date in DT's unpadded form, for example "2027-4-5".
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH), Utils.Admin_event_date);
		type(R.id.field_title, "Corso di primavera");
		pickImage();

		DT dt = openDT();
		((DatePicker) dt.findViewById(R.id.datePicker)).updateDate(2027, 3, 20);
		TimePicker time = dt.findViewById(R.id.timePicker);
		// 21:05 reaches DT's watcher as hour 21 and minute 5, written as "21:5:00".
		time.setCurrentHour(21);
		time.setCurrentMinute(5);
		dt.findViewById(R.id.btnOk).performClick();
		// Ok only finishes DT, since the values were already written to Utils on each change.
		assertTrue(dt.isFinishing());

		view(R.id.btn_save).performClick();
		waitForScreen(AdminEvents.class);
		// Utils holds "2027-4-20" and "21:5:00", yet the row shows the padded form read back from
		// the list.
		waitFor(() -> rows().contains("Corso di primavera\n2027-04-20 21:05:00"));
	}

	@Test
	public void anEventOpensWithItsDate() {
		openAdmin("Eventi");
		waitForScreen(AdminEvents.class);
		clickRow("Serata di presentazione");
		waitForScreen(AdminEvent.class);
		waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
		assertEquals("Serata di presentazione", field(R.id.field_title));
		// The loaded event's date and time reach Utils in the form DT parses.
		assertEquals("2027-03-15", Utils.Admin_event_date);
		assertEquals("18:30:00", Utils.Admin_event_time);
		assertEquals(64, imageWidth(R.id.img1));

		DatePicker date = openDT().findViewById(R.id.datePicker);
		// March shows as 2 in the picker because DT subtracts 1 from the parsed month.
		assertEquals(Arrays.asList(2027, 2, 15), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
	}

	/** Opens an event of the list from the admin menu, as a logged-in user. */
	void openEvent(String title) {
		menu(MainActivity.MENU_ADMIN);
		waitForScreen(AdminMenu.class);
		clickRow(R.id.listMenu, "Eventi");
		waitForScreen(AdminEvents.class);
		clickRow(title);
		waitForScreen(AdminEvent.class);
		waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
	}

	@Test
	public void aFailedLoadOrSaveKeepsTheEventFormAndSaysSoAndLeavingDuringASaveIsSafe() {
		String getUrl = Utils.Admin_events_get, saveUrl = Utils.Admin_events_new, editUrl = Utils.Admin_events_edit;
		Utils.Admin_events_new = failing();
		Utils.Admin_events_edit = failing();
		try {
			openAdmin("Eventi");
			waitForScreen(AdminEvents.class);
			menu(MainActivity.MENU_NEW_EVENT);
			waitForScreen(AdminEvent.class);
			type(R.id.field_title, "Corso di primavera");
			pickImage();
			view(R.id.btn_save).performClick();
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
			assertEquals("Attenzione! Errore durante il salvataggio dell'evento", ShadowToast.getTextOfLatestToast());
			assertTrue(screen() instanceof AdminEvent);

			openEvent("Serata di presentazione");
			type(R.id.field_title, "Serata finale");
			view(R.id.btn_save).performClick();
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
			assertEquals("Attenzione! Errore durante il salvataggio dell'evento", ShadowToast.getTextOfLatestToast());
			assertEquals("Serata finale", field(R.id.field_title));

			// Once the event's own load fails, the form shows a toast and keeps the save button
			// disabled.
			Utils.Admin_events_get = failing();
			openEvent("Serata di presentazione");
			assertEquals("Attenzione! Errore durante il caricamento dell'evento", ShadowToast.getTextOfLatestToast());
			assertFalse(view(R.id.btn_save).isEnabled());
		} finally {
			Utils.Admin_events_get = getUrl;
			Utils.Admin_events_new = saveUrl;
			Utils.Admin_events_edit = editUrl;
		}

		menu(MainActivity.MENU_NEW_EVENT);
		waitForScreen(AdminEvent.class);
		type(R.id.field_title, "Corso estivo");
		pickImage();
		leaveWhileTheStubWaits(() -> view(R.id.btn_save).performClick());
		// This time the added event is not removed, so only the table's last row is checked.
		assertEquals("Corso estivo", shop.table("event").get(shop.table("event").size() - 1).get("title"));
	}
}
