package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class AdminChatTest extends AppTestBase {

	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void stopPolling() {
		if (AdminChat.myTimer != null) {
			AdminChat.myTimer.cancel();
		}
	}

	void openChatSessions() {
		openAdmin("Chat");
		waitForScreen(AdminChatSessions.class);
	}

	/** The names in the list of AdminChatUsers. */
	List<String> names() {
		ListView list = view(R.id.listCategory);
		List<String> names = new ArrayList<String>();
		int count = rows().size();
		for (int i = 0; i < count; i++) {
			names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.txt_name)));
		}
		return names;
	}

	/** Ticks the user's box in the list of AdminChatUsers. */
	void tick(String name) {
		ListView list = view(R.id.listCategory);
		int row = names().indexOf(name);
		list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox1).performClick();
	}

	void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aNewChatWithTwoUsersIsCreatedAndListedAndSearchNarrowsTheUsers() {
		openChatSessions();
		assertEquals(Collections.singletonList("Squadra"), rows());
		menu(MainActivity.MENU_NEW_CHAT);
		waitForScreen(AdminChatUsers.class);
		assertEquals(Arrays.asList("Mario Rossi", "Luca Verdi", "Giulia Neri"), names());

		view(R.id.btn_search).performClick();
		((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("ros");
		confirm();
		waitFor(() -> rows().size() == 1);
		assertEquals(Collections.singletonList("Mario Rossi"), names());

		view(R.id.btn_search).performClick();
		confirm();
		waitFor(() -> rows().size() == 3);
		tick("Luca Verdi");
		tick("Giulia Neri");
		view(R.id.btn_send).performClick();
		confirm();
		waitForScreen(AdminChatSessions.class);
		assertEquals(Arrays.asList("Squadra", "Luca Verdi, Giulia Neri"), rows());
	}

	void openSquadra() {
		openChatSessions();
		clickRow("Squadra");
		waitForScreen(AdminChat.class);
	}

	@Test
	public void aChatShowsItsMessagesAndSendsOne() {
		openSquadra();
		List<String> messages = rows();
		assertEquals(Arrays.asList("Mario Rossi Ciao a tutti 2026-12-01 10:00:00", "Anna Bianchi Benvenuto Mario 2026-12-01 10:05:00"), messages.subList(0, 2));

		view(R.id.btn_send).performClick();
		assertEquals("Il messaggio non può essere vuoto!", ShadowToast.getTextOfLatestToast());

		type(R.id.txt_msg, "Riunione alle 15");
		view(R.id.btn_send).performClick();
		waitFor(() -> rows().size() == messages.size() + 1);
		assertTrue(rows().get(messages.size()).startsWith("Anna Bianchi Riunione alle 15"));
		assertEquals("Messaggio Inviato", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherUsersMessageArrivesByPolling() throws Exception {
		openSquadra();
		HttpClientPOST mario = new HttpClientPOST(Utils.Admin_chat_sendmsg);
		mario.connectForMultipart();
		mario.addFormPart("userid", "2");
		mario.addFormPart("pass", "mario");
		mario.addFormPart("session_id", "1");
		mario.addFormPart("msg", "Ci sono anch'io");
		mario.addFormPart("type", "2");
		mario.finishMultipart();
		mario.getResponse();
		waitFor(() -> rows().get(rows().size() - 1).startsWith("Mario Rossi Ci sono anch'io"));
	}

	@Test
	public void addedUsersShowAmongTheParticipants() {
		openSquadra();
		menu(MainActivity.MENU_CHAT_ADD_USERS);
		waitForScreen(AdminChatUsers.class);
		assertEquals(Arrays.asList("Luca Verdi", "Giulia Neri"), names());
		tick("Giulia Neri");
		view(R.id.btn_send).performClick();
		confirm();
		waitForScreen(AdminChat.class);

		menu(MainActivity.MENU_CHAT_USERS);
		assertThrows(IllegalStateException.class, () -> AdminChat.myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1000));
		waitForScreen(AdminChatUsers.class);
		assertEquals(Arrays.asList("Anna Bianchi", "Mario Rossi", "Giulia Neri"), names());
	}
}
