/*
 * Shows the admin area's fixed menu and, on a tap, replaces the main container with the matching
 * admin screen. ENTRIES and POSITIONS are parallel arrays: the tapped index picks both the
 * fragment in the switch and the app_position that MainActivity reads when it rebuilds the options
 * menu.
 */
package it.sytetro.sytetro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AdminMenu extends Fragment {

	static final String[] ENTRIES = { "Vetrina", "Video", "Blog", "Eventi", "Chat" };
	/**
	 * POSITIONS[i] belongs to ENTRIES[i]. For example, tapping "Eventi" (index 3) sets 9, and for
	 * 9 MainActivity adds the new-event entry.
	 */
	static final int[] POSITIONS = { 2, 3, 6, 9, 13 };
	ListView listMenu;

	public AdminMenu(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_admin_menu, container, false);

		listMenu = (ListView) rootView.findViewById(R.id.listMenu);
		listMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ENTRIES));
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment fragment;
				switch (position) {
					case 0: fragment = new AdminShowcase(); break;
					case 1: fragment = new AdminVideoCategory(); break;
					case 2: fragment = new AdminBlogCategory(); break;
					case 3: fragment = new AdminEvents(); break;
					// Index 4, "Chat", falls into the default case.
					default: fragment = new AdminChatSessions(); break;
				}
				Utils.app_position = POSITIONS[position];
				FragmentManager fgManager = getFragmentManager();
				fgManager.invalidateOptionsMenu();
				fgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
		});
		return rootView;
	}
}
