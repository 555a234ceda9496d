package com.cmic.contactmanager;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestSupport {
	@Test
	public void syncsProject() throws Exception {
		ContactListActivity contacts = openProject("Harbor Bridge Repair");
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		System.out.println("COUNT " + list.getAdapter().getCount());
		assertTrue(list.getAdapter().getCount() > 0);
	}
}
