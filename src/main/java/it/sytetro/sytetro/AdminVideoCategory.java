/*
 * Lists the logged user's video categories. A click stores the category id and opens AdminVideo.
 */
package it.sytetro.sytetro;

public class AdminVideoCategory extends AdminList {

	@Override
	String listURL(String[] login_data) {
		return Utils.Admin_video_category + login_data[1] + "/" + login_data[2];
	}

	@Override
	void onItemClick(int position) {
		Utils.Admin_video_category_id = ID.get(position);
		open(new AdminVideo(), 3);
	}
}
