/*
 * Loads, holds and writes back the application-control policy as a map from an application key to
 * an action string. Each database row goes through loadRule_OnEachRow, which reads ActiveTime and
 * the appcategory entry of RuleValue, splits that entry into parts, adds them to actionMap and
 * then rebuilds m_propAppCtrl from the map. storeRule turns m_propAppCtrl back into an
 * appcategory= string keyed by the active time, so buildProperties must have run first. The policy
 * type ID is static and read once from the App Control INI file.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 *<PRE>
 * File Name:
 *      AppCtrlSet.java
 * Description:
 *      AppCtrl Policy class
 *</PRE>
 */
public class AppCtrlSet extends PolicyType
{
	public static final int MaxInnerCategory = 5000;
	public static final int UnclassifiedProtocolID = 4;
	public static final String APP_RULE_KEY = "appcategory";

	/**
	 * Null until buildProperties runs; convertProperties returns it as it is, and storeRule
	 * iterates over it.
	 */
	private Properties m_propAppCtrl = null;

	public TreeMap getActionMap()
	{
		return actionMap;
	}

	public void setActionMap(TreeMap actionMap)
	{
		this.actionMap = actionMap;
	}

	private TreeMap actionMap = new TreeMap();

	/**
	 * Shared by all instances. The value -1 means not yet loaded, and it stays -1 if reading the
	 * INI fails, so the next call tries again.
	 */
	private static int TypeID = -1;
	private int activeTime;

	public int getActiveTime()
	{
		return activeTime;
	}

	public void setActiveTime(int activeTime)
	{
		this.activeTime = activeTime;
	}

	public static String getAppRuleKey()
	{
		return "appcategory";
	}

	/**
	 *<PRE>
	 * Description:
	 *		Getting the ID of this Policy Type.
	 *</PRE>
	 */
	public int getTypeID()
	{
		init_loadTypeID();

		return AppCtrlSet.TypeID;
	}

	/**
	 *<PRE>
	 * Description:
	 *		Loading the policy from SQL
	 * Side Effects:
	 *     Override the loadRule_OnEachRow in PolicyType Class
	 *</PRE>
	 */
	public void loadRule_OnEachRow(ResultSet res) throws SQLException
	{
		super.loadRule_OnEachRow(res);
		String appInnerRuleValue = null;

		// Overwritten on each row, so after several rows storeRule uses the last row's active
		// time.
		activeTime = res.getInt("ActiveTime");
		String rule = res.getString("RuleValue");

		// A null RuleValue returns before buildProperties, which leaves m_propAppCtrl as it was.
		if (rule == null)
		{
			return;
		}

		try
		{
			Properties prop = IWSSUtil.ConvertStrtoProperties(JdbcHelper.escapeUnicode(rule), '|');
			appInnerRuleValue = prop.getProperty(AppCtrlSet.getAppRuleKey());
		}
		catch (NumberFormatException e)
		{
			//do nothing with default value;
		}

		IWSSUtil.UI_out_println("#####################################################");
		IWSSUtil.UI_out_println(appInnerRuleValue);
		IWSSUtil.UI_out_println("#####################################################");

		if (null == appInnerRuleValue || "".equals(appInnerRuleValue))
		{
			//do nothing with default value;

		} //if
		else
		{
			// entries are separated by ';', each entry is key:part1:part2
			String[] appSetts = appInnerRuleValue.split(";");

			for (int i = 0; i < appSetts.length; i++)
			{
				IWSSUtil.UI_out_println(appSetts[i]);
				// Each entry needs at least three colon-separated parts, and any parts after the
				// third are dropped. Example: 12:1:0;15:0:2 maps 12 to 1:0 and 15 to 0:2. The map
				// is never cleared, so entries build up across rows and a repeated key keeps its
				// last value.
				String[] settItem = appSetts[i].split("\\:");
				IWSSUtil.UI_out_println(settItem[0]);
				IWSSUtil.UI_out_println(settItem[1]);
				IWSSUtil.UI_out_println(settItem[2]);
				actionMap.put(settItem[0], settItem[1] + ":" + settItem[2]);
			}

		} //else

		buildProperties();
	}

	public Hashtable storeRule()
	{
		Hashtable ht = new Hashtable();
		String newAppRule = "";

		for (Iterator itr = m_propAppCtrl.entrySet().iterator(); itr.hasNext();)
		{
			Map.Entry entry = (Map.Entry) itr.next();
			// Properties iterates in no fixed order and every pair gets a trailing semicolon, so
			// the example map gives appcategory=12:1:0;15:0:2; or the same pairs in the other
			// order.
			newAppRule += (String) entry.getKey() + ":" + (String) entry.getValue() + ";";
		}

		newAppRule = AppCtrlSet.getAppRuleKey() + "=" + newAppRule;

		IWSSUtil.UI_out_println("storeRule: " + newAppRule);
		ht.put(activeTime, newAppRule);
		return ht;
	} //storeRule

	/**
	 *<PRE>
	 * Description:
	 *		Loading the TypeID of this Policy Type from the App Control INI file
	 *</PRE>
	 */
	protected void loadTypeID()
	{
		init_loadTypeID();
	} //loadTypeID

	private static void init_loadTypeID()
	{
		if (TypeID >= 0)
		{
			return;
		}

		try
		{
			IWSSINI ini = new IWSSINI(IWSSInfo.GetAppCtrl_INI());
			TypeID = Integer.parseInt(ini.GetKeyValue("app-control", "policy_type_id"));
			IWSSUtil.UI_out_println("load App type ID is " + TypeID);
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	public Properties convertProperties()
	{
		return m_propAppCtrl;
	}

	public void buildProperties()
	{
		m_propAppCtrl = new Properties();

		for (Iterator itr = actionMap.keySet().iterator(); itr.hasNext();)
		{
			String key = (String) itr.next();
			m_propAppCtrl.setProperty(key, (String) actionMap.get(key));
		}
	} //buildProperties

	public void SetRulefromPost(HttpServletRequest request)
	{
		super.SetRulefromPost(request);
		UIPolicy.SetAppCtrlPolicyfromPost(request);
	} //SetRulefromPost
}
