/*
 * Drives the policy store through the quota policy type on a database work path that workPath
 * prepares once for the class. The tests add rows with names holding quotes and backslashes, read
 * them back, then delete them so that counts taken at the start match again. entitiesOf and named
 * pick entities out of the collections PolicyManager returns, and addPolicy stores a quota policy
 * and gives back its new ID. addUrlFilterPolicy goes to JdbcHelper directly and period searches
 * TimePeriod's maps. All tests share one database, so every name starts with "db test" and the
 * rows are removed at the end.
 */
package com.minezo.iwss.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Policies, time to live, approved lists and time periods through PolicyManager, AllowedList and
 * TimePeriod on the database that .ci/db-setup.sh creates. The access quota type (QuotaRule)
 * stands for every policy type.
 */
public class PolicyDatabaseTest {

	/**
	 * DatabaseWorkPath.create writes an ini whose [Policy] section names type 101 and resets the
	 * JDBC connection, so it must run before any PolicyManager call.
	 */
	@BeforeClass
	public static void workPath() throws Exception {
		DatabaseWorkPath.create();
	}

	/**
	 * Filters by the owning policy's ID and keeps the collection's own order, so callers can check
	 * priority order by index.
	 */
	private static List<PolicyEntity> entitiesOf(Collection list, int policyId) {
		List<PolicyEntity> found = new ArrayList<PolicyEntity>();
		for (Object o : list) {
			PolicyEntity e = (PolicyEntity) o;
			if (e.getPolicy().getID() == policyId)
				found.add(e);
		}
		return found;
	}

	/**
	 * Matches on toString, which for these entities gives the stored name; null when nothing
	 * matches, which the tests use to check presence and deletion.
	 */
	private static PolicyEntity named(Collection entities, String name) {
		for (Object o : entities)
			if (name.equals(o.toString()))
				return (PolicyEntity) o;
		return null;
	}

	private static int addPolicy(String name, PolicyEntity... entities) throws Exception {
		// ID -1 marks a policy not yet stored; updatePolicyItem inserts it and getNewPolicyID then
		// returns the ID it was given, so these calls belong together in this order.
		PolicyItem item = new PolicyItem(-1, new QuotaRule());
		item.setName(name);
		// The apostrophe checks that the note survives quoting on store.
		item.setNote("note's text");
		for (PolicyEntity e : entities)
			item.addEntity(e);
		((QuotaRule) item.getRule()).setQuotaSize(500);
		// A time period ID of -1 is stored and read back unchanged in the first test.
		item.getRule().m_timePeriodID = -1;
		PolicyManager.updatePolicyItem(item);
		return PolicyManager.getNewPolicyID();
	}

	@Test
	public void policyListAddChangePriorityAndDelete() throws Exception {
		// The rule's type must equal the QUOTA_TYPE written into the ini's [Policy] section.
		assertEquals(DatabaseWorkPath.QUOTA_TYPE, new QuotaRule().getTypeID());
		int before = PolicyManager.getPolicyList(new QuotaRule()).size();

		// The apostrophe in the name and the backslash in the user test escaping; the lookup below
		// expects exactly one backslash after the read-back.
		int id = addPolicy("db test O'Brien", new UserEntity("DOMAIN\\alice"), new GroupEntity("staff"));
		assertTrue(id > 0);

		PolicyItem loaded = PolicyManager.getPolicyItem(id, new QuotaRule());
		assertEquals("db test O'Brien", loaded.getName());
		assertEquals("note's text", loaded.getNote());
		assertEquals(500, ((QuotaRule) loaded.getRule()).getQuotaSize());
		assertEquals(-1, loaded.getRule().m_timePeriodID);
		assertEquals(2, loaded.getEntities().size());
		PolicyEntity alice = named(loaded.getEntities(), "DOMAIN\\alice");
		assertNotNull("the backslash is stored once", alice);
		assertEquals(PolicyEntity.typeGroup, named(loaded.getEntities(), "staff").getEntityTypeID());

		// the list holds one row per entity, the newest entities last
		Collection list = PolicyManager.getPolicyList(new QuotaRule());
		// Two entities give two list rows, so the count grows from before to before + 2.
		assertEquals(before + 2, list.size());
		List<PolicyEntity> mine = entitiesOf(list, id);
		assertEquals(Arrays.asList("DOMAIN\\alice", "staff"), Arrays.asList(mine.get(0).toString(), mine.get(1).toString()));

		// the global policy of the type comes last
		ArrayList all = (ArrayList) PolicyManager.getAllPolicy(new QuotaRule());
		PolicyEntity last = (PolicyEntity) all.get(all.size() - 1);
		assertEquals("Default", last.toString());
		// getAllPolicy also holds the type's global policy, one row more than the list: before +
		// 3.
		assertEquals(before + 3, all.size());

		// swap the priorities: keys are "entityID:policyID"
		Hashtable prio = new Hashtable();
		// Each entity gets the other's old priority; reading the list again shows staff first and
		// alice second.
		prio.put(mine.get(0).getID() + ":" + id, Integer.valueOf(mine.get(1).getPriority()));
		prio.put(mine.get(1).getID() + ":" + id, Integer.valueOf(mine.get(0).getPriority()));
		PolicyManager.updatePolicyList(prio, new QuotaRule());
		mine = entitiesOf(PolicyManager.getPolicyList(new QuotaRule()), id);
		assertEquals("staff", mine.get(0).toString());
		assertEquals("DOMAIN\\alice", mine.get(1).toString());

		// editing: a submitted entity of the same name (any case) keeps its id, the rest are
		// detached, new ones added
		PolicyItem edit = PolicyManager.getPolicyItem(id, new QuotaRule());
		// Entities are cleared and resubmitted: 'domain\ALICE' differs from the stored name only
		// in case, so it keeps alice's ID and stored spelling, bob is added and staff is detached.
		edit.deleteAllEntities();
		edit.addEntity(new UserEntity("domain\\ALICE"));
		edit.addEntity(new UserEntity("bob"));
		edit.setName("db test renamed");
		((QuotaRule) edit.getRule()).setQuotaSize(700);
		PolicyManager.updatePolicyItem(edit);
		PolicyItem edited = PolicyManager.getPolicyItem(id, new QuotaRule());
		assertEquals("db test renamed", edited.getName());
		assertEquals(700, ((QuotaRule) edited.getRule()).getQuotaSize());
		assertEquals(2, edited.getEntities().size());
		assertEquals(alice.getID(), named(edited.getEntities(), "DOMAIN\\alice").getID());
		assertNotNull(named(edited.getEntities(), "bob"));

		// After the delete, getPolicyItem returns null and the list is back to the starting count.
		PolicyManager.deletePolicyItem(id);
		assertNull(PolicyManager.getPolicyItem(id, new QuotaRule()));
		assertEquals(before, PolicyManager.getPolicyList(new QuotaRule()).size());
	}

