/*
 * Holds one MMC rule as a Properties map and moves it between database rows, a '|'-delimited
 * stored string and the posted form. loadRule_OnEachRow fills the map only from the all-day row,
 * and storeRule packs the same map back under that key. The type ID is read lazily from a
 * descriptor file. The static helpers classify exception paths by their last character, using
 * labels loaded once under a shared lock.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MMCRule extends PolicyType
{
    /**
     * Guards the one-time fill of PATH_TYPES so concurrent first callers of GetExceptionType do
     * not both load the resource file.
     */
    private static final Object ms_lock = new Object();
    /**
     * Stays null until resolvePathTypes runs; afterwards holds the labels for the '*', '-' and
     * plain-path cases, in that order.
     */
    private static String PATH_TYPES[] = null;
    
    /**
     * Starts null, and getMMCProperty and setMMCProperty dereference it, so a rule must be loaded
     * or set first.
     */
    private Properties m_mmc_p = null;
    
    public Properties getRule() { return m_mmc_p; }
    public void setRule(Properties mmcrule) { m_mmc_p = mmcrule; }
    public String getMMCProperty(String keyfield) { return m_mmc_p.getProperty(keyfield); }
    public void setMMCProperty(String keyfield, String val) { m_mmc_p.setProperty(keyfield, val); }
    
    public int getTypeID() { loadTypeID(); return m_typeID; }
    
    public void loadRule_OnEachRow(ResultSet row) throws SQLException 
    {
        super.loadRule_OnEachRow(row);
        
        int active_time = row.getInt("ActiveTime");
        String value = row.getString("RuleValue");
        // Only the all-day row carries the rule; rows with any other ActiveTime pass through the
        // superclass but leave the map untouched.
        switch (active_time)
        {
            case PolicyType.timeAllDay:
                // Unicode escaping runs on the raw value before it is split into key/value pairs
                // on '|'.
                m_mmc_p = IWSSUtil.ConvertStrtoProperties(JdbcHelper.escapeUnicode(value), '|');
                break;
            default:
                break;
        }
    }
    
    public Hashtable storeRule()
    {
        // Uses the same '|' separator that loadRule_OnEachRow splits on, and stores the result
        // under the all-day key, the only slot this rule fills.
        String rule_value = IWSSUtil.ComposeStrfromProperties(m_mmc_p, "|");
        Hashtable hash = new Hashtable();
        hash.put(new Integer(PolicyType.timeAllDay), rule_value);
        return hash;
    }
    
    private boolean m_typeIDInitialized = false;
    private int m_typeID;
    protected void loadTypeID()
    {
        if (m_typeIDInitialized)
            return;
        // The flag is set before the read, so a failed read or a non-numeric value is not retried
        // and m_typeID stays 0.
        m_typeIDInitialized = true;
        try 
        {
            IWSSINI dsc = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
            String ptype = dsc.GetKeyValue("policy", "policy_type_id");
            m_typeID = Integer.parseInt(ptype);
        }
        catch (ParserConfigurationException e) { e.printStackTrace(); }
        catch (SAXException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        catch (NumberFormatException e) { e.printStackTrace(); }
    }
    
    public Properties convertProperties()
    {
        return m_mmc_p;
    }
    
    public void SetRulefromPost(HttpServletRequest request)
    {
        super.SetRulefromPost(request);
        
        UIPolicy.SetMMCPolicyfromPost(request);
    }
    
    /**
     * Get the displayable name of the exception entity
     */
    public static String GetExceptionDisplayName(String pathname) {
        if (null == pathname) return new String(""); 
        String tmppath = pathname.trim();
        if (tmppath.length() > 2 && tmppath.charAt(tmppath.length()-1) == '*') 
            return tmppath.substring(0, tmppath.length() - 2);
        else if (tmppath.length() > 2 && tmppath.charAt(tmppath.length()-1) == '-') 
            return tmppath.substring(0, tmppath.length() - 2);    
        else return tmppath;
    }
    /**
     * Get the exception type of the entity
     * @return exception type of the path
     */
    public static String GetExceptionType(String pathname)
    {
        if (pathname == null) return "";
        resolvePathTypes();
        String tmppath = pathname.trim();
        // Same suffix test as GetExceptionDisplayName: '*' maps to the first label, '-' to the
        // second, and anything else, including paths of two characters or fewer, to the third.
        if (tmppath.length() > 2 && tmppath.charAt(tmppath.length()-1) == '*') 
            return PATH_TYPES[0];
        else if (tmppath.length() > 2 && tmppath.charAt(tmppath.length()-1) == '-') 
            return PATH_TYPES[1];
        else return PATH_TYPES[2];
    }
    
    private static void resolvePathTypes()
    {
        synchronized (ms_lock)
        {
        	if (null != PATH_TYPES) return;

        	// Defaults are written first, so if the file is missing or reading stops partway,
        	// every slot still holds a label.
        	PATH_TYPES = new String[]{"all files", "sub-directory", "absolute path"};

        	try  
        	{
        		IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
        		PATH_TYPES[0] = getVal(javaini, "directory", "all files");
        		PATH_TYPES[1] = getVal(javaini, "subdirectory", "sub-directory");
        		PATH_TYPES[2] = getVal(javaini, "fulldirectory", "absolute path");
        	} 
        	catch(Exception ee){
        		System.out.println("Failed to init Path type for mmc, use default: " + ee.toString());
        	}
        }
    }
    
    private static String getVal(IWSSINI javaini, String key, String dflt)
    {
    	// A missing or empty value falls back to the default label.
    	String val = javaini.GetKeyValue("mmc", key);
    	if (null != val && 0 < val.length()) return val;
    	return dflt;
    }
}
