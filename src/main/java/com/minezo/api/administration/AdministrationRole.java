package com.minezo.api.administration;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.policy.JdbcHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class AdministrationRole
{

	// The return value for delete role.
	static private int ACTIONSUCCEED = 1;

	/**
	 * Returned when a null role is passed or creating the role object fails.
	 */
	static private int FAILUNKNOWNERROR = -1;

	// Super admin and builtin roles can not be deleted.
	static private int FAILDELETECERTAINROLES = -2;

	// For some unknown reasons, we can not load certain old role.
	static private int FAILLOADROLE = -3;

	// Database error happened.
	static private int FAILDBERROR = -4;

	// The role is assigned to accounts.
	static private int FAILROLEOCCUPIED = -5;

	// The role ID of the role, SuperAdmin is 0.
	private int RoleID = -1;

	// BuiltinFlag, it is used to diff customer role from builtin role.
	private int IsBuiltinFlag = 0;

	private String RoleName = "";

	private String RoleDescription = "";

	// The rights for the role, as "menuID:right;" pairs.
	private String RoleValue = "";

	// The group rights for the role, as "groupID:right;" pairs.
	private String GroupValue = "";

	// The end user this role used for.
	private String EndUsers;

	// For storage group table.
	private Hashtable<Integer, Integer> GroupTable;

	// Menu key ID to access right.
	private Hashtable<Integer, Integer> RoleTable = null;

	/**
	 * Instances are created only through createRole.
	 */
	private AdministrationRole()
	{
		GroupTable = null;
	}

	/**
	 * @return RoleID
	 */
	public int getRoleID()
	{
		return RoleID;
	}

	/**
	 * @param roleID -the role id for the role.
	 */
	public void setRoleID(int roleID)
	{
		RoleID = roleID;
	}

	public int getIsBuiltinFlag()
	{
		return IsBuiltinFlag;
	}

	/**
	 * @param isBuiltinFlag - if the role is a builtin role.
	 */
	public void setIsBuiltinFlag(int isBuiltinFlag)
	{
		IsBuiltinFlag = isBuiltinFlag;
	}

	/**
	 * @return - the role name.
	 */
	public String getRoleName()
	{
		return RoleName;
	}

	public void setRoleName(String roleName)
	{
		RoleName = roleName;
	}

	public String getRoleDescription()
	{
		return RoleDescription;
	}

	public void setRoleDescription(String roleDescription)
	{
		RoleDescription = roleDescription;
	}

	public String getRoleValue()
	{
		return RoleValue;
	}

	public void setRoleValue(String roleValue)
	{
		RoleValue = roleValue;
	}

	public String getGroupValue()
	{
		return GroupValue;
	}

	public void setGroupValue(String groupValue)
	{
		GroupValue = groupValue;
	}

	public String getEndUsers()
	{
		return EndUsers;
	}

	public void setEndUsers(String endUsers)
	{
		EndUsers = endUsers;
	}

	/**
	 * @return RoleTable
	 */
	public Hashtable<Integer, Integer> getRoleTable()
	{
		return RoleTable;
	}

	/**
	 * @param roletable
	 *            the RoleTable
	 */
	public void setRoleTable(Hashtable<Integer, Integer> roletable)
	{
		RoleTable = roletable;
	}

	/**
	 * @return GroupTable
	 */
	public Hashtable<Integer, Integer> getGroupTable()
	{
		return GroupTable;
	}

	/**
	 * @param grouptable
	 *            the GroupTable
	 */
	public void setGroupTable(Hashtable<Integer, Integer> grouptable)
	{
		GroupTable = grouptable;
	}

	/**
	 * @return AdministrationRole - A new AdministrationRole object.
	 */
	public static AdministrationRole createRole()
	{
		return new AdministrationRole();
	}

	/**
	 * Create a new AdministrationRole object.
	 * 
	 * @param roleID
	 *            the role id for the role.
	 * @param isBuiltinFlag
	 *            if the role is a builtin role.
	 * @param roleName
	 *            the role name.
	 * @param roleDescription
	 * @param roleValue
	 * @param groupValue
	 * @param endUsers
	 *            the end user this role used for.
	 * @return AdministrationRole - A new AdministrationRole object.
	 */
	public static AdministrationRole createRole(int roleID, int isBuiltinFlag, String roleName,
			String roleDescription, String roleValue, String groupValue, String endUsers)
	{
		// Only the name and description pass through escapeUnicode. The other values are stored as
		// given.
		AdministrationRole role = new AdministrationRole();
		role.setRoleID(roleID);
		role.setIsBuiltinFlag(isBuiltinFlag);
		role.setRoleName(JdbcHelper.escapeUnicode(roleName));
		role.setRoleDescription(JdbcHelper.escapeUnicode(roleDescription));
		role.setRoleValue(roleValue);
		role.setGroupValue(groupValue);
		role.setEndUsers(endUsers);
		return role;
	}

	/**
	 * To generate the RoleTabel.
	 */
	public void generateRoleTable()
	{
		// Parses RoleValue of the form "menuID:right;" into RoleTable, e.g. "5:3;7:1;" gives {5=3,
		// 7=1}. The table is always replaced, so an empty RoleValue leaves an empty table, not
		// null. A segment with no ':' is skipped. Text after the last ';' is ignored, so "5:3;7:1"
		// gives only {5=3}. A repeated ID keeps the last right. A non-numeric part throws
		// NumberFormatException.
		RoleTable = new Hashtable<Integer, Integer>();
		if (RoleValue.equals(""))
		{
			return;
		}

		String value = RoleValue;
		int index = value.indexOf(';');
		while (index != -1)
		{
			String tmp = value.substring(0, index);
			int index1 = tmp.indexOf(':');
			if (index1 == -1)
			{
				value = value.substring(index + 1);
				index = value.indexOf(';');
				continue;
			}

			String kv = tmp.substring(0, index1);
			String v = tmp.substring(index1 + 1);
			RoleTable.put(Integer.valueOf(kv), Integer.valueOf(v));
			value = value.substring(index + 1);

			index = value.indexOf(';');
		}
	}

	/**
	 * Build RoleValue from the RoleTable.
	 */
	public void formatRoleValue()
	{
		if (RoleTable == null)
		{
			RoleValue = "";
			return;
		}

		// Pairs come out in Hashtable iteration order, not the order they were parsed in. The
		// rebuilt string holds the same pairs, but its text can differ from the one that was
		// loaded. Every pair ends with ';', so generateRoleTable reads it back fully.
		RoleValue = "";
		Iterator it = RoleTable.keySet().iterator();
		while (it.hasNext())
		{
			Integer key = (Integer) it.next();
			Integer value = RoleTable.get(key);

			RoleValue = RoleValue + key.toString() + ":" + value.toString() + ";";
		}
	}

	/**
	 * To generate the GroupTabel.
	 */
	public void generateGroupTable()
	{
		// Same parsing as generateRoleTable, for "groupID:right;" pairs in GroupValue, e.g.
		// "2:1;4:3;" gives {2=1, 4=3}.
		GroupTable = new Hashtable<Integer, Integer>();

		if (GroupValue.equals(""))
		{
			return;
		}

		String value = GroupValue;
		int index = value.indexOf(';');
		while (index != -1)
		{
			String tmp = value.substring(0, index);
			int index1 = tmp.indexOf(':');
			if (index1 == -1)
			{
				value = value.substring(index + 1);
				index = value.indexOf(';');
				continue;
			}

			String kv = tmp.substring(0, index1);
			String v = tmp.substring(index1 + 1);
			GroupTable.put(Integer.valueOf(kv), Integer.valueOf(v));
			value = value.substring(index + 1);

			index = value.indexOf(';');
		}
	}

	/**
	 * Build GroupValue from the GroupTable.
	 */
	public void formatGroupValue()
	{
		if (GroupTable == null)
		{
			GroupValue = "";
			return;
		}

		// Like formatRoleValue, the pair order follows Hashtable iteration. A null GroupTable
		// gives "".
		GroupValue = "";
		Iterator it = GroupTable.keySet().iterator();
		while (it.hasNext())
		{
			Integer key = (Integer) it.next();
			Integer value = GroupTable.get(key);

			GroupValue = GroupValue + key.toString() + ":" + value.toString() + ";";
		}

	}

	/**
	 * Get access right by menu key ID. The super admin role always gets 3.
	 * 
	 * @param ikey
	 *            - the key value for the menu item.
	 * @return the access right, 0 if none is set.
	 */
	public int getAccessRightByKeyID(int ikey)
	{
		// RoleID 0 (super admin) is checked before RoleTable, so it gets 3 even when no table was
		// generated.
		if (RoleID == 0)
		{
			return 3;
		}

		// Key 0 never grants a right. getAccessRightByKeyName relies on this when it leaves keyid
		// at 0 for an unknown name.
		if (RoleTable == null || ikey == 0)
			return 0;

		Integer value = RoleTable.get(new Integer(ikey));
		if (value == null)
			return 0;
		return value;
	}

	/**
	 * Get access right by menu key name. The super admin role always gets 3.
	 * 
	 * @param sKey
	 *            - the name of the menu item.
	 * @return the access right, 0 if none is set.
	 */
	public int getAccessRightByKeyName(String sKey)
	{
		if (RoleID == 0)
		{
			return 3;
		}

		if (RoleTable == null)
		{
			return 0;
		}

		// keyid stays 0 when no row matches or the query throws, so the lookup below returns 0.
		int keyid = 0;
		int retvar = 0;
		ResultSet result = JdbcHelper.query("GetMenuID", sKey);
		try
		{
			if (result.next())
			{
				keyid = result.getInt("MenuID");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			keyid = 0;
		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

		retvar = getAccessRightByKeyID(keyid);

		IWSSUtil.UI_out_println("Get Menu Name(" + sKey + ") id =" + retvar);

		return retvar;
	}

	/**
	 * Get access right by Group id. The super admin role always gets 3.
	 * 
	 * @param ikey
	 *            - the group id.
	 * @return the access right, 0 if none is set.
	 */
	public int getAccessRightByGroupID(int ikey)
	{
		// As with menu keys, super admin gets 3 before GroupTable is checked, and group ID 0
		// always gives 0.
		if (RoleID == 0)
		{
			return 3;
		}

		if (GroupTable == null || ikey == 0)
			return 0;

		Integer value = GroupTable.get(new Integer(ikey));
		if (value == null)
			return 0;
		return value;
	}

	/**
	 * Load Role by RoleName from database.
	 * 
	 * @param roleName
	 *            - The role name which will like to load.
	 * @return - If load successfully.
	 */
	public boolean LoadRoleByName(String roleName)
	{
		ResultSet result;

		result = JdbcHelper.query("GetRoleByName", roleName);
		try
		{
			// Fields change only when a row is found. An SQLException thrown partway through can
			// leave some fields loaded and others not. Unlike LoadRoleByID, RoleID is not reset
			// here.
			if (result.next())
			{
				IsBuiltinFlag = result.getInt("IsBuiltin");
				RoleName = result.getString(JdbcHelper.escapeUnicode("RoleName"));
				RoleID = result.getInt("RoleID");
				RoleDescription = result.getString(JdbcHelper.escapeUnicode("RoleDescription"));
				RoleValue = result.getString("RoleValue");
				GroupValue = result.getString("GroupValue");
				EndUsers = result.getString("EndUsers");

				// Encapsulate the information to access object too.
				generateRoleTable();
				generateGroupTable();
			}
			else
			{
				IWSSUtil.UI_out_println("Role " + roleName + " not found!");
				return false;
			}
		}
		catch (SQLException e)
		{
			IWSSUtil.UI_out_println("Can not load role by name from database");
			return false;
		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

		IWSSUtil.UI_out_println("Load role by Name: RoleName=" + roleName + ";RoleID=" + RoleID);

		return true;
	}

	/**
	 * Load role by ID from database. After the function, all the fields of
	 * Role object will be set. On SQLException RoleID is reset to -1.
	 * 
	 * @param roleID
	 *            - The role id which will like to load in database.
	 * @return - If load successfully.
	 */
	public boolean LoadRoleByID(int roleID)
	{

		ResultSet result = JdbcHelper.query("GetRoleByID", Integer.valueOf(roleID));
		try
		{
			if (result.next())
			{
				IsBuiltinFlag = result.getInt("IsBuiltin");
				RoleName = result.getString("RoleName");
				RoleID = result.getInt("RoleID");
				RoleDescription = result.getString("RoleDescription");
				RoleValue = result.getString("RoleValue");
				GroupValue = result.getString("GroupValue");
				EndUsers = result.getString("EndUsers");

				// Encapsulate the information to access object too.
				generateRoleTable();
				generateGroupTable();
			}
			else
			{
				IWSSUtil.UI_out_println("Role ID" + roleID + " not found!");
				return false;
			}
		}
		catch (SQLException e)
		{
			IWSSUtil.UI_out_println("Can not load role by id from database");
			// A failed load marks the object as not loaded again, matching the initial RoleID of
			// -1.
			RoleID = -1;
			return false;
		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

		IWSSUtil.UI_out_println("Load role by ID: RoleID=" + roleID + ";RoleName=" + RoleName);

		return true;
	}

	/**
	 * Add new role into database, never modify super admin and builtin role.
	 * 
	 * @param role
	 * @param request
	 *            - the request used for audit logging.
	 * @return - true if succeed, false if failed.
	 */
	public synchronized static boolean AddRole(AdministrationRole role, HttpServletRequest request) throws SQLException
	{
		if (role == null)
		{
			return false;
		}

		// These static synchronized methods share the class lock, so adds, modifies and deletes
		// run one at a time within this JVM.
		boolean ret = AddOrModifyOneRole(role);

		if (ret)
		{
			// A failure in audit logging is swallowed so it never changes the result reported to
			// the caller.
			try
			{
				AuditTrailLogger.getInstance().log(request, "Added role " + role.getRoleName());
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Add role " + role.getRoleName() + " failed");
			}
			catch (Exception e)
			{

			}
		}
		return ret;
	}

	/**
	 * Update role in database, never modify super admin and builtin role.
	 * 
	 * @param role
	 * @param request
	 *            - the request used for audit logging.
	 * @return - true if succeed, false if failed.
	 */
	public synchronized static boolean ModifyRole(AdministrationRole role, HttpServletRequest request)
			throws SQLException
	{

		if (role == null)
		{
			return false;
		}

		// Load the old value for the first time. (before modifying)
		AdministrationRole old_role = AdministrationRole.createRole();
		if (old_role.LoadRoleByID(role.getRoleID()) == false || old_role.getIsBuiltinFlag() == 1)
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Modify role " + role.getRoleName() + " failed");
			}
			catch (Exception e)
			{

			}
			return false;
		}

		// If the modify operation failed.
		boolean ret = AddOrModifyOneRole(role);
		if (!ret)
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Modify role " + role.getRoleName() + " failed");
			}
			catch (Exception e)
			{

			}
			return false;
		}

		// Audit what changed compared with the old role.
		if (!role.getRoleName().equals(old_role.getRoleName()))
		{
			try
			{
				AuditTrailLogger.getInstance().log(request,
						"Changed  rolename from " + old_role.getRoleName() + " to " + role.getRoleName());
			}
			catch (Exception e)
			{

			}
		}
		if (!role.getRoleDescription().equals(old_role.getRoleDescription()))
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Changed description for role " + role.getRoleName());
			}
			catch (Exception e)
			{

			}
		}
		if (!role.getRoleValue().equals(old_role.getRoleValue()) || !role.getGroupValue().equals(old_role.getGroupValue())
				|| !role.getEndUsers().equals(old_role.getEndUsers()))
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Changed role permissions for role " + role.getRoleName());
			}
			catch (Exception e)
			{

			}
		}

		return ret;
	}

	/**
	 * Delete one role from database.
	 * 
	 * @param roleid
	 * @param request
	 *            - the request used for audit logging.
	 * @return 1 - succeed <br>
	 *         -3 - the role could not be loaded<br>
	 *         -4 - database operation failed<br>
	 *         -5 - the role is being used by other entity.<br>
	 */
	public synchronized static int DeleteRole(int roleid, HttpServletRequest request) throws SQLException
	{
		// Load the role before deleting it.
		AdministrationRole role = AdministrationRole.createRole();
		if (role == null)
		{
			return FAILUNKNOWNERROR;
		}

		if (role.LoadRoleByID(roleid) == false)
		{
			IWSSUtil.UI_out_println("Can not load old role " + roleid);
			return FAILLOADROLE;
		}

		int ret = DeleteRole(role);
		if (ret == ACTIONSUCCEED)
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Deleted role: " + role.getRoleName());
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Delete role " + role.getRoleName() + " failed");
			}
			catch (Exception e)
			{

			}
		}

		return ret;
	}

	/**
	 * Delete one role from database.
	 * 
	 * @param rolename
	 * @param request
	 *            - the request used for audit logging.
	 * @return 1 - succeed <br>
	 *         -3 - the role could not be loaded<br>
	 *         -4 - database operation failed<br>
	 *         -5 - the role is being used by other entity.<br>
	 */
	public synchronized static int DeleteRole(String rolename, HttpServletRequest request) throws SQLException
	{
		// Load the role before deleting it.
		AdministrationRole role = AdministrationRole.createRole();
		if (role == null)
		{
			return FAILUNKNOWNERROR;
		}

		if (role.LoadRoleByName(rolename) == false)
		{
			IWSSUtil.UI_out_println("Can not load old role " + rolename);
			return FAILLOADROLE;
		}

		int ret = DeleteRole(role);
		if (ret == ACTIONSUCCEED)
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Deleted role " + rolename);
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, "Delete role " + rolename + " failed");
			}
			catch (Exception e)
			{

			}
		}

		return ret;
	}

	/**
	 * Delete one role from database.
	 * 
	 * @param role
	 * @return 1 - succeed <br>
	 *         -4 - database operation failed<br>
	 *         -5 - the role is being used by other entity.<br>
	 */
	public synchronized static int DeleteRole(AdministrationRole role) throws SQLException
	{

		if (role == null)
		{
			return FAILUNKNOWNERROR;
		}

		// Super admin and builtin roles are refused before the account query, so no database work
		// is done for them.
		if (role.getRoleID() == 0)
		{
			IWSSUtil.UI_out_println("Can not delete a super admin role");
			return FAILDELETECERTAINROLES;
		}

		if (role.getIsBuiltinFlag() == 1)
		{
			IWSSUtil.UI_out_println("Can not delete a builtin role");
			return FAILDELETECERTAINROLES;
		}

		// Check if the role is still assigned to accounts. The return value is
		// used to show the detailed failed reason.
		// -1 Failed for unknow reason
		// -2 Can not delete the certain roles. Such as builtin roles.
		// -3 Failed for loading old role.
		// -4 Failed for the action. Database error
		// -5 Can not be deleted beacause the role is being used.
		ResultSet result = JdbcHelper.query("GetAccountByRoleID", Integer.valueOf(role.getRoleID()));
		try
		{
			if (result.next())
			{
				IWSSUtil.UI_out_println("The role" + role.getRoleID() + " is occupied by accounts");
				return FAILROLEOCCUPIED;
			}
		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

		// Delete role from database.
		if (JdbcHelper.update("DeleteRoleByID", Integer.valueOf(role.getRoleID())) == -1)
		{
			return FAILDBERROR;
		}

		return ACTIONSUCCEED;
	}

	/**
	 * Set one role in database.
	 * 
	 * @param role
	 * @return true: success, false: failed
	 */
	public synchronized static boolean AddOrModifyOneRole(AdministrationRole role) throws SQLException
	{

		if (role == null)
		{
			return false;
		}

		// for super admin permission and builtin roles, do not modify or add it
		// never
		if (role.getRoleID() == 0 || role.getIsBuiltinFlag() == 1)
		{
			IWSSUtil.UI_out_println("Can not add/modify super admin role or builtin role");
			return false;
		}

		// The builtin flag is passed to "SetRole" as a string, not an int. The role ID is passed
		// as given, so the same call serves both add and modify.
		if (JdbcHelper.update("SetRole", Integer.valueOf(role.getRoleID()), role.getRoleName(),
				Integer.toString(role.getIsBuiltinFlag()), role.getRoleDescription(), role.getRoleValue(),
				role.getGroupValue(), role.getEndUsers()) == -1)
		{
			return false;
		}

		return true;
	}

}
