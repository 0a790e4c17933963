/*
 * Exercises administrator roles and accounts against a database. Each test adds what it needs,
 * reads it back through the load methods and deletes it again, so the same names can be added on a
 * later run. The class setup runs before any test. Return codes are checked exactly: 1 for
 * success, and -2, -5 and -6 for the refusals the tests provoke.
 */
package com.minezo.api.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.policy.DatabaseWorkPath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Administrator accounts and roles through AdministrationAccount and AdministrationRole on the
 * database that .ci/db-setup.sh creates; local account passwords go to the native stand-in's
 * accounts file in the test's own work path.
 */
public class AdministrationDatabaseTest {

	/**
	 * Runs once before any test, so the work path exists when the first account or role call is
	 * made.
	 */
	@BeforeClass
	public static void workPath() throws Exception {
		DatabaseWorkPath.create();
	}

	/**
	 * Scans the whole account list for an exact, case-sensitive name match; the list holds plain
	 * objects, so each one is cast to AdministrationAccount.
	 */
	private static boolean listed(String accountName) throws Exception {
		for (Object o : AdministrationManager.getAccountList())
			if (accountName.equals(((AdministrationAccount) o).getAccountName()))
				return true;
		return false;
	}

	@Test
	public void roleAndAccountAddLoadDelete() throws Exception {
		AdministrationRole role = AdministrationRole.createRole();
		// An id of -1 is given before adding; the real id is read back below and must be greater
		// than zero.
		role.setRoleID(-1);
		role.setRoleName("db test role");
		role.setRoleDescription("role's description");
		// Rights as menu id and right pairs: menu 1005 gets right 3 and menu 6 gets right 1, as
		// the assertions below read them back.
		role.setRoleValue("1005:3;6:1;");
		role.setGroupValue("");
		role.setEndUsers("all");
		assertTrue(AdministrationRole.AddRole(role, null));

		AdministrationRole loaded = AdministrationRole.createRole();
		// Loading by name is the only way here to learn the new role's id, which the account and
		// the final delete need.
		assertTrue(loaded.LoadRoleByName("db test role"));
		int roleId = loaded.getRoleID();
		assertTrue(roleId > 0);
		assertEquals("role's description", loaded.getRoleDescription());
		// rights by menu id, and by menu name through the seeded menu ids
		assertEquals(1, loaded.getAccessRightByKeyID(6));
		assertEquals(3, loaded.getAccessRightByKeyName("login_accounts"));
		// A menu that the role value does not name has right 0.
		assertEquals(0, loaded.getAccessRightByKeyName("support"));

		// The account refers to the role both by the id just read and by its name.
		AdministrationAccount account = AdministrationAccount.createAccount(roleId, 0, "dbtest_user", "DB Test",
				"db test role", "secret", "account's description", "all");
		assertEquals(1, AdministrationAccount.AddAccount(account));
		assertTrue(listed("dbtest_user"));

		AdministrationAccount read = AdministrationAccount.createAccount();
		assertTrue(read.LoadAccountByName("dbtest_user"));
		assertEquals("DB Test", read.getCommonName());
		assertEquals(roleId, read.getRoleID());
		// The password is read back exactly as it was given.
		assertEquals("secret", read.getPassword());
		assertEquals("account's description", read.getAccountDescription());
		assertEquals("db test role", read.getRole().getRoleName());

		// a role in use is kept (-5); once its account is gone it can be deleted
		assertEquals(-5, AdministrationRole.DeleteRole(loaded));
		assertEquals(1, AdministrationAccount.DeleteAccount("dbtest_user", 0));
		assertFalse(listed("dbtest_user"));
		// The account must be gone both from the list and from a direct load by name.
		assertFalse(AdministrationAccount.createAccount().LoadAccountByName("dbtest_user"));
		assertEquals(1, AdministrationRole.DeleteRole(roleId, null));
		// A failed load by id confirms that the role is gone.
		assertFalse(AdministrationRole.createRole().LoadRoleByID(roleId));
	}

	@Test
	public void builtInAdministratorIsSeededAndKept() throws Exception {
		AdministrationRole superAdmin = AdministrationRole.createRole();
		// Role id 0 is expected to be present without the test adding it.
		assertTrue(superAdmin.LoadRoleByID(0));
		// Deleting this role is refused with -2, and AddOrModifyOneRole returns false for it.
		assertEquals(-2, AdministrationRole.DeleteRole(superAdmin));
		assertFalse(AdministrationRole.AddOrModifyOneRole(superAdmin));
		assertTrue(listed("admin"));
	}

	@Test
	public void superAdministratorAccountKeepsItsRole() throws Exception {
		// A second account on role 0, the role the previous test loads as the seeded one.
		AdministrationAccount second = AdministrationAccount.createAccount(0, 0, "dbtest_admin", "DB Test Admin",
				"Administrator", "secret", "second super admin", "all");
		assertEquals(1, AdministrationAccount.AddAccount(second));
		AdministrationAccount modified = AdministrationAccount.createAccount();
		assertTrue(modified.LoadAccountByName("dbtest_admin"));
		// Only the role id changes, so the refusal below comes from the role change alone.
		modified.setRoleID(1);
		// a super admin account may change only its password (-6: access denied)
		assertEquals(-6, AdministrationAccount.ModifyAccount(modified, null));
		AdministrationAccount read = AdministrationAccount.createAccount();
		assertTrue(read.LoadAccountByName("dbtest_admin"));
		// The stored role stays 0 after the refused change.
		assertEquals(0, read.getRoleID());
		assertEquals(1, AdministrationAccount.DeleteAccount("dbtest_admin", 0));
	}
}
