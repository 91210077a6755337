/*
 * The click checks that both fields are filled, then LoginTask sends them URL-encoded in the path
 * of a GET and reads the JSON reply. A non-empty "items" array gives the first user's type and id.
 * onPostExecute writes them with the password to the login file as "type|id|password", the form
 * AdminList splits on '|'. It then opens AdminMenu with app_position 11, the same value
 * MainActivity sets for that screen.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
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

public class Login extends Fragment {

	EditText txtUser, txtPass;
	Button btnLogin;

	public Login(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_login, container, false);

		txtUser = (EditText) rootView.findViewById(R.id.txtUser);
		txtPass = (EditText) rootView.findViewById(R.id.txtPass);
		btnLogin = (Button) rootView.findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field stops here with a toast, so no request is sent.
				if (TextUtils.isEmpty(txtUser.getText().toString()) || TextUtils.isEmpty(txtPass.getText().toString())) {
					Toast.makeText(getActivity(), "Inserire utente e password", Toast.LENGTH_LONG).show();
				} else {
					new LoginTask().execute(txtUser.getText().toString(), txtPass.getText().toString());
				}
			}
		});
		return rootView;
	}

	private class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
				// Uri.encode keeps characters such as '/' in a name or password from adding path
				// segments.
				HttpResponse response = client.execute(new HttpGet(Utils.User_login + Uri.encode(params[0]) + "/" + Uri.encode(params[1])));

				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line, result = "";
				while ((line = in.readLine()) != null) {
					result += line;
				}
				in.close();
				client.getConnectionManager().shutdown();
				JSONArray data = new JSONObject(result).getJSONArray("items");
				if (data.length() > 0) {
					JSONObject user = data.getJSONObject(0);
					// For example, type "1", id "42" and password "abc" give "1|42|abc".
					return user.getString("type") + "|" + user.getString("id") + "|" + params[1];
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String login) {
			// null stands for wrong credentials, an empty reply and failed requests alike, so all
			// of them get the same toast.
			if (login == null) {
				Toast.makeText(getActivity(), "Utente o password errati", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// MODE_PRIVATE replaces any earlier file. A write error is only logged, and the
				// menu still opens.
				FileOutputStream fos = getActivity().openFileOutput(Utils.LOGINFILENAME, Context.MODE_PRIVATE);
				fos.write(login.getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Utils.app_position = 11;
			Fragment fragment = new AdminMenu();
			FragmentManager fgManager = getFragmentManager();
			fgManager.invalidateOptionsMenu();
			fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
		}
	}
}
