/*
 * Shows the title and description of the showcase item chosen in AdminShowcase, read from Utils
 * static fields, and downloads its image in the background. getBitmap runs dogetBitmap off the UI
 * thread, which stores the decoded Bitmap in pimg. onPostExecute then hides the progress bar and
 * hands pimg to the image view, so pimg must be written before that callback runs.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdminShowcaseInfo extends Fragment {
	TextView txtTitle, txtDesc;
	ProgressBar prgLoading;
	String APIURL="";
	Bitmap pimg;
	ImageView imageView1;
	
	public AdminShowcaseInfo(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_admin_showcase_info, container, false);
		
		imageView1 = (ImageView) rootView.findViewById(R.id.imageView1); 
		txtTitle = (TextView) rootView.findViewById(R.id.txtText);
		txtDesc = (TextView) rootView.findViewById(R.id.txtDesc);
		prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		
		txtTitle.setText(Utils.Admin_showcase_title);
		txtDesc.setText(Utils.Admin_showcase_description);
		
		new getBitmap().execute();
		return rootView;
	}

	/**
	 * Opens Admin_showcase_imgpath, whose spaces AdminShowcase has already turned into %20, and
	 * decodes the response stream. If an IOException occurs, pimg keeps its earlier value, which
	 * is null for a new fragment. BitmapFactory.decodeStream also returns null for data it cannot
	 * decode, so the view may receive null.
	 */
	public void dogetBitmap() {
		
		  try {
              URL url = new URL(Utils.Admin_showcase_imgpath);
              HttpURLConnection connection = (HttpURLConnection) url
                      .openConnection();
              connection.setDoInput(true);
              connection.connect();
              InputStream input = connection.getInputStream();
              Bitmap myBitmap = BitmapFactory.decodeStream(input);
              input.close();
              connection.disconnect();
              pimg=myBitmap;

          } catch (IOException e) {
              e.printStackTrace();

          }
	   	
	}
	
	public class getBitmap extends AsyncTask<Void, Void, Void> {
		getBitmap() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			dogetBitmap();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The bar is hidden whether or not the download produced a bitmap.
			prgLoading.setVisibility(View.GONE);
			imageView1.setImageBitmap(pimg);
		}

	}
	
}
