/*
 * Browses a category tree fetched from a JSON endpoint, one level per fragment instance.
 * Utils.menu_position acts as a stack of visited category ids, and Utils.menu_position_punt is its
 * top index, with -1 meaning the root. onCreateView builds CategoryAPI from the top id, or 0 at
 * the root, and getDataTask fills four static parallel lists in the background. Tapping a row that
 * has subcategories pushes its id and recreates this fragment; a row with none sets
 * Utils.Products_Category and opens Products. Back pops one level and home resets to the root.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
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

public class Category extends Fragment {

	/**
	 * Static parallel lists: index i in each list refers to the same category. N_sub holds each
	 * row's sub_count and decides whether a tap goes deeper or opens products.
	 */
	static ArrayList<Long> Category_ID = new ArrayList<Long>();
	static ArrayList<String> Category_name = new ArrayList<String>();
	static ArrayList<String> Category_image = new ArrayList<String>();
	static ArrayList<Long> N_sub = new ArrayList<Long>();
	ImageButton imgNavHome, imgNavBack;
	ListView listCategory;
	ProgressBar prgLoading;
	CategoryAdapter cla;
	TextView txtAlert;
	/**
	 * Set in onCreateView and read by parseJSONData on the background thread.
	 */
	String CategoryAPI="";

	public Category(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_category, container, false);

		imgNavBack = (ImageButton) rootView.findViewById(R.id.imgNavBack);
		prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		listCategory = (ListView) rootView.findViewById(R.id.listCategory);
		txtAlert = (TextView) rootView.findViewById(R.id.txtAlert);
		imgNavHome = (ImageButton) rootView.findViewById(R.id.imgNavHome);
		cla = new CategoryAdapter (getActivity());

		// Resets app_position to 0 every time a level is shown.
		Utils.app_position = 0;
		// For example, with punt 1 and menu_position[1][0] = "12", the URL is CategoryAPI + "/12".
		// At -1 the URL ends in "/0" and both nav buttons are hidden, since the root has no level
		// above it.
		if (Utils.menu_position_punt!=-1) {
			CategoryAPI = Utils.CategoryAPI+"/"+Utils.menu_position[Utils.menu_position_punt][0];
		}else{
			CategoryAPI = Utils.CategoryAPI+"/0";
			imgNavHome.setVisibility(View.GONE);
			imgNavBack.setVisibility(View.GONE);
		}
		System.out.println(CategoryAPI);
		
		new getDataTask().execute();

		imgNavBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops one level: from punt 0 the new fragment sees -1 and loads the root. At -1
				// nothing happens, though the button is hidden there anyway.
				if (Utils.menu_position_punt!=-1) {
					Utils.menu_position_punt--;
					Fragment fragment = new Category();
					FragmentManager fgManager = getFragmentManager();
					fgManager.invalidateOptionsMenu();
					fgManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
				}
			}
		});

		imgNavHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps straight to the root whatever the current depth; the stale stack entries
				// are ignored, because only indices up to punt are read.
				Utils.menu_position_punt = -1;
				Fragment fragment = new Category();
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
				
				System.out.println(N_sub.get(position));
				// A non-zero sub_count pushes the row's id onto menu_position at the new top. The
				// new Category reads that id when it builds its URL.
				if (N_sub.get(position)!=0) {
					Utils.menu_position_punt++;
					Utils.menu_position[Utils.menu_position_punt][0] = String.valueOf(Category_ID.get(position));
					Fragment fragment = new Category();
					FragmentManager fgManager = getFragmentManager();
					fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
				}else{
					// A zero sub_count marks a leaf: its id is passed to Products through Utils,
					// and the stack is left unchanged.
					Utils.Products_Category = String.valueOf(Category_ID.get(position));
					Fragment fragment = new Products();
					FragmentManager fgManager = getFragmentManager();
					fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
				}
			}
		});	
		return rootView;
	}

	/**
	 * Clears the four lists together so they stay the same length.
	 */
	void clearData() {
		Category.Category_ID.clear();
		Category.Category_name.clear();
		Category.Category_image.clear();
		Category.N_sub.clear();
	}

	/**
	 * Runs on the background thread. It clears the lists, performs a blocking GET on CategoryAPI
	 * with 15-second timeouts, and parses id, name, image and sub_count from each "items" entry.
	 * id and sub_count arrive as strings and are parsed to Long. IO and JSON errors are only
	 * printed, and rows parsed before the failure stay in the lists.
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

			HttpUriRequest request = new HttpGet(CategoryAPI); 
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

				Category.Category_ID.add(Long.parseLong(category.getString("id")));
				Category.Category_name.add(category.getString("name"));
				Category.Category_image.add(category.getString("image"));
				Category.N_sub.add(Long.parseLong(category.getString("sub_count")));

				// get(i) matches the name just added because the lists begin empty and grow by one
				// per item.
				Log.d("Category name",Category.Category_name.get(i));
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
	 * The constructor runs on the UI thread and shows the progress bar before the fetch starts,
	 * unless it is already visible.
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

			// A non-empty Category_ID list attaches the adapter; an empty one, including the
			// result of a failed fetch, shows the alert instead.
			prgLoading.setVisibility(View.GONE);
			if(Category.Category_ID.size() > 0){
				listCategory.setVisibility(View.VISIBLE);
				listCategory.setAdapter(cla);
			} else {
				txtAlert.setVisibility(View.VISIBLE);
			}
		}
	}
}
