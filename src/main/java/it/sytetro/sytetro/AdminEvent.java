/*
 * Shows a form to create or edit an event (title, subtitle, text, comment flag, date, time,
 * picture) and sends it to a server as a multipart POST. Utils.Blog_articles_mode picks the mode:
 * 0 starts an empty form, and any other value first loads the event with id
 * Utils.Admin_blog_article_id through GetHttp. Pictures arrive through onActivityResult into
 * blogimage, while date and time sit in the static Utils.Admin_event_date and
 * Utils.Admin_event_time so the DT activity can share them. Save runs SendHttpRequestTask or
 * SendHttpRequestTask_edit, which read credentials from the login file and switch to AdminEvents
 * on a non-null response.
 */
package it.sytetro.sytetro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The date and time watcher callbacks have empty bodies; the uploads read the date and time only
 * from the Utils statics.
 */
public class AdminEvent extends Fragment implements DatePicker.DateWatcher, TimePicker.TimeWatcher {

	
    EditText field_title, field_subtitle, field_text;
    CheckBox chk_comment;
    ImageButton btn_gallery,btn_camera;
    ImageView img1;

    Button btn_dt;
    Button btn_save;
    
    ProgressBar prgLoading;

    
	/**
	 * Stays empty unless GetHttp parsed an item's datetime, and GetHttp's onPostExecute treats
	 * empty as a failed load. The expected form is a date, a space, then a time.
	 */
	String DATETIME = "";//dato dall'api edit
	String TITLE, SUBTITLE, CONTENT, IMGURL,COMMENT, STATUS;//dati dall'api edit
    /**
     * The picture to upload. It is null until one is picked or loaded, and saving is refused while
     * it is null.
     */
    Bitmap blogimage;
    /**
     * Set to 1 only in onActivityResult after a new picture is obtained. The edit upload attaches
     * the image file only when it is 1, and otherwise sends newimage 0.
     */
    int IMAGEBLOGEDIT = 0;
    
	/**
	 * Request codes let onActivityResult tell a gallery pick (1) from a camera result
	 * (REQUEST_IMAGE_CAPTURE, 0).
	 */
	private static final int SELECT_PICTURE = 1;

	
	

