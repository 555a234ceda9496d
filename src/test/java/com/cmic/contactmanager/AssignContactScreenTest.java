/*
 * Robolectric tests of the assign screen against the test web service started by AppTestSupport.
 * The main test seeds extra system contacts and opens the screen from a project's contact list. It
 * ticks rows on the internal and external tabs, some through a search, and assigns them. It then
 * checks the server, the local database and the contact list after the result is passed back.
 * Another test checks that a server refusal and an unreachable server both end in the same failure
 * dialog, and a third feeds the response parser null-like values and bad input.
 */
package com.cmic.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.cmic.DatabaseClass.ContactListDatabaseAdapter;
import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.Singleton;
import com.cmic.ObjectClass.SysUserContact;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class AssignContactScreenTest extends AppTestSupport {
	/**
	 * The intent that opened the assign screen, kept so that the screen's result can be delivered
	 * back to the contact list as the reply to that request.
	 */
	private Intent started;

	private AssignContactScreen openAssign(ContactListActivity contacts) throws Exception {
		contacts.findViewById(R.id.assignButton).performClick();
		// peek leaves the intent queued, so next can still take it and start the screen.
		started = shadowOf(contacts).peekNextStartedActivity();
		AssignContactScreen assign = next(contacts, AssignContactScreen.class);
		ListView list = (ListView) assign.findViewById(R.id.assignListView);
		// The list is filled off the main thread, so the test waits until it has an adapter.
		waitFor(() -> list.getAdapter() != null);
		return assign;
	}

	private static String names(AssignContactScreen assign, boolean ticked) {
		// Row labels come from ContactCreationScreenTest.shown, each as first and last name
		// followed by a comma.
		return ContactCreationScreenTest.shown((ListView) assign.findViewById(R.id.assignListView), ticked,
				contact -> ((SysUserContact) contact).sysFirstName + " " + ((SysUserContact) contact).sysLastName);
	}

	private static void tick(AssignContactScreen assign, int row) {
		shadowOf((ListView) assign.findViewById(R.id.assignListView)).performItemClick(row);
	}

	@Test
	public void assignsTickedSystemContactsToTheProject() throws Exception {
		// two more system contacts, out of order, to see the list sorted
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/webservice/seed.json")), "UTF-8"));
		seed.getJSONArray("SysusercontactLov")
				.put(new JSONObject("{SyscContactOraseq:4006,SyscContactCode:S6,SyscFirstName:frank,SyscLastName:Adams,"
						+ "SyscPartnCode:INT01,SyscPartnTypeCode:C}"))
				.put(new JSONObject("{SyscContactOraseq:4007,SyscContactCode:S7,SyscFirstName:Amy,SyscLastName:Zeller,"
						+ "SyscPartnCode:INT01,SyscPartnTypeCode:C}"));
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		server.stop();
		server = WebServiceStub.start(0, file.getPath());
		sp.edit().putString("URL", "http://127.0.0.1:" + server.getPort()).commit();

		ContactListActivity contacts = openProject("Harbor Bridge Repair");
		AssignContactScreen assign = openAssign(contacts);
		// The expected order is by name, ignoring case, which is how the two added contacts, one
		// with a lower-case first name, fall among the seeded ones.
		assertEquals("Amy Zeller,frank Adams,Frank Kim,Grace Lee,", names(assign, false));
		// Rows 0 and 2 of that order are ticked; the external tab is opened next.
		tick(assign, 0);
		tick(assign, 2);
		assign.findViewById(R.id.btn_externalPartners).performClick();
		assertEquals("Henry Moss,Irene Nash,Jack Owen,", names(assign, false));
		SearchView search = (SearchView) ((Toolbar) assign.findViewById(R.id.assignContactListToolbar)).getMenu()
				.findItem(R.id.action_search).getActionView();
		// The upper-case query still finds its row, so search ignores case.
		search.setQuery("OWEN", false);
		waitFor(() -> names(assign, false).equals("Jack Owen,"));
		tick(assign, 0);
		// This query matches the partner's code and name, not the contact's name; the ticked row
		// still showing proves that ticks stay with the contact across filters.
		search.setQuery("11 - clear", false);
		waitFor(() -> names(assign, true).equals("Jack Owen,"));
		search.setQuery("", false);
		waitFor(() -> names(assign, false).equals("Henry Moss,Irene Nash,Jack Owen,"));
		assign.findViewById(R.id.btn_internalPartners).performClick();
		// Back on the internal tab, the two ticks made earlier are still there.
		assertEquals("Amy Zeller,Frank Kim,", names(assign, true));

		shadowOf(assign).clickMenuItem(R.id.action_assign);
		waitFor(() -> dialogText().contains("Contact Assigned Successfully."));
		// The server is read directly on its project-contact route for project 1001: the three
		// ticked contacts are there and the unticked internal one is not.
		String onServer = ContactCreationScreenTest.get("pm/Pmprojectcontact/select?1=PmpcProjOraseq,1001");
		assertTrue(onServer, onServer.contains("\"Amy\",\"Zeller\"") && onServer.contains("\"Frank\",\"Kim\"")
				&& onServer.contains("\"Jack\",\"Owen\"") && !onServer.contains("Grace"));
		ArrayList<Contacts> stored = new ContactListDatabaseAdapter(assign).open().getContactListDataFromDatabase("1001");
		// After the assign, the local database holds eight contacts for project 1001.
		assertEquals(8, stored.size());

		assign.onBackPressed();
		// Robolectric does not pass results between activities itself, so the assign screen's
		// result is delivered to the contact list by hand.
		shadowOf(contacts).receiveResult(started, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
		String listed = ContactCreationScreenTest.listed(contacts);
		assertTrue(listed, listed.contains("Zeller Bluestone Field Office,") && listed.contains("Kim Bluestone Field Office,")
				&& listed.contains("Owen Clearline Electric,"));
	}

	@Test
	public void failedAssignShowsTheFailureDialog() throws Exception {
		ContactListActivity contacts = openProject("Harbor Bridge Repair");
		AssignContactScreen assign = openAssign(contacts);
		tick(assign, 0);
		// a project the server does not know refuses the assign
		Singleton.getInstance().selectedProjectObject.projectOraseq = "1009";
		shadowOf(assign).clickMenuItem(R.id.action_assign);
		waitFor(() -> dialogText().contains("Failed to assign Contact to a Project."));
		// Dismissing the first dialog means the next wait passes only on a new failure dialog,
		// this time from the stopped server.
		ContactCreationScreenTest.ok();
		server.stop();
		shadowOf(assign).clickMenuItem(R.id.action_assign);
		waitFor(() -> dialogText().contains("Failed to assign Contact to a Project."));
	}

	@Test
	public void assignResponseLeavesNullsEmpty() throws Exception {
		AssignContactScreen assign = start(AssignContactScreen.class, new Intent());
		// The first six columns get Canada, Nina, a JSON null, the strings null and NULL, and the
		// number 2010. The expected fields show that all three null forms become empty strings and
		// the number becomes text.
		ArrayList<Contacts> contacts = assign.parseAssignedContactResponseFromServer(
				ContactCreationScreenTest.response("Canada", "Nina", JSONObject.NULL, "null", "NULL", 2010));
		// Both rows of the response are parsed into contacts.
		assertEquals(2, contacts.size());
		assertEquals("Nina||||2010|Canada|", ContactCreationScreenTest.fields(contacts.get(1)));
		// Text that is not JSON, and a response whose column name the parser expects is missing,
		// both give null rather than a partial list.
		assertNull(assign.parseAssignedContactResponseFromServer("<html>Service Unavailable</html>"));
		assertNull(assign.parseAssignedContactResponseFromServer(ContactCreationScreenTest.response().replace("PmpcCountry", "Country")));
	}
}
