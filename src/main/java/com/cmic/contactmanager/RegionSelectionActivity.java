/*
 * Lets the user pick one region from the regions stored in the local database and hands the choice
 * back to the calling screen as an activity result. onCreate reads the caller's current Region
 * from the intent and loads the region list through RegionListDatabaseAdapter. It passes that list
 * and the current region code to RegionListAdapter. Each change or submit of the search text goes
 * to the adapter's filter. A row tap returns that row's Region, while the toolbar's up button and
 * Back return the Region that came in, so every exit shown goes through returnRegion with
 * RESULT_OK.
 */
package com.cmic.contactmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cmic.DatabaseClass.RegionListDatabaseAdapter;
import com.cmic.ObjectClass.Region;
import com.cmic.customAdapter.RegionListAdapter;

import java.util.ArrayList;

/**
 * Lists the stored regions with the one passed under "SelectedRegionObject" ticked, and returns
 * the chosen one (or, on back, the passed one) under "REGION_OBJECT_UPDATED".
 */
public class RegionSelectionActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private Toolbar regionSelectionToolbar;
	private TextView mTitle;
	Typeface typeface;
	private ListView regionListView;
	private SearchView regionSearchView;
	private RegionListAdapter regionListAdapter;
	private RegionListDatabaseAdapter regionListDatabaseAdapter;
	private Region selectedRegionObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_selection);

		regionSelectionToolbar = (Toolbar) findViewById(R.id.regionSelectionToolbar);
		setSupportActionBar(regionSelectionToolbar);
		// The toolbar's own title is turned off so that only the custom title view looked up below
		// shows the heading.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = (TextView) regionSelectionToolbar.findViewById(R.id.notificationToolbarTitle);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		mTitle.setTypeface(typeface);
		mTitle.setText("Regions");

		// Keeps the soft keyboard hidden when the window gets focus, so the screen opens on the
		// list and not on a keyboard for the search view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setStatusBarColor exists only from API 21; the two flag changes above let the window
		// paint the status bar background itself.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.appColor));
		}

		// The caller must pass a Region here, because its regionCode is read below without a
		// check; this same object is what Back and up hand back unchanged.
		selectedRegionObject = (Region) getIntent().getSerializableExtra("SelectedRegionObject");

		regionListDatabaseAdapter = new RegionListDatabaseAdapter(this);
		// open() returns the adapter to use afterwards, so the field is replaced with its result.
		regionListDatabaseAdapter = regionListDatabaseAdapter.open();
		ArrayList<Region> regions = regionListDatabaseAdapter.getRegionListDataFromDatabase();
		// A null result from the database becomes an empty list, so the adapter always gets a list
		// and the screen just shows no rows.
		if(regions == null) {
			regions = new ArrayList<Region>();
		}

		regionListView = (ListView) findViewById(R.id.regionListView);
		regionListAdapter = new RegionListAdapter(this, regions, selectedRegionObject.regionCode);
		regionListView.setAdapter(regionListAdapter);

		regionSearchView = (SearchView) findViewById(R.id.regionSearchView);
		regionSearchView.setOnQueryTextListener(this);

		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The tapped row's Region is returned at once; the screen finishes without any
				// confirmation step.
				returnRegion(regionListAdapter.getItem(pos));
			}
		});
	}

	/**
	 * Always sets RESULT_OK, so the caller gets a region even when the user leaves without
	 * choosing.
	 */
	private void returnRegion(Region object) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("REGION_OBJECT_UPDATED", object);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			returnRegion(selectedRegionObject);
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default Back handling, which would finish with RESULT_CANCELED and no data.
		returnRegion(selectedRegionObject);
	}

	@Override
	public boolean onQueryTextChange(String text) {
		regionListAdapter.getFilter().filter(text);
		// Returning false leaves the SearchView's default handling in place after the filter is
		// started.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		regionListAdapter.getFilter().filter(text);
		return false;
	}
}
