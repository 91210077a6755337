package it.sytetro.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	File loginFile() {
		return activity.getFileStreamPath(Utils.LOGINFILENAME);
	}

	@Test
	public void rightLoginWritesTheLoginAndOpensTheAdminMenu() throws Exception {
		login("mario", "mario");
		waitForScreen(AdminMenu.class);
		assertEquals("2|2|mario", new String(Files.readAllBytes(loginFile().toPath())));

		menu(MainActivity.MENU_SHOP);
		waitForScreen(Category.class);
		menu(MainActivity.MENU_ADMIN);
		waitForScreen(AdminMenu.class);
	}

	@Test
	public void wrongOrEmptyLoginToastsAndWritesNothing() throws Exception {
		login("mario", "sbagliata");
		waitFor(() -> "Utente o password errati".equals(ShadowToast.getTextOfLatestToast()));

		type(R.id.txtPass, "");
		view(R.id.btnLogin).performClick();
		assertEquals("Inserire utente e password", ShadowToast.getTextOfLatestToast());

		assertTrue(screen() instanceof Login);
		assertFalse(loginFile().exists());
	}
}
