/*
 * Keeps one all-day rule as a Properties object parsed from the row's '|'-separated RuleValue, and
 * writes it back in the same form through storeRule. Each instance reads the type ID from the
 * signature-scan descriptor on first use. Static helpers classify exception path strings by their
 * last character. They use display names loaded once from a resource file, guarded by ms_lock.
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

public class IMP2PRule extends PolicyType
{
    private static final Object ms_lock = new Object();
	private static String[] PATH_TYPES = null;   // display names resolved lazily from the resource file
	
    private Properties m_mmc_p = new  Properties();
    /**
     * @return Returns the rule.
     */
    public Properties getRule() {
        return m_mmc_p;
    }
    /**
     * @param mmcrule The rule to set.
     */
    public void setRule(Properties mmcrule) {
        // Keeps the given object itself, so later setMMCProperty calls change that same object.
        this.m_mmc_p = mmcrule;
    }
    public String getMMCProperty(String keyfield)
    {
        return this.m_mmc_p.getProperty(keyfield);
    }    
    public void setMMCProperty(String keyfield, String val)
    { 
       this.m_mmc_p.setProperty(keyfield, val);
    }
    
    /**
     * The flag is set before the load is tried, so a failed read is never retried and getTypeID
     * keeps returning -1.
     */
    private boolean m_typeIDInitialized = false;
    private int m_typeID = -1; 
    public int    getTypeID() {
        loadTypeID();
        return m_typeID;
    }
    
    public void loadRule_OnEachRow(ResultSet row) throws SQLException{
        super.loadRule_OnEachRow(row);
        
        String value = row.getString("RuleValue");
        int active_time = row.getInt( "ActiveTime");

        // A row with a null value, or with any ActiveTime other than timeAllDay, leaves the
        // current properties in place. An accepted row replaces them entirely.
        if (null == value)
            return;
        
        if (PolicyType.timeAllDay != active_time)
            return;
        
        this.m_mmc_p = IWSSUtil.ConvertStrtoProperties(JdbcHelper.escapeUnicode(value), '|');
    }
    
    public Hashtable storeRule(){
        String rule_value = IWSSUtil.ComposeStrfromProperties(this.m_mmc_p, "|");
        Hashtable hash = new Hashtable();
        hash.put(PolicyType.timeAllDay, rule_value);
        return hash;
    }
    
    protected void loadTypeID(){
        if(m_typeIDInitialized) return;
        m_typeIDInitialized = true;
        try {
            IWSSINI dsc = new IWSSINI(IWSSInfo.GetSigscan_Dsc());
            String ptype = dsc.GetKeyValue("policy", "policy_type_id");
            m_typeID = Integer.parseInt(ptype);
            System.out.println("IMP2PRule:m_typeID=" + m_typeID);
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
    
    public Properties convertProperties(){
        return m_mmc_p;
    }
    
	public void SetRulefromPost(HttpServletRequest request){
        super.SetRulefromPost(request);
		UIPolicy.SetMMCPolicyfromPost(request);
	}    
    
	public static String GetExceptionDisplayName(String pathname)
	{
		if(pathname == null) return "";
		String tmppath = pathname.trim();
		if(tmppath.length() > 2 && tmppath.charAt(tmppath.length() - 1) == '*')
		{
			return tmppath.substring(0, tmppath.length() - 2);
		}
		else if(tmppath.length() > 2 && tmppath.charAt(tmppath.length() - 1) == '-')
		{
			return tmppath.substring(0, tmppath.length() - 2);
		}
		else
		{
			return tmppath;
		}
	}

	/**
	 * Uses the same tests as GetExceptionDisplayName: '*' gives the first path type, '-' the
	 * second and anything else the third.
	 */
	public static String GetExceptionType(String pathname){
		if(pathname == null) return "";
		resolvePathTypes();
		String tmppath = pathname.trim();
		if(tmppath.length() > 2 && tmppath.charAt(tmppath.length() - 1) == '*')
			return PATH_TYPES[0];
		else if(tmppath.length() > 2 && tmppath.charAt(tmppath.length() - 1) == '-')
			return PATH_TYPES[1];
		else
			return PATH_TYPES[2];
	}

	private static void 	resolvePathTypes() {
		synchronized(ms_lock){
			// The lock lets only one caller build the array. Defaults are written before the file
			// is read, so a failure partway through keeps the defaults for the remaining entries.
			if (null != PATH_TYPES) return;
			PATH_TYPES = new String[]{"all files", "sub-directory", "absolute path"}; // default values
			try {
				IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
				PATH_TYPES[0] = getVal(javaini, "directory", "all files");
				PATH_TYPES[1] = getVal(javaini, "subdirectory", "sub-directory");
				PATH_TYPES[2] = getVal(javaini, "fulldirectory", "absolute path");
			}
			catch (Exception ee) {
				System.out.println("Failed to init Path type for mmc, use default: " + ee.toString());
			}
		}
	}
	/**
	 * Reads from the sigscan section, and a missing or empty value falls back to the default.
	 */
	private static String 	getVal(IWSSINI javaini, String key, String dflt) {
		String val = javaini.GetKeyValue("sigscan", key);
		return (null != val && 0 < val.length()) ? val : dflt;
	}
}
