/*
 * Holds app-wide static state: the server endpoint URLs, all built on api_path, and fields that
 * one screen sets and another reads after a fragment switch. For example, Products reads
 * Products_Category and writes Products_code before opening Product. It also holds a stream-copy
 * helper.
 */
package it.sytetro.sytetro;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	public static final String LOGINFILENAME = "mydatasuccoaloevera.txt";
    /**
     * The JVM system property "api_path" overrides the default base URL. It is read once, when the
     * class is initialised.
     */
    static String api_path = System.getProperty("api_path", "http://www.shop.example/apiios/");
    static String api_key = "YOUR_API_KEY";
    /**
     * Static fields initialise in textual order, so api_path must stay declared above every URL
     * built from it. The URLs are fixed at class load and do not follow later changes to api_path.
     */
    static String CategoryAPI = api_path + "get_category/" + api_key;
    static String ProductsAPI = api_path + "get_products/" + api_key;
    static String ProductAPI = api_path + "get_product/" + api_key;
    
    static String User_login = api_path + "user_login/";
    static String User_login2 = api_path + "login_code/";
    static String User_login3 = api_path + "login_code2/";
    static String User_get_main_data = api_path + "user_get_main_data/";
    static String Admin_contact = api_path + "contacts/";
    static String Admin_contact_info = api_path + "contact_get/";
    static String Admin_video_category = api_path + "video_category/";
    static String Admin_video = api_path + "videos/";
    static String Admin_showcase = api_path + "showcase/";
    static String Admin_blog_category = api_path + "blog_category/";
    static String Admin_blog_category_add = api_path + "blog_category_add/";
    static String Admin_blog_category_delete = api_path + "blog_category_delete/";
    static String Admin_blog_articles = api_path + "blog_articles/";
    static String Admin_blog_articles_delete = api_path + "blog_article_delete/";
    static String Admin_blog_articles_new = api_path + "blog_article_save/";
    static String Admin_blog_articles_edit = api_path + "blog_article_edit/";
    static String Admin_blog_articles_get = api_path + "blog_article_get/";
    static String Admin_events = api_path + "events/";
    static String Admin_events_delete = api_path + "event_delete/";
    static String Admin_events_get = api_path + "event_get/";
    static String Admin_events_edit = api_path + "event_edit/";
    static String Admin_events_new = api_path + "event_save/";
    static String Admin_chat_noimg_url = "http://www.shop.example/templates/chat_img_no.gif";
    static String Admin_chat_user_add = api_path + "chat_add_user/";
    static String Admin_chat_yesuser = api_path + "chat_get_yes_user_v2/";
    static String Admin_chat_nouser = api_path + "chat_get_no_user_v2/";
    static String Admin_chat_exit = api_path + "chat_delete_session/";
    static String Admin_chat_new = api_path + "chat_create_session/";
    static String Admin_chat_users = api_path + "chat_get_downline_v2/";
    static String Admin_chat_session = api_path + "chat_get_sessions_v2/";
    static String Admin_chat = api_path + "chat_get_messages_v2/";
    static String Admin_chat_sendmsg = api_path + "chat_send_message";
    public static String Chat_id = "0";
    public static String id_user_logged = "0";
    public static String id_user_type = "0";
    public static String chat_last_id = "0";
    public static int chat_user_list_type = 0;   
    public static String chat_user_search_txt = "";
	public static String chat_user_search = "0";
	static String DeviceToken = "000";
	
	static String Admin_event_web = api_path + "web_get_event/";
	static String Admin_blog_web = api_path + "web_get_blog/";
	static String Information = api_path + "web_info/appmobile_info";
	static String Register = api_path + "get_register_link/";
	static String ResetPush = api_path + "reset_push_id/";
        /**
         * These selection fields start at "-1" until a screen sets them. Products builds its URL
         * from Products_Category as it is.
         */
        public static String Products_Category = "-1";
    public static String Products_code = "-1";
	public static String Admin_contact_id = "-1";
	public static String Admin_video_category_id = "-1";
	public static String Admin_video_title = "-1";
	public static String Admin_video_link = "-1";
	public static String Admin_video_content = "-1";
	public static String Admin_video_created = "-1";
	public static String Admin_showcase_title = "-1";
	public static String Admin_showcase_filepath = "-1";
	public static String Admin_showcase_description = "-1";
	public static String Admin_showcase_imgpath = "-1";
	public static String Admin_blog_category_id = "-1";
	public static String Admin_blog_article_id = "-1";
	public static String Admin_event_dateshow = "";
	public static String Admin_event_date = "";
	public static String Admin_event_time = "";
	
	
	public static int app_position = 0;
	public static int Blog_category_delete = 0;
	public static int Blog_articles_delete = 0;
	public static int Chat_sessions_delete = 0;
	public static int Blog_articles_mode = 0;	
   
	/**
	 * Unlike the fields around it, this one is per instance, not static.
	 */
	public Bitmap Blog_image;
	/**
	 * Fixed at 100 rows of 3 strings, with menu_position_punt as its cursor. Products' home button
	 * puts the cursor back to -1.
	 */
	public static String[][] menu_position = new String[100][3];
	public static int menu_position_punt = -1;
	/**
	 * Fixed at 1000 rows of 2 strings, with chat_user_select_punt starting at -1 as its cursor.
	 */
	public static String[][] chat_user_select = new String[1000][2];
	public static int chat_user_select_punt = -1;
	
	public static int logged_type = 1;
	
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the count of bytes actually
	 * read. For example, a 2500-byte input is written as 1024 + 1024 + 452 bytes. Neither stream
	 * is closed here, so the caller keeps ownership of both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex); // the caller must not go on with a cut copy
		}
	}
	
}
