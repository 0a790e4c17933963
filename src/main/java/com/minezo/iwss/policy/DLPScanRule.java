/*
 * Holds the data-loss-prevention policy. Only the row for the all-day active time is kept, as a
 * raw RuleValue string in rules, and storeRule returns that string keyed by the same time. After
 * loading, loadRule_OnEnd queries the counts and IDs of customized and default templates into
 * customizedId and tempid. Static helpers convert between the dlp_templates= rule string and a
 * Properties of template-to-value pairs, and they look up display names when reading.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DLPScanRule extends PolicyType
{
	/**
	 * Static and shared by all instances. The constructor and setTypeID both overwrite it, and
	 * init_loadTypeID reads the DLP descriptor file only while the value is negative.
	 */
	protected static int TypeID = 10;

	private int NumInnerCategory = -1;
	private int NumCustCategory = -1;
	public static final int MaxInnerCategory = 5000;
	private Properties rules = null;
	private String[] tempid;
	private String[] customizedId;

	public DLPScanRule()
	{
		super();

		TypeID = 10;
	} //DLPScanRule

	public int getNumInnerCategory()
	{
		return this.NumInnerCategory;
	} //getNumInnerCategory

	public void setNumInnerCategory(int num)
	{
		NumInnerCategory = num;
	}

	public int getNumCustCategory()
	{
		return this.NumCustCategory;
	} //getNumCustCategory

	public void setNumCustCategory(int num)
	{
		this.NumCustCategory = num;
	}

	public String[] getTmplID()
	{
		return tempid;
	} //getTmplID

	public String[] getcustomized()
	{
		return customizedId;
	} //getcustomized

	private static void init_loadTypeID()
	{
		if (TypeID >= 0)
		{
			return;
		}

		try
		{
			IWSSINI dsc = new IWSSINI(IWSSInfo.GetDlp_Dsc());
			TypeID = Integer.parseInt(dsc.GetKeyValue("policy", "policy_type_id"));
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
	} //init_loadTypeID

	public void SetRulefromPost(HttpServletRequest request)
	{
		super.SetRulefromPost(request);
		IWSSUtil.UI_out_println("-------------DLPScanRule::SetRulefromPost");
		UIPolicy.SetDLPPolicyfromPost(request);
	} //SetRulefromPost

	public Properties convertProperties()
	{
		return this.rules;
	} //convertProperties

	public int getTypeID()
	{
		return TypeID;
	} //getTypeID

	public void loadRule_OnEachRow(ResultSet res) throws SQLException
	{
		super.loadRule_OnEachRow(res);

		if (rules == null)
		{
			rules = new Properties();
		}

		Integer time = res.getInt("ActiveTime");
		String rule = res.getString("RuleValue");

		if (rule == null)
		{
			rule = "";
		}

		// Rows for any other active time are read but dropped.
		if (PolicyType.timeAllDay == time.intValue())
		{
			this.rules.setProperty(time.toString(), rule);
		}
	} //loadRule_OnEachRow

	public void loadRule_OnEnd()
	{
		super.loadRule_OnEnd();
		get_category_num();
	} //loadRule_OnEnd

	public void setTypeID(int id)
	{
		this.TypeID = id;
	} //setTypeID

	public void get_category_num()
	{
		NumInnerCategory = 0;
		NumCustCategory = 0;

		int index = 0;
		ResultSet rs = JdbcHelper.query("GetCustomizedNum");

		try
		{
			if (rs.next())
			{
				NumCustCategory = Integer.parseInt(rs.getString("num"));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		// Each array is sized from its count query, and the list query that fills it must return
		// no more rows than that count or the index runs past the end. A failed count query leaves
		// the size at 0.
		customizedId = new String[NumCustCategory];
		rs = JdbcHelper.query("GetCustomized");

		try
		{
			while (rs.next())
			{
				customizedId[index] = rs.getString("tmpl_id");
				index++;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		rs = JdbcHelper.query("GetDefaultNum");

		try
		{
			if (rs.next())
			{
				NumInnerCategory = Integer.parseInt(rs.getString("num"));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		tempid = new String[NumInnerCategory];
		index = 0;
		rs = JdbcHelper.query("GetDefault");

		try
		{
			while (rs.next())
			{
				tempid[index] = rs.getString("tmpl_id");
				index++;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	} //get_category_num

	protected void loadTypeID()
	{
		init_loadTypeID();
	} //loadTypeID

	public Hashtable storeRule()
	{
		Hashtable ht = new Hashtable();
		// An all-day row must already be loaded, because rules is null before any row and
		// Hashtable rejects a null value.
		ht.put(Integer.valueOf(PolicyType.timeAllDay), rules.getProperty(Integer.toString(PolicyType.timeAllDay)));
		return ht;
	} //storeRule

	public static Properties ConvertStrtoProperties(String input_str, String delimitor_symbol)
	{
		Properties ret_p = new Properties();

		if (ret_p == null)
		{
			return null;
		}

		// Only the first pipe-separated item named dlp_templates that has a value is used, and the
		// loop stops after it. The delimiter goes to String.split, so it is a regular expression.
		// Example with a comma: dlp_templates=5:1,7:0 gives 5 to 1 and 7 to 0, and each key is
		// replaced by its tmpl_displayname when GetDisplayName finds one.
		String[] dlpsets = input_str.split("\\|");

		for (int k = 0; k < dlpsets.length; k++)
		{
			String[] keyvalue = dlpsets[k].split("=");

			if (keyvalue[0].equalsIgnoreCase("dlp_templates"))
			{
				if (keyvalue.length > 1)
				{
					String[] t = keyvalue[1].split(delimitor_symbol);

					for (int i = 0; i < t.length; i++)
					{
						String s = t[i];
						IWSSUtil.UI_out_println("-------------ConvertStrtoProperties:s" + s);
						// Each piece must contain a colon, and only the first two colon-separated
						// parts are used.
						String[] t1 = s.split(":");
						IWSSUtil.UI_out_println("-------------ConvertStrtoProperties:t10" + t1[0]);

						ResultSet result = JdbcHelper.query("GetDisplayName", t1[0]);

						try
						{
							if (result.next())
							{
								t1[0] = result.getString("tmpl_displayname");
							}
						}
						catch (SQLException e1)
						{
							e1.printStackTrace();
						}

						IWSSUtil.UI_out_println("-------------ConvertStrtoProperties:" + t1[0] + "---" + t1[1]);
						ret_p.setProperty(t1[0], t1[1]);
					}

					break;
				}
			}
		}

		return ret_p;
	} //ConvertStrtoProperties

	public static String ConvertStrtoFilesize(String input_str)
	{
		if (input_str == null)
		{
			return null;
		}

		// Returns everything after the last '='. With no '=', lastIndexOf gives -1 and the whole
		// string comes back. Example: size=1024 gives 1024.
		String tmp_string = input_str.substring(input_str.lastIndexOf("=") + 1);
		return tmp_string;
	} //ConvertStrtoFilesize

	public static String ComposeStrfromProperties(Properties input_p, String delimitor_symbol)
	{
		String ret_str = "";

		Enumeration e = input_p.propertyNames();

		while (e.hasMoreElements())
		{
			String keyname = e.nextElement().toString();
			String keyvalue = input_p.getProperty(keyname);

			// Values of "0" are left out of the composed string.
			if (!keyvalue.equals("0"))
			{
				ret_str = ret_str + keyname + ":" + keyvalue + delimitor_symbol;
			}
		}

		if (ret_str.equals(""))
		{
			ret_str = "dlp_templates=";
		}
		else
		{
			// Drops one trailing character, so the delimiter must be one character long. Example:
			// {a=1, b=0} with ';' gives dlp_templates=a:1, and a map with no non-zero values gives
			// dlp_templates=.
			ret_str = "dlp_templates=" + ret_str.substring(0, ret_str.length() - 1);
		}

		return ret_str;
	} //ComposeStrfromProperties

	public static DLPScanRule createRule()
	{
		return new DLPScanRule();
	} //createRule
} //DLPScanRule
