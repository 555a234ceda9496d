/*
 * Lets the user pick at most one partner from two tabs, internal for type code "C" and external
 * for "P", and returns the choice when leaving. Partners come from the Singleton cache, or from
 * the database for the selected project when the cache is empty. onCreate splits them into two
 * lists, opens the tab that holds the current selection, and builds the adapter over that tab.
 * Each tab switch copies one list into dataArray and rebuilds the adapter. Taps toggle a tick
 * image and keep selectedPartner, the adapter and Singleton.selectedNewPartner in step. The search
 * box filters the current adapter, and Back or Up puts selectedPartner into the result intent.
 */
package com.cmic.contactmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmic.DatabaseClass.PartnerListDatabaseAdapter;
import com.cmic.ObjectClass.Partners;
import com.cmic.ObjectClass.Singleton;
import com.cmic.customAdapter.PartnerListAdapter;

import java.util.ArrayList;

public class PartnerListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,  SearchView.OnCloseListener {

	Window window;
	private ListView partnersListView;
	Button btn_internalPartners, btn_externalPartners;
	/**
	 * The rows of the tab now shown. Each tab switch replaces it with a copy of
	 * internalPartnersList or externalPartnersList.
	 */
	private ArrayList<Partners> dataArray;

	int searchPlateId;
	View searchPlate;
	int searchiconButtonId;
	View mSearchButton;
	int searchcloseButtonId;
	View searchCloseButton;
	int searchTextId;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	private LinearLayout segmentedControl;
	private Toolbar partnerListToolbar;
	private TextView mTitle;
	Typeface typeface;
	private PartnerListAdapter partnerListAdapter=null;
	/**
	 * Static flags read by the search focus listener to choose which button's window token is used
	 * to hide the keyboard.
	 */
	public static boolean clickInternalButton = true;
	public static boolean clickExternalButton = false;
	private TextView txtLabel;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	private Partners selectedPartner=null;
	private PartnerListDatabaseAdapter partnerListDatabaseAdapter;
	private ArrayList<Partners> combinedPartnersList;
	private ArrayList<Partners> internalPartnersList;
	private ArrayList<Partners> externalPartnersList;
	/**
	 * The tick image shown for the selected row, kept so it can be hidden when a different row is
	 * tapped.
	 */
	ImageView savedImageView=null;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_list);

		sp=PreferenceManager.getDefaultSharedPreferences(this);
		edit=sp.edit();

		partnerListToolbar = (Toolbar) findViewById(R.id.partnerListToolbar);
		setSupportActionBar(partnerListToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = (TextView) partnerListToolbar.findViewById(R.id.notificationToolbarTitle);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
		mTitle.setText("Partners");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must run after sp is set, since it fills SettingsBundle from preferences.
		initStaticFieldsOfSettingsBundle();

		window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setStatusBarColor is only available from Lollipop on, so it is the only call guarded
		// here.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.appColor));
		}

		segmentedControl = (LinearLayout) findViewById(R.id.segementedControl);
		btn_internalPartners = (Button) findViewById(R.id.btn_internalPartners);
		btn_externalPartners= (Button) findViewById(R.id.btn_externalPartners);
		btn_internalPartners.setBackgroundResource(R.drawable.bg_left_button_selected);
		btn_internalPartners.setTextColor(getResources().getColor(android.R.color.white));
		btn_externalPartners.setTextColor(getResources().getColor(R.color.customGrey));

		partnersListView = (ListView) findViewById(R.id.partnerListView);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		txtLabel = (TextView) findViewById(R.id.textView2);
		txtLabel.setTypeface(typeface);
		txtLabel.setText(R.string.lblSelectPartnerNote);

		partnerListDatabaseAdapter = new PartnerListDatabaseAdapter(PartnerListActivity.this);
		// open returns the adapter to use. It is closed at once after the optional load below,
		// because no other database call follows.
		partnerListDatabaseAdapter = partnerListDatabaseAdapter.open();
		combinedPartnersList = Singleton.getInstance().partnersList;
		// The database is read only when the shared cache is null or empty.
		if(combinedPartnersList == null || combinedPartnersList.isEmpty()) {
			combinedPartnersList = getPartnersListDataFromDatabase();
		}
		partnerListDatabaseAdapter.close();

		System.out.println("Combined partners list is " +combinedPartnersList);
		selectedPartner = Singleton.getInstance().selectedNewPartner;
		// The order matters: the two lists must exist before checkSelectedPartnerButton fills
		// dataArray, and dataArray must be filled before initPartnersListAdapter builds the
		// adapter over it.
		initInternalAndExternalPartnersList();
		checkSelectedPartnerButton();
		initPartnersListAdapter();

		btn_internalPartners.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				internalButtonClicked();
			}
		});

		btn_externalPartners.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				externalButtonClicked();
			}
		});

		partnersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int pos, long id) {
				// The position is looked up through the adapter, so it refers to the adapter's
				// rows at tap time.
				Partners object = partnerListAdapter.getItem(pos);
				ImageView tickImage = (ImageView) view.findViewById(R.id.tickImageView);
				
				// Three cases. With no selection, the tapped row is ticked and selected. If the
				// tapped row is unticked, the previous tick is hidden and the tapped row becomes
				// the selection. If it is already ticked, the selection is cleared. For example,
				// tapping A, then B, then B again leaves no partner selected.
				if(selectedPartner == null){
					savedImageView = tickImage;
					savedImageView.setVisibility(View.VISIBLE);
					selectedPartner = object;
					setPartnerInAdapter();
				}
				else {
					if(tickImage.getVisibility() == View.GONE){
						if(savedImageView != null){
							savedImageView.setVisibility(View.GONE);
							
						}
						tickImage.setVisibility(View.VISIBLE);
						savedImageView = tickImage;
						selectedPartner = object;
						setPartnerInAdapter();
					}
					else {
						tickImage.setVisibility(View.GONE);
						savedImageView = null;
						selectedPartner = null;
						setPartnerInAdapter();
					}
				}

				// Redraws the visible rows so they reflect the selection the adapter now holds.
				partnersListView.refreshDrawableState();
				partnersListView.invalidateViews();
				// Shares the selection with other screens through the Singleton even before this
				// screen returns.
				Singleton.getInstance().selectedNewPartner = selectedPartner;
			}
		});
	}

	private ArrayList<Partners> getPartnersListDataFromDatabase() {
		// With no saved project the argument is null.
		return partnerListDatabaseAdapter.getPartnerListDataFromDatabase(sp.getString("SELECTED_PROJECT", null));
	}

	public void setSearchView() {
		searchView.setQueryHint("Search");
		searchView.setGravity(Gravity.RIGHT);
		// The support SearchView's own view ids; searchPlate is still checked before use.
		searchPlateId = R.id.search_plate;
		searchPlate = searchView.findViewById(searchPlateId);
		searchiconButtonId = R.id.search_button;
		mSearchButton = searchView.findViewById(searchiconButtonId);
		// The styling below runs only if the support SearchView contains a search plate.
		if(searchPlate != null){
			System.out.println("Search plate is not not null nykll");
			searchcloseButtonId = R.id.search_close_btn;
			searchCloseButton = searchView.findViewById(searchcloseButtonId);
			ImageView v = (ImageView) searchView.findViewById(searchcloseButtonId);
			v.setImageResource(R.drawable.ic_search_close);
			searchPlate.setBackgroundColor(Color.parseColor("#E3E3E3"));   
			searchTextId = R.id.search_src_text;
		}
	}

	private void initInternalAndExternalPartnersList() {
		internalPartnersList = new ArrayList<>();
		externalPartnersList = new ArrayList<>();

		// Partners whose type code is neither "C" nor "P" go into neither list and so appear in no
		// tab.
		for (int i = 0; i < combinedPartnersList.size(); i++) {
			Partners object = combinedPartnersList.get(i);
			String partnerType = object.partnerTypeCode;
			if(partnerType.equals("C")) {
				internalPartnersList.add(object);
			}
			else if(partnerType.equals("P")) {
				externalPartnersList.add(object);
			}
		}
		System.out.println("Internal size is "+internalPartnersList.size());
		System.out.println("External size is "+externalPartnersList.size());
	}

	private void checkSelectedPartnerButton() {
		// No selection or a "C" partner opens the internal tab, and a "P" partner opens the
		// external tab.
		if(selectedPartner == null) {
			System.out.println("internal button is clicked");
			internalButtonClicked();
		}
		else if(selectedPartner.partnerTypeCode.equals("C")) {
			System.out.println("internal button is clicked");
			internalButtonClicked();
		}
		else if(selectedPartner.partnerTypeCode.equals("P")) {
			System.out.println("External button is clicked");
			externalButtonClicked();
		}
	}

	private void initPartnersListAdapter() {	
		// The current selection is passed in so the adapter can mark it when it draws rows.
		partnerListAdapter = new PartnerListAdapter(PartnerListActivity.this, dataArray, selectedPartner);
		partnersListView.setAdapter(partnerListAdapter);
	}

	private void internalButtonClicked() {
		btn_internalPartners.setBackgroundResource(R.drawable.bg_left_button_selected);
		btn_externalPartners.setBackgroundResource(R.drawable.bg_right_button_unselected);
		btn_internalPartners.setTextColor(getResources().getColor(android.R.color.white));
		btn_externalPartners.setTextColor(getResources().getColor(R.color.customGrey));
		// A new list is built on each switch, so dataArray never shares a list object with
		// internalPartnersList.
		dataArray = new ArrayList<Partners>();
		dataArray.addAll(internalPartnersList);
		System.out.println("Data array internal size is "+dataArray.size());

		// The adapter is still null during onCreate, where initPartnersListAdapter runs right
		// after this method.
		if (partnerListAdapter != null) {
			notifyPartnerAdapter();
		}
		// Makes onCreateOptionsMenu run again, which sets up a fresh SearchView with an empty
		// query for the new tab.
		invalidateOptionsMenu();
	}

	private void externalButtonClicked() {
		btn_externalPartners.setBackgroundResource(R.drawable.bg_right_button_selected);
		btn_internalPartners.setBackgroundResource(R.drawable.bg_left_button_unselected);
		btn_externalPartners.setTextColor(getResources().getColor(android.R.color.white));
		btn_internalPartners.setTextColor(getResources().getColor(R.color.customGrey));
		dataArray = new ArrayList<Partners>();
		dataArray.addAll(externalPartnersList);
		System.out.println("Data array external size is "+dataArray.size());

		if (partnerListAdapter != null) {
			notifyPartnerAdapter();
		}
		invalidateOptionsMenu();
	}

	private void notifyPartnerAdapter(){
		// Replaces the adapter with a new one over the new dataArray and the current selection.
		initPartnersListAdapter();
		if (selectedPartner != null) {
			findSavedViewInAdapter();
		}
	}

	private void setPartnerInAdapter(){
		if(selectedPartner != null) {
			partnerListAdapter.setSelectedPartnerObject(selectedPartner);
		}
		else {
			partnerListAdapter.setSelectedPartnerObject(null);
		}
	}

	/**
	 * Matches on partnerOraseq and asks the adapter for row i with no convertView and no parent.
	 * savedImageView becomes that newly built row's tick, not a view taken from the screen.
	 */
	private void findSavedViewInAdapter() {
		for (int i = 0; i < dataArray.size(); i++) {
			if(dataArray.get(i).partnerOraseq.equals(selectedPartner.partnerOraseq)) {
				LayoutInflater inflater1 = LayoutInflater.from(PartnerListActivity.this);
				View v = partnerListAdapter.getView(i, null, null);
				savedImageView = (ImageView)v.findViewById(R.id.tickImageView);
				System.out.println("Image view is"+savedImageView);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.partner_list, menu);

		// Get the SearchView
		searchMenuItem = menu.findItem(R.id.action_search);

		// The SearchView comes from the menu item's action view, so each menu inflation gives this
		// field a new instance.
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("On search click listner");
			}
		});

		// Styling is applied when the search box is expanded, not when the menu is inflated.
		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("On searchlistner");
				PartnerListActivity.this.setSearchView();
			}
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// When the query field loses focus, the keyboard is hidden and the text is cleared
				// without submitting. The change reaches onQueryTextChange with an empty string,
				// which resets the filter.
				if(!hasFocus) {				

					//Get the InputMethodManager
					InputMethodManager mgr = 
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
					//Check if the caller is internal or external button
					if(clickInternalButton){
						mgr.hideSoftInputFromWindow(btn_externalPartners.getWindowToken(), 0);				
					}
					if(clickExternalButton) {
						mgr.hideSoftInputFromWindow(btn_internalPartners.getWindowToken(), 0);										
					}
					searchView.setQuery("", false);
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()){
		case android.R.id.home:
			backArrowClicked();

			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onBackPressed() {
		backArrowClicked();
	}

	/**
	 * selectedPartner may be null here, which the caller receives as a null extra. The result is
	 * RESULT_OK in both cases.
	 */
	private void backArrowClicked() {
		Intent returnIntent = new Intent();
		System.out.println("Selected partner is "+selectedPartner);
		returnIntent.putExtra("RETURN_PARTNER_OBJECT", selectedPartner);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView perform its default close.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String text) {
		if (partnerListAdapter != null) {
			partnerListAdapter.getFilter().filter(text);
		}
		System.out.println("on text chnge text: "+ text);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		if (partnerListAdapter != null) {
			partnerListAdapter.getFilter().filter(text);
		}
		System.out.println("on query submit: "+ text);
		return false;
	}

	/**
	 * Reads connection settings into SettingsBundle's static fields, with the given defaults used
	 * when a key is missing.
	 */
	private void initStaticFieldsOfSettingsBundle() {
		SettingsBundle.str_url = sp.getString("URL", "mobile.example:7004");
		SettingsBundle.str_environment = sp.getString("ENVIRONMENT", "cmicprod");
		SettingsBundle.str_username = sp.getString("PROXYUSERNAME", "");
		SettingsBundle.str_password = sp.getString("PROXYPASSWORD", "");
		SettingsBundle.proxyswitch = sp.getBoolean("PROXYSWITCH", false);
		SettingsBundle.tenantswitch = sp.getBoolean("TENANTSWITCH", false);
	}
}
