/*
 * Shows a video's title, content, creation date and link, taken from Utils fields that must be set
 * before this fragment opens. Tapping the link hands it to whatever app handles an ACTION_VIEW
 * intent for that URI.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdminVideoInfo extends Fragment {
	TextView txtTitle, txtContent, txtCreated, txtLink;

	public AdminVideoInfo(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_admin_video_info, container, false);

		txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		txtContent = (TextView) rootView.findViewById(R.id.txtContent);
		txtCreated = (TextView) rootView.findViewById(R.id.txtCreated);
		txtLink = (TextView) rootView.findViewById(R.id.txtLink);

		txtTitle.setText(Utils.Admin_video_title);
		txtContent.setText(Utils.Admin_video_content);
		txtCreated.setText(Utils.Admin_video_created);
		txtLink.setText(Utils.Admin_video_link);

		txtLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URI is read from Utils at tap time, not from the text view. If no installed
				// app handles it, startActivity throws ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.Admin_video_link)));
			}
		});
		return rootView;
	}
}
