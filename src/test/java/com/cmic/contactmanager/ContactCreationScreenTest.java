/*
 * Robolectric tests of the contact creation form, along with static helpers that the assign tests
 * reuse. Phones is a content provider registered for the media store and the contacts authority,
 * so gallery pictures, the camera target and shared contacts resolve without a device. The tests
 * save a contact whose photo survives a recreate, and check the server copy of the photo byte for
 * byte. They also check the required-field order, the partner and region pickers, how a shared
 * contact fills the form, and how server replies are parsed. Other screens are driven through open
 * and handBack, which pair each started intent with its result.
 */
package com.cmic.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.Partners;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactCreationScreenTest extends AppTestSupport {
	/**
	 * Intent that started the last screen through open, reused by handBack to answer that exact
	 * request.
	 */
	private Intent started;

	/** The phone's media store (an image is a file named after its Uri's last segment) and contacts (contact 7). */
	public static class Phones extends ContentProvider {
		/**
		 * Set by share before each start: the display name and postal region the provider answers
		 * for contact 7.
		 */
		static String name, region;

		static File file(String id) {
			// Files sit in the app's cache directory, named by id, so a media Uri ending in 7
			// resolves to a real 7.jpg path.
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".jpg");
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			String path = uri.getPath();
			// Branch order matters. Media Uris come first, then the lookup Uri that resolves any
			// shared contact to id 7. Next, any query whose first selection argument is not 7 gets
			// an empty cursor. Only then come the per-table answers for contact 7.
			if (uri.getAuthority().equals(MediaStore.AUTHORITY)) {
				return rows(new String[] {MediaStore.Images.Media.DATA}, file(uri.getLastPathSegment()).getPath());
			} else if (path.startsWith("/contacts/lookup/")) {
				return rows(new String[] {ContactsContract.Contacts._ID}, "7");
			} else if (!"7".equals(a[0])) {
				return rows(new String[0]);
			} else if (path.equals("/contacts")) {
				return rows(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, name, 1);
			} else if (path.equals("/data/phones")) {
				// Three numbers of different types let the tests see which type fills which field.
				return rows(new String[] {Phone.NUMBER, Phone.TYPE}, "555-0301", Phone.TYPE_MOBILE, "555-0302", Phone.TYPE_WORK,
						"555-0303", Phone.TYPE_HOME);
			} else if (path.equals("/data/emails")) {
				return rows(new String[] {Email.ADDRESS, Email.TYPE}, "lena@work.example", Email.TYPE_WORK, "lena@home.example",
						Email.TYPE_HOME);
			}
			// Every other path, the postal addresses, ends here with the region set by share.
			return rows(new String[] {StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION,
					StructuredPostal.POSTCODE, StructuredPostal.COUNTRY}, "5 Elm Street", "Port Alder", region, "K1A 0D5", "Canada");
		}

		public boolean onCreate() { return true; }
		/**
		 * An insert into the media store therefore yields a Uri ending in 1, the one whose output
		 * stream the first test sends to 1.jpg.
		 */
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public String getType(Uri uri) { return null; }
	}

	static MatrixCursor rows(String[] columns, Object... values) {
		MatrixCursor cursor = new MatrixCursor(columns);
		// Values are taken in groups the size of the column count, one group per row: two columns
		// and six values give three rows, and no values give an empty cursor.
		for (int i = 0; i < values.length; i += columns.length) {
			cursor.addRow(Arrays.copyOfRange(values, i, i + columns.length));
		}
		return cursor;
	}

	/** Two rows as the web service answers them, the contact columns in another order than it sends. */
	static String response(Object... firstValues) throws Exception {
		// Given values fill these columns in order and the rest get JSON null; both rows share one
		// value array, so response() with no arguments gives two rows of nulls.
		String[] names = {"PmpcCountry", "PmpcFirstName", "PmpcLastName", "PmpcEmail1", "PmpcMobilePhone", "PmpcContactOraseq",
				"PmpcAddLine1", "PmpcContactCode", "PmpcPartnCode", "PmpcPartnTypeCode", "PmpcProjOraseq", "PmpcWorkPhone",
				"PmpcCompCode", "PmpcCreateDateYYYYMMDD", "PmpcLastUpdateDateYYYYMMDD", "PmpcAddLine2", "PmpcAddLine3",
				"PmpcRegionCode", "PmpcPostalCode"};
		JSONArray values = new JSONArray();
		for (int i = 0; i < names.length; i++) {
			values.put(i < firstValues.length ? firstValues[i] : JSONObject.NULL);
		}
		JSONObject row = new JSONObject().put("attrValues", values);
		return new JSONObject().put("rowDefinition", new JSONObject().put("attrNames", new JSONArray(Arrays.asList(names))))
				.put("rows", new JSONArray().put(row).put(row)).toString();
	}

	static String fields(Contacts c) {
		// String.join writes a null field as the text null, so an empty slot in an expected string
		// means the parser produced an empty string.
		return String.join("|", c.firstName, c.lastName, c.email, c.mobilePhone, c.contactOraseq, c.addressObject.country,
				c.addressObject.addressLine1);
	}

	/** What a route of the stand-in answers alice, a char a byte. */
	static String get(String route) throws Exception {
		URLConnection c = new URL(SettingsBundle.str_url + "/test/WSData/jersey/" + route).openConnection();
		// The request goes to the URL from the settings with the environment path the tests use
		// and a Basic authorization header for the test user.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice123".getBytes()));
		// \\A matches only at the start of input, so next returns the whole body as one token.
		return new Scanner(c.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next();
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows on screen, or the ticked ones, as the label gives them. */
	static String shown(ListView list, boolean ticked, Function<Object, String> label) {
		shadowOf(Looper.getMainLooper()).idle();
		String shown = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only child views are read, so off-screen rows are skipped. Child i is paired with
			// adapter position i, which holds only while the list is scrolled to the top.
			if (!ticked || list.getChildAt(i).findViewById(R.id.tickImageView).getVisibility() == View.VISIBLE) {
				shown += label.apply(list.getItemAtPosition(i)) + ",";
			}
		}
		return shown;
	}

	/** The last names in the contact list, each with its partner's name. */
	static String listed(ContactListActivity contacts) {
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		String names = "";
		// Unlike shown, this walks the adapter's full count, so rows off screen are included.
		for (int i = 0; i < list.getCount(); i++) {
			Contacts contact = (Contacts) list.getItemAtPosition(i);
			names += contact.lastName + " " + contact.partnerName + ",";
		}
		return names;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private <T extends Activity> T open(Activity from, int view, Class<T> type) {
		from.findViewById(view).performClick();
		// peek leaves the intent queued for next, and keeping it in started lets handBack answer
		// that request.
		started = shadowOf(from).peekNextStartedActivity();
		return next(from, type);
	}

	private void handBack(Activity screen, Activity to) {
		// Gives the opener the finished screen's result code and data as the reply to started, as
		// a device would on return.
		shadowOf(to).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void pickPartner(ContactCreationScreen form) {
		PartnerListActivity partners = open(form, R.id.createPartnerName, PartnerListActivity.class);
		// Picks the first partner row; leaving with Back is what sets the result carrying the
		// pick.
		shadowOf((ListView) partners.findViewById(R.id.partnerListView)).performItemClick(0);
		partners.onBackPressed();
		handBack(partners, form);
	}

	private void choosePhoto(ContactCreationScreen form, int item, Intent result) {
		form.findViewById(R.id.btn_contactImage).performClick();
		// The item chooses the photo source in the dialog the photo button opens: in these tests 0
		// is the camera and 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The picker intent the form started is answered with RESULT_OK and the given data, as the
		// picker app would.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	private static int previewWidth(ContactCreationScreen form) {
		return ((BitmapDrawable) ((ImageButton) form.findViewById(R.id.btn_contactImage)).getDrawable()).getBitmap().getWidth();
	}

	private ContactCreationScreen share(String name, String region) {
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		Phones.name = name;
		Phones.region = region;
		// A vCard share carrying a contact lookup Uri, which Phones resolves to contact 7.
		return start(ContactCreationScreen.class, new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.android.contacts/contacts/lookup/0r7-2C/7")));
	}

	@Test
	public void newContactIsSavedWithItsPhotoAndListed() throws Exception {
		// Phones also answers for the media store, so the gallery Uri used below resolves to a
		// file path.
		Robolectric.setupContentProvider(Phones.class, MediaStore.AUTHORITY);
		// the camera's picture goes to the media store as 1.jpg, the gallery holds 7.jpg
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerOutputStream(Uri.parse("content://media/external/images/media/1"), new FileOutputStream(Phones.file("1")));
		try (FileOutputStream out = new FileOutputStream(Phones.file("7"))) {
			// A 400 by 300 JPEG as the gallery picture; the preview width of 400 below shows it is
			// loaded unscaled.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContactListActivity contacts = openProject("Harbor Bridge Repair");
		ContactCreationScreen form = open(contacts, R.id.createContactButton, ContactCreationScreen.class);
		Intent create = started;
		choosePhoto(form, 1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(400, previewWidth(form));
		Bitmap thumbnail = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		// A 60 by 40 camera thumbnail then replaces the gallery picture.
		choosePhoto(form, 0, new Intent().putExtra("data", thumbnail));
		// the device turns: the form is made again from its saved state, photo included
		Bundle state = new Bundle();
		form.onSaveInstanceState(state);
		// The new form is built from the same creation intent and the saved bundle; a width of 60
		// shows the camera photo came back from the state, not the gallery one.
		form = Robolectric.buildActivity(ContactCreationScreen.class, create).setup(state).get();
		assertEquals(60, previewWidth(form));

		type(form, R.id.createFirstName, "Nina");
		type(form, R.id.createLastName, "Park");
		pickPartner(form);
		assertEquals("INT01 - Bluestone Field Office", text(form, R.id.createPartnerName));
		RegionSelectionActivity regions = open(form, R.id.btn_stateSelection, RegionSelectionActivity.class);
		// The region list's row 2 is the one with code ON, which the region button shows after the
		// result comes back.
		shadowOf((ListView) regions.findViewById(R.id.regionListView)).performItemClick(2);
		handBack(regions, form);
		assertEquals("ON", text(form, R.id.btn_stateSelection));

		shadowOf(form).clickMenuItem(R.id.action_done);
		waitFor(() -> dialogText().contains("Contact Profile Inserted Successfully"));
		// The saved row is read straight from the server by first name. Indexes 4, 6, 7, 8 and 16
		// hold last name, partner code, partner type, project and region, and index 9 is the id
		// used to fetch the photo.
		JSONArray saved = new JSONObject(get("pm/Pmprojectcontact/select?1=PmpcFirstName,Nina")).getJSONArray("rows")
				.getJSONObject(0).getJSONArray("attrValues");
		assertEquals("[Park, INT01, C, 1001, ON]", Arrays.asList(saved.get(4), saved.get(6), saved.get(7), saved.get(8),
				saved.get(16)).toString());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The server must hold exactly the camera thumbnail compressed as JPEG at quality 90,
		// compared one byte per char.
		assertEquals(jpeg.toString("ISO-8859-1"), get("sys/System/functions/downloadContactPhoto?objOraseq=" + saved.get(9)));
		ok();
		// Once the success dialog is dismissed, the form is cleared for the next contact: name,
		// partner and region all read empty.
		assertEquals("", text(form, R.id.createFirstName) + text(form, R.id.createPartnerName) + text(form, R.id.btn_stateSelection));

		form.onBackPressed();
		// started is reset to the creation intent, which the pickers overwrote, so the contact
		// list gets the reply to its own request.
		started = create;
		handBack(form, contacts);
		assertTrue(listed(contacts).contains("Park"));
	}

	@Test
	public void doneShakesTheFirstMissingFieldAndSendsNothing() throws Exception {
		ContactCreationScreen form = start(ContactCreationScreen.class, new Intent());
		// The required fields, in the order the form checks them.
		int[] fields = {R.id.createFirstName, R.id.createLastName, R.id.createPartnerName};
		for (int missing = 0; missing < fields.length; missing++) {
			shadowOf(form).clickMenuItem(R.id.action_done);
			for (int i = 0; i < fields.length; i++) {
				// Only the first missing field gets an animation; clearing every animation after
				// the check stops the next round from seeing an old one.
				assertEquals("field " + i, i == missing, form.findViewById(fields[i]).getAnimation() != null);
				form.findViewById(fields[i]).clearAnimation();
			}
			// One field is filled per round and the partner never is, so each of the three rounds
			// stops at a different field.
			if (missing < 2) {
				type(form, fields[missing], "Nina");
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog appeared, which the test takes to mean that no incomplete form was sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void partnerPickerSplitsSearchesAndTicksOnePartner() throws Exception {
		ContactCreationScreen form = open(openProject("Harbor Bridge Repair"), R.id.createContactButton, ContactCreationScreen.class);
		PartnerListActivity partners = open(form, R.id.createPartnerName, PartnerListActivity.class);
		ListView list = (ListView) partners.findViewById(R.id.partnerListView);
		Function<Object, String> code = partner -> ((Partners) partner).partnerCode;
		// The picker opens on the internal tab with one partner, and the external button switches
		// to the other two.
		assertEquals("INT01,", shown(list, false, code));
		partners.findViewById(R.id.btn_externalPartners).performClick();
		assertEquals("SUB10,SUB11,", shown(list, false, code));
		String ticks = "";
		// Taps on rows 0, 1, 1 and 1 show at most one tick at a time. A tap on another row moves
		// the tick, a tap on the ticked row clears it, and the next tap ticks it again.
		for (int row : new int[] {0, 1, 1, 1}) {
			shadowOf(list).performItemClick(row);
			ticks += shown(list, true, code) + "/";
		}
		assertEquals("SUB10,/SUB11,//SUB11,/", ticks);
		SearchView search = (SearchView) ((Toolbar) partners.findViewById(R.id.partnerListToolbar)).getMenu()
				.findItem(R.id.action_search).getActionView();
		// The query matches the code and name as the field shows them, joined by a spaced dash,
		// ignoring case.
		search.setQuery("11 - clear", false);
		waitFor(() -> shown(list, false, code).equals("SUB11,"));
		partners.onBackPressed();
		handBack(partners, form);
		assertEquals("SUB11 - Clearline Electric", text(form, R.id.createPartnerName));

		partners = open(form, R.id.createPartnerName, PartnerListActivity.class);
		ListView reopened = (ListView) partners.findViewById(R.id.partnerListView);
		// When reopened, the picker shows the external tab of the partner already chosen, with
		// that partner still ticked.
		assertEquals("SUB10,SUB11,/SUB11,", shown(reopened, false, code) + "/" + shown(reopened, true, code));
	}

	@Test
	public void regionIsCheckedOnlyWhenOneIsSet() throws Exception {
		openProject("Harbor Bridge Repair");
		// a picker left without a choice sets no region
		ContactCreationScreen form = share("Lena Ortiz", "");
		pickPartner(form);
		RegionSelectionActivity regions = open(form, R.id.btn_stateSelection, RegionSelectionActivity.class);
		regions.onBackPressed();
		handBack(regions, form);
		shadowOf(form).clickMenuItem(R.id.action_done);
		waitFor(() -> dialogText().contains("Contact Inserted Successfully."));
		ok();
		// An unknown region code is refused by a dialog that is already showing right after Done,
		// with no wait.
		form = share("Lena Ortiz", "ZZ");
		pickPartner(form);
		shadowOf(form).clickMenuItem(R.id.action_done);
		assertTrue(dialogText().contains("Invalid Region Code ZZ"));
	}

	@Test
	public void sharedContactFillsTheForm() throws Exception {
		ContactCreationScreen form = share("Lena Ortiz", "ON");
		String shown = "";
		for (int id : new int[] {R.id.createFirstName, R.id.createLastName, R.id.createMobilePhone, R.id.createWorkPhone,
				R.id.createEmail, R.id.et_street1, R.id.et_city, R.id.btn_stateSelection, R.id.et_zip, R.id.et_country}) {
			shown += text(form, id) + "|";
		}
		// The mobile and work numbers fill the two phone fields and the work address becomes the
		// email; the home number and home email are left out.
		assertEquals("Lena|Ortiz|555-0301|555-0302|lena@work.example|5 Elm Street|Port Alder|ON|K1A 0D5|Canada|", shown);
	}

	@Test
	public void sharedNameGivesFirstAndLastName() throws Exception {
		ContactCreationScreen form = share("Mary Ann Smith", "");
		// The first word of the display name becomes the first name and the rest the last name; a
		// one-word name leaves the last name empty.
		assertEquals("Mary/Ann Smith", text(form, R.id.createFirstName) + "/" + text(form, R.id.createLastName));
		form = share("Cher", "");
		assertEquals("Cher/", text(form, R.id.createFirstName) + "/" + text(form, R.id.createLastName));
	}

	@Test
	public void contactResponseLeavesNullsEmpty() throws Exception {
		ContactCreationScreen form = start(ContactCreationScreen.class, new Intent());
		// The same null-like inputs as in the assign parser test, here through the form's parser,
		// which returns a single contact.
		assertEquals("Nina||||2010|Canada|", fields(form.parseContactResponseFromServer(
				response("Canada", "Nina", JSONObject.NULL, "null", "NULL", 2010))));
		assertNull(form.parseContactResponseFromServer("<html>Service Unavailable</html>"));
		// A well-formed reply with no rows gives null as well.
		assertNull(form.parseContactResponseFromServer(new JSONObject(response()).put("rows", new JSONArray()).toString()));
	}
}