	@Test
	public void deletingTheLastEntityDeletesThePolicy() throws Exception {
		int id = addPolicy("db test single", new UserEntity("carol"));
		// The policy has a single entity, so the iterator's first element is carol.
		PolicyEntity carol = (PolicyEntity) PolicyManager.getPolicyItem(id, new QuotaRule()).getEntities().iterator().next();
		// Removing the only entity removes the policy as well: both the item lookup and the item
		// list lose it.
		PolicyManager.deleteEntity(carol.getID(), id);
		assertNull(PolicyManager.getPolicyItem(id, new QuotaRule()));
		for (Object o : PolicyManager.getPolicyItemList(new QuotaRule()))
			assertTrue(((PolicyItem) o).getID() != id);
	}

	@Test
	public void entityGivenByItsIdKeepsItsRow() throws Exception {
		// as test_updatepolicyitem: the policy renamed, an entity named by its id beside a new one
		int id = addPolicy("db test by id", new UserEntity("dave"));
		// The finally block deletes the policy even when an assertion fails, so a rerun starts
		// from the same rows.
		try {
			PolicyEntity dave = (PolicyEntity) PolicyManager.getPolicyItem(id, new QuotaRule()).getEntities().iterator().next();
			// A new PolicyItem with the stored ID replaces the stored policy; the user given only
			// by dave's ID keeps its row while the group is created.
			PolicyItem edit = new PolicyItem(id, new QuotaRule());
			edit.setName("db test by id renamed");
			edit.setNote("");
			edit.addEntity(new UserEntity(dave.getID()));
			edit.addEntity(new GroupEntity("New Group"));
			((QuotaRule) edit.getRule()).setQuotaSize(500);
			edit.getRule().m_timePeriodID = -1;
			PolicyManager.updatePolicyItem(edit);
			Collection entities = PolicyManager.getPolicyItem(id, new QuotaRule()).getEntities();
			assertEquals(dave.getID(), named(entities, "dave").getID());
			assertNotNull(named(entities, "New Group"));
		} finally {
			PolicyManager.deletePolicyItem(id);
		}
	}

	/**
	 * Collects the content strings into a set, so the order of returned rows does not affect the
	 * comparisons.
	 */
	private static Set<String> contents(int listId) throws Exception {
		Set<String> set = new HashSet<String>();
		for (Object o : AllowedList.getAllowedListContents(listId, AllowedList.typeAllowedURL))
			set.add(((ListContent) o).getContent());
		return set;
	}

