/*
 * Lists the videos of one category for the logged-in admin, fetched from a remote JSON endpoint.
 * onCreateView builds APIURL from login fields 1 and 2 plus Utils.Admin_video_category_id, so that
 * field must be set before this fragment is created. getDataTask refills the five static parallel
 * lists in the background, then shows the list or the alert. Back returns to AdminVideoCategory,
 * home returns to AdminMenu, and a row tap copies that video's fields into Utils and opens
 * AdminVideoInfo.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminVideo extends Fragment {

	/**
	 * Static parallel lists indexed by row: entry i of each list belongs to the same video. They
	 * are shared by all instances and refilled as a group by parseJSONData.
	 */
	static ArrayList<Long> ID = new ArrayList<Long>();
	static ArrayList<String> TITLE = new ArrayList<String>();
	static ArrayList<String> LINK = new ArrayList<String>();
	static ArrayList<String> CONTENT = new ArrayList<String>();
	static ArrayList<String> CREATED = new ArrayList<String>();
	ImageButton imgNavHome, imgNavBack;
	ListView listCategory;
	ProgressBar prgLoading;
	AdminVideoAdapter cla;
	TextView txtAlert;
	/**
	 * Built in onCreateView and read by parseJSONData on the background thread.
	 */
	String APIURL="";

	public AdminVideo(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_admin_video, container, false);

		imgNavBack = (ImageButton) rootView.findViewById(R.id.imgNavBack);
		prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		listCategory = (ListView) rootView.findViewById(R.id.listCategory);
		txtAlert = (TextView) rootView.findViewById(R.id.txtAlert);
		imgNavHome = (ImageButton) rootView.findViewById(R.id.imgNavHome);
		cla = new AdminVideoAdapter (getActivity());

		// Same login parsing as AdminShowcase: a missing or empty login file leaves fewer than
		// three fields, and indexing login_data[1] then throws.
		String[] login_data = check_local_login().split("\\|");

		// For example, login text "x|u|p" with category id 7 gives Admin_video + "u/p/7".
		APIURL = Utils.Admin_video+login_data[1]+"/"+login_data[2]+"/"+Utils.Admin_video_category_id;
		new getDataTask().execute();

		imgNavBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Unlike the home button, back leaves app_position and the options menu unchanged.
				Fragment fragment = new AdminVideoCategory();
				FragmentManager fgManager = getFragmentManager();
				fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
		});

		imgNavHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home sets app_position to 11 and rebuilds the options menu before showing
				// AdminMenu.
				Utils.app_position = 11;
				Fragment fragment = new AdminMenu();
				FragmentManager fgManager = getFragmentManager();
				fgManager.invalidateOptionsMenu();
				fgManager.beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
			}
		});
		
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The four strings are copied as they are, with no %20 escaping, for
				// AdminVideoInfo to read from Utils.
				Utils.Admin_video_title = AdminVideo.TITLE.get(position);
				Utils.Admin_video_link = AdminVideo.LINK.get(position);
				Utils.Admin_video_content = AdminVideo.CONTENT.get(position);
				Utils.Admin_video_created = AdminVideo.CREATED.get(position);
				
				// app_position becomes 4 before the detail fragment replaces this one.
				Utils.app_position = 4;
				Fragment fragment = new AdminVideoInfo();
				FragmentManager fgManager = getFragmentManager();
				fgManager.invalidateOptionsMenu();
				fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
		});	
		return rootView;
	}

	/**
	 * Returns the login file's bytes as chars; it returns an empty string when the file is missing
	 * and partial text when a read fails.
	 */
	public String check_local_login(){
		int ch;
		StringBuffer fileContent = new StringBuffer("");

		FileInputStream fis = null;
		try {
			fis = getActivity().openFileInput(Utils.LOGINFILENAME);

			try {
				while( (ch = fis.read() ) != -1)
					fileContent.append((char)ch);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String data = new String(fileContent);
		return data;
	}

	/**
	 * Clears all five lists together so their indices stay aligned.
	 */
	void clearData() {
		ID.clear();
		TITLE.clear();
		LINK.clear();
		CONTENT.clear();
		CREATED.clear();
	}

	/**
	 * Called on the task's background thread. It clears the lists, performs a blocking GET with
	 * 15-second connect and read timeouts, and joins the body lines with no separator. It then
	 * reads id, title, link, content and created from each entry of "items". Errors are only
	 * printed, so items parsed before a failure remain.
	 */
	public void parseJSONData() {
		clearData();

		try { 
			HttpResponse response = null; 
			InputStream inputStream = null; 
			BufferedReader bufferReader = null; 
			String result = "";  
			String line; 

			HttpClient client = new DefaultHttpClient(); 
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000); 

			HttpUriRequest request = new HttpGet(APIURL); 
			response = client.execute(request); 

			inputStream = response.getEntity().getContent(); 
			bufferReader = new BufferedReader(new InputStreamReader(inputStream)); 
			while ((line = bufferReader.readLine()) != null){
				result += line; 
			} 
			bufferReader.close();
			client.getConnectionManager().shutdown();

			JSONObject json = new JSONObject(result); 

			JSONArray data =  json.getJSONArray("items");
			for (int i = 0; i < data.length(); i++) { 
				JSONObject category = data.getJSONObject(i); 

				AdminVideo.ID.add(Long.parseLong(category.getString("id")));
				AdminVideo.TITLE.add(category.getString("title"));
				AdminVideo.LINK.add(category.getString("link"));
				AdminVideo.CONTENT.add(category.getString("content"));
				AdminVideo.CREATED.add(category.getString("created"));
			} 
		} catch (MalformedURLException e) {  
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		} catch (JSONException e) {  
			e.printStackTrace(); 
		}  
	}

	/**
	 * The constructor runs on the UI thread and reveals the progress bar and hides the alert only
	 * if the bar is not already shown.
	 */
	public class getDataTask extends AsyncTask<Void, Void, Void> {
		getDataTask() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
				txtAlert.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			parseJSONData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread; a non-empty ID list attaches the adapter, and otherwise the
			// alert is shown.
			prgLoading.setVisibility(View.GONE);
			if(AdminVideo.ID.size() > 0){
				listCategory.setVisibility(View.VISIBLE);
				listCategory.setAdapter(cla);
			} else {
				txtAlert.setVisibility(View.VISIBLE);
			}
		}
	}

}
