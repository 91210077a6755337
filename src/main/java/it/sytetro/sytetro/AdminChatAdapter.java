/*
 * Feeds the chat ListView from AdminChat's static parallel lists. The row count is the size of ID,
 * and each row shows the sender's name, the message text, the creation time and a user image
 * loaded through ImageLoader. Positions index straight into those lists, so they must all be the
 * same length whenever the list draws.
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

public class AdminChatAdapter extends BaseAdapter {

	private Activity activity;
	
	static class ViewHolder
	{
		TextView txt_name, txt_last_msg, txt_created;
		ImageView imgThumb;
		
	}
	
	/**
	 * One loader is created per adapter and shared by all rows.
	 */
	public ImageLoader imageLoader; 

	public AdminChatAdapter(Activity act)
	{
		activity = act;
		imageLoader=new ImageLoader(activity);
	}

	@Override
	public int getCount()
	{
		return AdminChat.ID.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// The position itself serves as both item and id, because rows are found only by position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A recycled row keeps its ViewHolder in its tag; a new row gets a fresh holder.
		if (convertView == null)
		{
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			// A row counts as written by the logged-in user when both the author code and the type
			// match the values AdminChat stored, ignoring case.
			if(Utils.id_user_logged.equalsIgnoreCase(AdminChat.CODUSER.get(position)) 
					&& Utils.id_user_type.equalsIgnoreCase(AdminChat.TYPE.get(position))){
				convertView = li.inflate(R.layout.activity_admin_chat_item, null);
			}else{
				convertView = li.inflate(R.layout.activity_admin_chat_item, null);
			}
			
			
			holder = new ViewHolder();

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// Views are looked up on every call, whether or not the row was recycled.
		holder.txt_name =  (TextView) convertView.findViewById(R.id.txt_name);
 		holder.txt_last_msg =  (TextView) convertView.findViewById(R.id.txt_last_msg);
 		holder.txt_created =  (TextView) convertView.findViewById(R.id.txt_created);
		holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgusers);
 		
 		holder.txt_name.setText(AdminChat.FIRSTNAME.get(position)+" "+AdminChat.LASTNAME.get(position));
		holder.txt_last_msg.setText(AdminChat.MSG.get(position));
		holder.txt_created.setText(AdminChat.CREATED.get(position));
		
		// The image is fetched by the string in IMGUSERS at this position and shown in the row's
		// thumbnail.
		imageLoader.DisplayImage(AdminChat.IMGUSERS.get(position),holder.imgThumb);
		
		return convertView;
	}
}
