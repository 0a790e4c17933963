/*
 * Holds one administrator account's fields and provides static operations that add, modify and
 * delete accounts, keeping a native system-user store and the database rows in step. For type 0
 * accounts, each operation first calls the matching IWSSJNI user function, and it writes the
 * database only when that call returns ACTIONSUCCEED (1). Other account types touch only the
 * database. The overloads that take a request first load the stored account or role, apply the
 * super-admin rules, delegate to the plain overload and then write an audit-trail entry for the
 * outcome. All mutating static methods are synchronized on the class, so account changes run one
 * at a time.
 */
package com.minezo.api.administration;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class AdministrationAccount {
	private static String	INITIALGROUP					= "admin";
	private static String	GROUPS							= "admin,iscan,squid";

	/**
	 * Result codes returned by the static operations: 1 means success, and each negative value
	 * names the step that failed. A native-call code other than 1 is passed through unchanged, so
	 * callers can also see values outside this set.
	 */
	private static int		ACTIONSUCCEED					= 1;
	private static int		FAILTOGETOLDINFO				= -1;
	private static int		FAILTOADDSYSTEMACCOUNT			= -2;
	private static int		FAILTOMODIFYSYSTEMACCOUNT		= -3;
	private static int		FAILTODELETESYSTEMACCOUNT		= -4;
	private static int		FAILTODOSYNCRONIZATION			= -5;
	private static int		FAILETOMODIFYACCESSDENIED		= -6;
	private static int		FAILDBERROR						= -7;	

	private int				AccountType;
	/**
	 * -1 means no role, and LoadAccountByName resets the field to -1 when the database read fails.
	 * Role 0 is treated as the super admin throughout the class.
	 */
	private int				RoleID							= -1;
	private String			RoleName;
	private String			AccountName;
	private String			CommonName;
	private String			Password;
	private String			AccountDescription;
	/**
	 * End-user scope stored with the account. LoadAccountByName always sets it to "all".
	 */
	private String			EndUsers;
	
	/**
	 * Built by LoadAccountByName. The request-taking AddAccount and ModifyAccount load it from
	 * RoleID when it is absent.
	 */
	private AdministrationRole Role;
	
	/**
	 * Private, so instances come only from the createAccount factories. Every String field starts
	 * null.
	 */
	private AdministrationAccount() {
		AccountType = 0;
	}
	
	
	/**
	 * @return the roleID
	 */
	public int getRoleID() {
		return RoleID;
	}
	
	/**
	 * @param roleID
	 *            the roleID to set
	 */
	public void setRoleID(int roleID) {
		RoleID = roleID;
	}

	/**
	 * @return the accountType
	 */
	public int getAccountType() {
		return AccountType;
	}


	/**
	 * @param accountType
	 *            the accountType to set
	 */
	public void setAccountType(int accountType) {
		AccountType = accountType;
	}


	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return AccountName;
	}


	/**
	 * @param accountName
	 *            the accountName to set
	 */
	public void setAccountName(String accountName) {
		AccountName = accountName;
	}


	/**
	 * @return the commonName
	 */
	public String getCommonName() {
		return CommonName;
	}


	/**
	 * @param commonName
	 *            the commonName to set
	 */
	public void setCommonName(String commonName) {
		CommonName = commonName;
	}


	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return RoleName;
	}


	/**
	 * @param roleName
	 *            the roleName to set
	 */
	public void setRoleName(String roleName) {
		RoleName = roleName;
	}


	/**
	 * @return the password
	 */
	public String getPassword() {
		return Password;
	}


	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		Password = password;
	}


	/**
	 * @return the accountDescription
	 */
	public String getAccountDescription() {
		return AccountDescription;
	}


	/**
	 * @param accountDescription
	 *            the accountDescription to set
	 */
	public void setAccountDescription(String accountDescription) {
		AccountDescription = accountDescription;
	}
	
	/**
	 * @return the endUsers
	 */
	public String getEndUsers() {
		return EndUsers;
	}


	/**
	 * @param endUsers
	 *            the endUsers to set
	 */
	public void setEndUsers(String endUsers) {
		EndUsers = endUsers;
	}
	
	/**
	 * @return the Role
	 */
	public AdministrationRole getRole() {
		return Role;
	}


	/**
	 * @param role
	 *            the Role to set
	 */
	public void setRole(AdministrationRole role) {
		Role = role;
	}


	public static AdministrationAccount createAccount() {
		return new AdministrationAccount();
	}

	/**
	 * Copies each argument into a new account without validation. Role stays null until it is
	 * loaded or set.
	 */
	public static AdministrationAccount createAccount(int RoleID, int AccountType,
			String AccountName, String CommonName, String RoleName, String Password,
			String AccountDescription, String EndUsers) {
		AdministrationAccount account = new AdministrationAccount();
		
		account.setRoleID(RoleID);
		account.setAccountType(AccountType);
		account.setAccountName(AccountName);
		account.setCommonName(CommonName);
		account.setRoleName(RoleName);
		account.setPassword(Password);
		account.setAccountDescription(AccountDescription);
		account.setEndUsers(EndUsers);

		return account;
	}
	
	/**
	 * Returns true as soon as any numeric field differs or any stored string does not equal its
	 * argument. RoleName and Role are not compared.
	 */
	public boolean IsAccountChanged(int RoleID, int AccountType, String AccountName,
			String CommonName, String Password, String AccountDescription, String EndUsers) {
		if (RoleID != this.RoleID || AccountType != this.AccountType ||
				!this.AccountName.equals(AccountName) || !this.CommonName.equals(CommonName) ||
				!this.Password.equals(Password) || !this.AccountDescription.equals(AccountDescription) || 
				!this.EndUsers.equals(EndUsers))
			return true;
		return false;
	}
	
	/**
	 * Fills this account from the first row of the GetAccountInfo query and builds its Role from
	 * the same row. Returns false when no row matches, when the local password is empty or when
	 * the query throws. The result set is closed on every path.
	 */
	public boolean LoadAccountByName(String AccountName) {
		ResultSet result = JdbcHelper.query("GetAccountInfo", AccountName);
		try {
			if (result.next()) {
				this.AccountType = result.getInt("AccountType");
				this.AccountName = result.getString("AccountName");
				this.CommonName = result.getString("CommonName");
				this.RoleID = result.getInt("RoleID");
				// Super-admin roles and type 0 accounts keep their password in the local system
				// store, which is read through JNI, and an empty result aborts the load. Other
				// accounts get an empty password, which ModifyAccount later compares against.
				if (this.RoleID == 0 || this.AccountType == 0) { // read password from local
					this.Password = IWSSJNI.GetUserPassword(AccountName);
					if (this.Password.equals("")) {
						IWSSUtil.UI_out_println("Can not read password in local");
						return false;
					}
				} else
					this.Password = "";
				this.AccountDescription = result.getString("AccountDescription");
				// The account-level scope is fixed to "all" here, while the row's EndUsers column
				// is passed to the role instead.
				this.EndUsers = "all";
				this.Role = AdministrationRole.createRole(result.getInt("RoleID"),
						result.getInt("IsBuiltin"), result.getString("RoleName"),
						result.getString("RoleDescription"), result.getString("RoleValue"),
						result.getString("GroupValue"), result.getString("EndUsers"));
				
				// Both tables are built right after the role is created, so callers receive a role
				// that is ready for lookups.
				this.Role.generateRoleTable();
				this.Role.generateGroupTable();
			} else {
				IWSSUtil.UI_out_println("Account " + AccountName + " not found!");
				return false;
			}
		} catch (SQLException e) {
			IWSSUtil.UI_out_println("Can not load account from database");
			// Leaves the account marked as not loaded, so a later getRoleID returns -1.
			this.RoleID = -1;
			return false;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
		IWSSUtil.UI_out_println("Load account by Name: AccountName=" + AccountName + ";RoleName=" + this.Role.getRoleName());
		return true;
	}
	
	/**
	 * Loads the account first, so its type decides whether the native store is touched and its
	 * common name can appear in the audit entry. If the load fails, nothing is deleted and
	 * FAILTOGETOLDINFO (-1) is returned.
	 */
	public static synchronized int DeleteAccount(String uid, HttpServletRequest request) throws SQLException {
		AdministrationAccount old_user = AdministrationAccount.createAccount();
		if (!old_user.LoadAccountByName(uid))
			return AdministrationAccount.FAILTOGETOLDINFO;
		
		int ret = DeleteAccount(uid, old_user.getAccountType());
		if (ret == AdministrationAccount.ACTIONSUCCEED) {
			// Audit-logging exceptions are swallowed, so logging never changes the returned code.
			try {
		    	AuditTrailLogger.getInstance().log(request, "Deleted user: " + old_user.getCommonName());
		    } catch (Exception e) {}
		} else {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Delete user " + old_user.getCommonName() + " failed");
		    } catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * For type 0, deletes the native user first and stops on any code other than 1, leaving the
	 * database untouched. It then removes the account row and its facet config. A -1 from either
	 * update returns FAILDBERROR (-7). If only the second update fails, the account row is already
	 * gone.
	 */
	public static synchronized int DeleteAccount(String uid, int type) throws SQLException {
		int retval = AdministrationAccount.ACTIONSUCCEED;
		if (type == 0) {
			retval = IWSSJNI.DeleteUser(uid);
			IWSSUtil.UI_out_println("** DeleteUser return codes : " + retval);
		}
		if (retval != ACTIONSUCCEED)
			return retval;
		
		if (JdbcHelper.update("DeleteAccountByName", uid) == -1) {
			IWSSUtil.UI_out_println("** Delete account database error");
			return AdministrationAccount.FAILDBERROR;
		}
		
		if (JdbcHelper.update("DeleteFacetConfig", uid) == -1) {
			IWSSUtil.UI_out_println("** Delete facet config database error");
			return AdministrationAccount.FAILDBERROR;
		}
		
		return retval;
	}
	
	/**
	 * Refuses a null account or role 0, so no new super admin can be added through this path. When
	 * no Role is attached, one is loaded by RoleID and stored on the account before the add, and
	 * the outcome is then written to the audit trail.
	 */
	public static synchronized int AddAccount(AdministrationAccount account, HttpServletRequest request) throws IOException, SQLException {
		if (account == null || account.getRoleID() == 0)
			return AdministrationAccount.FAILETOMODIFYACCESSDENIED;
		AdministrationRole role = account.getRole();
		if (role == null) {
			role = AdministrationRole.createRole();
			if (role == null)
				return AdministrationAccount.FAILETOMODIFYACCESSDENIED;
			role.LoadRoleByID(account.getRoleID());
			account.setRole(role);
		}
		int ret = AddAccount(account);
		if (ret == AdministrationAccount.ACTIONSUCCEED) {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Added user: " + account.getCommonName());
		    } catch (Exception e) {}
		} else {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Add user " + account.getCommonName() + " failed");
		    } catch (Exception e) {}			
		}
		return ret;
	}
	
	/**
	 * For type 0, adds the native user with the account's password, then writes the SetAccount
	 * row. The password is not passed to the database.
	 */
	public static synchronized int AddAccount(AdministrationAccount account) throws IOException, SQLException {
		int retval = AdministrationAccount.ACTIONSUCCEED;
		
		if (account.getAccountType() == 0) {
			retval = IWSSJNI.AddUser(account.getAccountName(), account.getPassword());
			IWSSUtil.UI_out_println("** Add User return codes : " + retval);
		}
		
		if (retval != ACTIONSUCCEED)
			return retval;
		
		if (JdbcHelper.update("SetAccount", account.getAccountName(), account.getCommonName(),
				account.getAccountType(), account.getRoleID(),
				account.getAccountDescription(), account.getEndUsers()) == -1) {
			IWSSUtil.UI_out_println("** Set account database error");
			return AdministrationAccount.FAILDBERROR;
		}
		
		return retval;
	}
	
	/**
	 * Checks the request against the stored copy by loading the old account by name, and returns
	 * FAILTOGETOLDINFO (-1) if that load fails.
	 */
	public static synchronized int ModifyAccount(AdministrationAccount account, HttpServletRequest request) throws IOException, SQLException {	
		if (account == null)
			return AdministrationAccount.FAILETOMODIFYACCESSDENIED;
		
		AdministrationRole role = account.getRole();
		if (role == null) {
			role = AdministrationRole.createRole();
			if (role == null)
				return AdministrationAccount.FAILETOMODIFYACCESSDENIED;
			role.LoadRoleByID(account.getRoleID());
			account.setRole(role);
		}
		
		AdministrationAccount old_user = AdministrationAccount.createAccount();
		if (!old_user.LoadAccountByName(account.getAccountName()))
			return AdministrationAccount.FAILTOGETOLDINFO;
		
		String old_desc = old_user.getAccountDescription(), new_desc = account.getAccountDescription();
		// When either the old or the new role is 0, any change to type, role, description or
		// EndUsers is denied with FAILETOMODIFYACCESSDENIED (-6); only the password may differ.
		// The stored EndUsers is always "all" from LoadAccountByName, so such a request must also
		// carry "all". For example, stored role 0 with description "a" and a new description "b"
		// is denied.
		if ((old_user.getRoleID() == 0 || account.getRoleID() == 0) && (old_user.getAccountType() != account.getAccountType() || 
				old_user.getRoleID() != account.getRoleID() || !old_desc.equals(new_desc) ||
				!old_user.getEndUsers().equals(account.getEndUsers())	)) {
			if (!old_desc.equals(new_desc))
				IWSSUtil.UI_out_println("*** description not match: old=" + old_desc + ", new=" + new_desc);
			try {
		    	AuditTrailLogger.getInstance().log(request, "Can not change super admin anything except password");
		    } catch (Exception e) {}
			return AdministrationAccount.FAILETOMODIFYACCESSDENIED;
		}
		
		// For role 0 with type 0, a changed password is pushed to the operating-system account
		// before the native and database update. A non-zero exit returns FAILTODOSYNCRONIZATION
		// (-5) and nothing else is modified.
		if (account.getRoleID() == 0 && account.getAccountType() == 0) {// super admin
			if (!old_user.getPassword().equals(account.getPassword()))
				if (updateSystemAccount(account.getAccountName(), account.getPassword()) != 0) {
					IWSSUtil.UI_out_println("** Synchronize system account " + account.getCommonName() + " failed.");
					return AdministrationAccount.FAILTODOSYNCRONIZATION;
				}
		}
		
		// The plain overload performs the native and database writes. On failure, only the failure
		// is audited and its code is returned.
		int ret = ModifyAccount(account);
		if (ret != AdministrationAccount.ACTIONSUCCEED) {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Modify user " + account.getCommonName() + " failed");
		    } catch (Exception e) {}
			return ret;
		}
		
		// Role changes are audited only when both the old and the new role are non-super-admin
		// roles.
		if (old_user.getRoleID() != 0 && account.getRoleID() != 0 && old_user.getRoleID() != account.getRoleID()) {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Changed role for account " + account.getCommonName());
		    } catch (Exception e) {}
		}
		// For type 0 accounts, the old password is the one read locally, so this comparison
		// detects a real password change.
		if (account.getAccountType() == 0 && !old_user.getPassword().equals(account.getPassword())) {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Changed password for account " + account.getCommonName());
		    } catch (Exception e) {}
		}
		
		// Any difference in description is audited, including a change to or from an empty
		// description.
		if ((old_desc.length() > 0 && new_desc.length() == 0) || (old_desc.length() == 0 && new_desc.length() > 0) ||
				!old_desc.equals(new_desc)) {
			try {
		    	AuditTrailLogger.getInstance().log(request, "Changed description for account " + account.getCommonName());
		    } catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * Follows the same flow as AddAccount(account) but calls the native modify function, then
	 * writes the same SetAccount statement.
	 */
	public static synchronized int ModifyAccount(AdministrationAccount account) throws IOException, SQLException {
		int retval;
		
		retval = AdministrationAccount.ACTIONSUCCEED;
		
		IWSSUtil.UI_out_println("** start modify account : " + account.getAccountName());
		if (account.getAccountType() == 0) {
			retval = IWSSJNI.ModifyUser(account.getAccountName(), account.getPassword());
			IWSSUtil.UI_out_println("** Modify User return codes : " + retval);
		}
		
		if (retval != ACTIONSUCCEED)
			return retval;
		
		if (JdbcHelper.update("SetAccount", account.getAccountName(), account.getCommonName(),
				account.getAccountType(), account.getRoleID(),
				account.getAccountDescription(), account.getEndUsers()) == -1) {
			IWSSUtil.UI_out_println("** Set account database error");
			return AdministrationAccount.FAILDBERROR;
		}
		
		return retval;
	}
	
	/**
	 * Runs the helper program with one argument: a shell pipeline that echoes the password into
	 * passwd --stdin for the user. Double quotes, backticks, dollar signs and backslashes in both
	 * values get a backslash prefix so they stay inside the double-quoted words. Returns the
	 * helper's exit code, or -1 if starting or waiting throws.
	 */
	private static int updateSystemAccount(String uid, String passwd) {
		try {
			String[] cmdStr = { "/etc/iscan/AdminUI/uihelper", "/bin/echo \"" +
					passwd.replaceAll("([\"`$\\\\])", "\\\\$1") + "\" | /usr/bin/passwd --stdin \"" +
					uid.replaceAll("([\"`$\\\\])", "\\\\$1") + "\""							
			};
			
			Process	cmdp = Runtime.getRuntime().exec(cmdStr, null, null);
			
			// Blocks until the helper exits. Its output streams are not read.
			int rc = cmdp.waitFor();
			IWSSUtil.UI_out_println("*** passwd command exit value: " + rc);
			return rc;
		} catch (Exception e) {
			IWSSUtil.UI_err_println("Error from passwd command " + e.toString());
			return -1;
		}
	}
	
	//unused
	private static int addSystemAccount(String uid, String passwd) {
		try {
			String[] cmdStr = { "/etc/iscan/AdminUI/uihelper", "/usr/sbin/useradd -g " +
									INITIALGROUP + " -G " + GROUPS + " -s /usr/bin/clish -c \"IWSVA Admin\" \"" +
									uid.replaceAll("([\"`$\\\\])", "\\\\$1") + "\""							
			};
			
			Process	cmdp = Runtime.getRuntime().exec(cmdStr, null, null);
			
			int rc = cmdp.waitFor();
			
			IWSSUtil.UI_out_println("*** useradd command exit value: " + rc);
			
			if (rc == 0) {
				cmdStr[1] = "/bin/echo \"" +
				passwd.replaceAll("([\"`$\\\\])", "\\\\$1") + "\" | /usr/bin/passwd --stdin \"" +
				uid.replaceAll("([\"`$\\\\])", "\\\\$1") + "\"";
				
				cmdp = Runtime.getRuntime().exec(cmdStr, null, null);
				
				rc = cmdp.waitFor();
				
				IWSSUtil.UI_out_println("*** passwd command exit value: " + rc);
				
				if (rc != 0) {
					cmdStr[1] = "/usr/sbin/userdel -r \"" +
					uid.replaceAll("([\"`$\\\\])", "\\\\$1") + "\"";
					
					Runtime.getRuntime().exec(cmdStr, null, null);
				}
			}
				
			return rc;
		} catch (Exception e) {
			IWSSUtil.UI_err_println("Error from useradd command " + e.toString());
			return -1;
		}
	}
	
	//unused
	private static int deleteSystemAccount(String uid) {
		try {
			String[] cmdStr = { "/etc/iscan/AdminUI/uihelper", "/usr/sbin/userdel -r \"" +
									uid.replaceAll("([\"`$\\\\])", "\\\\$1") + "\""
			};
			
			Process	cmdp = Runtime.getRuntime().exec(cmdStr, null, null);
			int rc = cmdp.waitFor();
			
			IWSSUtil.UI_out_println("*** userdel command exit value: " + rc);

			return rc;
		} catch (Exception e) {
			IWSSUtil.UI_err_println("Error from userdel command " + e.toString());
			return -1;
		}
	}
}
