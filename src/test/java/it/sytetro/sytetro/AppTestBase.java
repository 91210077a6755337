package it.sytetro.sytetro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ShopServer;

/** Starts the app (MainActivity) against the stub of the shop's API and drives it as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static ShopServer shop;

	static {
		try {
			shop = new ShopServer(0, new File("stubs"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("api_path", shop.url());
	}

	MainActivity activity;

	@Before
	public void start() {
		Utils.app_position = 0;
		Utils.menu_position_punt = -1;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for 15 s at most. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	Fragment screen() {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	@SuppressWarnings("unchecked")
	<T extends Fragment> T waitForScreen(Class<T> type) {
		waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
		return (T) screen();
	}

	<T extends View> T view(int id) {
		return screen().getView().findViewById(id);
	}

	/** The texts of each row of the screen's list, once it shows some. */
	List<String> rows(int listId) {
		ListView list = view(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	List<String> rows() {
		return rows(R.id.listCategory);
	}

	/** Clicks the first row of the list whose texts hold the given one. */
	void clickRow(int listId, String text) {
		ListView list = view(listId);
		List<String> rows = rows(listId);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		fail(text + " not in " + rows);
	}

	void clickRow(String text) {
		clickRow(R.id.listCategory, text);
	}

	/** The non-empty texts of a view and its children, joined by spaces. */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = text(((ViewGroup) view).getChildAt(i));
				text += text.isEmpty() || child.isEmpty() ? child : " " + child;
			}
		}
		return text;
	}

	/** The width of the bitmap that an image view shows; 0 when it shows none. */
	int imageWidth(int id) {
		Drawable drawable = ((ImageView) view(id)).getDrawable();
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	/** An address at which the stub answers an error (404), as the shop's server does when a request fails. */
	static String failing() {
		return shop.url() + "missing/";
	}

	/** While the test holds the stub: waits until a request has reached it (its dispatcher waits for the stub). */
	static void waitForHeldRequest() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().startsWith("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED));
	}

	/** Leaves the screen for the shop's home while the stub holds the answer to the screen's request; then lets it answer. */
	void leaveWhileTheStubWaits(Runnable request) {
		synchronized (shop) {
			request.run();
			waitForHeldRequest();
			menu(MainActivity.MENU_SHOP);
			waitForScreen(Category.class);
		}
		rows(); // the home's list loads after the request's task (AsyncTasks run one at a time), whose end has run then
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
	}

	void login(String user, String pass) {
		menu(MainActivity.MENU_ADMIN);
		waitForScreen(Login.class);
		type(R.id.txtUser, user);
		type(R.id.txtPass, pass);
		view(R.id.btnLogin).performClick();
	}

	/** Logs in as the admin and opens an entry of the admin menu. */
	void openAdmin(String entry) {
		login("admin", "admin");
		waitForScreen(AdminMenu.class);
		clickRow(R.id.listMenu, entry);
	}
}
