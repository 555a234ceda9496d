/*
 * Robolectric tests for the contact details screen, opened by tapping a row of the project's
 * contact list. They cover the field rows, the mail, dial and map intents from field icons, saving
 * edits to the local web server and to the SQLite copy, a failed save followed by cancel, a
 * scheme-less server address, and rearranging fields. Each test first sets `contacts` through
 * openProject; openContact needs it and stores the started intent in `opened`. Results are then
 * passed back by hand with receiveResult. layout() idles the main looper so the list views rebuild
 * before their children are read.
 */
package com.cmic.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cmic.DatabaseClass.ContactListDatabaseAdapter;
import com.cmic.ObjectClass.Contacts;
import com.cmic.dragdroplistview.DragNDropListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(HttpAwareTestRunner.class)
@Config(qualifiers = "h800dp")
public class ContactEditScreenTest extends AppTestSupport {
	/**
	 * Expected text of the view-mode address row: label and joined address parts, as shown()
	 * renders a row.
	 */
	private static final String ADDRESS = "Address 12 Quay Street, Port Alder, ON, K1A 0B1, Canada";
	/**
	 * Set at the start of every test; openContact and rowOf read it.
	 */
	private ContactListActivity contacts;
	/**
	 * Kept so the details screen's result can be handed back to the list activity under the same
	 * request.
	 */
	private Intent opened;

