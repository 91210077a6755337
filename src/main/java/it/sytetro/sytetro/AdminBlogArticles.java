/*
 * Lists the articles of the category whose id AdminBlogCategory left in
 * Utils.Admin_blog_category_id, one title per row. A click records the article id with mode 1 and
 * opens AdminBlogArticle.
 */
package it.sytetro.sytetro;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminBlogArticles extends AdminList {

	@Override
	String listURL(String[] login_data) {
		return Utils.Admin_blog_articles + login_data[1] + "/" + login_data[2] + "/" + Utils.Admin_blog_category_id;
	}

	@Override
	String itemName(JSONObject item) throws JSONException {
		return item.getString("title");
	}

	@Override
	void onItemClick(int position) {
		Utils.Blog_articles_mode = 1;
		Utils.Admin_blog_article_id = ID.get(position);
		open(new AdminBlogArticle(), 8);
	}
}
