/*
 * Lists the logged user's chat sessions, also passing the stored user type. A click stores
 * Utils.Chat_id and opens AdminChat.
 */
package it.sytetro.sytetro;

public class AdminChatSessions extends AdminList {

	@Override
	String listURL(String[] login_data) {
		return Utils.Admin_chat_session + login_data[1] + "/" + login_data[2] + "/" + login_data[0];
	}

	@Override
	void onItemClick(int position) {
		Utils.Chat_id = ID.get(position);
		open(new AdminChat(), 12);
	}
}
