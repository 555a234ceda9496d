/*
 * A Robolectric test of the region picker opened from the contact creation form, plus a helper
 * that asks the test server directly which region it saved. The test picks a region through search
 * and checks that the form shows its code. It then reopens the picker to see the tick, and checks
 * that going back still returns the same Region. Finally it fills the form, chooses a partner and
 * saves. The last assertion reads the new contact back over HTTP, showing the chosen code reached
 * the server.
 */
package com.cmic.contactmanager;

import static com.cmic.contactmanager.ProjectListActivityTest.handBack;
import static com.cmic.contactmanager.ProjectListActivityTest.rows;
import static com.cmic.contactmanager.ProjectListActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.cmic.ObjectClass.Region;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionSelectionActivityTest extends AppTestSupport {

	/** The region code the server holds for the contact of project 1001 with that first name. */
	private String serverRegionOf(String firstName) throws Exception {
		// Calls the server's contact select for project 1001 directly, with Basic auth for the
		// same test user, bypassing the app's own client.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/test/WSData/jersey/pm/Pmprojectcontact/select?1=PmpcProjOraseq,1001").openConnection();
		http.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString("alice:alice123".getBytes("UTF-8")));
		InputStream in = http.getInputStream();
		// The \A delimiter makes the Scanner return the whole body as one token.
		JSONObject rowSet = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		JSONArray names = rowSet.getJSONObject("rowDefinition").getJSONArray("attrNames");
		// Column positions are found by attribute name in rowDefinition rather than assumed; each
		// stays -1 if its name is absent.
		int first = -1, region = -1;
		for (int j = 0; j < names.length(); j++) {
			first = names.getString(j).equals("PmpcFirstName") ? j : first;
			region = names.getString(j).equals("PmpcRegionCode") ? j : region;
		}
		JSONArray rows = rowSet.getJSONArray("rows");
		// Returns the region of the first row whose first name matches, or null when no row does.
		for (int i = 0; i < rows.length(); i++) {
			JSONArray values = rows.getJSONObject(i).getJSONArray("attrValues");
			if (values.getString(first).equals(firstName)) {
				return values.getString(region);
			}
		}
		return null;
	}

	@Test
	public void statePickerListsSearchesAndReturnsTheRegionTheContactIsSentWith() throws Exception {
		ContactListActivity contacts = openProject("Harbor Bridge Repair");
		contacts.findViewById(R.id.createContactButton).performClick();
		ContactCreationScreen form = next(contacts, ContactCreationScreen.class);
		TextView state = (TextView) form.findViewById(R.id.btn_stateSelection);
		state.performClick();
		RegionSelectionActivity regions = next(form, RegionSelectionActivity.class);
		ListView list = (ListView) regions.findViewById(R.id.regionListView);
		// Each row reads as code, then name; none is ticked before a choice is made.
		assertEquals(Arrays.asList("AB - Alberta", "BC - British Columbia", "ON - Ontario", "QC - Quebec"), rows(list));
		// "columbia" narrows the list to one row, so position 0 is BC after filtering.
		search(regions, R.id.regionSearchView, R.id.regionListView, "columbia", 1);
		shadowOf(list).performItemClick(0);
		handBack(regions, form, RegionSelectionActivity.class);
		assertEquals("BC", state.getText().toString());

		// On reopening, BC is ticked at index 1 of the unfiltered list; going back without a new
		// pick still returns the current Region under REGION_OBJECT_UPDATED.
		state.performClick();
		regions = next(form, RegionSelectionActivity.class);
		assertEquals("BC - British Columbia ticked", rows((ListView) regions.findViewById(R.id.regionListView)).get(1));
		regions.onBackPressed();
		assertEquals("BC", ((Region) shadowOf(regions).getResultIntent()
				.getSerializableExtra("REGION_OBJECT_UPDATED")).regionCode);
		handBack(regions, form, RegionSelectionActivity.class);

		type(form, R.id.createFirstName, "Nora");
		type(form, R.id.createLastName, "Quinn");
		form.findViewById(R.id.createPartnerName).performClick();
		PartnerListActivity partners = next(form, PartnerListActivity.class);
		ListView partnerList = (ListView) partners.findViewById(R.id.partnerListView);
		shadowOf(partnerList).performItemClick(0);
		partners.onBackPressed();
		handBack(partners, form, PartnerListActivity.class);
		// Done saves the contact; once the success dialog appears, the server is asked what region
		// it stored for the new first name.
		shadowOf(form).clickMenuItem(R.id.action_done);
		waitFor(() -> dialogText().contains("Contact Inserted Successfully."));
		assertEquals("BC", serverRegionOf("Nora"));
	}
}
