/*
 * Holds HTTPS decryption actions for each URL category and each custom category, with one
 * work-hour rule and one non-work-hour rule apiece. Database rows enter through
 * loadRule_OnEachRow, which parses the url_category string into the rule tables through setRule
 * and setCustomCategoryRule, then rebuilds m_propHTTPSDecrypt with buildProperties.
 * convertProperties hands out that Properties object, keyed worktime<n>, leisuretime<n>,
 * worktime_custom<id> and leisuretime_custom<id>. storeRule encodes it back into one url_category
 * string per time period. The type ID and the category display names are static, read once from
 * descriptor files and shared by all instances.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HttpsDecryptSet extends PolicyType{
	public static final int categoryCompanyProhibited = 1;
    public static final int categoryNotWordRelated = 2;
    public static final int categoryPossibleResearchTopic = 3;
    public static final int categoryBusinessFunctionRelated = 4;
    public static final int categoryCustomerDefined = 5;
    public static final int categoryOthers = 6;
    public static final int NumberOfCategories = 256;
    public static final int NumberOfCustomCategories = 64;
    public static final int MaxCategory = 256;
    public static final int MaxCustomCategory = 64;
    
    public static String[] CategoryName = {
        "Company Prohibited Sites",
        "Not Work Related",
        "Possible Research Topics",
        "Business Function Related",
        "Customer Defined",
        "Others",    	
    };
    
    static {
        // Widens the name table to MaxCategory slots so getCategoryName can index any valid
        // category. Only the first six slots have names here; the rest stay null unless
        // init_loadTypeID reads them from a category map file.
        String[] names = new String[MaxCategory];
        System.arraycopy(CategoryName, 0, names, 0, CategoryName.length);
        CategoryName = names;
    }
    
    /**
     * Accepts 1 to MaxCategory and reads slot category - 1, so category 1 gives "Company
     * Prohibited Sites" unless the map file renamed it. It runs the static load first, and returns
     * null for a slot that no source named.
     */
    public static String getCategoryName(int category){
        if (category <= 0 || category > MaxCategory)
            return "Invalid Category";
        init_loadTypeID();
        return CategoryName[category - 1];        
    }
    
    
    /**
     * Shared by every instance. It stays -1 until init_loadTypeID parses a value, and getTypeID
     * never loads it itself.
     */
    protected static int TypeID = -1;
    public int getTypeID() {
        return TypeID;
    }
    
    /**
     * Flattened view of both rule tables. It is null until buildProperties runs, and storeRule
     * needs it.
     */
    protected Properties m_propHTTPSDecrypt = null;
    //URL Category Rule Table
    private ArrayList[] table = new ArrayList[MaxCategory];
    /**
     * One two-rule list per slot. Each slot's custom category ID is stored on its rules, and
     * loadRule_OnEachRow fills the slots in order from 0.
     */
    private ArrayList[] customCategory_Table;
    
    public HttpsDecryptSet(){
        for(int i = 0; i < MaxCategory; i++)
        {
            // Each list keeps the work-hour rule at index 0 and the non-work-hour rule at index 1.
            // setRule and setCustomCategoryRule depend on that order to pick a rule by kind.
            table[i] = new ArrayList();
            table[i].add(HttpsDecryptRule.createWorkHourRule(0)); //Pass
            table[i].add(HttpsDecryptRule.createNonWorkHourRule(0)); //Pass
        }
        
        customCategory_Table = new ArrayList[MaxCustomCategory];
        for(int i = 0; i < MaxCustomCategory; i++)
        {
        	customCategory_Table[i] = new ArrayList();
            customCategory_Table[i].add(HttpsDecryptCustomRule.createWorkHourRule(0)); //Pass
            customCategory_Table[i].add(HttpsDecryptCustomRule.createNonWorkHourRule(0)); //Pass
        }
        
    }
   
    public void loadRule_OnEachRow(ResultSet row) throws SQLException{
        super.loadRule_OnEachRow(row);
        String urlCategoryRuleValue = null;
        String customCategoryRuleValue = null;
        int time;
        int active_time = row.getInt( "ActiveTime");
        
        // active time 1 = work hours, 0 = non-work hours
        if (1 == active_time )
            time = 1;
        else if(0 == active_time)
            time = 2;
        else{
            // A row with any other ActiveTime is skipped without rebuilding the properties.
            return;
        } 
        
        try{
            String ruleValue = row.getString("RuleValue");
            // The rule value is '|'-separated key=value pairs, and only url_category is used. A
            // NumberFormatException here leaves it null, so the row sets no rules, but the
            // properties are still rebuilt.
            Properties rule = IWSSUtil.ConvertStrtoProperties(JdbcHelper.escapeUnicode(ruleValue), '|');
            urlCategoryRuleValue = rule.getProperty("url_category");
        }
        catch(NumberFormatException e){
        	
        }
        
        
        if(null != urlCategoryRuleValue){
	        int index ;
	        String tmp = null;
	        // Spaces are stripped first, so the eight-digit groups that storeRule writes collapse
	        // into one run of digits.
	        urlCategoryRuleValue = urlCategoryRuleValue.replace(" ", "");
	        index = urlCategoryRuleValue.indexOf(';');
	        // Everything after the first ';' is the custom part. The category loop still reads
	        // from the start of the same string.
	        if (-1 != index) {
        		customCategoryRuleValue = urlCategoryRuleValue.substring(index + 1);
	        }
	        
	        System.out.println("https rule value:"+urlCategoryRuleValue);
	        System.out.println("https rule value length:"+urlCategoryRuleValue.length());
	        // Needs at least MaxCategory characters, each a decimal digit: character i - 1 is the
	        // action for category i, so "30..." gives category 1 action 3 and category 2 action 0.
	        // A shorter string or a non-digit throws out of this method.
	        for(int i = 1; i <= MaxCategory; i++)
	        {
	            tmp = urlCategoryRuleValue.substring(i - 1 , i);
	            int action = Integer.parseInt(tmp);
	            this.setRule(i, time, action);
	        }    	
        }

        
        if (null != customCategoryRuleValue) {
            
        	System.out.println("custome value-->"+customCategoryRuleValue);
        	// Each entry is id:action and takes the next custom slot. "12:1;40:0" puts ID 12 with
        	// action 1 in slot 0 and ID 40 with action 0 in slot 1, and at most MaxCustomCategory
        	// entries fit.
        	String[] categorys = customCategoryRuleValue.split(";");
        	for (int i=0; i < categorys.length; i++) {
        		System.out.println("String" + i + "-->" + categorys[i]);
        		
        		String[] strings = categorys[i].split(":");
        		int categoryId = Integer.parseInt(strings[0]);
        		int action = Integer.parseInt(strings[1]);
        		this.setCustomCategoryRule(i, categoryId, time, action);
        	}
        	
        }
        buildProperties();
    }
    /**
     * Encodes the properties into the form loadRule_OnEachRow reads, keyed 1 for work hours and 0
     * for non-work hours. buildProperties must have run, and every category needs a worktime<n>
     * and a leisuretime<n> entry.
     */
    public Hashtable storeRule(){
        Hashtable hash = new Hashtable();
        
        String urlCategoryWorkValue = "";
        String urlCustomCategoryWorkValue = "";
        String urlCategoryNonWorkValue = "";
        String urlCustomCategoryNonWorkValue = "";
        
        String value = null;

        for(int i = 1; i <= MaxCategory; i++)
        {
            value = m_propHTTPSDecrypt.getProperty("worktime" + i);         
            // Each action is written in hexadecimal, so actions 0 to 9 give one digit each.
            urlCategoryWorkValue += String.format("%x", Integer.parseInt(value));
            
            value = m_propHTTPSDecrypt.getProperty("leisuretime" + i);
			
            urlCategoryNonWorkValue += String.format("%x", Integer.parseInt(value));
            
            // A space follows every eighth category except the last, so 256 categories give 32
            // groups of eight separated by 31 spaces.
            if(0 == (i % 8) & i != MaxCategory)
            {
                urlCategoryWorkValue += " ";
                urlCategoryNonWorkValue += " ";
            }
        }

		Enumeration names = m_propHTTPSDecrypt.propertyNames();
		String name = null;
		String categoryID = null;
		Integer nTmp = null;
        // Custom entries are found by property name, so their order follows the Properties
        // enumeration, not slot order.
        while (names.hasMoreElements()) {
        	name = (String) names.nextElement();
        	
        	if (name.startsWith("worktime_custom")) {
        		categoryID = name.substring("worktime_custom".length());
        		try{
        			if (null == categoryID)  continue;
        			nTmp = Integer.valueOf(categoryID);
        			// Only suffixes that parse to a positive integer count; worktime_custom0 or a
        			// non-numeric suffix is skipped.
        			if (nTmp.intValue() <= 0) continue;
        		}
        		catch (NumberFormatException e) {
        			continue;
        		}
            	
        		value = m_propHTTPSDecrypt.getProperty(name);
            	if (null != value) {
                	urlCustomCategoryWorkValue += (";" + categoryID + ":" + value);
            	}
        		continue;
        	} 
        	
        	if (name.startsWith("leisuretime_custom"))  {
        		categoryID = name.substring("leisuretime_custom".length());
        		try {
        			if (null == categoryID) continue;
        			nTmp = Integer.valueOf(categoryID);
        			if (nTmp.intValue() <=0) continue;
        		}
        		catch (NumberFormatException e) {
        			continue;
        		}
        		
            	value = m_propHTTPSDecrypt.getProperty(name);
            	if (null != value) {
                	urlCustomCategoryNonWorkValue += (";" + categoryID + ":" + value);
            	}
        	}
        }
        
        // Result shape: url_category=<groups>;<id>:<action>...| which matches the ';' split the
        // loader performs.
        urlCategoryWorkValue = "url_category=" + urlCategoryWorkValue + urlCustomCategoryWorkValue + "|";        
        urlCategoryNonWorkValue = "url_category=" + urlCategoryNonWorkValue + urlCustomCategoryNonWorkValue + "|";
        
        hash.put(new Integer(1), urlCategoryWorkValue);
        hash.put(new Integer(0), urlCategoryNonWorkValue);
        return hash;
        
    }

	protected void loadTypeID(){
        init_loadTypeID(); 
	}
	/**
	 * Runs its body only while TypeID is negative. If the ID fails to parse, the exception is
	 * printed, TypeID stays -1, no names are read and the next call tries again.
	 */
	private static void init_loadTypeID() {
		if(TypeID >= 0) return ;
		try {
			IWSSINI dsc = new IWSSINI(IWSSInfo.GetHttpsDecrypt_Dsc());
			TypeID = Integer.parseInt(dsc.GetKeyValue("httpsdecrypting-policy", "policy_type_id"));
			IWSSUtil.UI_out_println("HTTPS Decrypting type ID is " + TypeID);
			
			String map_file = dsc.GetKeyValue("vendor", "category_map_file");
			if (map_file != null && map_file.length() > 0) {
				dsc = new IWSSINI(map_file);
				String group_key = "trend_group{0}_name";
				Object[] param = new Object[1];
				for(int i = 1; i <= MaxCategory; i++) {
					param[0] = new Integer(i);
					// MessageFormat puts i into the placeholder, so i = 5 looks up
					// trend_group5_name. An empty or missing value keeps the current name.
					String tmp = dsc.GetKeyValue("general", MessageFormat.format(group_key, param));
					if (tmp != null && tmp.length() > 0)
						CategoryName[i - 1] = tmp;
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
        return setRule(category , kind, action);
    }
    
    public boolean setRule(int category, int kind, int action) {
        // Kind 1 selects index 0 and every other kind selects index 1. If the rule there reports a
        // different kind, nothing changes and the call returns false. The category must be 1 to
        // MaxCategory.
        int index = ((1 == kind) ? 0 : 1);
        HttpsDecryptRule rule = (HttpsDecryptRule)table[category - 1].get(index);
        if (rule.getKind() != kind)
            return false;        
        rule.setAction(action);
        return true;
    }
        
    /**
     * index is the 0-based slot, and category is the custom category ID that is stored on the rule
     * along with the action.
     */
    public boolean setCustomCategoryRule(int index, int category, int kind, int action) {
        int ind = ((1 == kind) ? 0 : 1);
        HttpsDecryptCustomRule rule = (HttpsDecryptCustomRule)customCategory_Table[index].get(ind);
        if (rule.getKind() != kind )
            return false;
        rule.setAction(action);
        rule.setID(category);
        return true;
    }
    
    public Iterator getIterator(int category){
        if(category <= 0 || category > MaxCategory)
            return null;
        return table[category - 1].iterator();
    }
    
    public Iterator getCustomCategoryIterator(int category){
        if(category <= 0 || category > MaxCustomCategory)
            return null;
        return customCategory_Table[category - 1].iterator();
    }
    
    public Properties convertProperties(){       
        return m_propHTTPSDecrypt;
    }
    
    public void buildProperties(){
        m_propHTTPSDecrypt = new Properties();
        
        HttpsDecryptRule tmprule = null;
        HttpsDecryptCustomRule tmpCustomRule = null;
        // A rule that is neither a work-hour nor a non-work-hour rule is written under the
        // worktime key.
        for(int category = 1; category <= MaxCategory; category++)
        {
            Iterator itr = this.getIterator(category);
            while(itr.hasNext()){
                tmprule = (HttpsDecryptRule)(itr.next());                
                if(tmprule.isWorkHourRule()){                    
                    m_propHTTPSDecrypt.setProperty("worktime" + category, Integer.toString(tmprule.getAction()));
                } else if(tmprule.isNonWorkHourRule()){
                    m_propHTTPSDecrypt.setProperty("leisuretime" + category, Integer.toString(tmprule.getAction()));
                } else{              
                    m_propHTTPSDecrypt.setProperty("worktime" + category, Integer.toString(tmprule.getAction()));
                }
            }
        }
        
        for(int category = 1; category <= MaxCustomCategory; category++)
        {
            Iterator itr = this.getCustomCategoryIterator(category);
            while(itr.hasNext()){
            	tmpCustomRule = (HttpsDecryptCustomRule)(itr.next());
            	// Keys use the rule's ID, not its slot, so slots with an ID of zero or below are
            	// left out. When two slots share an ID, the later slot's action wins.
            	int id = tmpCustomRule.getID();
            	if (id <= 0) 
            		continue;
                if(tmpCustomRule.isWorkHourRule()){                    
                    m_propHTTPSDecrypt.setProperty("worktime_custom" + id, Integer.toString(tmpCustomRule.getAction()));
                    System.out.println("worktime_custom"+category+"-->"+tmpCustomRule.getAction());
                } else if(tmpCustomRule.isNonWorkHourRule()){
                    m_propHTTPSDecrypt.setProperty("leisuretime_custom" + id, Integer.toString(tmpCustomRule.getAction()));
                    System.out.println("leisuretime_custom"+category+"-->"+tmpCustomRule.getAction());
                } else{              
                    m_propHTTPSDecrypt.setProperty("worktime_custom" + id, Integer.toString(tmpCustomRule.getAction()));
                    System.out.println("worktime_custom"+category+"-->"+tmpCustomRule.getAction());
                }
            }
        }        
        
    }    
   
	/* let HttpsDecryptSet handle the rule post
	 * @see com.minezo.iwss.policy.PolicyType#SetRulefromPost(javax.servlet.http.HttpServletRequest)
	 */
	public void SetRulefromPost(HttpServletRequest request){
        super.SetRulefromPost(request);
		UIPolicy.SetHTTPSPolicyfromPost(request);
	}

}
