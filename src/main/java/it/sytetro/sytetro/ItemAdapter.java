/*
 * Turns parallel string lists into list_item rows. text gives the row count and the main line;
 * subText and image are read at the same index when they are not null, and image URLs go through
 * ImageLoader. The lists are kept by reference, so later changes to them show on the next getView.
 */
package it.sytetro.sytetro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/** A row of a list: a text, an optional second text and an optional image, read from a fragment's lists. */
public class ItemAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> text, subText, image;
	public ImageLoader imageLoader;

	public ItemAdapter(Activity act, List<String> text, List<String> subText, List<String> image) {
		activity = act;
		this.text = text;
		this.subText = subText;
		this.image = image;
		imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		// Every non-null list must be at least as long as text, or getView fails at the shorter
		// one.
		return text.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates only when the list has no old row to reuse; otherwise the old row is filled
			// again.
			convertView = li.inflate(R.layout.list_item, null);
		}
		((TextView) convertView.findViewById(R.id.txtText)).setText(text.get(position));
		TextView txtSubText = (TextView) convertView.findViewById(R.id.txtSubText);
		ImageView imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
		if (subText != null) {
			txtSubText.setText(subText.get(position));
		} else {
			txtSubText.setVisibility(View.GONE);
		}
		if (image != null) {
			imageLoader.DisplayImage(image.get(position), imgThumb);
		} else {
			imgThumb.setVisibility(View.GONE);
		}
		return convertView;
	}
}
