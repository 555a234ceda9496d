/*
 * Robolectric tests for the project list and its path to the contact list and back to login.
 * Screens are chained by hand: next opens the activity a screen launched, and handBack delivers a
 * finished child's result code and intent to its parent, then runs the main looper so the parent's
 * result handling completes. rows, search and handBack are static and are shared with
 * RegionSelectionActivityTest. Each test logs in and moves through projects and contacts. It
 * checks rendered rows with their tick and stored marks, contact names, preferences, and the
 * result codes that carry a logout back up the chain.
 */
package com.cmic.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.Partners;
import com.cmic.ObjectClass.Singleton;
import com.cmic.customAdapter.ProjectListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest extends AppTestSupport {
	/**
	 * First names expected for the Maple School Annex project, in list order; contacts() skips
	 * separator rows.
	 */
	private static final List<String> MAPLE_CONTACTS = Arrays.asList("Brian", "Clara", "Daniel", "Emma");

	/** The rows as shown: their text, then "ticked" and "stored" for the marks in view. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Builds each row fresh through getView with no view to reuse, so the marks reflect the
		// adapter's state for that position, giving e.g. "Harbor Bridge Repair (HB-100) ticked
		// stored".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
			if (row.findViewById(R.id.tickImageView).getVisibility() == View.VISIBLE) {
				text += " ticked";
			}
			// A row layout may have no stored mark at all, so null is treated the same as a hidden
			// mark.
			View mark = row.findViewById(R.id.btn_downloadedImage);
			if (mark != null && mark.getVisibility() == View.VISIBLE) {
				text += " stored";
			}
			rows.add(text);
		}
		return rows;
	}

	static ListView search(Activity activity, int searchId, int listId, String query, int count) throws Exception {
		// Sets the query without submitting it so the search view's text listener filters the
		// list. The count can change later, so it waits for the expected value, e.g. "ms-2" leaves
		// 1 row.
		final ListView list = (ListView) activity.findViewById(listId);
		((SearchView) activity.findViewById(searchId)).setQuery(query, false);
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/** Hands a finished screen's result to the one that started it (for the started type). */
	static void handBack(Activity child, Activity parent, Class<?> started) {
		// Only a finishing child carries a final result worth handing back.
		assertTrue(child.isFinishing());
		// The intent names the started class so the parent can tell which child answered; the
		// child's own result code and data are passed unchanged.
		shadowOf(parent).receiveResult(new Intent(parent, started), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in online and waits until the login screen has launched something, leaving that intent
	 * queued for next.
	 */
	private LoginActivity login() throws Exception {
		final LoginActivity login = start(LoginActivity.class, new Intent());
		typeAndLogin(login, "alice", "alice123");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	private static ListView projectList(ProjectListActivity projects) throws Exception {
		final ListView list = (ListView) projects.findViewById(R.id.projectListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * A row click launches the contact list; waitForSync runs before its contents are read.
	 */
	private static ContactListActivity choose(ProjectListActivity projects, int row) throws Exception {
		shadowOf(projectList(projects)).performItemClick(row);
		ContactListActivity contacts = next(projects, ContactListActivity.class);
		waitForSync(contacts);
		return contacts;
	}

	private static List<String> contacts(ContactListActivity contacts) {
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Contacts contact = (Contacts) list.getAdapter().getItem(i);
			// Separator entries are header rows, not contacts.
			if (!contact.mSeparator) {
				names.add(contact.firstName);
			}
		}
		return names;
	}

	private static String projectButton(ContactListActivity contacts) {
		return ((TextView) contacts.findViewById(R.id.projectButton)).getText().toString();
	}

	/** Back on the contact list, then OK in the logout dialog. */
	private static void logout(ContactListActivity contacts) {
		// Back on the contact list asks whether to log out. The positive button confirms, and the
		// screen must then set result code 1, which every parent passes upward.
		contacts.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(contacts).getResultCode());
	}

	private void assertOnLogin(ProjectListActivity projects, LoginActivity login) {
		// Result code 1 on the project list is handed to login, which must stay open, clear the
		// password and set MODE to OFFLINE.
		assertEquals(1, shadowOf(projects).getResultCode());
		handBack(projects, login, ProjectListActivity.class);
		assertFalse(login.isFinishing());
		assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		assertEquals("OFFLINE", sp.getString("MODE", ""));
	}

	@Test
	public void listsSearchesAndOpensTheChosenProjectThenLogsOut() throws Exception {
		LoginActivity login = login();
		ProjectListActivity projects = next(login, ProjectListActivity.class);
		ListView all = projectList(projects);
		assertEquals(Arrays.asList("Harbor Bridge Repair (HB-100)", "Maple School Annex (MS-200)"), rows(all));
		// the tick changes on the row asked for, not on the one bound last
		ProjectListAdapter adapter = (ProjectListAdapter) all.getAdapter();
		// Marks item 0 as clicked and asks for row 0's view explicitly, so the tick is checked
		// against the position rather than the last bound row.
		adapter.setItemClickStatus(adapter.getItem(0));
		adapter.handleTickMarkVisibility(0, all.getChildAt(0));
		assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.tickImageView).getVisibility());
		// "ms-2" matches the project code MS-200 regardless of case, so search covers codes as
		// well as names.
		ListView list = search(projects, R.id.projectSearchView, R.id.projectListView, "ms-2", 1);
		assertEquals(Arrays.asList("Maple School Annex (MS-200)"), rows(list));

		// After filtering, row 0 is Maple, whose id 1002 becomes SELECTED_PROJECT.
		ContactListActivity contacts = choose(projects, 0);
		assertEquals("1002", sp.getString("SELECTED_PROJECT", null));
		assertEquals("Maple School Annex", projectButton(contacts));
		assertEquals(MAPLE_CONTACTS, contacts(contacts));
		List<String> partners = new ArrayList<String>();
		// The Singleton holds the chosen project's partners after sync, in the order they arrived.
		for (Partners partner : Singleton.getInstance().partnersList) {
			partners.add(partner.partnerName);
		}
		assertEquals(Arrays.asList("Lakeside Head Office", "Greenleaf Landscaping", "Summit Roofing"), partners);

		// The logout travels from the contact list to the project list and then to login.
		logout(contacts);
		handBack(contacts, projects, ContactListActivity.class);
		assertOnLogin(projects, login);
	}

	@Test
	public void switchingProjectShowsTheOtherProjectsContactsAndLogoutStillReachesLogin() throws Exception {
		LoginActivity login = login();
		ProjectListActivity projects = next(login, ProjectListActivity.class);
		ContactListActivity harbor = choose(projects, 0);
		assertEquals("Harbor Bridge Repair", projectButton(harbor));

		// The project button opens another project list on top of the open contact list; the
		// Harbor row shows ticked and stored because it is the open, synced project.
		harbor.findViewById(R.id.projectButton).performClick();
		ProjectListActivity switcher = next(harbor, ProjectListActivity.class);
		// started for a result, as Android records it
		shadowOf(switcher).setCallingActivity(harbor.getComponentName());
		assertEquals(Arrays.asList("Harbor Bridge Repair (HB-100) ticked stored", "Maple School Annex (MS-200)"),
				rows(projectList(switcher)));
		// Picking Maple launches with FORWARD_RESULT, so the new contact list answers to Harbor's
		// screen, and the switcher finishes itself.
		shadowOf(projectList(switcher)).performItemClick(1);
		Intent intent = shadowOf(switcher).peekNextStartedActivity();
		// the new contact list answers to the first one, which the switcher leaves
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(switcher.isFinishing());
		ContactListActivity maple = next(switcher, ContactListActivity.class);
		waitForSync(maple);
		assertEquals("Maple School Annex", projectButton(maple));
		assertEquals(MAPLE_CONTACTS, contacts(maple));

		logout(maple);
		// For that reason Maple's logout goes to the Harbor screen, whose own result then goes up
		// to the first project list and on to login.
		handBack(maple, harbor, ProjectListActivity.class);
		handBack(harbor, projects, ContactListActivity.class);
		assertOnLogin(projects, login);
	}

	@Test
	public void offlineTheProjectButtonListsOnlyStoredProjects() throws Exception {
		// With Harbor stored from an online session, offline access with only the password typed
		// opens the contact list directly; its project button then lists just that stored project.
		openProject("Harbor Bridge Repair");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_password, "alice123");
		login.findViewById(R.id.btn_offlineAccess).performClick();
		ContactListActivity contacts = next(login, ContactListActivity.class);
		contacts.findViewById(R.id.projectButton).performClick();
		ProjectListActivity projects = next(contacts, ProjectListActivity.class);
		assertEquals(Arrays.asList("Harbor Bridge Repair (HB-100) ticked stored"), rows(projectList(projects)));
	}

	@Test
	public void withoutNetworkTheOnlineListWarns() throws Exception {
		LoginActivity login = login();
		// The network is removed before the project list starts, so it shows the connection dialog
		// and never sets an adapter.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ProjectListActivity projects = next(login, ProjectListActivity.class);
		assertTrue(dialogText().contains(projects.getString(R.string.alertInternetConnection)));
		assertNull(((ListView) projects.findViewById(R.id.projectListView)).getAdapter());
	}
}