	@Test
	public void showsFieldsAndPhotoAndStartsDialAndMail() throws Exception {
		contacts = openProject("Harbor Bridge Repair");
		ContactEditScreen edit = openContact("Anna");
		final ImageButton photo = (ImageButton) edit.findViewById(R.id.btn_contactImage);
		// Polls until the photo button holds a BitmapDrawable exactly 8 pixels wide; any other
		// drawable or size keeps it waiting.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8);
		assertEquals("Anna Berg", ((TextView) edit.findViewById(R.id.tv_contactName)).getText().toString());
		ListView fields = (ListView) edit.findViewById(R.id.editContactListView);
		assertEquals("Email anna.berg@example.com|Mobile Phone 555-0101|Work Phone 555-0201|" + ADDRESS, shown(fields));
		row(fields, "Email").findViewById(R.id.btn_fieldIcon).performClick();
		// getNextStartedActivity removes each intent it returns, so each assertion sees only the
		// intent from the click just before it.
		Intent mail = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:anna.berg@example.com", mail.getAction() + " " + mail.getDataString());
		row(fields, "Mobile Phone").findViewById(R.id.btn_fieldIcon).performClick();
		Intent dial = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:555-0101", dial.getAction() + " " + dial.getDataString());
		row(fields, "Address").findViewById(R.id.btn_fieldIcon).performClick();
		Intent map = shadowOf(edit).getNextStartedActivity();
		// Only the address after the "Address " label goes into the geo query: spaces become %20
		// and commas %2C.
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=12%20Quay%20Street%2C%20Port%20Alder%2C%20ON%2C%20K1A%200B1%2C%20Canada",
				map.getAction() + " " + map.getDataString());
	}

	@Test
	public void savesEditedPhoneAndCityToServerAndList() throws Exception {
		contacts = openProject("Harbor Bridge Repair");
		ContactEditScreen edit = openContact("Anna");
		ListView fields = editPhoneAndCity(edit);
		shadowOf(edit).clickMenuItem(R.id.action_done);
		waitFor(() -> dialogText().contains("Contact Updated Successfully."));
		// Reads the row back from the server itself, so this checks what was uploaded, not what
		// the screen shows.
		JSONObject onServer = serverContact("2001");
		assertEquals("555-0999 Bayview", onServer.getString("PmpcMobilePhone") + " " + onServer.getString("PmpcAddLine3"));
		// The SQLite copy must match the server copy after a successful save.
		Contacts stored = stored("2001");
		assertEquals("555-0999 Bayview", stored.mobilePhone + " " + stored.addressObject.addressLine3);
		layout();
		assertEquals("Email anna.berg@example.com|Mobile Phone 555-0999|Work Phone 555-0201|"
				+ ADDRESS.replace("Port Alder", "Bayview"), shown(fields));

		edit.onBackPressed();
		// Delivers the details screen's result code and intent to the list as a real return would,
		// so the list row can show the new phone.
		shadowOf(contacts).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		layout();
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible position.
		TextView phone = (TextView) list.getChildAt(rowOf("Anna") - list.getFirstVisiblePosition())
				.findViewById(R.id.row_mobilePhone);
		assertTrue(phone.getText().toString(), phone.getText().toString().endsWith("555-0999"));
	}

	@Test
	public void failedUpdateChangesNothingAndCancelRestoresOldValues() throws Exception {
		contacts = openProject("Harbor Bridge Repair");
		ContactEditScreen edit = openContact("Anna");
		ListView fields = editPhoneAndCity(edit);
		// With the server stopped the update request cannot connect, which drives the failure
		// dialog.
		server.stop();
		shadowOf(edit).clickMenuItem(R.id.action_done);
		waitFor(() -> dialogText().contains("Failed to update Contact to Server."));
		// A failed upload leaves the stored contact untouched, while the edited text stays in the
		// field.
		assertEquals("555-0101", stored("2001").mobilePhone);
		TextView mobile = (TextView) row(fields, "Mobile Phone").findViewById(R.id.et_editName);
		assertEquals("555-0999", mobile.getText().toString());
		// This edit-mode view is kept to be offered later as a recycled view.
		View editAddress = row(fields, "Address");

		shadowOf(edit).clickMenuItem(R.id.action_cancel);
		layout();
		assertEquals("Email anna.berg@example.com|Mobile Phone 555-0101|Work Phone 555-0201|" + ADDRESS, shown(fields));
		// Cancel leaves edit mode: the value fields are no longer enabled.
		assertFalse(row(fields, "Mobile Phone").findViewById(R.id.et_editName).isEnabled());
		// an address row of edit mode, recycled, gives way to a view-mode one
		View address = fields.getAdapter().getView(3, editAddress, fields);
		// The view-mode row puts the label and the joined address in separate views; a space
		// between them rebuilds ADDRESS.
		assertEquals(ADDRESS, ((TextView) address.findViewById(R.id.tv_editName)).getText() + " "
				+ ((TextView) address.findViewById(R.id.et_editName)).getText());
	}

	@Test
	public void anAddressWithoutSchemeIsCalledOverTls() throws Exception {
		contacts = openProject("Harbor Bridge Repair");
		// Port 0 takes any free port; the backlog of 2 covers the two connections expected, bound
		// to loopback only.
		ServerSocket tls = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		// If the app never connects, accept fails after 20 seconds instead of hanging the test.
		tls.setSoTimeout(20000);
		// An address with no scheme, saved before the contact opens so both the photo download and
		// the update use it.
		sp.edit().putString("URL", "127.0.0.1:" + tls.getLocalPort()).commit();
		ContactEditScreen edit = openContact("Anna");
		editPhoneAndCity(edit);
		shadowOf(edit).clickMenuItem(R.id.action_done);
		// the photo download, then the update: each starts with a TLS handshake record
		for (int i = 0; i < 2; i++) {
			Socket call = tls.accept();
			// Only the first byte is read and the socket is closed, so neither handshake completes
			// and the update then reports failure.
			assertEquals(0x16, call.getInputStream().read());
			call.close();
		}
		tls.close();
		waitFor(() -> dialogText().contains("Failed to update Contact to Server."));
	}

	@Test
	public void rearrangedFieldsChangeTheDetails() throws Exception {
		contacts = openProject("Harbor Bridge Repair");
		ContactEditScreen edit = openContact("Anna");
		shadowOf(edit).clickMenuItem(R.id.action_fields);
		Intent rearrange = shadowOf(edit).getNextStartedActivity();
		FieldsRearrangeScreen screen = start(FieldsRearrangeScreen.class, rearrange);
		DragNDropListView list = (DragNDropListView) screen.findViewById(R.id.list1);
		// Moves the last row, Address, to the top by its handle.
		drag(list, 3, 0, true);
		// After the move the second row is Email; switching it off drops it from the details, as
		// the expected text shows.
		list.getChildAt(1).findViewById(R.id.switchFields).performClick();
		shadowOf(screen).clickMenuItem(R.id.action_done);
		shadowOf(edit).receiveResult(rearrange, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		layout();
		ListView fields = (ListView) edit.findViewById(R.id.editContactListView);
		assertEquals(ADDRESS + "|Mobile Phone 555-0101|Work Phone 555-0201", shown(fields));

		// the saved order is the one the next contact opens with
		edit.onBackPressed();
		shadowOf(contacts).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ContactEditScreen next = openContact("Carlos");
		// Carlos has no work phone, so that row ends with an empty value; order and hidden Email
		// carry over.
		assertEquals("Address 40 Mill Road, Unit 3, Port Alder, ON, K1A 0C4, Canada|Mobile Phone 555-0104|Work Phone ",
				shown((ListView) next.findViewById(R.id.editContactListView)));
	}

	@Test
	public void dragByHandleReordersFields() throws Exception {
		contacts = openProject("Harbor Bridge Repair");
		ContactEditScreen edit = openContact("Anna");
		shadowOf(edit).clickMenuItem(R.id.action_fields);
		FieldsRearrangeScreen screen = next(edit, FieldsRearrangeScreen.class);
		DragNDropListView list = (DragNDropListView) screen.findViewById(R.id.list1);
		// Pressing the row's middle instead of its handle leaves the order as it was.
		drag(list, 0, 2, false);
		assertEquals("Email|Mobile Phone|Work Phone|Address", names(list));
		// The same drag started on the handle moves Email from the first row to the third.
		drag(list, 0, 2, true);
		assertEquals("Mobile Phone|Work Phone|Email|Address", names(list));
	}

	/** Taps the contact's row in the list, as a user opens its details. */
	private ContactEditScreen openContact(String firstName) throws Exception {
		// performItemClick takes an adapter position, which rowOf gives.
		shadowOf((ListView) contacts.findViewById(R.id.contactListView)).performItemClick(rowOf(firstName));
		opened = shadowOf(contacts).getNextStartedActivity();
		return start(ContactEditScreen.class, opened);
	}

	private int rowOf(String firstName) {
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		int i = 0;
		// Linear scan by first name over adapter items; a name that is absent runs past the last
		// item.
		while (!firstName.equals(((Contacts) list.getAdapter().getItem(i)).firstName)) {
			i++;
		}
		return i;
	}

	private ListView editPhoneAndCity(ContactEditScreen edit) {
		// Edit mode replaces the row views, so the looper runs before the new rows are looked up.
		shadowOf(edit).clickMenuItem(R.id.action_edit);
		layout();
		ListView fields = (ListView) edit.findViewById(R.id.editContactListView);
		type(edit, (TextView) row(fields, "Mobile Phone").findViewById(R.id.et_editName), "555-0999");
		type(edit, (TextView) row(fields, "Address").findViewById(R.id.et_city), "Bayview");
		return fields;
	}

	private static void type(Activity activity, TextView field, String text) {
		field.requestFocus();
		// The shadow activity's current focus is set too, so code asking the activity for its
		// focused view gets this field.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	private static void layout() {
		// Runs main-looper tasks due within 100 ms, including pending layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row showing the field of that name. */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.tv_editName);
			// In edit mode the address row has its label in tv_createAddress instead of
			// tv_editName.
			label = label != null ? label : (TextView) list.getChildAt(i).findViewById(R.id.tv_createAddress);
			if (label.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		// Only rows currently laid out are searched.
		throw new AssertionError("no row " + name);
	}

	/** Name and value of each shown field row. */
	private static String shown(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Every row must have both views, so this is read only on view-mode lists.
			text.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tv_editName)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.et_editName)).getText());
		}
		return text.toString();
	}

	private static String names(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Reads the field names from the rearrange screen's rows.
			text.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.txtFieldDetails)).getText());
		}
		return text.toString();
	}

	/** Touches a row on its handle (or its middle), moves to another row and lets go there. */
	private static void drag(ListView list, int from, int to, boolean onHandle) {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.handler);
		// x is the handle's centre when dragging by handle, else the row's middle.
		float x = onHandle ? handle.getLeft() + handle.getWidth() / 2f : row.getWidth() / 2f;
		// The handle's top is relative to its parent, added to the row's top to get its vertical
		// centre in list coordinates.
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		// The finger lifts at the vertical centre of the target row.
		float end = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// One gesture: down, move and up share a down time and are 50 ms apart.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, end, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, end, 0));
		layout();
	}

	private JSONObject serverContact(String oraseq) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/test/WSData/jersey/pm/Pmprojectcontact/select?1=PmpcContactOraseq," + oraseq).openConnection();
		// Basic authentication: user and password joined by a colon, Base64-encoded.
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice123".getBytes("UTF-8")));
		InputStream in = http.getInputStream();
		// The \A delimiter makes the scanner return the whole response as one token.
		JSONObject rowSet = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		JSONArray names = rowSet.getJSONObject("rowDefinition").getJSONArray("attrNames");
		// Only the first row is used; an empty result throws JSONException.
		JSONArray values = rowSet.getJSONArray("rows").getJSONObject(0).getJSONArray("attrValues");
		JSONObject row = new JSONObject();
		// Pairs each column name with the value at the same index to build one object per contact.
		for (int i = 0; i < names.length(); i++) {
			row.put(names.getString(i), values.get(i));
		}
		return row;
	}

	private static Contacts stored(String oraseq) {
		for (Contacts contact : new ContactListDatabaseAdapter(RuntimeEnvironment.getApplication()).open()
				.getContactListDataFromDatabase("1001")) {
			if (contact.contactOraseq.equals(oraseq)) {
				return contact;
			}
		}
		// Null when the contact is not in the local store.
		return null;
	}
}