    /**
     * The endpoint for whichever task runs next. onCreateView or a click handler sets it right
     * before executing a task, because the tasks read it later in doInBackground.
     */
    String APIURL = "";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_admin_event, container, false);
        
		field_title = (EditText)rootView.findViewById(R.id.field_title);
		field_subtitle = (EditText)rootView.findViewById(R.id.field_subtitle);
		field_text = (EditText)rootView.findViewById(R.id.field_text);
		chk_comment = (CheckBox)rootView.findViewById(R.id.chk_comment);
		img1 = (ImageView)rootView.findViewById(R.id.img1);
		
		btn_dt = (Button) rootView.findViewById(R.id.btn_dt);
		btn_save = (Button) rootView.findViewById(R.id.btn_save);
		btn_gallery = (ImageButton) rootView.findViewById(R.id.btn_gallery);
		btn_camera = (ImageButton) rootView.findViewById(R.id.btn_camera);
		
		prgLoading = (ProgressBar)rootView.findViewById(R.id.prgLoading);
		
        // Cleared so values from an earlier visit to this screen are not reused; they are refilled
        // below or by GetHttp.
        Utils.Admin_event_date = "";
        Utils.Admin_event_time = "";
        
        if (Utils.Blog_articles_mode == 0){
			prgLoading.setVisibility(View.GONE);
			Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1. Parts are not zero-padded, so month 3
            // and day 7 give year-3-7, and the time gets seconds fixed at 00.
            Utils.Admin_event_date = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            Utils.Admin_event_time = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(cal.get(Calendar.MINUTE)) + ":00";
        } else {
			prgLoading.setVisibility(View.VISIBLE);
			// The login file holds fields separated by |, with field 1 as the user id and field 2
			// as the password. Both also go into the GET path.
			String login_data = check_local_login(); 
			String[] login_data_ = login_data.split("\\|");
			// The path is the base URL, then user, a slash, password, a slash and the article id.
			APIURL = Utils.Admin_events_get + login_data_[1] + "/" + login_data_[2] + "/" + Utils.Admin_blog_article_id;

			GetHttp t1 = new GetHttp();
			t1.execute();
		}


        
        
        btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both modes require a non-empty title and a picture, which also makes sure
				// blogimage is non-null when the task compresses it.
				if (Utils.Blog_articles_mode == 0){
					if(!TextUtils.isEmpty(field_title.getText().toString()) && blogimage != null) {
						
						prgLoading.setVisibility(View.VISIBLE);
						APIURL = Utils.Admin_events_new;
						SendHttpRequestTask t = new SendHttpRequestTask();
						t.execute();
						
					} else Toast.makeText(getActivity(), "Attenzione! Titolo ed Immagine sono obbligatori", Toast.LENGTH_LONG).show();
				} else {
					if(!TextUtils.isEmpty(field_title.getText().toString()) && blogimage != null) {
						
						prgLoading.setVisibility(View.VISIBLE);
						APIURL = Utils.Admin_events_edit;
						SendHttpRequestTask_edit t = new SendHttpRequestTask_edit();
						t.execute();
						
					} else Toast.makeText(getActivity(), "Attenzione! Titolo ed Immagine sono obbligatori", Toast.LENGTH_LONG).show();
				}
			}
		});
        
        
        
        
        btn_dt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				String[] months = { "Gen", "Feb", "Mar", "Apr", "Mag", "Giu", "Lug", "Ago", "Set", "Ott", "Nov", "Dic" };
				Calendar cal = Calendar.getInstance();
	            // Fills in the current date and time only if nothing is set yet, so a loaded or
	            // earlier chosen value is kept when DT opens. This default time has no seconds
	            // part.
	            if(Utils.Admin_event_date.isEmpty()) {
		            Utils.Admin_event_date = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		            Utils.Admin_event_time = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(cal.get(Calendar.MINUTE));
	            }
		        Intent iDetail = new Intent(getActivity(), DT.class);
		        startActivity(iDetail);

				
                
			}
		});
        
        
        btn_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // ACTION_GET_CONTENT with an image type lets the user pick from any app offering
                // images, and the result returns under SELECT_PICTURE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Seleziona Immagine"), SELECT_PICTURE);
			}
		});
        
        
        
        btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                
				// With no output file given, the camera app returns only a small bitmap in the
				// result extras, which onActivityResult reads.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(Intent.createChooser(intent,"Seleziona Immagine"), REQUEST_IMAGE_CAPTURE);
				
			}
		});

        
        
        return rootView;
        
    }
    
    
    /**
     * Runs the edit-mode load off the UI thread: it fetches JSON holding an items array, copies
     * each item's fields into the fragment's fields and downloads its picture.
     */
    private class GetHttp extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... params) {
	        try {
	            HttpClient client = new DefaultHttpClient();
	            // Both the connect timeout and the read timeout are 15 seconds.
	            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
	            HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
	            HttpUriRequest request = new HttpGet(APIURL);
	            HttpResponse response = client.execute(request);
	            InputStream atomInputStream = response.getEntity().getContent();
	           
	            BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
	            String line = "";
	            String str="";
	            // Lines are joined without separators, which leaves the JSON intact because line
	            // breaks carry no meaning there.
	            while ((line =in.readLine()) != null ) {
	                str+=line;
	            }
	            in.close();
	            client.getConnectionManager().shutdown();
	            
	            JSONObject json = new JSONObject(str); //json object
	            JSONArray data = json.getJSONArray("items"); //json array
	            // Each item overwrites the same fields, so with several items the last one wins.
	            // An item missing a key throws JSONException and ends the loop, and if datetime
	            // was never read DATETIME stays empty.
	            for(int i = 0; i < data.length(); i++){

                    JSONObject category = data.getJSONObject(i);
                    TITLE = category.getString("title");
                    SUBTITLE = category.getString("subtitle");

                    CONTENT = category.getString("content");
                    IMGURL = category.getString("image");
                    COMMENT = category.getString("comment");
                    DATETIME = category.getString("datetime");
                    
                    // A failed picture download is only logged. blogimage then stays as it was,
                    // and the save check refuses to submit without a picture.
                    try {
                        URL url = new URL(IMGURL);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        blogimage = myBitmap;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                   
                }

	            
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {
				e.printStackTrace();
			} return null;
	    }

	    @Override
	    protected void onPostExecute(String data) {
	        // Handle the response
	    	if (getActivity() == null) return; // the user has left the screen
	    	if (DATETIME.isEmpty()) { // the event was not read: an empty form must not overwrite it
	    		prgLoading.setVisibility(View.GONE);
	    		btn_save.setEnabled(false);
	    		Toast.makeText(getActivity(), "Attenzione! Errore durante il caricamento dell'evento", Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	field_title.setText(TITLE);
	    	field_subtitle.setText(SUBTITLE);
	    	field_text.setText(CONTENT);
            // DATETIME is split on the space into date and time. For "Y-M-D h:m:s" the date is
            // kept whole and the time becomes "h:m:00", dropping the seconds.
            String[] DTN = DATETIME.split(" ");
            String[] DTN_DATE = DTN[0].split("-");
            String[] DTN_TIME = DTN[1].split(":");
            Utils.Admin_event_date = DTN_DATE[0] + "-" + DTN_DATE[1] + "-" + DTN_DATE[2];
            Utils.Admin_event_time = DTN_TIME[0] + ":" + DTN_TIME[1] + ":00";
	    	// Only "1", in any case, ticks the box. Nothing unticks it here, so otherwise it keeps
	    	// its layout default.
	    	if(COMMENT.equalsIgnoreCase("1")) chk_comment.setChecked(true);
		    img1.setImageBitmap(blogimage);
			prgLoading.setVisibility(View.GONE);
	        

	    }
	}

    

    /**
     * Uploads a new event, always sending the image as photo.jpg.
     */
    private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... params) {
	        
	    	Bitmap b = blogimage;
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	// Compresses to JPEG at quality 100 in memory, and the whole byte array is then sent
	    	// as one file part.
	    	b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

	    	
			String login_data = check_local_login(); 
			String[] login_data_ = login_data.split("\\|");
			
			String c_comment = "0";
			// The checkbox maps to "1" or "0" for the comment form field.
			if (chk_comment.isChecked()) c_comment = "1"; else c_comment = "0";
	    	
            
	    	
	    	try {
	    	    HttpClientPOST client = new HttpClientPOST(APIURL);
	    	    client.connectForMultipart();
	    	    client.addFormPart("userid", login_data_[1]);
	    	    client.addFormPart("pass", login_data_[2]);
	    	    
	    	    client.addFormPart("cod_category", Utils.Admin_blog_category_id);
	    	    client.addFormPart("title", field_title.getText().toString());
	    	    client.addFormPart("subtitle", field_subtitle.getText().toString());
	    	    client.addFormPart("content", field_text.getText().toString());
	    	    client.addFormPart("comment", c_comment);
	    	    client.addFilePart("img", "photo.jpg",baos.toByteArray());
	    	    // Date and time come from the Utils statics, which DT or GetHttp may have changed,
	    	    // joined by a space into "Y-M-D h:m:s".
	    	    client.addFormPart("datetime", Utils.Admin_event_date + " " + Utils.Admin_event_time);
	    	    client.finishMultipart();
	    	    return client.getResponse();
	    	    	        
	    	} catch (Throwable t) {
	    	    // Any Throwable during the request leads to a null result, which onPostExecute
	    	    // reports as a save error.
	    	    t.printStackTrace();
	    	} 
	    	return null;
	    }


	    @Override
	    protected void onPostExecute(String data) {
			// The progress bar is hidden before the activity check, so it is turned off even when
			// no other UI work follows.
			prgLoading.setVisibility(View.GONE);
			if (getActivity() == null) return; // the user has left the screen
			if (data == null) {
				Toast.makeText(getActivity(), "Attenzione! Errore durante il salvataggio dell'evento", Toast.LENGTH_LONG).show();
				return;
			}
	       Toast.makeText(getActivity(), "Evento Creato", Toast.LENGTH_LONG).show();
	        
			Utils.app_position = 9;
			Fragment fragment = new AdminEvents();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.invalidateOptionsMenu();
			// On success the AdminEvents fragment replaces this one inside frame_container. No
			// addToBackStack call is made, so this form is not kept on the back stack.
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

	    }
	}
    
    
    


    /**
     * The same upload as SendHttpRequestTask, plus the event id and a newimage flag.
     */
    private class SendHttpRequestTask_edit extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... params) {
	        
	    	// blogimage may still be the picture GetHttp downloaded. Its bytes are attached only
	    	// when IMAGEBLOGEDIT shows a new one was picked.
	    	Bitmap b = blogimage;
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			String login_data = check_local_login(); 
			String[] login_data_ = login_data.split("\\|");
			
			String c_comment = "0";
			if (chk_comment.isChecked()) c_comment = "1"; else c_comment = "0";
	    	
	    	
	    	try {
	    	    HttpClientPOST client = new HttpClientPOST(APIURL);
	    	    client.connectForMultipart();
	            client.addFormPart("userid", login_data_[1]);
	            client.addFormPart("pass", login_data_[2]);
                    
	    	    client.addFormPart("cod_category", Utils.Admin_blog_category_id);
	    	    client.addFormPart("title", field_title.getText().toString());
	    	    client.addFormPart("subtitle", field_subtitle.getText().toString());
	    	    client.addFormPart("content", field_text.getText().toString());
	    	    client.addFormPart("comment", c_comment);
	    	    client.addFormPart("id", Utils.Admin_blog_article_id);
	    	    client.addFormPart("datetime", Utils.Admin_event_date + " " + Utils.Admin_event_time);
	    	    
	    	    
	    	    // newimage tells the server whether the img part is present: "1" with the file,
	    	    // "0" without it.
	    	    if(IMAGEBLOGEDIT == 1) {
	    	    	client.addFilePart("img", "photo.jpg",baos.toByteArray());
    	    		client.addFormPart("newimage", "1");
    	        } else {
    	        	client.addFormPart("newimage", "0");
    	        }
	    	    
	    	    client.finishMultipart();
				return client.getResponse();
	    	    
	    	} catch (Throwable t) {
	    	    t.printStackTrace();
	    	} 
	    	return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String data) {
			prgLoading.setVisibility(View.GONE);
			if (getActivity() == null) return; // the user has left the screen
			if (data == null) {
				Toast.makeText(getActivity(), "Attenzione! Errore durante il salvataggio dell'evento", Toast.LENGTH_LONG).show();
				return;
			}
	        Toast.makeText(getActivity(), "Evento Modificato", Toast.LENGTH_LONG).show();
			Utils.app_position = 9;
			Fragment fragment = new AdminEvents();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.invalidateOptionsMenu();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			
	        
	    }
	}
    
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("ENTrATo IMG RETURN ", String.valueOf(resultCode));
		// Camera results are recognised by request code, and any other successful result is
		// treated as a gallery pick whose content Uri is in data.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
		    // The camera app returns its bitmap under the "data" extra.
		    Bitmap imageBitmap = (Bitmap) extras.get("data");
		    img1.setImageBitmap(imageBitmap);
		    blogimage = imageBitmap;
		    IMAGEBLOGEDIT = 1;
		}else if(resultCode == Activity.RESULT_OK){
			Uri selectedimg = data.getData();
	        // The image is decoded once for the view and once for upload. If the first decode
	        // throws, neither the view, blogimage nor IMAGEBLOGEDIT changes.
	        try {
	        	img1.setImageBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),selectedimg));
				blogimage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),selectedimg);
				IMAGEBLOGEDIT = 1;
	        } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
		} 
	}

    /**
     * Reads the private login file byte by byte, turning each byte into one char, so only
     * single-byte text comes through unchanged. It returns an empty string when the file cannot be
     * opened, and the text read so far if reading fails partway.
     */
    public String check_local_login() {
	    StringBuffer fileContent = new StringBuffer("");
	    FileInputStream fis;
			try {
				fis = getActivity().openFileInput(Utils.LOGINFILENAME);
				 try{
					 int c;
					    while((c=fis.read())!= -1){
					      fileContent.append((char)c);
					    }
					    fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 

	    
	    return new String(fileContent);
	}
    
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    
	void clearData(){
	}

	@Override
	public void onDateChanged(Calendar date) {
	}

	@Override
	public void onTimeChanged(int h, int m, int am_pm) {
	}
    

    
    
}
