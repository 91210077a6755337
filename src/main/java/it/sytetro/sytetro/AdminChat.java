/*
 * Shows one chat session for the logged-in user. It reads the stored login, builds a polling URL
 * from it and loads all messages once. After that it fetches only newer messages every 10 seconds
 * and sends new ones with a multipart POST. Parsed messages go into nine parallel static lists
 * that AdminChatAdapter reads by position, so every list must grow by one entry per message, in
 * the same order. Utils.chat_last_id is the shared cursor: it is reset to "0" when the view is
 * created, advanced by each parse, and read when the next poll builds its URL. The play_sound and
 * newmsg flags carry state from sending and parsing to the step that finishes a poll.
 */
package it.sytetro.sytetro;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AdminChat extends Fragment {

	/**
	 * Static so that timer_cancel can stop polling from a static call. Each onCreateView replaces
	 * it with a new Timer.
	 */
	static Timer myTimer;
	
	/**
	 * The nine lists hold one entry per message at the same index. AdminChatAdapter reads them
	 * directly, so every instance of this fragment shares them.
	 */
	static ArrayList<Long> ID = new ArrayList<Long>();
	static ArrayList<String> CODUSER = new ArrayList<String>();
	static ArrayList<String> IMGUSERS = new ArrayList<String>();
	static ArrayList<String> CREATED = new ArrayList<String>();
	static ArrayList<String> MSG = new ArrayList<String>();
	static ArrayList<String> FIRSTNAME = new ArrayList<String>();
	static ArrayList<String> LASTNAME = new ArrayList<String>();
	static ArrayList<String> TYPE = new ArrayList<String>();
	static ArrayList<String> EXIT = new ArrayList<String>();
	
	Button btn_send;
	EditText txt_msg;
	
	/**
	 * When this is 1, the next poll that finds messages plays the incoming sound. SendMSG sets it
	 * to 0, so the poll that picks up the user's own message stays silent once, and that poll sets
	 * it back to 1.
	 */
	int play_sound = 1;
	
	ProgressBar prgLoading;
	TextView txtAlert;
	/**
	 * Used as the last path segment of the delete URL built in deleteCategoryRequest.
	 */
	String CATEGORYIDDEL = "";
	
	AdminChatAdapter cla;
	ListView listCategory;
	
	/**
	 * Rebuilt before each poll from the login fields, the chat id and the last seen message id.
	 */
	String APIURL = "";
	/**
	 * Login fields split from check_local_login. As SendMSG's form parts show, index 0 is the user
	 * type, 1 the user id and 2 the password, so the stored text needs at least three |-separated
	 * fields.
	 */
	String[] UserData;
	/**
	 * parseJSONData2 sets this to 1 when a poll adds messages. getDataTaskTimer.onPostExecute
	 * reads it and clears it.
	 */
	int newmsg = 0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.activity_admin_chat, container, false);
        
        prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
        listCategory = (ListView) rootView.findViewById(R.id.listCategory);
        txtAlert = (TextView) rootView.findViewById(R.id.txtAlert);
        
        btn_send = (Button) rootView.findViewById(R.id.btn_send);
        txt_msg = (EditText) rootView.findViewById(R.id.txt_msg);
        
        cla = new AdminChatAdapter(getActivity());
        
        // Resetting the cursor to "0" before the URL is built makes the first load ask for the
        // chat from its start.
        Utils.chat_last_id = "0";
        
        UserData = check_local_login().split("\\|");
        
        // For example, user type T, id 7 and chat 3 give Admin_chat/7/<pass>/3/0/T, where the
        // fifth segment is the cursor.
        APIURL = Utils.Admin_chat+"/"+UserData[1]+"/"+UserData[2]+"/"+Utils.Chat_id+"/"+Utils.chat_last_id+"/"+UserData[0];
        // Stored in Utils so that AdminChatAdapter can tell which rows the logged-in user wrote.
        Utils.id_user_logged = UserData[1];
        Utils.id_user_type = UserData[0];
        
        // The full load runs first. The timer below only adds newer messages on top of it.
        new getDataTask().execute();
        
        MyTimerTask myTask = new MyTimerTask();
        myTimer = new Timer();
        // The first poll comes after 10 s, then one every 10 s until timer_cancel stops the timer.
        myTimer.schedule(myTask, 10000, 10000);
        
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	
            	// An empty message is rejected here, before any request starts.
            	if(TextUtils.isEmpty(txt_msg.getText().toString())){
            		Toast.makeText(getActivity(), "Il messaggio non può essere vuoto!", Toast.LENGTH_LONG).show();
                }else{
                	SendMSG t = new SendMSG ();
                    t.execute();
                }
            	
            }
          });
        
        listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener () {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            }
        });
        
        return rootView;
    }
	
	/**
	 * Stops all future polls of the current timer. A cancelled Timer cannot be scheduled again,
	 * which is why onCreateView always creates a new one.
	 */
	public static void timer_cancel(){
    	myTimer.cancel();
    }
	
	public void onUserInteraction() {
	   Log.d("CHAT","INTERAZIONE");
	}
	
	/**
	 * Each call creates its own player at half volume. The completion listener releases it once
	 * the sound ends.
	 */
	public void chat_in_sound(){
		MediaPlayer  mPlayer2= MediaPlayer.create(getActivity(), R.raw.chat_in);
	     mPlayer2.setVolume(0.5f, 0.5f);
	     mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	 public void onCompletion(MediaPlayer mp) { mp.release(); }
	     });
	     mPlayer2.start();
	}
	
	public void chat_out_sound(){
		MediaPlayer  mPlayer2= MediaPlayer.create(getActivity(), R.raw.chat_out);
	     mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	 public void onCompletion(MediaPlayer mp) { mp.release(); }
	     });
	     mPlayer2.start();
	}
	
	/**
	 * Reads the login file one byte at a time and casts each byte to char, so only single-byte
	 * text comes back unchanged. A missing file is logged and gives an empty string.
	 */
	public String check_local_login(){
		StringBuffer fileContent = new StringBuffer("");
		
		FileInputStream fis;
		try {
			fis = getActivity().openFileInput(Utils.LOGINFILENAME);
			
			try {
				int ch;
				while ( (ch = fis.read()) != -1)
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
	 * Empties all nine lists together so they stay the same length. Only the full reload calls
	 * this.
	 */
	void clearData()
    {
        // Clear ArrayList that holds parsed data
		ID.clear();
		CODUSER.clear();
		IMGUSERS.clear();
		CREATED.clear();
		MSG.clear();
		FIRSTNAME.clear();
		LASTNAME.clear();
		TYPE.clear();
		EXIT.clear();
    }

	/**
	 * Incremental fetch used by polls. It runs on a background thread, downloads the messages
	 * after the current cursor and hands the list updates to the main thread, leaving existing
	 * entries in place. Any network or JSON error is only logged, and that poll then adds nothing.
	 */
	public void parseJSONData2()
    {
        try
        {
            HttpClient client = new DefaultHttpClient();
            // A 15 s limit on both connecting and reading makes a stalled server end the poll
            // instead of blocking its thread.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
            HttpUriRequest request = new HttpGet(APIURL);
            HttpResponse response = client.execute(request);
            InputStream atomInputStream = response.getEntity().getContent();


            BufferedReader in =
                new BufferedReader(new InputStreamReader(atomInputStream));
            String line = "";
            String str = "";
            while((line = in.readLine()) != null) {
                // Lines are joined without their line breaks, which JSON parsing does not need.
                str += line;
            }
            in.close();
            client.getConnectionManager().shutdown();

            // Fetch JSONArray from data string
            JSONObject layerJSONObject = new JSONObject(str);
            final JSONArray data = layerJSONObject.getJSONArray("items");
            if (data.length() > 0) Utils.chat_last_id = data.getJSONObject(data.length() - 1).getString("id"); // the next poll starts from here

            // the list shows these lists: they grow on its thread, before onPostExecute, and it is told
            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { try {
            for (int i = 0; i < data.length(); i++)
            {
                JSONObject category = data.getJSONObject(i);
                ID.add(Long.parseLong(category.getString("id"))); 
				CODUSER.add(category.getString("cod_user"));
				IMGUSERS.add(category.getString("imgusers"));
				CREATED.add(category.getString("created"));
				MSG.add(category.getString("msg"));
				FIRSTNAME.add(category.getString("first_name"));
				LASTNAME.add(category.getString("last_name"));
				TYPE.add(category.getString("type"));
				EXIT.add(category.getString("exit"));
				// This leaves the cursor at the last item's id, the same value already set before
				// the post.
				Utils.chat_last_id = category.getString("id");
				
				// Any added item marks this poll as having new messages.
				newmsg = 1;
            }
            // Tells the ListView that the shared lists grew, on the main thread where the list
            // reads them.
            cla.notifyDataSetChanged();
            } catch (JSONException e) { e.printStackTrace(); } } });
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Full load: it empties the lists, then fills them with every message after the cursor, which
	 * is "0" on first use. Unlike parseJSONData2, it writes the lists from the background thread.
	 * getDataTask only attaches the adapter afterwards, in onPostExecute.
	 */
	public void parseJSONData()
    {
		clearData();
		
        try
        {

            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
            HttpUriRequest request = new HttpGet(APIURL);
            HttpResponse response = client.execute(request);
            InputStream atomInputStream = response.getEntity().getContent();


            BufferedReader in =
                new BufferedReader(new InputStreamReader(atomInputStream));
            String line = "";
            String str = "";
            while((line = in.readLine()) != null) {
                str += line;
            }
            in.close();
            client.getConnectionManager().shutdown();

            // Fetch JSONArray from data string
            JSONObject layerJSONObject = new JSONObject(str);
            JSONArray data = layerJSONObject.getJSONArray("items");

            for (int i = 0; i < data.length(); i++)
            {
                JSONObject category = data.getJSONObject(i);
                ID.add(Long.parseLong(category.getString("id"))); 
				CODUSER.add(category.getString("cod_user"));
				IMGUSERS.add(category.getString("imgusers"));
				CREATED.add(category.getString("created"));
				MSG.add(category.getString("msg"));
				FIRSTNAME.add(category.getString("first_name"));
				LASTNAME.add(category.getString("last_name"));
				TYPE.add(category.getString("type"));
				EXIT.add(category.getString("exit"));
				// After the loop the cursor holds the last item's id, so the first poll asks only
				// for later messages. With no items it stays "0".
				Utils.chat_last_id = category.getString("id");
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Posts an empty form to the event delete endpoint, with the user id, password and
	 * CATEGORYIDDEL in the path. On success it opens AdminEvents; otherwise it shows a toast.
	 */
	private void deleteCategoryRequest()
	{
		class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

		    @Override
		    protected String doInBackground(String... params) {
		        HttpClient httpClient = new DefaultHttpClient();
		        
				String[] UserData = check_local_login().split("\\|");
		        
    			
    			HttpPost httpPost = new HttpPost(Utils.Admin_events_delete+UserData[1]+"/"+UserData[2]+"/"+CATEGORYIDDEL);
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                try {
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(bufferedStrChunk);
                        }
                        return stringBuilder.toString();
                    } catch (ClientProtocolException cpe) {
                        System.out.println("First Exception caz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        System.out.println("Second Exception caz of HttpResponse :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                    uee.printStackTrace();
                }
                // A null return tells onPostExecute that the request itself failed.
                return null;
		   }
           
           @Override
           protected void onPostExecute(String result) {
        	   super.onPostExecute(result);
        	   
        	   prgLoading.setVisibility(View.GONE);
        	   
        	   //-1 errori
        	   if(result != null && !result.equals("-1"))
        	   {        		   
        		   Utils.app_position = 9 ;
					
					Fragment fragment = new AdminEvents();
					android.app.FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.invalidateOptionsMenu();
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment).commit();
					
        	   }else{
				Toast.makeText(getActivity(), "Attenzione! Errore durante l'eliminazione dell'evento", Toast.LENGTH_LONG).show();
			}
           }

		}
		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute();
	}
	
	class MyTimerTask extends TimerTask {
	    public void run() {
	      
	      Log.d("LAST CHAT ID TIMER",Utils.chat_last_id);
          
		  new getDataTaskTimer().execute(); // the task builds its URL when it runs
	    }
	}
	
	/**
	 * Sends the typed text with the user's credentials and chat id as multipart form fields. It
	 * returns the server's response, or null on any failure.
	 */
	private class SendMSG extends AsyncTask<String, Void, String> {

        SendMSG() {
            super();
            // The bar is shown in the constructor, so it appears before the request starts.
            prgLoading.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... aurl) {
        	
        	String[] UserData = check_local_login().split("\\|");
        	
           String desc = null;
            try {
                HttpClientPOST client = new HttpClientPOST(Utils.Admin_chat_sendmsg);
                client.connectForMultipart();
                client.addFormPart("userid", UserData[1]);
                client.addFormPart("pass", UserData[2]);
                client.addFormPart("session_id", String.valueOf(Utils.Chat_id));
                // The EditText is read on the background thread, so the text sent is whatever the
                // field holds when this line runs.
                client.addFormPart("msg", txt_msg.getText().toString());
                client.addFormPart("type", UserData[0]);
                client.finishMultipart();

                desc = client.getResponse();

            } catch (Throwable t) {
                t.printStackTrace();
            }

            return desc;
        }

        protected void onPostExecute(String data) {
        	prgLoading.setVisibility(View.GONE);
        	
        	if (getActivity() == null) return; // the user has left the chat
        	// A null result means the send failed, so the field keeps its text for another try.
        	if (data == null) {
        		Toast.makeText(getActivity(), "Attenzione! Messaggio non inviato", Toast.LENGTH_LONG).show();
        		return;
        	}
        	Toast.makeText(getActivity(), "Messaggio Inviato", Toast.LENGTH_LONG).show();
        	txt_msg.setText("");
         	txt_msg.setFocusable(true);
         	
         	// The next poll will fetch this message too. Setting 0 keeps it from also playing the
         	// incoming sound.
         	play_sound = 0;
         	
         	chat_out_sound();
        	
         	Log.d("LAST CHAT ID",Utils.chat_last_id);
         	
         	// With no messages loaded, the adapter was never attached, because getDataTask only
         	// sets it when ID is not empty. So the fragment is recreated, which reloads from "0"
         	// with a new timer. The old timer is cancelled first so that two timers do not poll.
         	if(ID.size() == 0)
  			{
  				timer_cancel();
  				
  				Fragment fragment = new AdminChat();
  				android.app.FragmentManager fragmentManager = getFragmentManager();
  				fragmentManager.invalidateOptionsMenu();
  				fragmentManager.beginTransaction()
  						.replace(R.id.frame_container, fragment).commit();
  			} else {
  				// Otherwise a poll runs at once, so the sent message appears without waiting for
  				// the timer.
  				new getDataTaskTimer().execute();
  			}
        }
    }
	
	/**
	 * Shows the progress bar if needed, then runs deleteCategoryRequest from a background thread.
	 */
	public class deleteCategory extends AsyncTask<Void, Void, Void> {
		
		deleteCategory() {
			if (!prgLoading.isShown())
			{
				prgLoading.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			deleteCategoryRequest();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}
	
	/**
	 * Initial full load. The constructor shows the progress bar and hides the alert text, but only
	 * when the bar is not already visible.
	 */
	public class getDataTask extends AsyncTask<Void, Void, Void> {
		
		getDataTask() {
			if (!prgLoading.isShown())
			{
				prgLoading.setVisibility(View.VISIBLE);
				txtAlert.setVisibility(View.GONE);
			}
		}
	
		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
			
			// The adapter is attached only when at least one message came back, so an empty chat
			// shows no list.
			if(ID.size() > 0)
			{
				listCategory.setVisibility(View.VISIBLE);
				
				listCategory.setAdapter(cla);
			}
		}
	
	}
	
	/**
	 * Poll task, started by the timer and right after a successful send.
	 */
	public class getDataTaskTimer extends AsyncTask<Void, Void, Void> {
		
		getDataTaskTimer() {

		}
	
		@Override
		protected Void doInBackground(Void... arg0) {
			APIURL = Utils.Admin_chat+"/"+UserData[1]+"/"+UserData[2]+"/"+Utils.Chat_id+"/"+Utils.chat_last_id+"/"+UserData[0]; // the last id as it stands when this poll runs
			parseJSONData2();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) return; // the user has left the chat
			if(newmsg == 1){
				
				if(play_sound == 1){
					chat_in_sound();
				}else{
					play_sound = 1;
				}
				
				// Setting the adapter again redraws the list with the new rows. Clearing newmsg
				// keeps the next poll silent if it finds nothing.
				listCategory.setAdapter(cla);
				newmsg = 0;
		  	}
		}
	
	}
}