	@Test
	public void approvedUrlListAddChangeDelete() throws Exception {
		// A list ID of -1 and content IDs of -1 mark new rows; getNewListID then gives the ID the
		// list received.
		AllowedURLListEntry list = new AllowedURLListEntry(-1, "db test list");
		list.addListEntry(new URLListContent(-1, "www.example.com"));
		list.addListEntry(new URLListContent(-1, "www.o'reilly.com/*"));
		AllowedList.updateAllowedListItem(list);
		int id = AllowedList.getNewListID();
		assertTrue(id > 0);
		boolean listed = false;
		for (Object o : AllowedList.getAllowedList(new AllowedURLListEntry()))
			listed |= ((AllowedListEntry) o).getID() == id && "db test list".equals(((AllowedListEntry) o).getName());
		assertTrue(listed);
		assertEquals(new HashSet<String>(Arrays.asList("www.example.com", "www.o'reilly.com/*")), contents(id));

		// Resubmitting under the list's ID replaces name and contents: the shared o'reilly entry
		// stays, example.com goes, news.example.org comes in.
		AllowedURLListEntry change = new AllowedURLListEntry(id, "db test list 2");
		change.addListEntry(new URLListContent(id, "www.o'reilly.com/*"));
		change.addListEntry(new URLListContent(id, "news.example.org"));
		AllowedList.updateAllowedListItem(change);
		assertEquals("db test list 2", AllowedList.getAllowedListName(id));
		assertEquals(new HashSet<String>(Arrays.asList("www.o'reilly.com/*", "news.example.org")), contents(id));

		// a list that a policy uses cannot be deleted
		int guest = PolicyManager.getGuestPolicyID(new QuotaRule());
		assertTrue(guest > 0);
		assertTrue(AllowedList.canDeleteList(id));
		AllowedList.SetPolicyList(guest, id, AllowedList.typeAllowedURL);
		assertEquals(id, AllowedList.GetListIDForPolicy(guest, AllowedList.typeAllowedURL));
		assertFalse(AllowedList.canDeleteList(id));

		// deleteAllowedList still removes the list; afterwards the name lookup gives "(noname)",
		// the contents are empty and the guest policy's link reads 0.
		AllowedList.deleteAllowedList(id);
		assertEquals("(noname)", AllowedList.getAllowedListName(id));
		assertTrue(contents(id).isEmpty());
		assertEquals(0, AllowedList.GetListIDForPolicy(guest, AllowedList.typeAllowedURL));
	}

	/** A URL filtering policy with its work rule value and, when not null, its leisure one. */
	private static int addUrlFilterPolicy(String name, String work, String leisure) throws Exception {
		// Inserts by statement name through JdbcHelper: AddPolicy with type 1, then GetGeneratedID
		// to read the new ID; the result set is closed in finally.
		JdbcHelper.update("AddPolicy", "1", name, "", "1");
		ResultSet r = JdbcHelper.query("GetGeneratedID");
		try {
			assertTrue(r.next());
			int id = r.getInt(1);
			// The third argument picks the row, 1 for the work value and 0 for the leisure value.
			JdbcHelper.update("SetPolicyRule", Integer.toString(id), "-1", "1", work);
			if (leisure != null)
				JdbcHelper.update("SetPolicyRule", Integer.toString(id), "-1", "0", leisure);
			return id;
		} finally {
			JdbcHelper.closeResultSet(r);
		}
	}

	@Test
	public void customCategoryOfAPolicyAfterOneWithoutLeisureRuleIsInUse() throws Exception {
		// The first policy has no leisure row and the second's work rule names custom category
		// 9001, so 9001 must count as in use even after passing the policy without one.
		int workOnly = addUrlFilterPolicy("db test work only", "url_category=0|", null);
		int custom = addUrlFilterPolicy("db test custom", "url_category=0;9001:1|", "url_category=0|");
		try {
			assertFalse(AllowedList.canDeleteCustomCategory(9001));
		} finally {
			JdbcHelper.update("DeletePolicy", Integer.toString(workOnly));
			JdbcHelper.update("DeletePolicy", Integer.toString(custom));
		}
	}

	/**
	 * Periods come back as maps keyed PeriodName, PeriodTime, PeriodID and Description; null when
	 * no name matches.
	 */
	private static HashMap period(String name) throws Exception {
		for (Object o : TimePeriod.getAllTimePeriods())
			if (name.equals(((HashMap) o).get("PeriodName")))
				return (HashMap) o;
		return null;
	}

	@Test
	public void timePeriodAddUpdateDelete() throws Exception {
		// addTimePeriod gives no ID, so the period is found by name; the apostrophe checks
		// quoting.
		TimePeriod.addTimePeriod("db test period's", "1:0800-1700", "work hours");
		HashMap added = period("db test period's");
		assertEquals("1:0800-1700", added.get("PeriodTime"));
		int id = ((Integer) added.get("PeriodID")).intValue();

		// Updating keeps the ID while name, time and description change.
		TimePeriod.updateTimePeriod(id, "db test period 2", "1:0900-1800", "later");
		HashMap updated = period("db test period 2");
		assertEquals(Integer.valueOf(id), updated.get("PeriodID"));
		assertEquals("1:0900-1800", updated.get("PeriodTime"));
		assertEquals("later", updated.get("Description"));

		TimePeriod.deleteTimePeriod(id);
		assertNull(period("db test period 2"));
	}
}
