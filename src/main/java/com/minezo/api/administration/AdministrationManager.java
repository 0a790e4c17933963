/*
 * Reads role and account listings from the database into collections of AdministrationRole and
 * AdministrationAccount objects, passing every text column through JdbcHelper.escapeUnicode. An
 * instance also carries a current account, a current role and two hashtables, which this class
 * only creates and exposes.
 */
package com.minezo.api.administration;

import com.minezo.iwss.policy.JdbcHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class AdministrationManager {
	private AdministrationAccount 	CurrentAccount			= null;
	private AdministrationRole 		CurrentRole				= null;
	
	private Hashtable 				AccountTable;
	private Hashtable 				RoleTable;
	
	public AdministrationManager() {
		AccountTable = new Hashtable();
		RoleTable = new Hashtable();
	}

	/**
	 * @return the currentAccount
	 */
	public AdministrationAccount getCurrentAccount() {
		return CurrentAccount;
	}

	/**
	 * @return the currentRole
	 */
	public AdministrationRole getCurrentRole() {
		return CurrentRole;
	}
	
	/**
	 * @return the AccountTable
	 */
	public Hashtable getAccountTable() {
		return AccountTable;
	}
	
	/**
	 * @return the RoleTable
	 */
	public Hashtable getRoleTable() {
		return RoleTable;
	}
	
	/**
	 * Builds one role per GetRoleList row, in result order, and returns an empty list when no rows
	 * come back. The result set is closed even when reading a row throws, and the SQLException
	 * propagates to the caller.
	 */
	public static Collection getRoleList() throws SQLException {
		ArrayList list = new ArrayList();
		ResultSet result = JdbcHelper.query("GetRoleList");
		try {
			while (result.next()) {
				list.add(AdministrationRole.createRole(result.getInt("RoleID"),
						result.getInt("IsBuiltin"), JdbcHelper.escapeUnicode(result.getString("RoleName")),
						JdbcHelper.escapeUnicode(result.getString("RoleDescription")), JdbcHelper.escapeUnicode(result.getString("RoleValue")),
						JdbcHelper.escapeUnicode(result.getString("GroupValue")), JdbcHelper.escapeUnicode(result.getString("EndUsers"))));
			}
			return list;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	/**
	 * Builds one account per GetAccountList row with an empty password, so listed accounts never
	 * carry passwords. Role is left unset on each listed account.
	 */
	public static Collection getAccountList() throws SQLException {
		ArrayList list = new ArrayList();
		ResultSet result = JdbcHelper.query("GetAccountList");
		try {
			while (result.next()) {
				list.add(AdministrationAccount.createAccount(result.getInt("RoleID"),
						result.getInt("AccountType"), JdbcHelper.escapeUnicode(result.getString("AccountName")),
						JdbcHelper.escapeUnicode(result.getString("CommonName")), JdbcHelper.escapeUnicode(result.getString("RoleName")),
						"", JdbcHelper.escapeUnicode(result.getString("AccountDescription")), JdbcHelper.escapeUnicode(result.getString("EndUsers"))));
			}
			return list;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
}
