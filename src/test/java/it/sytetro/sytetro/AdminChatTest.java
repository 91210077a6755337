package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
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

		menu(MainActivity.MENU_NEW_CHAT);
		waitForScreen(AdminChatUsers.class);
		tick("Mario Rossi");
		String createUrl = Utils.Admin_chat_new;
		Utils.Admin_chat_new = failing();
		try {
			view(R.id.btn_send).performClick();
			confirm();
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
		} finally {
			Utils.Admin_chat_new = createUrl;
		}
		assertEquals("Attenzione! Errore durante il salvataggio della chat", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof AdminChatUsers);

		int chats = shop.table("chat").size();
		leaveWhileTheStubWaits(() -> {
			view(R.id.btn_send).performClick();
			confirm();
		});
		assertEquals(chats + 1, shop.table("chat").size());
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
		String sendUrl = Utils.Admin_chat_sendmsg;
		Utils.Admin_chat_sendmsg = failing();
		try {
			view(R.id.btn_send).performClick();
			waitFor(() -> view(R.id.prgLoading).getVisibility() == View.GONE);
		} finally {
			Utils.Admin_chat_sendmsg = sendUrl;
		}
		assertEquals("Attenzione! Messaggio non inviato", ShadowToast.getTextOfLatestToast());
		assertEquals("Riunione alle 15", ((EditText) view(R.id.txt_msg)).getText().toString());

		view(R.id.btn_send).performClick();
		((AdminChat) screen()).new MyTimerTask().run(); // the poll ticks as the message goes
		waitFor(() -> "Messaggio Inviato".equals(ShadowToast.getTextOfLatestToast()));
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(messages.size() + 1, rows().size());
		assertTrue(rows().get(messages.size()).startsWith("Anna Bianchi Riunione alle 15"));

		type(R.id.txt_msg, "A dopo");
		leaveWhileTheStubWaits(() -> {
			view(R.id.btn_send).performClick();
			((AdminChat) screen()).new MyTimerTask().run();
		});
		assertEquals("A dopo", shop.table("message").get(shop.table("message").size() - 1).get("msg"));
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
		String lastId = Utils.chat_last_id;
		long deadline = System.currentTimeMillis() + 15000;
		while (lastId.equals(Utils.chat_last_id) && System.currentTimeMillis() < deadline) {
			Thread.sleep(10); // the poll's answer arrives while the screen goes on
		}
		ListView list = view(R.id.listCategory); // moved, as when the progress bar above it shows or goes
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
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
