/*
 * Lists the users who broke a URL-filtering time quota and sets a user's extra quota. Both list
 * methods first map each rule ID to its quota string. They then walk the violating-user rows, look
 * up the quota by each row's RuleID, and build an ExtraTimeQuotaUser from the name, digest, parsed
 * quota, unit flag, extra quota and consumption. The keyword method differs only in its query and
 * its search word.
 */
package com.minezo.iwss.policy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExtraTimeQuotaManage
{
	public static Collection getTimeQuotaViolateUsers() throws SQLException
	{
		ResultSet result = null;
		Map quotaRuleMap = new HashMap();
		ArrayList violateUsers = new ArrayList();

		try
		{
			// load the time quota of each rule
			result = JdbcHelper.query("GetUrlfRuleTimeQuotaSet");

			while (result.next())
			{
				quotaRuleMap.put(new Integer(result.getInt("rule_id")), result.getString("quota_val"));
			}

			// Closed before the second query, so the finally block only has to close the result
			// set now held in the variable.
			JdbcHelper.closeResultSet(result);
			result = JdbcHelper.query("GetTimeQuotaViolateUsers");

			while (result.next())
			{
				String strUser = result.getString("EntityName");
				String strDigest = result.getString("Digest");
				// Every RuleID in the user rows must have a quota entry, or the null string fails
				// at trim.
				String strTimeQuota = (String) quotaRuleMap.get(new Integer(result.getInt("RuleID")));
				strTimeQuota = strTimeQuota.trim();

				// The last character is the unit and the rest is the number, so a quota needs at
				// least two characters. Example: 2h gives 2, which times 60 is 120, with unit flag
				// 1; 30m gives 30 with unit flag 0.
				String strTimeQuotaVal = strTimeQuota.substring(0, strTimeQuota.length() - 1);
				String strTimeQuotaUnit = strTimeQuota.substring(strTimeQuota.length() - 1);

				int iTimeQuota = Integer.parseInt(strTimeQuotaVal);
				int iTimeQuotaUnit = 0;

				if (strTimeQuotaUnit.equalsIgnoreCase("h"))
				{
					iTimeQuota = iTimeQuota * 60;
					iTimeQuotaUnit = 1;
				}
				else
				{
					iTimeQuotaUnit = 0;
				}

				int iExtraQuota = result.getInt("ExtraQuota");
				int iTimeConsumption = result.getInt("Consumption");

				violateUsers.add(new ExtraTimeQuotaUser(strUser, strDigest, iTimeQuota, iTimeQuotaUnit, iExtraQuota, iTimeConsumption));
				System.out.println("The user " + strUser + "'s quota is " + iTimeQuota + ", extra quota is " + iExtraQuota + ", current consumption is "
						+ iTimeConsumption);
			}

		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

		return violateUsers;
	}

	public static void setExtraTimeQuotaByUser(int extra_time_quota_sec, String digest) throws SQLException
	{
		// Writes the given seconds as the extra quota for the user whose digest matches.
		JdbcHelper.update("UpdateExtraTimeQuotaByUser", Integer.valueOf(extra_time_quota_sec), digest);
	}

	public static Collection getTimeQuotaViolateUsersByKeyword(String key_word) throws SQLException
	{
		ResultSet result = null;
		Map quotaRuleMap = new HashMap();
		ArrayList violateUsers = new ArrayList();

		try
		{
			// load the time quota of each rule
			result = JdbcHelper.query("GetUrlfRuleTimeQuotaSet");

			while (result.next())
			{
				quotaRuleMap.put(new Integer(result.getInt("rule_id")), result.getString("quota_val"));
			}

			// Wraps the keyword in '%' on both sides, for example ann becomes %ann%.
			String searchWord = "%" + key_word + "%";
			JdbcHelper.closeResultSet(result);
			result = JdbcHelper.query("GetTimeQuotaViolateUsersByKeyword", searchWord);

			while (result.next())
			{
				String strUser = result.getString("EntityName");
				String strDigest = result.getString("Digest");
				String strTimeQuota = (String) quotaRuleMap.get(new Integer(result.getInt("RuleID")));
				strTimeQuota = strTimeQuota.trim();

				String strTimeQuotaVal = strTimeQuota.substring(0, strTimeQuota.length() - 1);
				String strTimeQuotaUnit = strTimeQuota.substring(strTimeQuota.length() - 1);

				int iTimeQuota = Integer.parseInt(strTimeQuotaVal);
				int iTimeQuotaUnit = 0;

				if (strTimeQuotaUnit.equalsIgnoreCase("h"))
				{
					iTimeQuota = iTimeQuota * 60;
					iTimeQuotaUnit = 1;
				}
				else
				{
					iTimeQuotaUnit = 0;
				}

				int iExtraQuota = result.getInt("ExtraQuota");
				int iTimeConsumption = result.getInt("Consumption");

				violateUsers.add(new ExtraTimeQuotaUser(strUser, strDigest, iTimeQuota, iTimeQuotaUnit, iExtraQuota, iTimeConsumption));
				System.out.println("The user " + strUser + "'s quota is " + iTimeQuota + ", extra quota is " + iExtraQuota + ", current consumption is "
						+ iTimeConsumption);
			}

		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

		return violateUsers;
	}
}
