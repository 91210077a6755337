/*
 * onCreateView reads the login file and splits it on '|' into type, id and password, lets the
 * subclass build the list URL, and starts getDataTask. The task's constructor shows the progress
 * bar on the UI thread. doInBackground fills the parallel ID and NAME lists from the JSON "items"
 * array. onPostExecute either binds the adapter or shows the alert when nothing came back.
 * Subclasses may change the row text through itemName and react to clicks through onItemClick,
 * usually by storing the clicked id in Utils and calling open.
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
import android.widget.ArrayAdapter;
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
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A list of the admin area read from the API: the items' ids and names, one click each. */
public abstract class AdminList extends Fragment {

	/**
	 * Holds the ids at the same index as their text in NAME, so a click position maps straight to
	 * its id.
	 */
	ArrayList<String> ID = new ArrayList<String>();
	ArrayList<String> NAME = new ArrayList<String>();
	ListView listCategory;
	/**
	 * Wraps NAME itself rather than a copy, so it shows whatever parseJSONData put there; it is
	 * attached to the list only after loading ends.
	 */
	ArrayAdapter<String> cla;
	ProgressBar prgLoading;
	ImageButton imgNavHome;
	TextView txtAlert;
	String APIURL = "";

	/** The list's URL for the logged user (login_data: type, userid, pass). */
	abstract String listURL(String[] login_data);

	abstract void onItemClick(int position);

	/**
	 * Default row text, called once per item by parseJSONData. A missing "name" throws
	 * JSONException, which ends the loop and keeps only the rows read before it.
	 */
	String itemName(JSONObject item) throws JSONException {
		return item.getString("name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_admin_list, container, false);

		prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		listCategory = (ListView) rootView.findViewById(R.id.listCategory);
		txtAlert = (TextView) rootView.findViewById(R.id.txtAlert);
		imgNavHome = (ImageButton) rootView.findViewById(R.id.imgNavHome);
		cla = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, NAME);

		// Login wrote "type|id|password", so for example "2|7|abc" gives ["2","7","abc"].
		// Subclasses read indexes 1 and 2, so they need all three parts.
		APIURL = listURL(check_local_login().split("\\|"));
		// The task is created here on the UI thread because its constructor changes views.
		new getDataTask().execute();

		imgNavHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(new AdminMenu(), 11);
			}
		});

		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The qualification is needed because inside the anonymous listener the plain name
				// would mean the listener's own four-argument onItemClick.
				AdminList.this.onItemClick(position);
			}
		});
		return rootView;
	}

	/**
	 * Sets app_position before the swap and invalidates the options menu, so MainActivity rebuilds
	 * its entries for the new screen.
	 */
	void open(Fragment fragment, int app_position) {
		Utils.app_position = app_position;
		FragmentManager fgManager = getFragmentManager();
		fgManager.invalidateOptionsMenu();
		fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
	}

	/**
	 * Turns each byte into one char. If the file is missing or unreadable, the stack trace is
	 * printed and whatever was read so far is returned, possibly an empty string.
	 */
	public String check_local_login() {
		StringBuffer fileContent = new StringBuffer("");
		try {
			FileInputStream fis = getActivity().openFileInput(Utils.LOGINFILENAME);
			int ch;
			while ((ch = fis.read()) != -1) {
				fileContent.append((char) ch);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(fileContent);
	}

	public void parseJSONData() {
		// Cleared first, so a second load does not append to the rows of an earlier one.
		ID.clear();
		NAME.clear();
		try {
			HttpClient client = new DefaultHttpClient();
			// Both the connect and the read waits are capped at 15 seconds. A timeout is an
			// IOException, so the lists keep only what was added before it.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpResponse response = client.execute(new HttpGet(APIURL));
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
			String line, result = "";
			while ((line = bufferReader.readLine()) != null) {
				result += line;
			}
			bufferReader.close();
			client.getConnectionManager().shutdown();

			// Expects an object such as {"items":[{"id":"3","name":"News"}]}, which gives ID ["3"]
			// and NAME ["News"]. Each item needs a string "id".
			JSONArray data = new JSONObject(result).getJSONArray("items");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				ID.add(item.getString("id"));
				NAME.add(itemName(item));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class getDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs when new getDataTask() is evaluated on the calling thread, before execute starts
		 * the background step.
		 */
		getDataTask() {
			prgLoading.setVisibility(View.VISIBLE);
			txtAlert.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes ID and NAME on a worker thread. The adapter that reads NAME is attached only
			// afterwards, in onPostExecute.
			parseJSONData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
			// An empty ID covers both an empty list and a failed request, and both show txtAlert.
			if (ID.size() > 0) {
				listCategory.setVisibility(View.VISIBLE);
				listCategory.setAdapter(cla);
			} else {
				txtAlert.setVisibility(View.VISIBLE);
			}
		}
	}
}
