/*
 * Adapter that draws one row per user from the static lists in AdminChatUsers. It keeps the picks
 * in Utils.chat_user_select, an array of [id, type] pairs whose last used index is
 * Utils.chat_user_select_punt (-1 when empty). Each row's checkbox carries its row position as tag
 * and 'id|type' as text. Ticking adds that pair unless it is already there, and unticking rebuilds
 * the array without it. The picks therefore survive reloads and searches, and rows whose pair is
 * picked come back checked.
 */
package it.sytetro.sytetro;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class AdminChatUsersAdapter extends BaseAdapter {
    private Activity activity;
    boolean[] checkboxState = new boolean[1000];
    public ImageLoader imageLoader; 
    
	public AdminChatUsersAdapter(Activity a){
		activity = a;
		imageLoader=new ImageLoader(a);
	}
   
	/**
	 * Row count follows ID alone, so NAME, IMGUSERS and TYPE must hold at least as many entries.
	 */
	public int getCount(){
		return AdminChatUsers.ID.size();
	}
	/**
	 * Item and id are just the position; row data is read from the static lists.
	 */
	public Object getItem(int position){
		return position;
	}
	public long getItemId(int position){
		return position;
	}
	  static class ViewHolder{
	    TextView txt_name, txt_created, txt_last_msg;
	    ImageView imgThumb;
	    CheckBox chk;
	}
  public View getView(final int position, View convertView, ViewGroup parent) {
	  final ViewHolder holder;
	  final CheckBox chk_box;
		// Rows are recycled, with the view and holder built once and found again through the view
		// tag. Everything below must therefore reset each widget for the new position.
		if(convertView == null){
		   LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
		   convertView=inflater.inflate(R.layout.activity_admin_chat_users_item,null);
	      holder=new ViewHolder();
	      
		  holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
		  holder.imgThumb = (ImageView)convertView.findViewById(R.id.imgusers); 
		  holder.chk = (CheckBox)convertView.findViewById(R.id.checkBox1);
		  
		  // Attached once per recycled view; it reads the row from the checkbox tag, so that tag
		  // must be current before any setChecked call.
		  holder.chk.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
			   @Override
			   public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				    int getPosition = (Integer) buttonView.getTag();
				    AdminChatUsers.chk_check[getPosition] = buttonView.isChecked();
			   }
		  });
			 
		 convertView.setTag(holder);
		} else {
		    holder=(ViewHolder)convertView.getTag();
		}
		
		holder.txt_name.setText(AdminChatUsers.NAME.get(position));
		imageLoader.DisplayImage(AdminChatUsers.IMGUSERS.get(position), holder.imgThumb);  //VALORIZZO AVATAR
		
		holder.chk.setTag(position);
		// The tag is set on the line above first because setChecked fires the listener, which
		// indexes chk_check by the tag.
		holder.chk.setChecked(AdminChatUsers.chk_check[position]);
		
		/*CHECK DISABLED FOR CHAT PART (JUST VIEW)*/
		if(Utils.chat_user_list_type==2) {
			holder.chk.setVisibility(View.GONE);
		}
		
		chk_box= holder.chk;
		// The label holds 'id|type', e.g. '12|A', which the click handler splits back into the
		// pair.
		chk_box.setText(String.valueOf(AdminChatUsers.ID.get(position))+"|"+String.valueOf(AdminChatUsers.TYPE.get(position)));
		
		/*CONTROLLO SE ID è STATO SELEZIONATO*/
		boolean trovato = false;
	  	 // Re-ticks the row if its pair is already selected, for example after a search reload
	  	 // cleared chk_check.
	  	 for(int u=0;u<=Utils.chat_user_select_punt;u++) {
			  if(Utils.chat_user_select[u][0].equalsIgnoreCase(String.valueOf(AdminChatUsers.ID.get(position))) && Utils.chat_user_select[u][1].equalsIgnoreCase(String.valueOf(AdminChatUsers.TYPE.get(position)))) {
				  trovato=true;
			  }
		 }
	  	 if(trovato==true) {	  
	  		 holder.chk.setChecked(true);
	  		 AdminChatUsers.chk_check[position] = true;
		  }
		
	  	
	  	 holder.chk.setTag(position);
	  	 // The selection is driven by click rather than check change, so the setChecked calls made
	  	 // while binding never alter it.
	  	 holder.chk.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	                 CheckBox cb = (CheckBox)v;
	                 String[] chktext=cb.getText().toString().split("\\|");
	                 Log.d("CB TAG",cb.getTag().toString());
	                 boolean trovato=false;
	                 if(cb.isChecked()) {
	                	 
	                	 Log.d("CHECK ID SI",cb.getText().toString());
	                	 
	                	 /*CERCO DOPPIONE*/
	                	 trovato=false;
	                	 for(int u=0;u<=Utils.chat_user_select_punt;u++) {
	               		  if(Utils.chat_user_select[u][0].equalsIgnoreCase(chktext[0]) && Utils.chat_user_select[u][1].equalsIgnoreCase(chktext[1])) {
	               			trovato=true;
	               		  }
	               		}
	                	 // A new pair goes one slot after the current last index.
	                	 if(trovato==false) {
	                		Utils.chat_user_select_punt++;
	                		Utils.chat_user_select[Utils.chat_user_select_punt][0]=chktext[0];
	                		Utils.chat_user_select[Utils.chat_user_select_punt][1]=chktext[1];
	                	 }
	                	 
	                	 /*STAMPO LISTA*/
	                	 for(int u=0;u<=Utils.chat_user_select_punt;u++) {
	                		 Log.d("VALORI:", Utils.chat_user_select[u][0]);
	                		 Log.d("VALORI 2:", Utils.chat_user_select[u][1]);
	                	 }
	                	
	                 }else{
	                	 
	                	 Log.d("CHECK ID NO",cb.getText().toString());
	                	 
	                	 /*NUOVA LISTA SENZA ID DA RIMUOVERE*/
		                 String[][] chat_user_select_temp = new String[1000][2];
		                 int chat_user_select_punt_temp=-1;
		                 for(int u=0;u<=Utils.chat_user_select_punt;u++) {
		               		    if(!Utils.chat_user_select[u][0].equalsIgnoreCase(chktext[0]) || !Utils.chat_user_select[u][1].equalsIgnoreCase(chktext[1])) {
		               		    	chat_user_select_punt_temp++;
		               		    	chat_user_select_temp[chat_user_select_punt_temp][0]=Utils.chat_user_select[u][0];
		               		    	chat_user_select_temp[chat_user_select_punt_temp][1]=Utils.chat_user_select[u][1];
		               		    }
	               		 }
		                 Utils.chat_user_select=chat_user_select_temp;
		                 Utils.chat_user_select_punt=chat_user_select_punt_temp;
		                 
		                 /*STAMPO LISTA*/
	                	 for(int u=0;u<=Utils.chat_user_select_punt;u++) {
	                		 Log.d("VALORI:", Utils.chat_user_select[u][0]);
	                		 Log.d("VALORI2:", Utils.chat_user_select[u][1]);
	                	 }
	                 }
	                 
	             }
	       });
	  	
		
		return convertView;
	  }
  }
