/*
 * Holds a URL filtering policy as three rule tables: predefined categories, custom categories and
 * search-engine safe-search settings. Each slot is a two-entry list with the work-hour rule at
 * index 0 and the non-work-hour rule at index 1. loadRule_OnEachRow parses one database row's
 * '|'-separated rule value into the rules for that row's time window, then buildProperties
 * flattens all tables into a Properties map. storeRule reads only that map and turns it back into
 * one rule string per window. Category display names are loaded lazily from the category map file
 * named in the descriptor.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UrlFilterSet extends PolicyType
{
	public final static int categoryCompanyProhibited = 1;
	public final static int categoryNotWordRelated = 2;
	public final static int categoryPossibleResearchTopic = 3;
	public final static int categoryBusinessFunctionRelated = 4;
	public final static int categoryCustomerDefined = 5;
	public final static int categoryOthers = 6;

	public final static int NumberOfCategories = 256;
	public final static int NumberOfCustomCategories = 64;
	public final static int NumberOfSearchEngines = 32;

	public final static int MaxCategory = 256;
	public final static int MaxCustomCategory  = 64;
	public final static int MaxSearchEngine = 32;

	/**
	 * Copying to MaxCategory pads slots 7 to 256 with null, and getCategoryName shows the number
	 * for those slots unless the map file names them.
	 */
	public static String[] CategoryName = Arrays.copyOf(new String [] {
		"Company Prohibited Sites", //1
		"Not Work Related", //2
		"Possible Research Topics", //3
		"Business Function Related", //4
		"Customr Defined", //5
		"Others"}, MaxCategory); //6

	protected Properties m_propURLFiltering = null;

	/**
	 * -1 means not yet loaded; init_loadTypeID fills it in and tries again on each call while it
	 * stays negative.
	 */
	protected static int TypeID = -1;

	public int getTypeID() {
		return TypeID;
	}
	/**
	 * A row that lacks this key resets it to the default, so the last row loaded decides it for
	 * both windows.
	 */
	private String override_password = "";

	private String time_quota_value = "0";

	/**
	 * Category is 1-based. For example, category 200 with no mapped name returns "200", and 0 or
	 * 257 returns "Invalid Category".
	 */
	public static String getCategoryName(int category) {
		if ((category > 0) && (category <= MaxCategory) ) {
			init_loadTypeID();
			String name = CategoryName[category - 1];
			return name != null ? name : String.valueOf(category);
		} else {
			return "Invalid Category";
		}
	}

	public UrlFilterSet()
	{
		// Every slot starts with both rules set to allow, so a set that is never loaded stores
		// all-zero digit strings.
		table = new ArrayList[MaxCategory];

		for(int i = 0; i < MaxCategory; ++i)
		{
			table[i] = new ArrayList();
		    table[i].add(UrlFilterRule.createWorkHourRule(UrlFilterRule.actionAllow));
			table[i].add(UrlFilterRule.createNonWorkHourRule(UrlFilterRule.actionAllow));

		}

		safeSearch_Table = new ArrayList[MaxSearchEngine];

		for(int i = 0 ; i < MaxSearchEngine; i++){
			safeSearch_Table[i] = new ArrayList();

			safeSearch_Table[i].add(SafeSearchRule.createWorkHourRule(UrlFilterRule.actionAllow));
			safeSearch_Table[i].add(SafeSearchRule.createNonWorkHourRule(UrlFilterRule.actionAllow));
		}

		customCategory_Table = new ArrayList[MaxCustomCategory];

		for(int i = 0; i < MaxCustomCategory; ++i)
		{
			customCategory_Table[i] = new ArrayList();
			customCategory_Table[i].add(UrlFilterCustomRule.createWorkHourRule(UrlFilterCustomRule.actionAllow));
			customCategory_Table[i].add(UrlFilterCustomRule.createNonWorkHourRule(UrlFilterCustomRule.actionAllow));
		}

	}

	/**
	 * Indexed by number minus one; setRule and its siblings depend on the work rule being first in
	 * each list.
	 */
	private ArrayList[] table;
	private ArrayList[] safeSearch_Table;
	private ArrayList[] customCategory_Table;

	public void loadRule_OnEachRow(ResultSet row) throws SQLException	{

		super.loadRule_OnEachRow(row);

		int active_time = 0;
		int time;
		String urlCategoryRuleValue = null;
		String safeSearchRuleValue = null;
		String customCategoryRuleValue = null;


		// ActiveTime 1 loads the work-hour rules and 0 the non-work-hour rules; any other value
		// returns early, leaving the set unchanged and skipping buildProperties.
		active_time = row.getInt("ActiveTime");

		if (1 == active_time)
		{
			time = UrlFilterRule.timeWork;
		}
		else if (0 == active_time)
		{
			time = UrlFilterRule.timeNonWork;
		}
		else
		{
			return; //should not reach here
		}

		int urlCategoryValue;
		try {

			// A '|'-separated list of key=value pairs, in the form storeRule writes.
			String ruleValue =row.getString("RuleValue");

			Properties rule = IWSSUtil.ConvertStrtoProperties(JdbcHelper.escapeUnicode(ruleValue), '|');
			urlCategoryRuleValue = rule.getProperty("url_category");
			safeSearchRuleValue = rule.getProperty("safe_search");
			override_password = rule.getProperty("override_password");
			if(override_password == null)
				override_password = "";

			time_quota_value = rule.getProperty("time_quota");
			if(time_quota_value == null)
				time_quota_value = "0";

			urlCategoryValue =Integer.parseInt(urlCategoryRuleValue);
			System.out.println("LoadRule::url rule value:"+urlCategoryRuleValue);
			System.out.println("LoadRule::url rule value length:"+urlCategoryRuleValue.length());
		}
		catch(NumberFormatException e)
		{
			urlCategoryValue = 0;
		}

		if (null != urlCategoryRuleValue)
		{
			String tmp = null;
			// url_category holds one digit per category, written in groups of eight separated by
			// spaces, then optional ';id:action' entries. Removing the spaces makes character i-1
			// hold category i. For example, a value starting "01200000" gives category 2 action 1
			// and category 3 action 2.
			urlCategoryRuleValue = urlCategoryRuleValue.replace(" ", "");
			int index = urlCategoryRuleValue.indexOf(';');

			if (-1 != index){
				// Everything after the first ';' is the custom part, for example "12:2;15:0". The
				// category loop reads only the first 256 characters, so this part does not disturb
				// it.
				customCategoryRuleValue = urlCategoryRuleValue.substring(index+1);
			}

			// Reads exactly MaxCategory characters. A shorter string throws
			// StringIndexOutOfBoundsException and a non-digit throws NumberFormatException, and
			// neither is caught here.
			for (int i=1 ;i<=MaxCategory; ++i)
			{
				tmp = urlCategoryRuleValue.substring(i-1, i);
				int action = Integer.parseInt(tmp);
				setRule(i, time, action);
			}
		}

		if (null != customCategoryRuleValue)
		{
			System.out.println("LoadRule::custome value-->"+customCategoryRuleValue);
			// Entries fill custom slots in order from slot 0, whatever their IDs: "12:2;15:0" puts
			// ID 12 with action 2 in slot 0 and ID 15 with action 0 in slot 1. More than 64
			// entries overrun the table.
			String[] categorys = customCategoryRuleValue.split(";");

			for(int i = 0; i< categorys.length; i++){
				String[] strings = categorys[i].split(":");
				int categoryId = Integer.parseInt(strings[0]);
				int action = Integer.parseInt(strings[1]);
				setCustomCategoryRule(i, categoryId, time, action);
			}
		}

		if (null != safeSearchRuleValue)
		{
			String tmp = null;

			// Uses the same layout as the category digits: 32 digits with spaces removed, and
			// character i-1 for engine i.
			safeSearchRuleValue = safeSearchRuleValue.replace(" ", "");
			System.out.println("safesearch rule value length:"+safeSearchRuleValue);
			System.out.println("safesearch rule value length:"+safeSearchRuleValue.length());

			for (int i=1; i<=MaxSearchEngine ; i++)
			{
				tmp = safeSearchRuleValue.substring(i-1, i);
				System.out.println(i+":"+tmp);
				int action = Integer.parseInt(tmp);
				setSafeSearchRule(i, time, action);

			}
		}
		// Rebuilt after every row, so once both the work and non-work rows are loaded the map
		// holds both windows.
		buildProperties();
	}

	/**
	 * Returns two rule strings keyed by timeWork (1) and timeNormal (0); the second holds the
	 * non-work values. Each has the form
	 * "url_category=...|safe_search=...|override_password=...|time_quota=...|".
	 */
	public java.util.Hashtable storeRule()
	{
		Hashtable hash = new Hashtable();
		String urlCategoryWorkValue = "";
		String urlCustomCategoryWorkValue = "";
		String safeSearchWorkValue ="";

		String urlCategoryNonWorkValue = "";
		String urlCustomCategoryNonWorkValue = "";
		String safeSearchNonWorkValue = "";

		String value = null;
		// A set that was never loaded has no properties yet: they come from its rule tables.
		if (null == m_propURLFiltering)
			buildProperties();

		// Each action is written in hex, one character per category for actions 0 to 15, with a
		// space after every eighth except the last. So 256 digits become 32 groups, 287 characters
		// in all.
		for (int i=1; i<=MaxCategory; ++i)
		{
			value = m_propURLFiltering.getProperty("worktime" + i);
			// Integer.parseInt throws on a missing key, so the map must hold every worktime and
			// leisuretime entry; buildProperties writes both for every category.
			urlCategoryWorkValue += String.format("%x", Integer.parseInt(value));

			value = m_propURLFiltering.getProperty("leisuretime" + i);
			urlCategoryNonWorkValue += String.format("%x", Integer.parseInt(value));

			if (0 == i % 8 & i != MaxCategory)
			{
				urlCategoryWorkValue += " ";
				urlCategoryNonWorkValue += " ";
			}
		}

		UrlFilterCustomRule rule = null;

		// Properties enumeration order is unspecified, so custom entries can come out in any
		// order, and loadRule_OnEachRow assigns slots by that order.
		Enumeration names = m_propURLFiltering.propertyNames();
		String name = null;
		String categoryID = null;
		Integer nTmp = null;
		while (names.hasMoreElements()){
			name = (String)names.nextElement();
			if(name.startsWith("worktime_custom"))
			{
				categoryID = name.substring("worktime_custom".length());

				try
				{
					if(null == categoryID) continue;
					nTmp = Integer.valueOf(categoryID);
					// Keys whose suffix is not a positive integer are skipped, such as
					// "worktime_custom0" or "worktime_customx".
					if (0 >= nTmp.intValue()) continue;
				}catch(java.lang.NumberFormatException e){
					continue;
				}
				value = m_propURLFiltering.getProperty(name);
				if(null != value)
				{
					urlCustomCategoryWorkValue += ";" + categoryID + ":" + value;
				}
			}
			else if(name.startsWith("leisuretime_custom"))
			{
				categoryID = name.substring("leisuretime_custom".length());
				try
				{
					if(null == categoryID) continue;
					nTmp = Integer.valueOf(categoryID);
					if (0 >= nTmp.intValue()) continue;
				}catch(java.lang.NumberFormatException e){
					continue;
				}
				value = m_propURLFiltering.getProperty(name);
				if(null != value)
				{
					urlCustomCategoryNonWorkValue += ";" + categoryID + ":" + value;
				}
			}
		}

		// The custom part starts with ';', so it comes after the 256 category digits, where
		// loadRule_OnEachRow splits it off.
		urlCategoryWorkValue = "url_category=" + urlCategoryWorkValue + urlCustomCategoryWorkValue + "|";
		urlCategoryNonWorkValue = "url_category=" + urlCategoryNonWorkValue + urlCustomCategoryNonWorkValue + "|";


		// Same layout as the categories: 32 engines give four groups of eight.
		for(int i=1; i<=MaxSearchEngine; ++i)
		{
			value = m_propURLFiltering.getProperty("worktime_engine" + i);
			safeSearchWorkValue += String.format("%x", Integer.parseInt(value));

			value = m_propURLFiltering.getProperty("leisuretime_engine" + i);
			safeSearchNonWorkValue += String.format("%x", Integer.parseInt(value));

			if(0 == i % 8 && i!=MaxSearchEngine)
			{
				safeSearchWorkValue += " ";
				safeSearchNonWorkValue += " ";
			}
		}

		safeSearchWorkValue = "safe_search="+safeSearchWorkValue+"|";
		safeSearchNonWorkValue = "safe_search="+safeSearchNonWorkValue +"|";

		value = m_propURLFiltering.getProperty("override_password");
		if(value == null)
			value = "";
		String override_value = "override_password="+value+"|";

		value = m_propURLFiltering.getProperty("time_quota");
		if(null == value)
			value = "0";

		String strTimeQuotaVal = "time_quota="+value+"|";


		System.out.println("store rule work time:"+urlCategoryWorkValue+safeSearchWorkValue);
		System.out.println("store rule nonwork time:"+urlCategoryNonWorkValue+safeSearchNonWorkValue);

		hash.put(new Integer(UrlFilterRule.timeWork), urlCategoryWorkValue+safeSearchWorkValue+override_value+strTimeQuotaVal);
		hash.put(new Integer(UrlFilterRule.timeNormal), urlCategoryNonWorkValue+safeSearchNonWorkValue+override_value+strTimeQuotaVal);

		return hash;
	}

	protected void loadTypeID() {
		init_loadTypeID();
	}

	/**
	 * Returns at once when TypeID is already non-negative. A failure before TypeID is parsed
	 * leaves it at -1, so a later call tries again. A failure while reading the map file does not
	 * cause a retry, and names keep their earlier values. Exceptions are printed and swallowed.
	 */
	private static void init_loadTypeID() {
		if (TypeID >=0) return;

		try {
			IWSSINI dsc = new IWSSINI(IWSSInfo.GetURL_Dsc());
			TypeID = Integer.parseInt(dsc.GetKeyValue("policy", "policy_type_id"));


			String map_file = dsc.GetKeyValue("vendor", "category_map_file");
			if (map_file != null && map_file.length() > 0) {
				IWSSINI map = new IWSSINI(map_file);

				// MessageFormat puts the category number in place of {0}, so one name is read per
				// category from the general section. Empty or missing values keep the built-in
				// name.
				String group_key = "trend_group{0}_name";
				Object[] param = new Object[1];
				String tmp;
				for (int i=1; i <= MaxCategory; ++i)
				{
					param[0] = new Integer(i);

					tmp = map.GetKeyValue("general", MessageFormat.format(group_key, param));
					if (tmp != null && tmp.length() > 0) {
						CategoryName[i - 1] = tmp;
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

    public boolean setGlobalRule(int category, int kind, int action){
	return setRule(category,kind,action);
    }

	public boolean setRule(int category, int kind, int action)
	{
		// Any kind other than timeWork maps to slot 1, the non-work rule, so timeNormal or
		// timeAllDay fail the kind check and return false with nothing changed. Category must be 1
		// to 256 or the array access throws.
		int index = UrlFilterRule.timeWork == kind ? 0 : 1;
		UrlFilterRule rule = (UrlFilterRule)table[category - 1].get(index);

		if (rule.getKind() != kind) {
			return false;
		}

		rule.setAction(action);
		// storeRule writes the properties, which the pages also edit directly: keep them in step.
		if (null != m_propURLFiltering)
			m_propURLFiltering.setProperty((0 == index ? "worktime" : "leisuretime") + category, Integer.toString(action));

		return true;
	}

	/**
	 * index is the 0-based slot and category is the custom ID stored on the rule. The properties
	 * map is not updated here; loadRule_OnEachRow rebuilds it after each row.
	 */
	public boolean setCustomCategoryRule(int index, int category, int kind, int action)
	{
		int ind = UrlFilterRule.timeWork == kind ? 0 : 1;
		UrlFilterCustomRule rule = (UrlFilterCustomRule)customCategory_Table[index].get(ind);

		if(rule.getKind() != kind)
		{
			return false;
		}
		rule.setAction(action);
		rule.setID(category);
		return true;
	}

	/**
	 * Engine numbers are 1-based, as in setRule, and the properties map is not updated here
	 * either.
	 */
	public boolean setSafeSearchRule(int category, int kind, int action)
	{
		int index = UrlFilterRule.timeWork == kind ? 0 : 1;
		SafeSearchRule rule = (SafeSearchRule)safeSearch_Table[category - 1].get(index);

		if (rule.getKind() != kind){
			return false;
		}

		rule.setAction(action);
		return true;
	}


	/**
	 * Returns null outside 1 to MaxCategory; otherwise it iterates the slot's two rules, work rule
	 * first.
	 */
	public java.util.Iterator getIterator(int category)
	{
		if ((category > 0) && (category <= MaxCategory) ) {
			return table[category - 1].iterator();
		} else {
			return null;
		}
	}

	public java.util.Iterator getCustomCategoryIterator(int category){
		if( (category > 0) && (category <= MaxCustomCategory)){
			return customCategory_Table[category - 1].iterator();
		}else{
			return null;
		}
	}

	public java.util.Iterator getSafeSearchIterator(int engine)	{
		if ((engine > 0) && (engine <= MaxSearchEngine) ) {
			return safeSearch_Table[engine-1].iterator();
		} else {
			return null;
		}
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes are what storeRule writes. It is
	 * null until buildProperties or storeRule has run.
	 */
	public java.util.Properties convertProperties()
	{
		return m_propURLFiltering;
	}
	public void buildProperties() {
		// Replaces the whole map, discarding any keys that were set directly on the previous one.
		m_propURLFiltering = new java.util.Properties();

		UrlFilterRule tmprule = null;
		UrlFilterCustomRule tmpCustomRule = null;
		SafeSearchRule tmpSafeRule = null;

		//create override + time quota properties

		m_propURLFiltering.setProperty("override_password", override_password);
		m_propURLFiltering.setProperty("time_quota", time_quota_value);


		for (int category = 1; category<= MaxCategory; ++category) {

			Iterator itr = getIterator(category);
			while (itr.hasNext()) {

				tmprule = (UrlFilterRule) itr.next();

				// A rule that is neither work nor non-work is written under the worktime key.
				if (true == tmprule.isWorkHourRule()){
					m_propURLFiltering.setProperty("worktime"+category, Integer.toString(tmprule.getAction()));
				} else if (true == tmprule.isNonWorkHourRule()) {
					m_propURLFiltering.setProperty("leisuretime"+category, Integer.toString(tmprule.getAction()));
				} else  {
					m_propURLFiltering.setProperty("worktime"+category, Integer.toString(tmprule.getAction()));
				}
			}
		}

		for(int category = 1; category <= MaxCustomCategory; ++category){
			Iterator itr = getCustomCategoryIterator(category);

			while(itr.hasNext()){
				tmpCustomRule = (UrlFilterCustomRule) itr.next();
				int id = tmpCustomRule.getID();
				// ID 0, the default, marks an unused custom slot, and such a slot gets no key.
				if(id <=0) continue;
				if(true == tmpCustomRule.isWorkHourRule()){
					m_propURLFiltering.setProperty("worktime_custom" + id, Integer.toString(tmpCustomRule.getAction()));
					System.out.println("BuildProperty::worktime_custom"+category+"-->"+tmpCustomRule.getAction());
				}else if(true == tmpCustomRule.isNonWorkHourRule()){
					m_propURLFiltering.setProperty("leisuretime_custom" + id, Integer.toString(tmpCustomRule.getAction()));
					System.out.println("BuildProperty::leisuretime_custom"+category+"-->"+tmpCustomRule.getAction());
				}else{
					m_propURLFiltering.setProperty("worktime_custom" + id, Integer.toString(tmpCustomRule.getAction()));
					System.out.println("BuildProperty::worktime_custom"+category+"-->"+tmpCustomRule.getAction());
				}
			}
		}


		for (int engine=1; engine <= MaxSearchEngine; ++engine) {

			Iterator itr = getSafeSearchIterator(engine);
			while (itr.hasNext())
			{

				tmpSafeRule = (SafeSearchRule)itr.next();

				// Engine rules of any other kind get no key.
				if (true == tmpSafeRule.isWorkHourRule()) {
					m_propURLFiltering.setProperty("worktime_engine"+engine, Integer.toString(tmpSafeRule.getAction()));
					System.out.println("worktime_engine"+engine+"-->"+tmpSafeRule.getAction());

				} else if (true == tmpSafeRule.isNonWorkHourRule()) {
					m_propURLFiltering.setProperty("leisuretime_engine"+engine, Integer.toString(tmpSafeRule.getAction()));
					System.out.println("leisuretime_engine"+engine+"-->"+tmpSafeRule.getAction());
				}
			}
		}
	}

	public void SetRulefromPost(HttpServletRequest request) {
		// The base class applies its part of the post first, then the URL filtering rules are read
		// from the same request.
		super.SetRulefromPost(request);

		// Load update rule from post
		UIPolicy.SetURLFPolicyfromPost(request);
	}

}
