/*
 * Keeps a policy's FTP scan settings as one Properties object that goes to and from the all-day
 * rule value, a '|'-separated string. loadRule_OnEachRow fills it from a database row, storeRule
 * writes it back under the all-day time code, and loadTypeID caches the FTP policy type id read
 * from the scan descriptor.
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

public class FTPScanRule extends PolicyType {

  private Properties scan_p = null;
  protected static int TypeID = -1;

  /**
   * scan_p starts null, so this and setScanProperty need a rule loaded from an all-day row or set
   * through setRule first.
   */
  public String getScanProperty(String keyfield) {
    return  scan_p.getProperty(keyfield);
  }

  public void setScanProperty(String keyfield,String val) {
    scan_p.setProperty(keyfield,val);
  }


  public int getTypeID() {
    return TypeID;
  }

  // load specific rule
  public void loadRule_OnEachRow(ResultSet row) throws SQLException  {
      super.loadRule_OnEachRow(row);
      // Add ftp scan rule
      int active_time = row.getInt("ActiveTime");
      // Only all-day rows carry the scan settings; rows for other times leave scan_p as it was.
      if(PolicyType.timeAllDay != active_time ) {
        return;
      }
      String value = row.getString("RuleValue");
      scan_p =IWSSUtil.ConvertStrtoProperties(JdbcHelper.escapeUnicode(value),'|');
  }

  // store specific rule
	public Hashtable storeRule() {
    String rule_value = IWSSUtil.ComposeStrfromProperties(scan_p,"|");
		Hashtable hash = new Hashtable();
		hash.put(new Integer(PolicyType.timeAllDay),rule_value);
		return hash;
	}

  // load TypeID
  protected void loadTypeID() {
    // TypeID is static, so one successful read serves every FTPScanRule; after a failed read it
    // stays -1 and the next call tries again.
    if(TypeID >= 0) {
      return;
    }
    try {
      IWSSINI dsc = new IWSSINI(IWSSInfo.GetScan_Dsc());
      TypeID = Integer.parseInt(dsc.GetKeyValue("ftp","policy_type_id"));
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

  // additional and specific methods
  public Properties getRule() {
    return scan_p;
  }

  public void setRule(Properties scanrule) {
    scan_p = scanrule;
  }

  /**
   * Returns the same object as getRule, so changes made by the caller go straight into this rule.
   */
  public Properties convertProperties() {
    return scan_p;
  }

  public void SetRulefromPost(HttpServletRequest request) {
    super.SetRulefromPost(request);
    UIPolicy.SetFTPScanPolicyfromPost(request);
  }

}
