/*
 * Builds the drawer's content as a plain two-row list and ties it to a DrawerLayout and toolbar
 * given by the hosting activity. The activity must call setup after the fragment's view is in its
 * layout. setup looks up the drawer container by id and stores the layout and callbacks that the
 * click handler, isDrawerOpen and closeDrawer all rely on. A tap closes the drawer first and then
 * passes the row position to the callbacks.
 */
package com.cmic.customcontrols.NavigationDrawer;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cmic.interfaces.NavigationDrawerCallbacks;

/* Drawer of the contact list: item 0 clears data, item 1 logs out. */
public class NavigationDrawerFragment extends Fragment {

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private NavigationDrawerCallbacks mCallbacks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new String[] { "Clear Data", "Logout" }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeDrawer();
				// The position is 0 or 1, in the order of the string array above.
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return listView;
	}

	public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, RelativeLayout mainView,
			NavigationDrawerCallbacks callbacks) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mCallbacks = callbacks;

		// The toggle takes over the toolbar's home button and opens the drawer with it
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, 0, 0);
		drawerLayout.addDrawerListener(drawerToggle);
		// syncState sets the toggle's icon to the drawer's current open or closed state; without
		// it the icon could show the wrong state at first.
		drawerToggle.syncState();
	}

	public boolean isDrawerOpen() {
		// Checks the container view found in setup, which is the drawer pane itself.
		return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}
}
