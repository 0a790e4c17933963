/*
 * Keeps the inspection rule's raw RuleValue text for work hours and non-work hours in a Properties
 * object keyed "1" and "0". The object is filled row by row from the database, and storeRule
 * returns the text the same way. The type ID is static and read from the signature-scan
 * descriptor.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class InspectionRule extends PolicyType{
    protected static int TypeID = -1;
    private Properties rules = null;
    
	/* let InspectionRule handle the rule post
	 * @see com.minezo.iwss.policy.PolicyType#SetRulefromPost(javax.servlet.http.HttpServletRequest)
	 */
	public void SetRulefromPost(HttpServletRequest request){
        super.SetRulefromPost(request);
		UIPolicy.SetInspectionPolicyfromPost(request);
	}   
	
	/**
	 * Runs only while TypeID is negative, so a failed parse leaves -1 and a later call tries
	 * again.
	 */
	private static void init_loadTypeID() {
		if(TypeID >= 0) return ;
		try {
			IWSSINI dsc = new IWSSINI(IWSSInfo.GetSigscan_Dsc());
			TypeID = Integer.parseInt(dsc.GetKeyValue("policy", "policy_type_id"));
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

	public Properties convertProperties()
    {
    	return rules;
    }
    
    /**
     * Does not load the ID, which stays -1 until loadTypeID has run.
     */
    public int getTypeID()
    {
        return TypeID;
    }
    
    public void loadRule_OnEachRow(ResultSet row) throws SQLException
    {
    	super.loadRule_OnEachRow(row);
    	// Created on the first row. A null RuleValue is kept as an empty string, and rows with any
    	// other ActiveTime are ignored.
    	if(rules == null) rules = new Properties();
    	Integer time = row.getInt( "ActiveTime");
    	String ruleValue = row.getString("RuleValue");
    	if(ruleValue == null) ruleValue = "";
    	// 1 = work hours, 0 = non-work hours
    	if(1 == time.intValue() || 0 == time.intValue())
    	{
    		rules.setProperty(time.toString(), ruleValue);
    		System.out.println("LoadRule::inspection rule value:"+ruleValue);
    	}
    }
    
    protected void loadTypeID(){
    	init_loadTypeID();
    }
    
    /**
     * Needs at least one loaded row and both periods present, because rules would otherwise be
     * null and Hashtable rejects a null value.
     */
    public Hashtable storeRule(){
    	Hashtable hash = new Hashtable();
        hash.put(1, rules.getProperty(Integer.toString(1)));
        hash.put(0, rules.getProperty(Integer.toString(0)));
        return hash;
    }
}
