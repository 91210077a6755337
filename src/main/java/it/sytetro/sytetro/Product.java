/*
 * onCreateView builds the URL from Utils.ProductAPI and Utils.Products_code and starts
 * getDataTask. The task's background step fills NAME, PRICE, DESCRIPTION and IMAGE from the JSON
 * reply, and its UI step shows them. The back button returns to Products. The home button returns
 * to Category, first resetting Utils.menu_position_punt to -1 as MainActivity's shop entry does.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends Fragment {

	ImageButton imgNavBack, imgNavHome;
	ImageView imgProduct;
	ImageLoader imageLoader;
	TextView txtName, txtPrice, txtDesc;
	ProgressBar prgLoading;
	String APIURL = "";
	/**
	 * Written on the worker thread and read in onPostExecute. NAME stays null when nothing was
	 * loaded.
	 */
	String NAME, PRICE, DESCRIPTION, IMAGE;

	public Product(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_product, container, false);

		imgNavBack = (ImageButton) rootView.findViewById(R.id.imgNavBack);
		imgNavHome = (ImageButton) rootView.findViewById(R.id.imgNavHome);
		imgProduct = (ImageView) rootView.findViewById(R.id.imgProduct);
		imageLoader = new ImageLoader(getActivity());
		txtName = (TextView) rootView.findViewById(R.id.txtName);
		txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
		txtDesc = (TextView) rootView.findViewById(R.id.txtDesc);
		prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);

		// For example, code "12" gives ProductAPI + "/12".
		APIURL = Utils.ProductAPI + "/" + Utils.Products_code;
		new getDataTask().execute();

		imgNavBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fragment fragment = new Products();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
		});

		imgNavHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.menu_position_punt = -1;
				Fragment fragment = new Category();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
		});
		return rootView;
	}

	public void parseJSONData() {
		try {
			HttpClient client = new DefaultHttpClient();
			// Both the connect and the read waits are capped at 15 seconds.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpResponse response = client.execute(new HttpGet(APIURL));
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line, result = "";
			while ((line = in.readLine()) != null) {
				result += line;
			}
			in.close();
			client.getConnectionManager().shutdown();

			// Expects {"items":[...]} whose objects have string fields name, price, description
			// and image. With several items the loop keeps the last, and with none the fields stay
			// null.
			JSONArray data = new JSONObject(result).getJSONArray("items");
			for (int i = 0; i < data.length(); i++) {
				JSONObject dt = data.getJSONObject(i);
				NAME = dt.getString("name");
				PRICE = dt.getString("price");
				DESCRIPTION = dt.getString("description");
				IMAGE = dt.getString("image");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class getDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			parseJSONData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner hides whatever the outcome. Without NAME, the views keep their layout
			// text.
			prgLoading.setVisibility(View.GONE);
			if (NAME != null) {
				txtName.setText(NAME);
				txtPrice.setText(PRICE);
				txtDesc.setText(DESCRIPTION);
				// IMAGE goes through the shared memory cache, so a product seen before shows its
				// picture at once.
				imageLoader.DisplayImage(IMAGE, imgProduct);
			}
		}
	}
}
