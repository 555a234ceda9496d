/*
 * Shows a searchable project list and hands the chosen project on to ContactListActivity. In
 * ONLINE mode with a connection, the list comes back later through onProjectListTaskComplete. In
 * any other mode it is read from the database at once, and both paths end in setUpProjectAdapter.
 * Choosing a project stores it if it is absent, saves it as SELECTED_PROJECT and resets the
 * partner state in Singleton before the contact list opens. Whatever result the contact list
 * returns is passed up, and this screen closes.
 */
package com.cmic.contactmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.cmic.DatabaseClass.ProjectListDatabaseAdapter;
import com.cmic.ObjectClass.Project;
import com.cmic.ObjectClass.Singleton;
import com.cmic.customAdapter.ProjectListAdapter;
import com.cmic.interfaces.ProjectTaskInterface;
import com.cmic.webservices.ConnectionDetector;
import com.cmic.webservices.ProjectListParser;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the projects, downloaded when ONLINE or read from TBL_PROJECTS when OFFLINE, and opens
 * the contact list of the chosen one.
 */
public class ProjectListActivity extends AppCompatActivity implements ProjectTaskInterface, SearchView.OnQueryTextListener {

	private Toolbar projectListToolbar;
	private TextView mTitle;
	Typeface typeface;
	private ListView projectListView;
	private SearchView projectSearchView;
	private ProgressBar projectListProgressBar;
	/**
	 * Stays null until setUpProjectAdapter runs, so the search callbacks check for it; in ONLINE
	 * mode without a connection it is never set.
	 */
	private ProjectListAdapter projectListAdapter = null;
	private ProjectListDatabaseAdapter projectListDatabaseAdapter;
	private ConnectionDetector cd;
	SharedPreferences sp;
	/**
	 * One editor kept for the activity's life and used to save SELECTED_PROJECT.
	 */
	SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		edit = sp.edit();

		projectListToolbar = (Toolbar) findViewById(R.id.projectListToolbar);
		setSupportActionBar(projectListToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = (TextView) projectListToolbar.findViewById(R.id.notificationToolbarTitle);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		mTitle.setTypeface(typeface);
		mTitle.setText("Projects");

		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Fills the static SettingsBundle from preferences before the download further down can
		// start.
		initStaticFieldsOfSettingsBundle();

		// The window flags are set on every version; only the status bar color needs Lollipop.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.appColor));
		}

		projectListView = (ListView) findViewById(R.id.projectListView);
		projectListProgressBar = (ProgressBar) findViewById(R.id.projectListProgressBar);
		projectSearchView = (SearchView) findViewById(R.id.projectSearchView);
		projectSearchView.setOnQueryTextListener(this);

		projectListDatabaseAdapter = new ProjectListDatabaseAdapter(this);
		projectListDatabaseAdapter = projectListDatabaseAdapter.open();
		cd = new ConnectionDetector(getApplicationContext());

