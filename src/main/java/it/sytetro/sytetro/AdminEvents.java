/*
 * Lists events as title and datetime on two lines. A click stores the event id in the same Utils
 * fields the blog article screens use, then opens AdminEvent.
 */
package it.sytetro.sytetro;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminEvents extends AdminList {

	@Override
	String listURL(String[] login_data) {
		return Utils.Admin_events + login_data[1] + "/" + login_data[2];
	}

	@Override
	String itemName(JSONObject item) throws JSONException {
		return item.getString("title") + "\n" + item.getString("datetime");
	}

	@Override
	void onItemClick(int position) {
		Utils.Blog_articles_mode = 1;
		Utils.Admin_blog_article_id = ID.get(position);
		open(new AdminEvent(), 10);
	}
}
