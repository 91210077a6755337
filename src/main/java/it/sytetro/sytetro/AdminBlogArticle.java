/*
 * Lets an admin create a new blog article or edit an existing one, depending on
 * Utils.Blog_articles_mode (0 adds, any other value edits). In edit mode onCreateView starts
 * GetHttp, which loads the article and its image into shared fields and then fills the form. A
 * gallery pick or camera shot arrives in onActivityResult, which sets blogimage and IMAGEBLOGEDIT.
 * Save sends a multipart POST through SendHttpRequestTask or SendHttpRequestTask_edit, and both
 * read the user id and password from the local login file. APIURL is shared state that must be set
 * before each task runs, because the task reads it in the background.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminBlogArticle extends Fragment {

	EditText field_title,field_subtitle,field_text;
	CheckBox chk_comment,chk_enable;
	ImageView img1;
	Button btn_save;
	ImageButton btn_gallery,btn_camera;
	ProgressBar prgLoading;
	/**
	 * Becomes 1 only in onActivityResult. The edit task attaches the image and sends newimage=1
	 * only in that case, so an article whose downloaded image was left alone is saved without
	 * uploading it again.
	 */
	int IMAGEBLOGEDIT = 0; //NON è STATA CARICATA NESSUNA NUOVA IMMAGINE
	/**
	 * The image to upload, set by a pick, a capture or the download in GetHttp. Save is refused
	 * while it is null, in both modes.
	 */
	Bitmap blogimage;
	/**
	 * Request codes for startActivityForResult. onActivityResult tests only REQUEST_IMAGE_CAPTURE
	 * and treats any other successful result as a gallery pick.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int REQUEST_IMAGE_CAPTURE = 0;
    /**
     * GetHttp writes these on its background thread and reads them in onPostExecute, and AsyncTask
     * makes those writes visible there.
     */
    String TITLE,SUBTITLE,CONTENT,IMGURL,STATUS,COMMENT;
	/**
	 * Endpoint for the next task. Every execute() call is preceded by an assignment here.
	 */
	String APIURL = "";
	
	// Empty constructor
	public AdminBlogArticle() {
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	    View rootView = inflater.inflate(R.layout.activity_admin_blog_article, container, false);
	    field_title = (EditText) rootView.findViewById(R.id.field_title);
	    field_subtitle = (EditText) rootView.findViewById(R.id.field_subtitle);
	    field_text = (EditText) rootView.findViewById(R.id.field_text);
	    chk_comment = (CheckBox) rootView.findViewById(R.id.chk_comment);
	    chk_enable = (CheckBox) rootView.findViewById(R.id.chk_enable);

	    img1 = (ImageView) rootView.findViewById(R.id.img1);
	    btn_save = (Button) rootView.findViewById(R.id.btn_save);
	    btn_gallery = (ImageButton) rootView.findViewById(R.id.btn_gallery);
		btn_camera = (ImageButton) rootView.findViewById(R.id.btn_camera);
	    prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
	    
	    // Add mode starts with an empty form. Edit mode shows the spinner until GetHttp finishes.
	    if (Utils.Blog_articles_mode==0) { 
			    // in modalità di aggiunta
			    prgLoading.setVisibility(View.GONE);
	 	} else {
				prgLoading.setVisibility(View.VISIBLE);
				//check_local_login
				String login_response = check_local_login();  //verifica se è già loggato in locale
				// The login file holds pipe-separated fields, and fields 1 and 2 are used as user
				// id and password. For example, "a|u|p" yields ".../u/p/<article id>", so the file
				// must hold at least three fields.
				String[] login_data = login_response.split("\\|");

				APIURL = Utils.Admin_blog_articles_get+login_data[1]+"/"+login_data[2]+"/"+Utils.Admin_blog_article_id ;
				GetHttp t1 = new GetHttp();
				t1.execute();
	    }
	    
	    btn_save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (Utils.Blog_articles_mode == 0) {
						// Title and image are both mandatory. The subtitle and text may be empty.
						if ((!TextUtils.isEmpty(field_title.getText().toString())) && (blogimage!=null)) {
						    prgLoading.setVisibility(View.VISIBLE);

					    	APIURL = Utils.Admin_blog_articles_new;
					    	SendHttpRequestTask t = new SendHttpRequestTask();
						    t.execute();
										
						} else {
							  Toast.makeText(getActivity(), "Attenzione! Titolo ed Immagine sono obbligatori", Toast.LENGTH_LONG).show();
						}
					
				} else {
					 // Edit mode also requires blogimage. If the article image failed to download,
					 // the user must pick or capture one before saving.
					 if ((!TextUtils.isEmpty(field_title.getText().toString())) && (blogimage!=null)) {
					    prgLoading.setVisibility(View.VISIBLE);

				    	APIURL = Utils.Admin_blog_articles_edit;
				    	SendHttpRequestTask_edit t = new SendHttpRequestTask_edit();
					    t.execute();
								
					} else {
						  Toast.makeText(getActivity(), "Attenzione! Titolo ed Immagine sono obbligatori", Toast.LENGTH_LONG).show();
					}
				}
		        
			    
		    
			}
	    });
	    
	    btn_gallery.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				  Intent intent = new Intent();
				  intent.setType("image/*");
				  intent.setAction(Intent.ACTION_GET_CONTENT);
				  // The chooser wraps the content picker, and the result comes back with
				  // SELECT_PICTURE.
				  startActivityForResult(Intent.createChooser(intent,"Seleziona Immagine"), SELECT_PICTURE);		    	
			}
	    });

		btn_camera.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera returns only a small bitmap in the "data" extra, and that bitmap is
				// what gets uploaded.
				startActivityForResult(Intent.createChooser(intent,"Seleziona Immagine"), REQUEST_IMAGE_CAPTURE);
			}
		});


	    return rootView;
		
	}
	
	@Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("ENTrATo IMG RETURN ",String.valueOf(resultCode));

		// The captured bitmap is read from the intent extras, not from a file.
		if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
			img1.setImageBitmap(imageBitmap);
			blogimage = imageBitmap;
			IMAGEBLOGEDIT = 1;
	   	} else if(resultCode == Activity.RESULT_OK) {
			// This is the gallery branch. The content URI is decoded at full size through the
			// content resolver.
			Uri selectedimg = data.getData();
			try {
				// If decoding fails, only the stack trace is logged, and blogimage and
				// IMAGEBLOGEDIT keep their earlier values.
				img1.setImageBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedimg));
				blogimage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedimg);
				IMAGEBLOGEDIT = 1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	   
	   }
	
	void clearData() {
	}
	
	/**
	 * Reads the whole login file, turning each byte into one char, so only single-byte text comes
	 * back intact. Returns an empty string when the file is missing or cannot be read.
	 */
	public String check_local_login() {
		StringBuffer fileContent = new StringBuffer("");
		try {
		    FileInputStream fis = getActivity().openFileInput(Utils.LOGINFILENAME);
		    try {
			  int ch;
			  while ((ch = fis.read()) != -1) {
			    fileContent.append((char) ch);
			  }
			  fis.close();
		    } catch (IOException e) {
				e.printStackTrace();
			} 
		} catch (FileNotFoundException e1) {
		        e1.printStackTrace();
		}
		String data = new String(fileContent);
		return data;
	}
	
  	
	/**
	 * Loads the article named by APIURL. The background step parses the JSON and downloads the
	 * image, and onPostExecute copies the results into the form on the UI thread.
	 */
	private class GetHttp extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			 try {
			        HttpClient client = new DefaultHttpClient();
			        // The 15-second limit applies both to opening the connection and to each
			        // socket read.
			        int timeoutMillis = 15000;
			    	HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutMillis);
			    	HttpConnectionParams.setSoTimeout(client.getParams(), timeoutMillis);
			        
			        HttpUriRequest request = new HttpGet(APIURL);
			        HttpResponse response = client.execute(request);
			        InputStream atomInputStream = response.getEntity().getContent();
			        BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
			        String line = "";			    
			        String responseBody = "";
			        // Lines are joined with no separator. That is harmless for JSON, which does
			        // not need the newlines.
			        while ((line = in.readLine()) != null) {
			            responseBody+= line;
			        }
			        in.close();
			        client.getConnectionManager().shutdown();
			        JSONObject json = new JSONObject (responseBody);
					JSONArray data = json.getJSONArray("items"); //ROOT

					// Every entry in "items" overwrites the same fields, so with several entries
					// the last one wins.
					for(int i = 0; i < data.length(); i++) {

						JSONObject category = data.getJSONObject(i);
						TITLE = category.getString("title");
						SUBTITLE = category.getString("subtitle");
						CONTENT = category.getString("content");
						IMGURL = category.getString("image");
						STATUS = category.getString("status");
						// This key is read last, so a missing key above throws first and leaves
						// COMMENT null. onPostExecute treats that as a failed load.
						COMMENT = category.getString("comment");

						// A failed image download is only logged. blogimage stays as it was, which
						// is null unless the user already picked an image.
						try {

							URL url = new URL(IMGURL);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream input = conn.getInputStream();

							Bitmap myBitmap = BitmapFactory.decodeStream(input);
							input.close();
							conn.disconnect();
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
				}
			    return null;
		}
		
		@Override
		protected void onPostExecute(String data) {

			if (getActivity() == null) return; // the user has left the screen
			if (COMMENT == null) { // the article was not read: an empty form must not overwrite it
				prgLoading.setVisibility(View.GONE);
				btn_save.setEnabled(false);
				Toast.makeText(getActivity(), "Attenzione! Errore durante il caricamento dell'articolo", Toast.LENGTH_LONG).show();
				return;
			}
			field_title.setText(TITLE);
			field_subtitle.setText(SUBTITLE);
			field_text.setText(CONTENT);
			// Uses the same encoding as the save tasks: status "2" means enabled and comment "1"
			// means comments allowed. Other values leave the boxes unchecked.
			if ("2".equalsIgnoreCase(STATUS))  { chk_enable.setChecked(true); }
			if ("1".equalsIgnoreCase(COMMENT)) { chk_comment.setChecked(true);}


			img1.setImageBitmap(blogimage);
			prgLoading.setVisibility(View.GONE);
		}		 
			 
	 }
	
	
	/**
	 * Creates a new article. It compresses blogimage, collects the credentials and form values,
	 * and posts them as multipart data to APIURL. onPostExecute gets the server response, or null
	 * on any failure.
	 */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
	        @Override
	        protected String doInBackground(String... params) {

				String c_comment = "0";
				String c_enable = "0";
	        	Bitmap b = blogimage;
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	// Quality 100 gives the largest JPEG. The whole image is held in memory as a byte
	        	// array.
	        	b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				//check_local_login
				String login_response = check_local_login();  //verifica se è già loggato in locale
				String[] login_data = login_response.split("\\|");

				// Checkbox states become the strings the server expects: comment "1"/"0" and
				// status "2"/"0".
				if (chk_comment.isChecked()) { c_comment="1";}
				if (chk_enable.isChecked())  { c_enable="2";}
						
	            try {
	        	       // The call order matters: connectForMultipart, then the parts, then
	        	       // finishMultipart, and only then getResponse.
	        	       HttpClientPOST client = new HttpClientPOST(APIURL);	        	       
	        		   client.connectForMultipart();
	        		   client.addFormPart("userid", login_data[1]);
					   client.addFormPart("pass", login_data[2]);
					   client.addFormPart("cod_category",Utils.Admin_blog_category_id);
				       client.addFormPart("title",field_title.getText().toString());
				       client.addFormPart("subtitle",field_subtitle.getText().toString());
				       client.addFormPart("content",field_text.getText().toString());
				       client.addFormPart("comment",c_comment);
				       client.addFormPart("status",c_enable);
				       client.addFilePart("img", "photo.jpg", baos.toByteArray());
						client.finishMultipart();
						return client.getResponse();
	            } catch (Throwable t) {
	                t.printStackTrace();
	            }
	            return null;
	        	    
	        }

	        @Override
			protected void onPostExecute(String data) {
	        	// The spinner is hidden before the activity check, even if the screen has already
	        	// been left.
	        	prgLoading.setVisibility(View.GONE);

				if (getActivity() == null) return; // the user has left the screen
				if (data == null) {
					Toast.makeText(getActivity(), "Attenzione! Errore durante il salvataggio dell'articolo", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(getActivity(), "Articolo Creato", Toast.LENGTH_LONG).show();
	        	// Sets the navigation position, then replaces the form with the article list in
	        	// frame_container.
	        	Utils.app_position=7;
	        	Fragment fragment = new AdminBlogArticles();
	            FragmentManager fragmentManager = getFragmentManager();
	            fragmentManager.invalidateOptionsMenu();
	            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
	        	     			
	        }

	        
	    }
	
	/**
	 * Updates the existing article identified by Utils.Admin_blog_article_id. It sends the same
	 * fields as the create task, plus the id and a newimage flag that decides whether the image
	 * part is included.
	 */
	private class SendHttpRequestTask_edit extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

        	Bitmap b = blogimage;
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	// The image is compressed even when IMAGEBLOGEDIT is 0 and the bytes are never sent,
        	// so blogimage must be non-null here as well.
        	b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			//check_local_login
			String login_response = check_local_login();  //verifica se è già loggato in locale
			String[] login_data = login_response.split("\\|");


			String c_comment = "0";
			String c_enable = "0";

			if (chk_comment.isChecked()) { c_comment="1";}
			if (chk_enable.isChecked())  { c_enable="2";}
					
            try {
        	       HttpClientPOST client = new HttpClientPOST(APIURL);	
        	       
	        		client.connectForMultipart();
				   	client.addFormPart("userid", login_data[1]);
					client.addFormPart("pass", login_data[2]);
					client.addFormPart("cod_category", Utils.Admin_blog_category_id);
			       	client.addFormPart("title",field_title.getText().toString());
			       	client.addFormPart("subtitle",field_subtitle.getText().toString());
			       	client.addFormPart("content",field_text.getText().toString());
			       	client.addFormPart("comment",c_comment);
			       	client.addFormPart("status",c_enable);
					client.addFormPart("id",Utils.Admin_blog_article_id);
					// The server is told whether an image part follows, so with newimage=0 it can
					// keep the stored image.
					if (IMAGEBLOGEDIT == 1 ) {
						client.addFilePart("img", "photo.jpg", baos.toByteArray());
						client.addFormPart("newimage","1");
					} else {
						client.addFormPart("newimage","0");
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
			// Matches the create task: spinner off, error toast on a null response, otherwise
			// return to the article list.
			prgLoading.setVisibility(View.GONE);
			if (getActivity() == null) return; // the user has left the screen
			if (data == null) {
				Toast.makeText(getActivity(), "Attenzione! Errore durante il salvataggio dell'articolo", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getActivity(), "Articolo Modificato", Toast.LENGTH_LONG).show();
			Utils.app_position=7;
			Fragment fragment = new AdminBlogArticles();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.invalidateOptionsMenu();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

		}


    }
	
}
