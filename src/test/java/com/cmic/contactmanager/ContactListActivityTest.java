/*
 * Robolectric tests for the project contact list: syncing partners, contacts and regions from the
 * local web server into SQLite, refreshing by menu and by pull, offline login, search, dial
 * buttons, the drawer's clear-data and logout items, the letter side bar, photos, sort order and a
 * later incremental sync. Most tests open a project through openProject and then read the adapter
 * with rows(), the database with sql(), or visible rows with row(). update() and send() change the
 * server's contacts over HTTP PUT, standing for changes from another device before a refresh.
 */
package com.cmic.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cmic.ObjectClass.Contacts;
import com.cmic.customcontrols.SideBar;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest extends AppTestSupport {
	/**
	 * The list as rows() writes it: each letter header, then the full names under it, each item
	 * followed by a comma.
	 */
	private static final String ALL = "A,Anna Berg,Arthur Cole,B,Bella Dunn,C,Carlos Evans,D,Diana Ford,";

	@Test
	public void syncsPartnersContactsAndRegionsAndListsThem() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		assertEquals("Pull to Refresh", text(a, R.id.tv_pullToRefresh));
		assertEquals(ALL, rows(a));
		assertEquals("Bluestone Field Office (INT01)", ((TextView) row(a, 1).findViewById(R.id.row_partnerCode)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sideBar).getVisibility());
		// Counts for project 1001: partners, contacts, then all stored regions, which are counted
		// without a project filter.
		assertEquals("3,5,4", sql("SELECT (SELECT count(*) FROM TBL_PARTNERS WHERE ProjectOraseq='1001')||','||"
				+ "(SELECT count(*) FROM TBL_CONTACTS WHERE ProjectOraseq='1001')||','||(SELECT count(*) FROM TBL_REGIONS)"));
	}

	@Test
	public void refreshAndPullShowContactsChangedOnServer() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		// A last-update date later than the stored ones, so the next sync picks up the rename.
		update("2002", "PmpcFirstName", "Zed", "PmpcLastUpdateDateYYYYMMDD", "2025-01-01 00:00:00");
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		waitForSync(a);
		// Arthur Cole renamed to Zed moves under a new Z header.
		assertEquals("A,Anna Berg,B,Bella Dunn,C,Carlos Evans,D,Diana Ford,Z,Zed Cole,", rows(a));
		update("2003", "PmpcFirstName", "Yara", "PmpcLastUpdateDateYYYYMMDD", "2025-01-02 00:00:00");
		// Reflection reaches the private refresh listener so onRefresh runs as a finished pull
		// would, without simulating the gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe))).onRefresh();
		waitForSync(a);
		// Bella Dunn becomes Yara Dunn, so the B header disappears.
		assertEquals("A,Anna Berg,C,Carlos Evans,D,Diana Ford,Y,Yara Dunn,Z,Zed Cole,", rows(a));
		// a pull refreshes only with the list at its top
		list(a).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// With the list scrolled off its top the swipe layout is disabled; back at the top it is
		// enabled again.
		assertFalse(a.findViewById(R.id.swipe).isEnabled());
		list(a).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.swipe).isEnabled());
	}

	@Test
	public void offlineShowsStoredContacts() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		a.onBackPressed();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the back dialog finishes the list with result code 1.
		assertEquals(1, shadowOf(a).getResultCode());
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_password, "alice123");
		login.findViewById(R.id.btn_offlineAccess).performClick();
		ContactListActivity offline = next(login, ContactListActivity.class);
		// Reached by the offline button, the list shows its stored contacts and an offline label
		// instead of the pull hint.
		assertEquals("Offline Mode", text(offline, R.id.tv_pullToRefresh));
		assertEquals(ALL, rows(offline));
	}

	@Test
	public void searchesByNamePartnerCodeAndPhone() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		// Matching ignores case and covers names, partner codes and phone digits; an empty query
		// restores the full list.
		search(a, "dunn", "B,Bella Dunn,");
		search(a, "sub10", "A,Arthur Cole,D,Diana Ford,");
		search(a, "0201", "A,Anna Berg,");
		search(a, "", ALL);
	}

	@Test
	public void phoneButtonsStartTheDialer() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		// Position 1 is Anna's row, since position 0 is the A header.
		View anna = row(a, 1);
		anna.findViewById(R.id.row_mobilePhone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0101", dial.getDataString());
		anna.findViewById(R.id.row_workPhone).performClick();
		assertEquals("tel:555-0201", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void drawerClearsDataAndLogsOut() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		ListView items = drawerItem(a, 0);
		assertEquals("Clear Data", items.getAdapter().getItem(0));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Clear Data empties all four tables; the sum comes back as the text "0".
		assertEquals("0", sql("SELECT (SELECT count(*) FROM TBL_PARTNERS)+(SELECT count(*) FROM TBL_CONTACTS)"
				+ "+(SELECT count(*) FROM TBL_PROJECTS)+(SELECT count(*) FROM TBL_REGIONS)"));
		assertNull(sp.getString("SELECTED_PROJECT", null));
		assertEquals("", rows(a));
		assertEquals("Select Project", text(a, R.id.projectButton));
		// The second drawer item logs out after confirmation, finishing with result code 1.
		drawerItem(a, 1);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sideBarScrollsToLettersHeader() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		SideBar bar = (SideBar) a.findViewById(R.id.sideBar);
		// Touches the side bar five-eighths of the way down; the list should then start at
		// position 5, the C header in ALL.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 4, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list(a).getFirstVisiblePosition());
	}

	@Test
	public void showsPhotosFetchedFromServer() throws Exception {
		ContactListActivity a = openProject("Harbor Bridge Repair");
		final View anna = row(a, 1);
		// Anna's initials view is hidden once her photo has loaded.
		waitFor(() -> anna.findViewById(R.id.tv_contactImageText).getVisibility() == View.GONE);
		ImageView photo = (ImageView) anna.findViewById(R.id.btn_contactImage);
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
		// Arthur has no photo, so his row shows the initial of his first name instead.
		TextView initials = (TextView) row(a, 2).findViewById(R.id.tv_contactImageText);
		assertEquals(View.VISIBLE, initials.getVisibility());
		assertEquals("A", initials.getText().toString());
	}

	@Test
	public void sortsIgnoringCaseWithEmptyFirstNamesUnderHash() throws Exception {
		update("2003", "PmpcFirstName", "");
		update("2004", "PmpcFirstName", "anna", "PmpcLastName", "Abbot");
		update("2005", "PmpcFirstName", "aaron");
		ContactListActivity a = openProject("Harbor Bridge Repair");
		// An empty first name goes under a "#" header placed first; lowercase first names sort
		// among capitalised ones.
		assertEquals("#, Dunn,A,aaron Ford,anna Abbot,Anna Berg,Arthur Cole,", rows(a));
	}

	@Test
	public void nextSyncFetchesOnlyNewerContactsAndMergesThemInPlace() throws Exception {
		// the other project, stored first, holds the newest contact of the table
		ContactListActivity maple = openProject("Maple School Annex");
		// Switches from the Maple project, already stored, to the Harbor project through the
		// project list.
		maple.findViewById(R.id.projectButton).performClick();
		ProjectListActivity switcher = next(maple, ProjectListActivity.class);
		final ListView projects = (ListView) switcher.findViewById(R.id.projectListView);
		waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() > 0);
		shadowOf(projects).performItemClick(0);
		ContactListActivity a = next(switcher, ContactListActivity.class);
		waitForSync(a);
		// created before and updated before the latest contact's dates: the filtered request leaves it out
		update("2002", "PmpcFirstName", "Zed", "PmpcLastUpdateDateYYYYMMDD", "2024-03-20 00:00:00");
		update("2003", "PmpcFirstName", "Yara", "PmpcLastUpdateDateYYYYMMDD", "2025-01-01 00:00:00");
		// a contact another device adds after the first sync
		send("insert", "PmpcContactOraseq", "2010", "PmpcProjOraseq", "1001", "PmpcPartnCode", "INT01",
				"PmpcPartnTypeCode", "C", "PmpcFirstName", "Bea", "PmpcLastName", "Quinn",
				"PmpcCreateDateYYYYMMDD", "2025-01-02 00:00:00", "PmpcLastUpdateDateYYYYMMDD", "2025-01-02 00:00:00");
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		waitForSync(a);
		// 2003 is replaced in its row and 2010 added at the end; no duplicate rows appear.
		assertEquals("2001Anna,2002Arthur,2003Yara,2004Carlos,2005Diana,2010Bea",
				sql("SELECT group_concat(ContactOraseq||FirstName) FROM TBL_CONTACTS WHERE ProjectOraseq='1001'"));
		// the stored contacts keep their own dates, not their partners'
		assertEquals("2024-01-10 08:30:00", sql("SELECT CreateDate FROM TBL_CONTACTS WHERE ContactOraseq='2001'"));
		assertEquals("A,Anna Berg,Arthur Cole,B,Bea Quinn,C,Carlos Evans,D,Diana Ford,Y,Yara Dunn,", rows(a));
		// Position 4 is Bea Quinn, whose partner name comes from the synced partner.
		assertEquals("Bluestone Field Office", ((Contacts) list(a).getItemAtPosition(4)).partnerName);
	}

	private static ListView list(ContactListActivity a) {
		return (ListView) a.findViewById(R.id.contactListView);
	}

	private static String text(ContactListActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rows(ContactListActivity a) {
		ListAdapter adapter = list(a).getAdapter();
		StringBuilder s = new StringBuilder();
		// With no adapter set the result is an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Contacts c = (Contacts) adapter.getItem(i);
			// Header items print their letter; contacts print first and last name, so an empty
			// first name leaves a leading space.
			s.append(c.mSeparator ? String.valueOf(c.headerName) : c.firstName + " " + c.lastName).append(',');
		}
		return s.toString();
	}

	private static View row(ContactListActivity a, int position) {
		ListView list = list(a);
		// Converts an adapter position to a visible child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void search(final ContactListActivity a, String query, final String expected) throws Exception {
		((SearchView) a.findViewById(R.id.contactSearchView)).setQuery(query, false);
		waitFor(() -> rows(a).equals(expected));
	}

	private static void clickDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the drawer with the toolbar's home button and clicks one of its items. */
	private static ListView drawerItem(ContactListActivity a, int position) {
		Toolbar bar = (Toolbar) a.findViewById(R.id.contactListToolbar);
		settle(a);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// The home button is the toolbar's ImageButton child; every ImageButton found is
			// clicked.
			if (bar.getChildAt(i) instanceof ImageButton) {
				bar.getChildAt(i).performClick();
			}
		}
		settle(a);
		assertTrue(((DrawerLayout) a.findViewById(R.id.drawer)).isDrawerOpen(Gravity.START));
		// The drawer fragment's root view is the ListView of items.
		ListView items = (ListView) a.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
		items.performItemClick(items.getChildAt(position), position, position);
		return items;
	}

	/** Lets the drawer's slide run: it moves on each frame drawn. */
	private static void settle(ContactListActivity a) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// 30 steps of 20 ms give the slide 600 ms of time, with a frame drawn after each step.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	private static String sql(String query) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("ContactManager.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// Returns the first column of the first result row as text.
			return DatabaseUtils.stringForQuery(db, query, null);
		} finally {
			db.close();
		}
	}

	/** Changes a contact on the server through its update route, as the app's edit screen does. */
	private void update(String oraseq, String... columnsAndValues) throws Exception {
		send("update?1=PmpcContactOraseq," + oraseq, columnsAndValues);
	}

	/** Sends one contact row to a route of the server's contacts, as the app's parser does. */
	private void send(String route, String... columnsAndValues) throws Exception {
		JSONArray names = new JSONArray(), values = new JSONArray();
		// Arguments come in name-value pairs; an odd count fails on the last name.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			names.put(columnsAndValues[i]);
			values.put(columnsAndValues[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/test/WSData/jersey/pm/Pmprojectcontact/" + route).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice123".getBytes()));
		// The body is a one-row row set, the same shape serverContact parses.
		c.getOutputStream().write(new JSONObject().put("rowDefinition", new JSONObject().put("attrNames", names))
				.put("rows", new JSONArray().put(new JSONObject().put("attrValues", values))).toString().getBytes("UTF-8"));
		// Any status other than 200 fails the test at once.
		assertEquals(200, c.getResponseCode());
	}
}
