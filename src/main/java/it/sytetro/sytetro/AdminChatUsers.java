/*
 * Shows a list of users fetched from a server and lets an admin pick some of them to start a new
 * chat or to add them to an existing one, or just view a chat's participants. onCreateView builds
 * the request URL from the stored login and Utils.chat_user_list_type. getDataTask then runs
 * parseJSONData off the main thread to refill the static ID, NAME, IMGUSERS and TYPE lists that
 * AdminChatUsersAdapter reads. The picks themselves live in Utils.chat_user_select, which the
 * adapter fills, and CreateCHAT posts them as a multipart form before switching fragment. The
 * search dialog rebuilds the URL and reloads the list.
 */
package it.sytetro.sytetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class AdminChatUsers extends Fragment {
	   
    /**
     * Parallel lists indexed by list position, so entry i of each describes the same user. They
     * are static so the adapter can read them directly, and parseJSONData clears and refills them
     * on every load.
     */
    static ArrayList<Long> ID=new ArrayList<Long>();
    static ArrayList<String> NAME=new ArrayList<String>();
    static ArrayList<String> IMGUSERS=new ArrayList<String>();
    static ArrayList<String> TYPE=new ArrayList<String>();
    static ArrayList<String> CH=new ArrayList<String>();
    
	/**
	 * Checked flag per list row, read and written by the adapter with the row position as index,
	 * so it covers rows 0 to 999.
	 */
	public static Boolean[] chk_check = new Boolean[1000];
	
    ProgressBar prgLoading;
    ListView listCategory;
    AdminChatUsersAdapter cla;
    TextView txtAlert;
    CheckBox chk;
    
    /**
     * Fields of the local login file split on '|': index 0 is sent as mytype, 1 as userid and 2 as
     * pass, and 1 and 2 are also path segments of every list URL.
     */
    String[] login_data;
    
    Button btn_send;
    ImageButton btn_search;
    
    String CATEGORYIDDEL="";
    
    /**
     * Read by parseJSONData, so it must be set before any getDataTask is created.
     */
    String APIURL="";
    
    ImageButton imgNavHome;
    
	public AdminChatUsers(){	
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.activity_admin_chat_users, container, false);
		
	    prgLoading = (ProgressBar)rootView.findViewById(R.id.prgLoading);
		listCategory = (ListView) rootView.findViewById(R.id.listCategory);
		txtAlert = (TextView)rootView.findViewById(R.id.txtAlert);
		
		btn_send = (Button)rootView.findViewById(R.id.btn_send);
		btn_search = (ImageButton)rootView.findViewById(R.id.btn_search);
		chk = (CheckBox)rootView.findViewById(R.id.checkBox1);
		
		// Starts with no row flagged; ticks restored later come from the adapter comparing rows
		// with Utils.chat_user_select.
		for(int u=0;u<1000;u++) {
			chk_check[u] = false;
		}
		
		cla = new AdminChatUsersAdapter(getActivity());
		
		// -1 marks an empty selection: the send button refuses while it is -1, and loops over the
		// selection run from 0 to this index inclusive.
		Utils.chat_user_select_punt=-1;
		
		/* ANTEPRIMA LOGIN */
		 login_data=check_local_login().split("\\|");
		 
		 // Mode 0 lists users for a new chat, keyed by the login type. Mode 1 lists users not yet
		 // in chat Utils.Chat_id. Mode 2 lists that chat's participants read-only, so sending and
		 // searching are hidden. For example, mode 1 with login 'T|5|x' and Chat_id '9' gives
		 // Admin_chat_nouser + '/5/x/9'. Any other value leaves APIURL empty.
		 switch(Utils.chat_user_list_type) {
		 	/* LISTA UTENTI (PER CREARE NUOVA CHAT) */
		 	case 0:
		 		APIURL=Utils.Admin_chat_users+"/"+login_data[1]+"/"+login_data[2]+"/"+login_data[0];
		 		btn_send.setText("Crea nuova chat");
		 	break;
		 	/* LISTA UTENTI */
		 	case 1:
		 		 APIURL=Utils.Admin_chat_nouser+"/"+login_data[1]+"/"+login_data[2]+"/"+Utils.Chat_id;
		 		 btn_send.setText("Aggiungi alla chat");
		 	break;
		 	/* LISTA PARTECIPANTI CHAT */
		 	case 2:
		 		APIURL=Utils.Admin_chat_yesuser+"/"+login_data[1]+"/"+login_data[2]+"/"+Utils.Chat_id;
		 		btn_send.setVisibility(View.GONE);
		 		btn_search.setVisibility(View.GONE);
		 	break;
		 }
		
		/* PARTE 1 CARICAMENTO LISTA */
		new getDataTask().execute();
		 
		 /* CERCA */
		 btn_search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// A fresh EditText per click serves as the dialog's input field.
					final EditText txtsearch = new EditText(getActivity());

					new AlertDialog.Builder(getActivity())
		                    .setTitle("Ricerca Utenti")
		                    .setMessage("Digita il nome dell'utente da cercare..")
		                    .setView(txtsearch)
		                    .setPositiveButton("Cerca", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int whichButton) {
		                            
		                            Utils.chat_user_search_txt=txtsearch.getText().toString();
		    						Utils.chat_user_search="1";
		    						// Empty text restores the unfiltered URL. Otherwise '/1/' plus
		    						// the URI-encoded text is appended, so 'Anna B' adds
		    						// '/1/Anna%20B'. Mode 2 hides the search button, so only modes
		    						// 0 and 1 are handled.
		    						if(TextUtils.isEmpty(txtsearch.getText().toString())) {
		    			        		 switch(Utils.chat_user_list_type) {
		    						 	case 0:
		    						 	  APIURL=Utils.Admin_chat_users+"/"+login_data[1]+"/"+login_data[2]+"/"+login_data[0];
		    						 	break;
		    						 	case 1:
		    						 	  APIURL=Utils.Admin_chat_nouser+"/"+login_data[1]+"/"+login_data[2]+"/"+Utils.Chat_id;
		    						 	break;
		    						 }
		    			        	}else{
		    			        		switch(Utils.chat_user_list_type) {
		    							 	case 0:
		    							 	  APIURL=Utils.Admin_chat_users+"/"+login_data[1]+"/"+login_data[2]+"/"+login_data[0]+"/1/"+Uri.encode(Utils.chat_user_search_txt);
		    							 	break;
		    							 	case 1:
		    							 	  APIURL=Utils.Admin_chat_nouser+"/"+login_data[1]+"/"+login_data[2]+"/"+Utils.Chat_id+"/1/"+Uri.encode(Utils.chat_user_search_txt);
		    							 	break;
		    							 }
		    						}
		    						// Flags are cleared because the reloaded rows no longer line
		    						// up with the old positions; the adapter re-ticks rows whose
		    						// id and type are still selected.
		    						for(int u=0;u<1000;u++) { chk_check[u] = false; }
		    						new getDataTask().execute();
		                        }
		                    }).setNegativeButton("Annullla", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int whichButton) {
		                           
		                        }
		                    }).show();
				}
			});
		 
		 
		   /* CREA CHAT / AGGIUNGI UTENTI */
		   btn_send.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View arg0) {
					  // The selection is counted across reloads and searches, not just among the
					  // rows now shown.
					  if(Utils.chat_user_select_punt==-1) {
						  Toast.makeText(getActivity(),"Attenzione! Selezionare almeno un utente...", Toast.LENGTH_LONG).show();
					  }else{
						  
						  	String message="";
						  	
						  	switch(Utils.chat_user_list_type) {
							 	case 0:
							 		message="Sei sicuro di voler creare la chat?";
							 	break;
							 	case 1:
							 		message="Sei sicuro di voler aggiungere questi utenti?";
							 	break;
							}
							  
							new AlertDialog.Builder(getActivity())
							.setTitle("Conferma")
							.setMessage(message)
							.setPositiveButton("Si", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// CreateCHAT's constructor touches the progress bar, so it
									// must be built here on the UI thread.
									CreateCHAT t = new CreateCHAT(); 
									t.execute(); 
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
					  }
				  }
			   });
			
		   
		   /* CLICK*/
		   listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				}
			});
		   
	   return rootView;
	}
	
	// LEGGO IL TOKEN LOCALE
	  public String check_local_login() {
	   	 // Reads the file one byte at a time, each byte taken as one char, so multibyte characters
	   	 // are not decoded. A missing file or read error is only printed and returns whatever was
	   	 // read. Callers index parts 1 and 2, so the file needs at least three '|'-separated
	   	 // fields.
	   	 StringBuffer fileContent = new StringBuffer(""); 
	   	 try {
	   		   FileInputStream fis = getActivity().openFileInput(Utils.LOGINFILENAME);
	   		   try {
	   		      while ( true ) {
	   		    	  int ch = fis.read();
	   		    	  if (ch == -1) { break; }
	   		    	  fileContent.append((char) ch);
	   		      }
	   		      fis.close();
	   		   } catch (java.io.IOException e) { e.printStackTrace(); }
	   		} catch (FileNotFoundException e) { e.printStackTrace(); }
	   	 String data = new String(fileContent);
	   	 
	   	 return data;
	   }
	   
	   /* PARTE 1 Ottengo il JSON con gli utenti dall'API e li elenco in una listview */
	   void clearData() {
	    	ID.clear();
	    	NAME.clear();
	    	IMGUSERS.clear();
	    	TYPE.clear();
	    }
	  
	   /**
	    * Runs on the background thread of getDataTask or load_user_search. Because the lists are
	    * cleared first, a network or parse error leaves them empty or partly filled, and the
	    * caller's onPostExecute shows whatever is there.
	    */
	   public void parseJSONData(){
		   
	    clearData();
		try {
		
			
			HttpClient client = new DefaultHttpClient();
			// 15-second limits both on connecting and on waiting for data.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpGet get;

			HttpResponse response;
			InputStream atomInputStream;

			get = new HttpGet(APIURL);

			response = client.execute(get);
			atomInputStream = response.getEntity().getContent();

			BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
			// Lines are joined without separators, which is harmless for JSON since whitespace
			// between tokens is optional.
			String line,str = "";
			while((line = in.readLine()) != null)
			str += line;
			in.close();
			client.getConnectionManager().shutdown();

			// Expects an object with an 'items' array whose entries give id as a numeric string,
			// plus name, imguser and type.
			JSONObject json = new JSONObject(str);
			JSONArray data = json.getJSONArray("items");
			for (int i=0; i < data.length(); i++){
				JSONObject category = data.getJSONObject(i);
		
				ID.add(Long.parseLong(category.getString("id")));
				NAME.add(category.getString("name"));
				IMGUSERS.add(category.getString("imguser"));
				TYPE.add(category.getString("type"));
			}
			}catch (MalformedURLException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); } catch (JSONException e) { e.printStackTrace(); }
	}
	
   /**
    * Posts the current selection either to create a chat (mode 0) or to add users to Utils.Chat_id
    * (mode 1). It returns the server's reply text, or null if anything in the request throws.
    */
   private class CreateCHAT extends AsyncTask<String, Void, String> {

   	public CreateCHAT(){
   		prgLoading.setVisibility(View.VISIBLE);
   	}

   	@Override
   	protected String doInBackground(String... params) {
   		
   		  // Re-reads the login file on the background thread instead of using the fragment's
   		  // login_data.
   		  String[] login_data=check_local_login().split("\\|");
   		
   		  String sessions="";
   		
   		  // Each selected pair becomes 'id,type;', so entries (12,A) and (7,B) give '12,A;7,B;'.
   		  for(int u=0;u<=Utils.chat_user_select_punt;u++) {
   			  sessions+=Utils.chat_user_select[u][0]+","+Utils.chat_user_select[u][1]+";";
   		  }
   		
   	 	 String response = null;
   	 	try {

   	 		HttpClientPOST client = null;
   	 		// Mode 2 hides the send button, so just modes 0 and 1 pick an endpoint.
   	 		switch(Utils.chat_user_list_type) {
			 	case 0:
			 		client = new HttpClientPOST(Utils.Admin_chat_new);
			 	break;
			 	case 1:
			 		client = new HttpClientPOST(Utils.Admin_chat_user_add);
			 	break;
			 }

   	 		// Form parts are added between connectForMultipart and finishMultipart, and the reply
   	 		// is read only after that.
   	 		client.connectForMultipart();
   	 		
   	 		client.addFormPart("userid", login_data[1]);
   	 		client.addFormPart("pass", login_data[2]);
   	 		client.addFormPart("sessions", sessions);
   	 		client.addFormPart("mytype", login_data[0]);
   	 		
   	 		// Only adding users to an existing chat sends its session id.
   	 		switch(Utils.chat_user_list_type) {
   	 			case 1:
   	 				client.addFormPart("sessionid", Utils.Chat_id);
   	 			break;
   	 		}

   	 		client.finishMultipart();

   	 		response = client.getResponse();
   	 	} catch (Throwable t) {
   	 		t.printStackTrace();
   	 	}
   	 return response;
   	}

   	@Override
   	protected void onPostExecute(String data) {
   		prgLoading.setVisibility(View.GONE);
   		
   		if (getActivity() == null) return; // the user has left the screen
   		// A null reply means the request threw; any non-null reply counts as success, whatever it
   		// contains.
   		if (data == null) {
   			Toast.makeText(getActivity(),"Attenzione! Errore durante il salvataggio della chat", Toast.LENGTH_LONG).show();
   			return;
   		}
   		// On success the container switches to AdminChatSessions after creating a chat, or back to
   		// AdminChat after adding users. In the second case chat_last_id is reset to '0' first.
   		switch(Utils.chat_user_list_type) {
	   		case 0:
	   			Toast.makeText(getActivity(),"Nuova Chat Creata", Toast.LENGTH_LONG).show();
			    Utils.app_position=13;
				Fragment fragment = new AdminChatSessions();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.invalidateOptionsMenu();
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
	   		break;
	   		case 1:
	   			Toast.makeText(getActivity(),"Utenti aggiunti alla chat", Toast.LENGTH_LONG).show();
	   			Utils.app_position=12;
	   			Utils.chat_last_id="0";
				Fragment fragment2 = new AdminChat();
				FragmentManager fragmentManager2 = getFragmentManager();
				fragmentManager2.invalidateOptionsMenu();
				fragmentManager2.beginTransaction().replace(R.id.frame_container, fragment2).commit();
	   		break;
   		}
   		
   		
   	}
	}
   
   /*DELETE EVENT  */
   public class deleteCategory extends AsyncTask<Void, Void, Void> {
	   /**
	    * Shows the progress bar; doInBackground then calls deleteCategoryRequest, which starts its
	    * own task and hides the bar when it finishes.
	    */
	   public deleteCategory(){
		    if(!prgLoading.isShown()) {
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
   public class getDataTask extends AsyncTask<Void, Void, Void> {
	   /**
	    * Runs on the calling UI thread. It detaches the adapter and shows progress; txtAlert is
	    * hidden only when the bar was not already showing.
	    */
	   public getDataTask(){
	    listCategory.setAdapter(null); // the lists are refilled in the background
	    if(!prgLoading.isShown()) {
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
	       // ID's size stands for all four lists, which parseJSONData fills together.
	       if(ID.size()>0) {	
		      listCategory.setVisibility(View.VISIBLE);
		      listCategory.setAdapter(cla);
	       } else {
		      txtAlert.setVisibility(View.VISIBLE);
	       }
	   }
	 }

/**
 * Posts an empty form to Admin_events_delete followed by userid, pass and CATEGORYIDDEL as path
 * parts. It returns the reply body as one string, or null after any printed exception.
 */
private void deleteCategoryRequest() {
	class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			
			String[] login_data=check_local_login().split("\\|");
			
			HttpPost httpPost = new HttpPost(Utils.Admin_events_delete+login_data[1]+"/"+login_data[2]+"/"+CATEGORYIDDEL);
			
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			try {
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(	nameValuePairList);
				httpPost.setEntity(urlEncodedFormEntity);

				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					return stringBuilder.toString();

				} catch (ClientProtocolException cpe) {
					System.out.println("First Exception caz of HttpResponese :"
							+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second Exception caz of HttpResponse :"
									+ ioe);
					ioe.printStackTrace();
				}

			} catch (UnsupportedEncodingException uee) {
				System.out
						.println("An Exception given because of UrlEncodedFormEntity argument :"
								+ uee);
				uee.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			prgLoading.setVisibility(View.GONE);
			
			// A missing reply or the text '-1' counts as failure; any other reply reloads the
			// AdminEvents screen.
			if(result != null && !result.equals("-1")) {
				//RELOAD PAGE
				Utils.app_position=9;
				Fragment fragment = new AdminEvents();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.invalidateOptionsMenu();
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			 
			}else{
				Toast.makeText(getActivity(),"Attenzione! Errore durante l'eliminazione dell'evento", Toast.LENGTH_LONG).show();
			}
		}
	}
	SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
	sendPostReqAsyncTask.execute();
}

public class load_user_search extends AsyncTask<Void, Void, Void> {
	   /**
	    * Same load steps as getDataTask, except the constructor leaves the current adapter
	    * attached while the lists are refilled.
	    */
	   public load_user_search(){
	    if(!prgLoading.isShown()) {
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
	       if(ID.size()>0) {	
		      listCategory.setVisibility(View.VISIBLE);
		      listCategory.setAdapter(cla);
	       } else {
		      txtAlert.setVisibility(View.VISIBLE);
	       }
	   }
	 }

}
