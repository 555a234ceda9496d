/*
 * Shows the selected project's contacts as a sorted list split into letter sections, with a side
 * index and a search box, and keeps the local database in step with the server. In ONLINE mode,
 * the first load, a pull or the refresh menu item starts a chain of steps.
 * getPartnersListFromServer starts the partner parser. Its callback merges and stores partners and
 * starts the contact fetch, whose callback does the same for contacts and starts the region fetch,
 * whose callback rebuilds the list while contactDataProgressBar is set to 1, 4, 7 and 10. In
 * OFFLINE mode the list is read straight from the database. Every step shares contactsArrayList,
 * contactsArrayListWithHeaders and projectOraseqValue, and the create, assign, project and edit
 * screens report back through onActivityResult, where result code 1 ends the session.
 */
package com.cmic.contactmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.cmic.DatabaseClass.ContactListDatabaseAdapter;
import com.cmic.DatabaseClass.PartnerListDatabaseAdapter;
import com.cmic.DatabaseClass.ProjectListDatabaseAdapter;
import com.cmic.DatabaseClass.RegionListDatabaseAdapter;
import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.Partners;
import com.cmic.ObjectClass.Project;
import com.cmic.ObjectClass.Region;
import com.cmic.ObjectClass.Singleton;
import com.cmic.customAdapter.ContactListAdapter;
import com.cmic.customcontrols.NavigationDrawer.NavigationDrawerFragment;
import com.cmic.customcontrols.NexusRotationCrossDrawable;
import com.cmic.customcontrols.PermissionUtil;
import com.cmic.customcontrols.SideBar;
import com.cmic.interfaces.ContactButtonInterface;
import com.cmic.interfaces.ContactHeaderListInterface;
import com.cmic.interfaces.ContactTaskInterface;
import com.cmic.interfaces.NavigationDrawerCallbacks;
import com.cmic.interfaces.PartnerTaskInterface;
import com.cmic.interfaces.RegionTaskInterface;
import com.cmic.webservices.ConnectionDetector;
import com.cmic.webservices.ContactListParser;
import com.cmic.webservices.PartnerListParser;
import com.cmic.webservices.RegionListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import util.ImageCache;
import util.ImageFetcher;

