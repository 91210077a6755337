/*
 * Hosts every screen in frame_container and owns the options menu. The menu always offers the shop
 * and the admin area. It adds further entries according to Utils.app_position, which fragments set
 * before swapping themselves in, then invalidating the menu. While the activity exists, it also
 * shows each DISPLAY_MESSAGE_ACTION broadcast as a toast.
 */
package it.sytetro.sytetro;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class MainActivity extends Activity {

	static final int MENU_SHOP = 1;
	static final int MENU_ADMIN = 2;
	static final int MENU_NEW_ARTICLE = 3;
	static final int MENU_NEW_EVENT = 4;
	static final int MENU_CHAT_ADD_USERS = 5;
	static final int MENU_CHAT_USERS = 6;
	static final int MENU_NEW_CHAT = 7;

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			Toast.makeText(getApplicationContext(), newMessage, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		IntentFilter filter = new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION);
		// Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out.
		// Older versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mHandleMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mHandleMessageReceiver, filter);
		}

		// Runs only on a fresh start; after recreation the FragmentManager restores the fragment
		// that was showing.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.frame_container, new Category()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SHOP, 0, "Negozio");
		menu.add(0, MENU_ADMIN, 0, "Area riservata");
		switch (Utils.app_position) {
			case 7:
				menu.add(0, MENU_NEW_ARTICLE, 0, "Nuovo articolo");
				break;
			case 9:
				menu.add(0, MENU_NEW_EVENT, 0, "Nuovo evento");
				break;
			case 12:
				menu.add(0, MENU_CHAT_ADD_USERS, 0, "Aggiungi utenti");
				menu.add(0, MENU_CHAT_USERS, 0, "Partecipanti");
				break;
			case 13:
				menu.add(0, MENU_NEW_CHAT, 0, "Nuova chat");
				break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		// Any item chosen while the chat screen (12) is showing stops AdminChat's timer first,
		// even one passed on to super.
		if (Utils.app_position == 12) {
			AdminChat.timer_cancel();
		}
		switch (item.getItemId()) {
			case MENU_SHOP:
				Utils.menu_position_punt = -1;
				fragment = new Category();
				break;
			case MENU_ADMIN:
				// A non-empty login file counts as logged in. File.length gives 0 for a missing
				// file, so that case opens Login.
				if (getFileStreamPath(Utils.LOGINFILENAME).length() > 0) {
					Utils.app_position = 11;
					fragment = new AdminMenu();
				} else {
					fragment = new Login();
				}
				break;
			case MENU_NEW_ARTICLE:
				// The menu's new-article path uses mode 0, while AdminBlogArticles sets mode 1
				// before opening an existing article.
				Utils.Blog_articles_mode = 0;
				Utils.app_position = 8;
				fragment = new AdminBlogArticle();
				break;
			case MENU_NEW_EVENT:
				Utils.Blog_articles_mode = 0;
				Utils.app_position = 10;
				fragment = new AdminEvent();
				break;
			case MENU_NEW_CHAT:
				// The three chat entries open the same AdminChatUsers and differ only in
				// chat_user_list_type: 0, 1 or 2.
				Utils.chat_user_list_type = 0;
				fragment = new AdminChatUsers();
				break;
			case MENU_CHAT_ADD_USERS:
				Utils.chat_user_list_type = 1;
				fragment = new AdminChatUsers();
				break;
			case MENU_CHAT_USERS:
				Utils.chat_user_list_type = 2;
				fragment = new AdminChatUsers();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		// Rebuilds the menu for whatever app_position the chosen case left.
		invalidateOptionsMenu();
		return true;
	}
}
