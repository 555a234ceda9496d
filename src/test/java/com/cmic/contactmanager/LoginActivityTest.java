/*
 * Robolectric tests that drive the login screen through its views. Each test starts LoginActivity,
 * fills fields and clicks a button, then waits for one of two outcomes: a dialog whose text holds
 * an expected string, or the next activity the screen launched. Outcomes are checked in the dialog
 * text, in the launched intent, and in the rows of LoginDatabaseAdapter's SQLite database. That
 * database is read through one handle that is opened lazily and closed after each test. Stored
 * user names and passwords are compared only after decrypting them with SecureUtils. Shared
 * preferences in sp steer the screen (tenant switch, URL, selected project, mode) and are asserted
 * afterwards too.
 */
package com.cmic.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmic.DatabaseClass.LoginDatabaseAdapter;
import com.cmic.ObjectClass.Project;
import com.cmic.webservices.SecureUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {
	/**
	 * SecureUtils base instance, used to encrypt lookup keys and decrypt stored columns so
	 * assertions can compare plain text.
	 */
	private final SecureUtils secure = SecureUtils.getBaseUtil();
	/**
	 * Opened on first use by db() and closed by closeDb; it stays null in tests that never query
	 * the database.
	 */
	private SQLiteDatabase db;

	/**
	 * A fresh login screen with an empty intent; tests call it again to see how a new screen reads
	 * the state the last one left behind.
	 */
	private static LoginActivity login() {
		return start(LoginActivity.class, new Intent());
	}

	/**
	 * Clears earlier dialogs first, so the wait cannot be satisfied by a dialog from a previous
	 * click; it then clicks and waits until the dialog text contains the given string resource.
	 */
	private static void shown(LoginActivity login, int button, int message) throws Exception {
		ShadowDialog.reset();
		login.findViewById(button).performClick();
		waitFor(() -> dialogText().contains(login.getString(message)));
	}

	/**
	 * Sets all three fields, including the tenant field while it is hidden, so no value from an
	 * earlier fill carries over.
	 */
	private static void fill(LoginActivity login, String tenant, String user, String password) {
		type(login, R.id.et_tenantId, tenant);
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
	}

	/**
	 * Peeks first, which leaves the intent queued, then consumes it and checks its target class
	 * name; the returned intent can be passed to start to open that screen.
	 */
	private static Intent started(LoginActivity login, Class<?> type) throws Exception {
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Keeps one handle per test, so repeated queries do not open new connections.
	 */
	private SQLiteDatabase db() {
		if (db == null) {
			db = new LoginDatabaseAdapter(RuntimeEnvironment.getApplication()).open().db;
		}
		return db;
	}

	@After
	public void closeDb() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Counts rows by running SELECT *; the table name is concatenated, so only the fixed table
	 * names used in these tests are passed.
	 */
	private int count(String table) {
		Cursor cursor = db().rawQuery("SELECT * FROM " + table, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/**
	 * Returns once the adapter exists and holds at least one row, since projects arrive after the
	 * screen starts.
	 */
	private static ListView projectList(ProjectListActivity projects) throws Exception {
		ListView list = (ListView) projects.findViewById(R.id.projectListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void loginScreenShowsFieldsMenuAndEmptyCredentialsDialog() throws Exception {
		LoginActivity login = login();
		// On a fresh screen every main control is visible, while the tenant field stays GONE until
		// the tenant switch is on.
		for (int id : new int[] {R.id.et_username, R.id.et_password, R.id.btn_login, R.id.btn_offlineAccess}) {
			assertTrue(login.findViewById(id).isShown());
		}
		assertEquals(View.GONE, login.findViewById(R.id.et_tenantId).getVisibility());
		assertEquals("Settings", ((Toolbar) login.findViewById(R.id.loginToolbar)).getMenu()
				.findItem(R.id.action_settings).getTitle().toString());
		// Clearing the user name leaves all fields empty, which gives the combined
		// empty-credentials dialog rather than a per-field one.
		type(login, R.id.et_username, "");
		shown(login, R.id.btn_login, R.string.alertEmptyCredentials);
	}

	@Test
	public void settingsSetTheUrlAndTenantTheNextLoginUses() throws Exception {
		// The configured URL is saved, then a dead address on port 1 is stored. The login below
		// can only reach the server if the settings screen writes the saved URL back.
		String url = sp.getString("URL", "");
		sp.edit().putString("URL", "http://127.0.0.1:1").commit();
		LoginActivity login = login();
		shadowOf(login).clickMenuItem(R.id.action_settings);
		SettingsBundle settings = start(SettingsBundle.class, started(login, SettingsBundle.class));
		ListView items = settings.getListView();
		// Row 0 opens the URL preference's edit dialog, and its positive button commits the typed
		// text.
		shadowOf(items).performItemClick(0);
		((EditTextPreference) settings.findPreference("URL")).getEditText().setText(url);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the preference saves its text when its dialog is dismissed
		shadowOf(Looper.getMainLooper()).idle();
		// Row 5 toggles the tenant switch; the login screen that is already open then shows its
		// tenant field.
		shadowOf(items).performItemClick(5);
		assertTrue(sp.getBoolean("TENANTSWITCH", false));
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_tenantId).getVisibility());

		// With tenant T2 the server rejects this user; changing only the tenant to T1 lets the
		// same name and password through.
		fill(login, "T2", "bob", "bob123");
		shown(login, R.id.btn_login, R.string.alertIncorrectCredentials);
		type(login, R.id.et_tenantId, "T1");
		login.findViewById(R.id.btn_login).performClick();
		started(login, ProjectListActivity.class);
		// The stored user name is tenant and name joined as "T1||bob" before encryption, so the
		// lookup key is built the same way.
		Cursor cursor = db().rawQuery("SELECT Password FROM TBL_USER_INFO WHERE UserName = ?",
				new String[] {secure.getEncrypted("T1||bob")});
		assertTrue(cursor.moveToFirst());
		assertEquals("bob123", secure.getDecrypted(cursor.getString(0)));
		cursor.close();
	}

	@Test
	public void onlineLoginStoresEncryptedCredentialsAndOpensProjectsOrChosenProject() throws Exception {
		LoginActivity login = login();
		typeAndLogin(login, "alice", "alice123");
		ProjectListActivity projects = start(ProjectListActivity.class, started(login, ProjectListActivity.class));
		// The server's test data gives this user two projects.
		assertEquals(2, projectList(projects).getAdapter().getCount());
		Cursor cursor = db().rawQuery("SELECT UserName, Password FROM TBL_USER_INFO", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("alice", secure.getDecrypted(cursor.getString(0)));
		assertEquals("alice123", secure.getDecrypted(cursor.getString(1)));
		// Neither stored column contains the plain name, which shows both columns are encrypted
		// rather than stored as typed.
		assertFalse(cursor.getString(0).contains("alice") || cursor.getString(1).contains("alice"));
		cursor.close();
		// the password the calls send is kept encrypted too
		assertEquals("alice123", secure.getDecrypted(sp.getString("CACHED_PASSWORD", "")));

		// With a project already chosen, a second login goes straight to the contact list and
		// passes that project id as the SelectedProject extra.
		sp.edit().putString("SELECTED_PROJECT", "1002").commit();
		login = login();
		// The new screen fills the user name in from the stored user.
		assertEquals("alice", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		typeAndLogin(login, "alice", "alice123");
		assertEquals("1002", started(login, ContactListActivity.class).getStringExtra("SelectedProject"));
		// Logging in again as the same user keeps a single row instead of adding one.
		assertEquals(1, count("TBL_USER_INFO"));
	}

	@Test
	public void emptyFieldsGiveTheirDialogWithAndWithoutTenant() throws Exception {
		LoginActivity login = login();
		// Without a tenant, a missing password is reported by both buttons and a missing user name
		// by the login button.
		fill(login, "", "alice", "");
		shown(login, R.id.btn_login, R.string.alertEmptyPassword);
		shown(login, R.id.btn_offlineAccess, R.string.alertEmptyPassword);
		fill(login, "", "", "alice123");
		shown(login, R.id.btn_login, R.string.alertEmptyUsername);

		// Turning the tenant switch on before the screen starts makes all three fields required.
		// Each empty field has its own message, and all three empty gives the combined one.
		sp.edit().putBoolean("TENANTSWITCH", true).commit();
		login = login();
		fill(login, "", "", "");
		shown(login, R.id.btn_login, R.string.alertEmptyTenantCredentials);
		shown(login, R.id.btn_offlineAccess, R.string.alertEmptyTenantCredentials);
		fill(login, "", "bob", "bob123");
		shown(login, R.id.btn_login, R.string.alertEmptyTenantId);
		fill(login, "T1", "", "bob123");
		shown(login, R.id.btn_login, R.string.alertEmptyUsername);
		fill(login, "T1", "bob", "");
		shown(login, R.id.btn_login, R.string.alertEmptyPassword);
		// No validation failure launches a screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordAndNoNetworkGiveTheirDialog() throws Exception {
		LoginActivity login = login();
		// A wrong password reaches the server and is rejected. With no active network the correct
		// one is then refused before any call, so nothing is stored.
		fill(login, "", "alice", "wrong");
		shown(login, R.id.btn_login, R.string.alertIncorrectCredentials);
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fill(login, "", "alice", "alice123");
		shown(login, R.id.btn_login, R.string.alertInternetConnection);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, count("TBL_USER_INFO"));
	}

	@Test
	public void unreachableServerTimesOutEvenAfterAGoodLogin() throws Exception {
		LoginActivity login = login();
		typeAndLogin(login, "alice", "alice123");
		started(login, ProjectListActivity.class);
		// Stopping the server after a good login makes the next attempt time out. The stored
		// password must stay the one from the good login, not the wrong one just typed.
		server.stop();
		ShadowDialog.reset();
		typeAndLogin(login, "alice", "wrong");
		waitFor(() -> dialogText().contains("Request Time Out"));
		assertNull(shadowOf(login).getNextStartedActivity());
		Cursor cursor = db().rawQuery("SELECT Password FROM TBL_USER_INFO", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("alice123", secure.getDecrypted(cursor.getString(0)));
		cursor.close();
	}

	@Test
	public void anotherUserIsAskedAndWipesTheOldUsersData() throws Exception {
		// openProject leaves a logged-in user with stored contacts, so a different user name must
		// bring up the new-user dialog.
		openProject("Harbor Bridge Repair");
		assertTrue(count("TBL_CONTACTS") > 0);
		LoginActivity login = login();
		fill(login, "", "carol", "carol123");
		shown(login, R.id.btn_login, R.string.alertNewUser);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the new-user dialog logs the new user in. Only that user's row remains, every
		// project data table is emptied, and SELECTED_PROJECT is removed.
		started(login, ProjectListActivity.class);
		Cursor cursor = db().rawQuery("SELECT UserName FROM TBL_USER_INFO", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("carol", secure.getDecrypted(cursor.getString(0)));
		assertEquals(1, cursor.getCount());
		cursor.close();
		for (String table : new String[] {"TBL_CONTACTS", "TBL_PROJECTS", "TBL_PARTNERS", "TBL_REGIONS"}) {
			assertEquals(table, 0, count(table));
		}
		assertNull(sp.getString("SELECTED_PROJECT", null));
	}

	@Test
	public void offlineAccessChecksTheStoredUserAndShowsStoredProjects() throws Exception {
		// After an online login, row 1 is chosen so that one project's data is stored. The contact
		// list intent it launched is consumed so that started() below sees only the next launch.
		ProjectListActivity online = loginOnline();
		shadowOf(projectList(online)).performItemClick(1);
		shadowOf(online).getNextStartedActivity();
		// a device where the stored project is no longer the chosen one
		sp.edit().remove("SELECTED_PROJECT").commit();
		// With no network, offline access can only compare against the stored user. A wrong
		// password is refused; the right one opens the project list in OFFLINE mode with only the
		// stored project.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity login = login();
		fill(login, "", "alice", "wrong");
		shown(login, R.id.btn_offlineAccess, R.string.alertIncorrectCredentials);
		type(login, R.id.et_password, "alice123");
		login.findViewById(R.id.btn_offlineAccess).performClick();
		ProjectListActivity projects = start(ProjectListActivity.class, started(login, ProjectListActivity.class));
		assertEquals("OFFLINE", sp.getString("MODE", ""));
		ListView list = projectList(projects);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Maple School Annex", ((Project) list.getAdapter().getItem(0)).projectName);
	}

	@Test
	public void logoutReturnsToLoginWithPasswordCleared() throws Exception {
		LoginActivity login = login();
		typeAndLogin(login, "alice", "alice123");
		Intent projects = started(login, ProjectListActivity.class);
		// Result code 1 is what the project list returns on logout. Receiving it keeps the user
		// name, clears the password and sets MODE to OFFLINE.
		shadowOf(login).receiveResult(projects, 1, new Intent());
		assertEquals("alice", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		assertEquals("OFFLINE", sp.getString("MODE", ""));
	}

	@Test
	public void credentialEncryptionRoundTrips() throws Exception {
		// Covers a plain name, the tenant-joined form, and a password with a symbol and a space;
		// each must differ once stored and decrypt back unchanged.
		for (String plain : new String[] {"alice", "T1||bob", "p@ss word"}) {
			String stored = secure.getEncrypted(plain);
			assertNotEquals(plain, stored);
			assertEquals(plain, secure.getDecrypted(stored));
		}
	}
}