public class ContactListActivity extends AppCompatActivity implements
		ContactTaskInterface, PartnerTaskInterface,
		NavigationDrawerCallbacks, ContactHeaderListInterface,
		ContactButtonInterface, RegionTaskInterface {

	/**
	 * Set in onCreate to the ContactManager/ProfileImages folder under external storage; being
	 * static, it holds that path only after an instance of this activity has been created.
	 */
	public static String contactImageBasePath;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private Contacts clickedObject = null;
	/**
	 * Preference value that getProgressDrawable maps to the rotating cross drawable; any other
	 * stored value yields no drawable.
	 */
	private static final int NEXUS_CROSS_ROTATION = 5;

	private PartnerListDatabaseAdapter partnerListDatabaseAdapter;
	private ContactListDatabaseAdapter contactListDatabaseAdapter;
	private RegionListDatabaseAdapter regionListDatabaseAdapter;
	/**
	 * Opened only by setUpSelectedProjectObject, so it stays null whenever Singleton already holds
	 * the selected project.
	 */
	private ProjectListDatabaseAdapter projectListDatabaseAdapter;

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private Toolbar contactListToolbar;

	private ConnectionDetector cd;
	/**
	 * Holds MODE, SELECTED_PROJECT and the connection settings; the single editor below is reused
	 * for every write, each followed by commit.
	 */
	SharedPreferences sp;
	public static String defaultImageExtension = "jpg";
	private ListView contactListView;
	private ProgressBar pullToRefreshProgressBar, contactDataProgressBar;
	private TextView tv_pullToRefresh;
	ContactListAdapter contactListAdapter;
	SwipeRefreshLayout swipeView;

	RelativeLayout mainView, drawerView;
	SharedPreferences.Editor edit;

	private Button btn_assign, btn_createNewContact, btn_project;
	/**
	 * contactsArrayList holds the plain contact rows of the current project;
	 * contactsArrayListWithHeaders holds the same rows in sorted order with separator rows
	 * inserted, and is the list handed to the adapter.
	 */
	private ArrayList<Contacts> contactsArrayList, contactsArrayListWithHeaders;
	private ArrayList<Partners> partnersArrayList;
	private Typeface typeface;
	private SearchView contactSearchView;
	private TextView mTitle;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize, mImageThumbSpacing;
	/**
	 * Overwritten by each server call from ConnectionDetector; only the latest check decides
	 * whether that call starts a request.
	 */
	private boolean isInternetPresent = false;
	/**
	 * Request code matched in onRequestPermissionsResult to tell this storage request apart from
	 * any other permission result.
	 */
	private static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 6;
	@SuppressLint("InlinedApi")
	private static String[] PERMISSIONS_EXTERNAL_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			Log.d("Swipe", "Refreshing List");
			// Syncs only in ONLINE mode with a project selected; otherwise the spinner is stopped
			// at once so it does not keep turning. Once the sync starts, getPartnersListFromServer
			// stops the swipe spinner again and shows its own Syncing text and progress bar
			// instead.
			if (sp.getString("MODE", "").equals("ONLINE")
					&& intentProjectObject != null) {
				swipeView.setRefreshing(true);
				getPartnersListFromServer();
			} else {
				swipeView.setRefreshing(false);
			}
		}
	};

	// Pull to refresh is only allowed while the list is scrolled to the top
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only the index of the first visible row is checked, so swiping stays enabled while
			// row 0 is on screen at all, even partly scrolled off.
			if (firstVisibleItem == 0) {
				swipeView.setEnabled(true);
			} else {
				swipeView.setEnabled(false);
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);

		// Built from the external storage root on every onCreate, before the storage permission is
		// requested below.
		contactImageBasePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ContactManager" + "/ProfileImages";
		cd = new ConnectionDetector(getApplicationContext());

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		edit = sp.edit();

		Window window = getWindow();
		int currentapiVersion = Build.VERSION.SDK_INT;
		// setStatusBarColor exists only from Lollipop on, and it takes effect only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared, which is
		// why those flags are changed first.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.appColor));
		} else {
			System.out.println("ICS");
		}

		partnerListDatabaseAdapter = new PartnerListDatabaseAdapter(this);
		// The adapter returned by open() replaces the constructed one; these three stay open for
		// the life of the activity and are used by every sync callback and by the clear-data
		// dialog.
		partnerListDatabaseAdapter = partnerListDatabaseAdapter.open();

		contactListDatabaseAdapter = new ContactListDatabaseAdapter(this);
		contactListDatabaseAdapter = contactListDatabaseAdapter.open();

		regionListDatabaseAdapter = new RegionListDatabaseAdapter(this);
		regionListDatabaseAdapter = regionListDatabaseAdapter.open();

		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");

		contactListToolbar = (Toolbar) findViewById(R.id.contactListToolbar);
		setSupportActionBar(contactListToolbar);
		// The default title is hidden because the toolbar's own TextView, set just below, shows
		// the title.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mTitle = (TextView) contactListToolbar
				.findViewById(R.id.notificationToolbarTitle);
		mTitle.setText("Contact Manager");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs before any server request is started further down, so SettingsBundle's static
		// fields are already filled from preferences by then.
		initStaticFieldsOfSettingsBundle();

		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		// Thumbnails are requested at mImageThumbSize pixels, show solid_gray_image until loaded,
		// and use a cache whose memory share is set to 0.25; the cache is flushed in onPause and
		// closed in onDestroy.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.solid_gray_image);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		mainView = (RelativeLayout) findViewById(R.id.container);
		tv_pullToRefresh = (TextView) findViewById(R.id.tv_pullToRefresh);
		pullToRefreshProgressBar = (ProgressBar) findViewById(R.id.google_progress);
		contactDataProgressBar = (ProgressBar) findViewById(R.id.contactDataProgressBar);
		contactSearchView = (SearchView) findViewById(R.id.contactSearchView);
		setSearchView();
		// Progress runs on a 0 to 10 scale: 1 when the partner sync starts, 4 after partners, 7
		// after contacts, and 10 when the list is rebuilt or offline data is shown.
		contactDataProgressBar.setMax(10);
		contactDataProgressBar.setProgress(0);

		// The project comes from Singleton when another screen has set it, otherwise from the
		// database row named by the SELECTED_PROJECT preference. With neither, it stays null and
		// projectOraseqValue keeps its initial value, which every database query below then uses.
		intentProjectObject = Singleton.getInstance().selectedProjectObject;
		if (intentProjectObject == null) {
			setUpSelectedProjectObject();
		}

		if (intentProjectObject != null) {
			projectOraseqValue = intentProjectObject.projectOraseq;
		}
		System.out.println("Project oraseq is " + projectOraseqValue);

		btn_createNewContact = (Button) findViewById(R.id.createContactButton);
		btn_assign = (Button) findViewById(R.id.assignButton);
		btn_project = (Button) findViewById(R.id.projectButton);

		btn_project.setTypeface(typeface, Typeface.BOLD);
		if (intentProjectObject != null) {
			// The button shows the project name when one is known; tapping it opens the project
			// list in either case.
			btn_project.setText(intentProjectObject.projectName);
		} else {
			btn_project.setText("Select Project");
		}

		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeView.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
				Color.CYAN);
		swipeView.setOnRefreshListener(onRefreshListener);

		contactListView = (ListView) findViewById(R.id.contactListView);
		contactListView.setOnScrollListener(onScrollListener);

		// Must follow the project lookup above, because the assign and create buttons are enabled
		// only when intentProjectObject is non-null.
		enableAssignAndCreateButtons();
		setUpNavigationDrawer();

		// checkSelfPermissionForExternalStorage returns true when a permission is missing, so true
		// here means ask first, and initContactData then runs from onRequestPermissionsResult
		// whatever the answer. Below API 23 it returns false and data loads at once.
		if (checkSelfPermissionForExternalStorage()) {
			requestExternalStoragePermission();
		} else {
			initContactData();
		}

		btn_createNewContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A partner left in Singleton.selectedNewPartner from an earlier visit would
				// otherwise still be there when the creation screen opens.
				Singleton.getInstance().selectedNewPartner = null;
				Intent intent = new Intent(ContactListActivity.this,
						ContactCreationScreen.class);
				startActivityForResult(intent, CONTACT_CREATION_REQUEST_CODE);
			}
		});

		btn_assign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactListActivity.this,
						AssignContactScreen.class);
				startActivityForResult(intent, ASSIGN_CONTACT_REQUEST_CODE);
			}
		});

		btn_project.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactListActivity.this,
						ProjectListActivity.class);
				// Request code 0 matches no branch in onActivityResult, so for this screen only a
				// returned result code 1 (logout) is acted on.
				startActivityForResult(intent, 0);
			}
		});

		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				System.out.println("Clicked");
				// The position indexes the adapter's items, and the chosen contact is passed whole
				// as the SelectedContact extra; the edit screen answers under
				// DETAILS_REQUEST_CODE, which reloads the list from the database.
				clickedObject = contactListAdapter.getItem(position);
				System.out.println("Clicked " + clickedObject.firstName);
				Intent intent = new Intent(ContactListActivity.this,
						ContactEditScreen.class);
				intent.putExtra("SelectedContact", clickedObject);
				startActivityForResult(intent, DETAILS_REQUEST_CODE);
			}
		});

		contactSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				return false;
			}
		});

		contactSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT,
		                 RelativeLayout.LayoutParams.WRAP_CONTENT );
			}
		});

		contactSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// The adapter is null until the first setUpContactAdapter, so typing before any
				// data loads is ignored. The query is lowercased with the default locale, and
				// returning false leaves the SearchView's own handling in place.
				if (contactListAdapter != null) {
					contactListAdapter.getFilter()
							.filter(newText.toLowerCase(Locale.getDefault()));
				}
				return false;
			}
		});
	}

	/**
	 * Loads the first data set. ONLINE with no selected project loads nothing, so the list stays
	 * empty until a project exists. OFFLINE reads partners and contacts for projectOraseqValue
	 * from the database, publishes partners through Singleton and builds the list at once, showing
	 * progress as complete.
	 */
	private void initContactData() {
		if (sp.getString("MODE", "").equals("ONLINE")) {
			if (intentProjectObject != null) {
				getPartnersListFromServer();
			}
		} else {
			tv_pullToRefresh.setText("Offline Mode");

			pullToRefreshProgressBar.setVisibility(View.GONE);
			contactDataProgressBar.setProgress(10);

			partnersArrayList = getPartnersListDataFromDatabase();
			Singleton.getInstance().partnersList = partnersArrayList;

			contactsArrayList = getContactListDataFromDatabase();
			contactsArrayListWithHeaders = new ArrayList<Contacts>();
			setUpContactAdapter();
		}
	}

	/**
	 * The drawer fragment is found through the framework getFragmentManager, not the support
	 * manager used for the image cache, and this activity is passed as the
	 * NavigationDrawerCallbacks it implements.
	 */
	public void setUpNavigationDrawer() {
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_drawer);
		mNavigationDrawerFragment.setup(R.id.fragment_drawer,
				(DrawerLayout) findViewById(R.id.drawer), contactListToolbar,
				mainView, this);
	}

	View searchPlate, searchCloseButton;
	int searchPlateId, searchcloseButtonId, searchTextId, searchiconButtonId;
	View mSearchButton;

	/**
	 * Clears the query and focus and restyles the box. SearchView's inner views have no public id
	 * constants, so they are looked up by resource name with getIdentifier at run time. It runs
	 * from onCreate and again from the refresh menu item to reset the search before a sync.
	 */
	public void setSearchView() {

		contactSearchView.setQuery("", false);
		contactSearchView.clearFocus();
		contactSearchView.setQueryHint("Search");
		contactSearchView.setGravity(Gravity.RIGHT);

		searchPlateId = contactSearchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		searchPlate = contactSearchView.findViewById(searchPlateId);
		searchPlate.setBackgroundColor(Color.parseColor("#E3E3E3"));

		searchiconButtonId = contactSearchView.getContext().getResources()
				.getIdentifier("android:id/search_button", null, null);
		mSearchButton = contactSearchView.findViewById(searchiconButtonId);
		ImageView searchIcon = (ImageView) contactSearchView
				.findViewById(searchiconButtonId);
		searchIcon.setImageResource(R.drawable.ic_search_black);

		if (searchPlate != null) {

			searchcloseButtonId = contactSearchView.getContext().getResources()
					.getIdentifier("android:id/search_close_btn", null, null);
			searchCloseButton = contactSearchView.findViewById(searchcloseButtonId);
			ImageView closeButtonImage = (ImageView) contactSearchView
					.findViewById(searchcloseButtonId);
			closeButtonImage.setImageResource(R.drawable.ic_search_close);

			searchPlate.setBackgroundColor(Color.parseColor("#E3E3E3"));

			searchTextId = searchPlate.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
		}
	}

	Project intentProjectObject = null;
	String projectOraseqValue = "";

	/**
	 * The SELECTED_PROJECT preference, or null when unset, is the lookup key. The result is
	 * written back to Singleton so later calls and screens see the same project object.
	 */
	private void setUpSelectedProjectObject() {
		projectListDatabaseAdapter = new ProjectListDatabaseAdapter(this);
		projectListDatabaseAdapter = projectListDatabaseAdapter.open();

		intentProjectObject = projectListDatabaseAdapter
				.getSingleProjectDataFromDatabase(sp.getString("SELECTED_PROJECT", null));
		Singleton.getInstance().selectedProjectObject = intentProjectObject;
	}

	/**
	 * Rebuilds the sectioned list from contactsArrayList and binds it. When contactsArrayList is
	 * null the list view is detached and initSideIndexBar hides the index bar. Both adapter
	 * branches call getContactListDataFromDatabase, which also replaces contactsArrayList with the
	 * project's stored rows.
	 */
	private void setUpContactAdapter() {
		if (contactsArrayListWithHeaders == null) {
			contactsArrayListWithHeaders = new ArrayList<Contacts>();
		}
		// The header list must be emptied before sortListAndAddHeaders appends to it, or each
		// rebuild would add every row and separator a second time.
		contactsArrayListWithHeaders.clear();
		sortListAndAddHeaders();

		if (contactsArrayList == null) {
			if (contactListAdapter != null) {
				contactListView.setAdapter(null);
			}
		} else {
			if (contactListAdapter != null) {
				System.out.println("not nul adapter ");
				// With an adapter already bound, only its data is swapped and notifyDataSetChanged
				// redraws; the list view keeps the same adapter object.
				contactListAdapter.setArrayList(getContactListDataFromDatabase());
				contactListAdapter.notifyDataSetChanged();
			} else {
				contactListAdapter = new ContactListAdapter(ContactListActivity.this,
						contactsArrayListWithHeaders, mImageFetcher);
				contactListAdapter.setArrayList(getContactListDataFromDatabase());
				contactListView.setAdapter(contactListAdapter);
			}
		}
		initSideIndexBar();
	}

	private void initSideIndexBar() {
		SideBar indexBar = (SideBar) findViewById(R.id.sideBar);

		// The bar is shown whenever contactsArrayList is non-null, even when it is empty; the
		// section string is then empty.
		if (contactsArrayList != null) {
			indexBar.setVisibility(View.VISIBLE);
			String sectionValue = initSectionValue();
			indexBar.setListView(contactListView, sectionValue);
			indexBar.setVisibility(View.VISIBLE);
			indexBar.invalidate();
		} else {
			indexBar.setVisibility(View.GONE);
		}
	}

	private void sortListAndAddHeaders() {
		if (contactsArrayList != null) {
			sortListAlphabetically(contactsArrayList);
			makeContactListSectionHeaders();
		}
	}

	/**
	 * Concatenates the headerName of each separator row in list order. Example: separators '#',
	 * 'A' and 'B' with contacts between them give "#AB". Contact rows also carry a headerName but
	 * are skipped because mSeparator is false.
	 */
	private String initSectionValue() {
		System.out.println("init section view ");
		String sections = "";
		Contacts obj;
		for (int i = 0; i < contactsArrayListWithHeaders.size(); i++) {
			obj = contactsArrayListWithHeaders.get(i);
			if (obj.mSeparator) {
				sections = sections + obj.headerName;
			}
		}
		System.out.println("section is " + sections);
		return sections;
	}

	/**
	 * Sorts in place by first name ignoring case, and by last name on a tie; if either element is
	 * null the pair counts as equal. Example: "Anna Brown" sorts before "anna Smith", and both
	 * sort before "Ben".
	 */
	public void sortListAlphabetically(ArrayList<Contacts> _list) {
		System.out.println("Sorting starts");
		Collections.sort(_list, new Comparator<Contacts>() {
			@Override
			public int compare(Contacts first, Contacts second) {
				int res = 0;
				if (first != null && second != null) {
					String aFirstName = first.firstName;
					String bFirstName = second.firstName;

					res = aFirstName.compareToIgnoreCase(bFirstName);
					if (res == 0) {
						String aLastName = first.lastName;
						String bLastName = second.lastName;
						res = aLastName.compareToIgnoreCase(bLastName);
					}
				}
				return res;
			}
		});
	}

	private void makeContactListSectionHeaders() {
		addHeadersToList();
	}

	/**
	 * Walks the sorted contactsArrayList and appends to contactsArrayListWithHeaders, putting a
	 * separator row (mSeparator true) before each run of contacts whose upper-cased first letter
	 * is A to Z, and setting each contact's headerName on the way. It expects an empty header list
	 * and a sorted input, which setUpContactAdapter ensures.
	 */
	public void addHeadersToList() {
		int count = contactsArrayList.size();
		System.out.println("count is" + count);
		for (int index = 0; index < count; index++) {
			System.out.println("index is" + index);
			Contacts obj = contactsArrayList.get(index);

			// header letter is the upper-cased first character of the first name
			if (!obj.firstName.isEmpty()) {
				obj.headerName = obj.firstName.toUpperCase().charAt(0);
			} else {
				// An empty first name gets '#', so it never opens a letter section.
				obj.headerName = '#';
			}

			// Separating by Header of Capital Letter
			if (index == 0) {
				if ((obj.headerName >= 'A') && (obj.headerName <= 'Z')) {
					Contacts object = new Contacts();
					object.mSeparator = true;
					object.headerName = obj.firstName.toUpperCase().charAt(0);
					contactsArrayListWithHeaders.add(object);
				} else {
					Contacts object = new Contacts();
					object.mSeparator = true;
					object.headerName = '#';
					contactsArrayListWithHeaders.add(object);
				}
				contactsArrayListWithHeaders.add(obj);
			}

			else {
				// The comparison is with the last row added, which can be a contact or a
				// separator; both carry headerName. Example: sorted Adam, Amy, Bob give the rows
				// A, Adam, Amy, B, Bob.
				Contacts headerObj = contactsArrayListWithHeaders
						.get(contactsArrayListWithHeaders.size() - 1);
				if ((obj.headerName >= 'A') && (obj.headerName <= 'Z')) {
					if (obj.headerName == headerObj.headerName) {
						contactsArrayListWithHeaders.add(obj);
					} else {
						Contacts object = new Contacts();
						object.mSeparator = true;
						object.headerName = obj.firstName.toUpperCase()
								.charAt(0);
						contactsArrayListWithHeaders.add(object);
						contactsArrayListWithHeaders.add(obj);
					}
				} else {
					// Contacts outside A to Z after the first row get no separator and fall under
					// the section before them. The next lettered contact is then compared with
					// that row's non-letter headerName and so starts a new separator.
					contactsArrayListWithHeaders.add(obj);
				}
			}
		}
	}

	private void disableAssignAndCreateButtons() {
		btn_assign.setEnabled(false);
		btn_createNewContact.setEnabled(false);
	}

	/**
	 * Enabled only with a selected project. The buttons are visible in ONLINE, gone in OFFLINE,
	 * and left as the layout set them for any other MODE value.
	 */
	private void enableAssignAndCreateButtons() {
		if (intentProjectObject != null) {
			btn_assign.setEnabled(true);
			btn_createNewContact.setEnabled(true);
		} else {
			disableAssignAndCreateButtons();
		}

		if (sp.getString("MODE", "").equals("ONLINE")) {
			btn_assign.setVisibility(View.VISIBLE);
			btn_createNewContact.setVisibility(View.VISIBLE);
		} else if (sp.getString("MODE", "").equals("OFFLINE")) {
			btn_assign.setVisibility(View.GONE);
			btn_createNewContact.setVisibility(View.GONE);
		}
	}

	private void initContactListView() {
		getContactListFromServer();
	}

	/**
	 * Besides returning the rows, it overwrites the contactsArrayList field, so callers that
	 * assign the result to that field repeat the same write.
	 */
	private ArrayList<Contacts> getContactListDataFromDatabase() {
		contactsArrayList = contactListDatabaseAdapter
				.getContactListDataFromDatabase(projectOraseqValue);

		return contactsArrayList;
	}

	/**
	 * Like the contact reader, it also overwrites the partnersArrayList field as a side effect.
	 */
	private ArrayList<Partners> getPartnersListDataFromDatabase() {
		partnersArrayList = partnerListDatabaseAdapter
				.getPartnerListDataFromDatabase(projectOraseqValue);

		return partnersArrayList;
	}

	@Override
	public void onRegionListTaskComplete(ArrayList<Region> result) {
		// A null or empty region answer leaves the stored regions untouched, and the list is
		// rebuilt either way.
		if (result != null && !result.isEmpty()) {
			// deleting old region data List
			regionListDatabaseAdapter.deleteAllRegionList();

			// inserting new region data List
			regionListDatabaseAdapter.insertRegionListIntoDatabase(result);
		}
		// Last step of the sync chain: the list is rebuilt in the header list the adapter shows and
		// progress reaches the max of 10.
		// the stored rows carry the partner names that the server's contact rows lack
		contactsArrayList = getContactListDataFromDatabase();
		setUpContactAdapter();
		contactDataProgressBar.setProgress(10);
		tv_pullToRefresh.setText("Pull to Refresh");
		pullToRefreshProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onContactListTaskComplete(ArrayList<Contacts> result) {
		// Second step of the chain. The project's stored contacts are merged with the server's
		// answer, then the project's rows are deleted and the merged list is written back in their
		// place. The screen is not rebuilt here; that waits for onRegionListTaskComplete.
		contactsArrayList = getContactListDataFromDatabase();

		contactsArrayList = filterUpdatedContactsList(contactsArrayList, result);

		// deleting old contact List
		contactListDatabaseAdapter.deleteContactsOfProject(projectOraseqValue);
		// inserting new contact List
		contactListDatabaseAdapter.insertContactListIntoDatabase(contactsArrayList);

		contactDataProgressBar.setProgress(7);
		// If the connection check fails at this point no region request is made, so the list and
		// the progress bar stay as they are.
		getRegionListFromServer();
	}

	/*
	 * This method compare the serverList with the databaseList, if the
	 * oraseqvalue of the any object of the serverList matches the oraseqvalue
	 * of the any object of the databaseList, then that object is updated in the
	 * result list. If the databaseList is empty, the serverList is returned.
	 * Any other object of the serverList is added at the end of the result list.
	 */
	private ArrayList<Contacts> filterUpdatedContactsList(
			ArrayList<Contacts> databaseList, ArrayList<Contacts> serverList) {
		// Worked example: database [A(1), B(2)] and server [B'(2), C(3)] give [A, B', C]. Server
		// entries whose oraseq is not in the database list are added at the end, and the database
		// order is kept. If two database entries share an oraseq, the map keeps the later index,
		// so only that one can be replaced.
		ArrayList<Contacts> filteredContactsArrayList;
		Contacts object, contactsObject;
		HashMap<String, Integer> indexHashMap;

		if (databaseList == null || databaseList.isEmpty()) {
			return serverList;
		}

		indexHashMap = new HashMap<String, Integer>();
		filteredContactsArrayList = new ArrayList<Contacts>();

		for (int i = 0; i < databaseList.size(); i++) {
			object = databaseList.get(i);
			filteredContactsArrayList.add(object);
			// HashMap accepts a null key, so a null contactOraseq on the database side is matched
			// by a null contactOraseq from the server.
			indexHashMap.put(object.contactOraseq, i);
		}

		for (int j = 0; j < serverList.size(); j++) {
			contactsObject = serverList.get(j);
			String keyContactOraseq = contactsObject.contactOraseq;
			if (indexHashMap.containsKey(keyContactOraseq)) {
				filteredContactsArrayList.set(indexHashMap.get(keyContactOraseq),
						contactsObject);
			} else {
				filteredContactsArrayList.add(contactsObject);
			}
		}

		return filteredContactsArrayList;
	}

	@Override
	public void onPartnerListTaskComplete(ArrayList<Partners> result) {
		// First step of the chain: the same merge, delete and insert cycle as for contacts,
		// applied to partners. The merged list is also published as Singleton.partnersList before
		// the contact fetch begins.
		partnersArrayList = getPartnersListDataFromDatabase();

		partnersArrayList = filterUpdatedPartnersList(partnersArrayList, result);

		partnerListDatabaseAdapter.deletePartnersOfProject(projectOraseqValue);
		partnerListDatabaseAdapter.insertPartnerListIntoDatabase(partnersArrayList);

		Singleton.getInstance().partnersList = partnersArrayList;

		contactDataProgressBar.setProgress(4);
		getContactListFromServer();
	}

	/*
	 * This method compare the serverList with the databaseList, if the
	 * oraseqvalue of the any object of the serverList matches the oraseqvalue
	 * of the any object of the databaseList, then that object is updated in the
	 * result list. If the databaseList is empty, the serverList is returned.
	 * Any other object of the serverList is added at the end of the result list.
	 */
	private ArrayList<Partners> filterUpdatedPartnersList(
			ArrayList<Partners> databaseList, ArrayList<Partners> serverList) {
		// Same merge rule as filterUpdatedContactsList, keyed on partnerOraseq: matching server
		// entries replace database entries in place, and the others are added at the end.
		ArrayList<Partners> filteredPartnersArrayList;
		Partners object, partnersObject;
		HashMap<String, Integer> indexHashMap;

		if (databaseList == null || databaseList.isEmpty()) {
			return serverList;
		}

		indexHashMap = new HashMap<String, Integer>();
		filteredPartnersArrayList = new ArrayList<Partners>();

		for (int i = 0; i < databaseList.size(); i++) {
			object = databaseList.get(i);
			filteredPartnersArrayList.add(object);
			// As with contacts, a null partnerOraseq is a valid key and matches a null one from
			// the server.
			indexHashMap.put(object.partnerOraseq, i);
		}

		for (int j = 0; j < serverList.size(); j++) {
			partnersObject = serverList.get(j);
			String keyPartnerOraseq = partnersObject.partnerOraseq;
			if (indexHashMap.containsKey(keyPartnerOraseq)) {
				filteredPartnersArrayList.set(indexHashMap.get(keyPartnerOraseq), partnersObject);
			} else {
				filteredPartnersArrayList.add(partnersObject);
			}
		}

		return filteredPartnersArrayList;
	}

	/**
	 * The string array from getContactsMaxDateFromDateCreated for this project is passed as the
	 * parser's second argument. The parser gets this activity, which implements
	 * ContactTaskInterface, and the shared progress bar. Without a connection nothing is started
	 * and the chain ends here.
	 */
	private void getContactListFromServer() {
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			String[] maxSyncedDate = contactListDatabaseAdapter
					.getContactsMaxDateFromDateCreated(projectOraseqValue);

			ContactListParser contactListParser = new ContactListParser(
					this, contactDataProgressBar);
			contactListParser.parseContactListJsonData(projectOraseqValue,
					maxSyncedDate);
		}
	}

	/**
	 * Entry point of the sync chain, used by the first load, the swipe and the refresh menu item.
	 * Offline, it only stops the swipe spinner, and the text and progress bars stay as they were.
	 */
	private void getPartnersListFromServer() {
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			swipeView.setRefreshing(false);
			tv_pullToRefresh.setText("Syncing");
			pullToRefreshProgressBar.setVisibility(View.VISIBLE);

			// The bounds of the current indeterminate drawable are copied onto its replacement so
			// the new one draws in the same area.
			Rect bounds = pullToRefreshProgressBar
					.getIndeterminateDrawable().getBounds();
			pullToRefreshProgressBar.setIndeterminateDrawable(getProgressDrawable());
			pullToRefreshProgressBar.getIndeterminateDrawable().setBounds(bounds);

			contactDataProgressBar.setProgress(1);
			String[] maxSyncedDate = partnerListDatabaseAdapter
					.getPartnersMaxDateFromDateCreated(projectOraseqValue);

			PartnerListParser partnerListParser = new PartnerListParser(this,
					contactDataProgressBar);
			partnerListParser.parsePartnerListJsonData(projectOraseqValue,
					maxSyncedDate);
		} else {
			swipeView.setRefreshing(false);
		}
	}

	/**
	 * @return this returns the progress drawable
	 */
	private Drawable getProgressDrawable() {
		// The style choice is stored as a string and parsed; Integer.parseInt throws
		// NumberFormatException for a non-numeric value. Only 5 (NEXUS_CROSS_ROTATION) builds a
		// drawable, and any other value returns null.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		int value = Integer.parseInt(prefs.getString(
				getString(R.string.progressBar_pref_key),
				getString(R.string.progressBar_pref_defValue)));
		Drawable progressDrawable = null;
		switch (value) {
		case NEXUS_CROSS_ROTATION:
			System.out.println("nexus drawable");
			progressDrawable = new NexusRotationCrossDrawable.Builder(this)
					.colors(getProgressDrawableColors()).build();

			break;
		default:
			break;
		}
		return progressDrawable;
	}

	/**
	 * @return this returns the progress drawable color
	 */
	private int[] getProgressDrawableColors() {
		// Each of the four colours falls back to a resource colour (red, blue, yellow, green) when
		// its key is unset; the array order is the order handed to the drawable builder.
		int[] colors = new int[4];
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		colors[0] = prefs.getInt(getString(R.string.firstcolor_pref_key),
				getResources().getColor(R.color.red));
		colors[1] = prefs.getInt(getString(R.string.secondcolor_pref_key),
				getResources().getColor(R.color.blue));
		colors[2] = prefs.getInt(getString(R.string.thirdcolor_pref_key),
				getResources().getColor(R.color.yellow));
		colors[3] = prefs.getInt(getString(R.string.fourthcolor_pref_key),
				getResources().getColor(R.color.green));
		return colors;
	}

	/**
	 * Third step of the chain. No project key is passed, so regions are fetched as a whole, in
	 * line with onRegionListTaskComplete deleting all stored regions rather than one project's.
	 */
	private void getRegionListFromServer() {
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			RegionListParser regionListParser = new RegionListParser(this,
					contactDataProgressBar);
			regionListParser.parseRegionListJsonData();
		}
	}

	/**
	 * Ids for viewDialog, chosen by drawer positions 0 and 1 and by the back key.
	 */
	private final int DIALOG_CLEAR = 1;
	private final int DIALOG_LOGOUT = 2;

	private void viewDialog(int id) {
		TextView title = new TextView(this);
		title.setText("Acme Contact Manager");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);

		TextView msg = new TextView(this);
		msg.setPadding(10, 10, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		title.setTypeface(typeface);
		msg.setTypeface(typeface);

		switch (id) {
		case DIALOG_CLEAR:
			msg.setText(R.string.alertClearData);
			new AlertDialog.Builder(this)
					.setCustomTitle(title)
					.setView(msg)
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Wipes partners, contacts, projects and regions. The project
									// and region tables use short-lived adapters opened and closed
									// here, while the other two reuse the activity's open
									// adapters.
									partnerListDatabaseAdapter.deleteAllPartnersList();
									contactListDatabaseAdapter.deleteAllContactsList();

									ProjectListDatabaseAdapter projectListDatabaseAdapter = new ProjectListDatabaseAdapter(ContactListActivity.this);
									projectListDatabaseAdapter = projectListDatabaseAdapter.open();

									projectListDatabaseAdapter.deleteAllProjectsList();
									projectListDatabaseAdapter.close();

									RegionListDatabaseAdapter regionListDatabaseAdapter = new RegionListDatabaseAdapter(ContactListActivity.this);
									regionListDatabaseAdapter = regionListDatabaseAdapter.open();
									regionListDatabaseAdapter.deleteAllRegionList();
									regionListDatabaseAdapter.close();

									if (partnersArrayList != null) {
										partnersArrayList.clear();
									}

									if (contactsArrayList != null) {
										contactsArrayList.clear();
									}

									if (contactSearchView != null) {
										contactSearchView.setQuery("", false);
									}

									if (contactsArrayListWithHeaders != null) {
										contactsArrayListWithHeaders.clear();
									}

									// With the project set to null and projectOraseqValue set to
									// an empty string, setUpContactAdapter rebuilds from the
									// emptied lists, so the screen shows no contacts.
									intentProjectObject = null;
									projectOraseqValue = "";
									setUpContactAdapter();

									Singleton.getInstance().partnersList = null;
									Singleton.getInstance().selectedNewPartner = null;
									Singleton.getInstance().selectedProjectObject = null;

									disableAssignAndCreateButtons();

									// Putting null for a key removes it from SharedPreferences, so
									// a later setUpSelectedProjectObject looks up a null project
									// key.
									edit.putString("SELECTED_PROJECT", null);
									edit.commit();

									btn_project.setText("Select Project");
									dialog.dismiss();
								}
							}).show();
			break;

		case DIALOG_LOGOUT:
			msg.setText(R.string.alertLogout);

			new AlertDialog.Builder(this).setCustomTitle(title).setView(msg)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent returnIntent = new Intent();
							// Result code 1 is the logout signal that onActivityResult here also
							// acts on; it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
							setResult(1, returnIntent);
							finish();
						}
					}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.contact_list, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;

		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Clears the search query and focus before resyncing. Like a pull, it works only in
			// ONLINE mode with a selected project.
			if (sp.getString("MODE", "").equals("ONLINE") && intentProjectObject != null) {
				refreshContact = true;
				setSearchView();
				getPartnersListFromServer();
			}
			break;

		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}

		return returnVal;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		System.out.println("position is" + position);
		// Position 0 asks to clear all data and position 1 asks to log out; any other position
		// does nothing.
		if (position == 0) {
			viewDialog(DIALOG_CLEAR);
		} else if (position == 1) {
			viewDialog(DIALOG_LOGOUT);
		}
	}

	@Override
	public void onSearchList(ArrayList<Contacts> list) {
		// Takes the list delivered through ContactHeaderListInterface and rebuilds headers and
		// adapter from it. When it is non-null, setUpContactAdapter then reloads contactsArrayList
		// from the database, as noted there.
		contactsArrayList = list;

		setUpContactAdapter();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only with the drawer closed does it ask to log out
		// instead of leaving at once.
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else {
			viewDialog(DIALOG_LOGOUT);
		}
	}

	private boolean refreshContact = false;
	private static final int DETAILS_REQUEST_CODE = 3;
	private static final int ASSIGN_CONTACT_REQUEST_CODE = 2;
	private final int CONTACT_CREATION_REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any child screen returning 1 means logout: the cached password is blanked, code 1 is
		// passed on to whatever started this activity, and the activity finishes without checking
		// the request code.
		if (resultCode == 1) {
			edit.putString("CACHED_PASSWORD", "");
			edit.commit();
			Intent returnIntent = new Intent();
			setResult(1, returnIntent);
			finish();
			return;
		}

		if (resultCode == RESULT_OK) {
			// Each of the three request codes reloads the project's contacts from the database and
			// rebuilds the list, because the child screens change the stored rows rather than hand
			// back this list.
			if (requestCode == CONTACT_CREATION_REQUEST_CODE) {
				contactsArrayList = getContactListDataFromDatabase();

				if (contactsArrayListWithHeaders == null) {
					contactsArrayListWithHeaders = new ArrayList<Contacts>();
				}

				setUpContactAdapter();
			} else if (requestCode == ASSIGN_CONTACT_REQUEST_CODE) {
				// The assign screen returns the assigned contacts under "RETURN_ASSIGNED_OBJECT"
				// and has stored them; the list is read again from the stored rows, which carry
				// the partner names that the server's answer lacks.
				ArrayList<Contacts> _assignedList = (ArrayList<Contacts>) data
						.getSerializableExtra("RETURN_ASSIGNED_OBJECT");

				// Without the returned extra the list is left as it is.
				if (_assignedList != null) {
					contactsArrayList = getContactListDataFromDatabase();

					if (contactsArrayListWithHeaders == null) {
						contactsArrayListWithHeaders = new ArrayList<Contacts>();
					}

					setUpContactAdapter();
				}
			} else if (requestCode == DETAILS_REQUEST_CODE) {
				contactsArrayList = getContactListDataFromDatabase();
				setUpContactAdapter();
			}
		}
	}

	@Override
	public void onMobileButtonPressed(Contacts object) {
		// ACTION_DIAL opens the dialer with the number filled in, so no call permission is needed
		// and the user places the call. A null mobilePhone becomes the text "null" through string
		// concatenation.
		String phoneString = "tel:" + object.mobilePhone;
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse(phoneString));
		startActivity(callIntent);
	}

	@Override
	public void onWorkPhoneButtonPressed(Contacts object) {
		String phoneString = "tel:" + object.workPhone;
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse(phoneString));
		startActivity(callIntent);
	}

	@Override
	public void onImageButtonPressed(Contacts object) {
		System.out.println("Clicked");
		clickedObject = object;
		System.out.println("Clicked " + clickedObject.firstName);
		Intent intent = new Intent(ContactListActivity.this,
				ContactEditScreen.class);
		intent.putExtra("SelectedContact", clickedObject);
		startActivityForResult(intent, DETAILS_REQUEST_CODE);
	}

	@Override
	public void onImageLoadedOnImageButton(Contacts object) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the early-exit flag set in onPause so images load again, and redraws the visible
		// rows in case data changed while the activity was away.
		mImageFetcher.setExitTasksEarly(false);

		if (contactListAdapter != null) {
			contactListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Work is resumed before tasks are told to exit early, so no image task is left waiting on
		// a pause while the activity is hidden; the cache is then flushed.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addImageCache in onCreate.
		mImageFetcher.closeCache();
	}

	/*
	 * This method initializes the Settings bundle settings like url,
	 * environment, proxy username and password, proxy and tenant switches.
	 */
	private void initStaticFieldsOfSettingsBundle() {
		// Each value falls back to its default when its key is absent; values are copied once per
		// onCreate, so later preference changes reach SettingsBundle only when this runs again.
		SettingsBundle.str_url = sp.getString("URL",
				"mobile.example:7004");
		SettingsBundle.str_environment = sp.getString("ENVIRONMENT",
				"acmeprod");
		SettingsBundle.str_username = sp.getString("PROXYUSERNAME", "");
		SettingsBundle.str_password = sp.getString("PROXYPASSWORD", "");
		SettingsBundle.proxyswitch = sp.getBoolean("PROXYSWITCH", false);
		SettingsBundle.tenantswitch = sp.getBoolean("TENANTSWITCH", false);
	}

	@SuppressLint("InlinedApi")
	private boolean checkSelfPermissionForExternalStorage() {
		// Returns true when either storage permission is missing on API 23 or later; the bracketed
		// OR means the version check applies to both. Below API 23 permissions are granted at
		// install time and it returns false.
		return ( (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				&& (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) );
	}

	private void requestExternalStoragePermission() {
		ActivityCompat.requestPermissions(this, PERMISSIONS_EXTERNAL_STORAGE,
				MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
			// Contact data is loaded whether or not the storage permission was granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				initContactData();
			} else {
				initContactData();
				View anchorView = getCurrentFocus();
				if (anchorView == null) {
					anchorView = findViewById(android.R.id.content);
				}
				Snackbar.make(anchorView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
			}
		} else {
			// Results for any other request code go to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
