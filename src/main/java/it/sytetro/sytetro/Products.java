/*
 * Loads the products of the category held in Utils.Products_Category and shows them in a list,
 * with navigation back to the category screen or into a single product. onCreateView finds the
 * views, builds the request URL and starts getDataTask. The task fetches and parses the JSON off
 * the UI thread into five static parallel lists, then shows the list or an alert. Tapping a row
 * writes that row's ID into Utils.Products_code before the Product fragment replaces this one.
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

public class Products extends Fragment {
 
	ProductsAdapter cla;
	ListView listCategory;
	ProgressBar prgLoading;
	TextView txtAlert;
	String APIURL = "";
	ImageButton imgNavBack, imgNavHome;
	/**
	 * Parallel lists: index i in each holds one field of the i-th item of the response, so all
	 * five must be filled and cleared together. Being static, they are shared by every instance of
	 * this fragment and outlive it.
	 */
	static ArrayList<Long> Product_ID = new ArrayList<Long>();
	static ArrayList<String> Product_name = new ArrayList<String>();
	static ArrayList<String> Product_image = new ArrayList<String>();
	static ArrayList<String> Product_desc = new ArrayList<String>();
	static ArrayList<String> Product_price = new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_products, container, false);
		
		imgNavBack = (ImageButton) rootView.findViewById(R.id.imgNavBack);
		prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		listCategory = (ListView) rootView.findViewById(R.id.listCategory);
		txtAlert = (TextView) rootView.findViewById(R.id.txtAlert);
		imgNavHome = (ImageButton) rootView.findViewById(R.id.imgNavHome);
		cla = new ProductsAdapter(getActivity());
		
		// With Products_Category "5", the URL becomes Utils.ProductsAPI + "/5/0/1000".
		APIURL = Utils.ProductsAPI + "/" + Utils.Products_Category + "/0/1000";
		
		// Started only after the views are found, because the task's constructor touches
		// prgLoading and txtAlert.
		new getDataTask().execute();
		
		imgNavBack.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {       	          
	        	Fragment fragment = new Category();
	        	FragmentManager fragmentManager = getFragmentManager();
	        	fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();	
	        }
		}); 
		
		imgNavHome.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) { 
	        	// Only the home button resets the menu pointer; the back button leaves it as it
	        	// is.
	        	Utils.menu_position_punt = -1;
	        	Fragment fragment = new Category();
	        	FragmentManager fragmentManager = getFragmentManager();
	        	fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();	
	        	
	        }
	    }); 
		
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The row position indexes Product_ID directly, which holds only while the
					// adapter's rows follow the order of the parsed items.
					Utils.Products_code = String.valueOf(Product_ID.get(position));
					Utils.app_position = 1;
					Fragment fragment = new Product();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.invalidateOptionsMenu();
					fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();	
			}
		});
		
		
		return rootView;
	
	
	}

	void clearData() {
		Product_ID.clear();
		Product_name.clear();
		Product_image.clear();
		Product_desc.clear();
		Product_price.clear();
	}
	
	/**
	 * Runs on the background thread from doInBackground. It clears the lists first, so a failed
	 * request leaves them empty, while a parse error partway keeps the items added before it.
	 */
	public void parseJSONData() {
		
		clearData();
		
		try {
			HttpClient client = new DefaultHttpClient();
			// Both the connect timeout and the read timeout are 15000 ms; hitting either throws
			// IOException, which the catch below swallows.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpUriRequest request = new HttpGet(APIURL);
			HttpResponse response = client.execute(request);
			InputStream atomInputStream = response.getEntity().getContent();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
			String line = "";
			String response2 = "";
			// readLine drops line breaks, so the body is joined without newlines, which the JSON
			// parser does not need.
			while ((line = in.readLine()) != null) {
				response2 += line;
			}
			in.close();
			client.getConnectionManager().shutdown();
			
			JSONObject json = new JSONObject(response2);
			JSONArray data = json.getJSONArray("items"); 
			for (int i = 0; i < data.length(); i++) {
				JSONObject dt = data.getJSONObject(i);
		

			Product_ID.add(Long.parseLong(dt.getString("id")));
			Product_name.add(dt.getString("name"));
			Product_image.add(dt.getString("image"));
			Product_desc.add(dt.getString("description"));
			Product_price.add(dt.getString("price"));

			
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public class getDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the thread that creates the task, here the UI thread in onCreateView, so showing
		 * the progress bar from here is allowed.
		 */
		getDataTask() {
			if (prgLoading.isShown() == false) {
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
			prgLoading.setVisibility(View.GONE);
			// An empty list, whether from a failed request or a response with no items, shows the
			// alert instead of the list.
			if (Product_ID.size() > 0) {
				listCategory.setVisibility(View.VISIBLE);
				listCategory.setAdapter(cla);
			} else {
				txtAlert.setVisibility(View.VISIBLE);
			}
		}
	}
}