		// An absent MODE reads as the empty string, so every mode but ONLINE, unset included, uses
		// the stored projects.
		if(sp.getString("MODE", "").equals("ONLINE")) {
			if(cd.isConnectingToInternet()) {
				projectListProgressBar.setVisibility(View.VISIBLE);
				// The parser is given the progress bar, and its list arrives later in
				// onProjectListTaskComplete, which hides the bar.
				ProjectListParser projectListParser = new ProjectListParser(this, projectListProgressBar);
				projectListParser.parseProjectListJsonData();
			}
			else {
				// No adapter is set on this path, so the list stays empty and search does nothing.
				viewDialog(getString(R.string.alertInternetConnection));
			}
		}
		else {
			ArrayList<Project> storedProjects = projectListDatabaseAdapter.getProjectListDataFromDatabase();
			// A null result is treated as no stored projects, so setUpProjectAdapter can iterate
			// it.
			if(storedProjects == null) {
				storedProjects = new ArrayList<Project>();
			}
			setUpProjectAdapter(storedProjects);
		}

		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				projectSelected(projectListAdapter.getItem(pos));
			}
		});
	}

	@Override
	public void onProjectListTaskComplete(ArrayList<Project> projectArrayList) {
		projectListProgressBar.setVisibility(View.GONE);
		setUpProjectAdapter(projectArrayList);
	}

	private void setUpProjectAdapter(ArrayList<Project> projects) {
		// Projects already stored in TBL_PROJECTS carry the download mark.
		Set<String> downloadedSet = projectListDatabaseAdapter.getDownloadedProjectOraseqSetFromDatabase();
		// With no set, the flags stay as the projects came; otherwise each one is overwritten. For
		// example, a set holding "12" marks project "12" true and project "13" false.
		if(downloadedSet != null) {
			for (Project object : projects) {
				object.isProjectDownloaded = downloadedSet.contains(object.projectOraseq);
			}
		}
		// Hands the adapter the last saved SELECTED_PROJECT, or null if none was ever saved.
		projectListAdapter = new ProjectListAdapter(this, projects, sp.getString("SELECTED_PROJECT", null));
		projectListView.setAdapter(projectListAdapter);
	}

	private void projectSelected(Project object) {
		// A project is inserted only when no row with that oraseq exists, so choosing the same
		// project again adds no duplicate.
		if(projectListDatabaseAdapter.getSingleProjectDataFromDatabase(object.projectOraseq) == null) {
			projectListDatabaseAdapter.insertSingleProjectIntoDatabase(object);
		}
		edit.putString("SELECTED_PROJECT", object.projectOraseq);
		// commit writes synchronously, so the choice is stored before the contact list starts.
		edit.commit();

		// The partners belong to the previous project.
		Singleton.getInstance().partnersList = null;
		Singleton.getInstance().selectedNewPartner = null;
		Singleton.getInstance().selectedProjectObject = object;

		Intent intent = new Intent(ProjectListActivity.this, ContactListActivity.class);
		intent.putExtra("SelectedProject", object.projectOraseq);
		// getCallingActivity is non-null only when this screen was started for a result.
		if(getCallingActivity() != null && getCallingActivity().getClassName().equals(ContactListActivity.class.getName())) {
			// Opened from a contact list, which loads its project only when created: a new one
			// takes its place on screen and answers to it, so a logout (1) still goes up to the
			// login screen through it.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		}
		else {
			// Request code 0; onActivityResult reacts the same way whatever the code.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The contact list ends only on a logout (1); its result is passed on so the user lands
		// on the login screen.
		setResult(resultCode);
		// Any result code, cancel included, closes this screen as well.
		finish();
	}

	/**
	 * Shows a message with a single OK button that dismisses it; the dialog can still be cancelled
	 * with back.
	 */
	private void viewDialog(String message) {
		TextView title = new TextView(this);
		title.setText("Acme Contact Manager");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(typeface, Typeface.BOLD);

		TextView msg = new TextView(this);
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		msg.setTypeface(typeface);
		msg.setText(message);

		new AlertDialog.Builder(this)
				.setCustomTitle(title)
				.setView(msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Input that arrives before an adapter exists is ignored; returning false leaves the
		// SearchView's own handling in place.
		if (projectListAdapter != null) {
			projectListAdapter.getFilter().filter(text);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		// Submitting filters exactly as typing does.
		if (projectListAdapter != null) {
			projectListAdapter.getFilter().filter(text);
		}
		return false;
	}

	private void initStaticFieldsOfSettingsBundle() {
		// Each setting falls back to its default when the key is absent; the proxy username and
		// password default to empty.
		SettingsBundle.str_url = sp.getString("URL", "app.acme.example:7004");
		SettingsBundle.str_environment = sp.getString("ENVIRONMENT", "acmeprod");
		SettingsBundle.str_username = sp.getString("PROXYUSERNAME", "");
		SettingsBundle.str_password = sp.getString("PROXYPASSWORD", "");
		SettingsBundle.proxyswitch = sp.getBoolean("PROXYSWITCH", false);
		SettingsBundle.tenantswitch = sp.getBoolean("TENANTSWITCH", false);
	}
}
