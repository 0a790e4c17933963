/*
 * Stores report-by lists for period 99 under the user and group categories and loads them back,
 * checking order, type numbers, and that storing replaces only the list of its own period and
 * category. load turns a collection into "type:name" strings and checks them against the count
 * loadFromDB returns. The test ends by storing empty collections, so the database keeps no rows
 * for period 99.
 */
package com.minezo.iwss.report;

import static org.junit.Assert.assertEquals;

import com.minezo.iwss.policy.DatabaseWorkPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report-by lists stored and loaded through ReportByCollection on the database that
 * .ci/db-setup.sh creates.
 */
public class ReportByCollectionDatabaseTest {
	// a period no report uses, so the test touches no real list
	private static final int PERIOD = 99;

	@BeforeClass
	public static void workPath() throws Exception {
		DatabaseWorkPath.create();
	}

	private static List<String> load(int category) throws Exception {
		ReportByCollection c = new ReportByCollection(PERIOD, category);
		// loadFromDB returns the number of items read, and the assertion below ties it to what the
		// iterator yields.
		int count = c.loadFromDB();
		List<String> items = new ArrayList<String>();
		for (Iterator it = c.iterator(); it.hasNext();) {
			ReportByItem item = (ReportByItem) it.next();
			items.add(item.getType() + ":" + item.getName());
		}
		assertEquals(count, items.size());
		return items;
	}

	@Test
	public void storeReplacesAndLoadReadsBack() throws Exception {
		ReportByCollection users = new ReportByCollection(PERIOD, ReportByCollection.CATEGORY_USER);
		users.addItem(new ReportByItem(ReportByItem.TYPE_USER, "sampleuser"));
		users.addItem(new ReportByItem(ReportByItem.TYPE_USER, "o'neil"));
		// Types are stored as numbers: per the expected strings, user is 1, hostname 3 and IP 4.
		users.addItem(new ReportByItem(ReportByItem.TYPE_HOSTNAME, "host.example.com"));
		users.storeIntoDB();
		ReportByCollection groups = new ReportByCollection(PERIOD, ReportByCollection.CATEGORY_GROUP);
		groups.addItem(new ReportByItem(ReportByItem.TYPE_GROUP, "staff"));
		groups.storeIntoDB();

		List<String> expected = new ArrayList<String>();
		expected.add("1:sampleuser");
		expected.add("1:o'neil");
		expected.add("3:host.example.com");
		// Items come back in the order they were added, with the apostrophe intact.
		assertEquals(expected, load(ReportByCollection.CATEGORY_USER));

		// storing again replaces the list of that period and category only
		ReportByCollection replaced = new ReportByCollection(PERIOD, ReportByCollection.CATEGORY_USER);
		replaced.addItem(new ReportByItem(ReportByItem.TYPE_IP, "10.0.0.1"));
		replaced.storeIntoDB();
		List<String> one = new ArrayList<String>();
		one.add("4:10.0.0.1");
		assertEquals(one, load(ReportByCollection.CATEGORY_USER));
		// The group list stored earlier is untouched by replacing the user list.
		assertEquals(1, load(ReportByCollection.CATEGORY_GROUP).size());

		// Storing an empty collection clears that category's list for the period.
		new ReportByCollection(PERIOD, ReportByCollection.CATEGORY_USER).storeIntoDB();
		new ReportByCollection(PERIOD, ReportByCollection.CATEGORY_GROUP).storeIntoDB();
		assertEquals(0, load(ReportByCollection.CATEGORY_USER).size());
		assertEquals(0, load(ReportByCollection.CATEGORY_GROUP).size());
	}
}
