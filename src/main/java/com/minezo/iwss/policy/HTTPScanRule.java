/*
 * Keeps a policy's HTTP scan settings as a single Properties object, parsed from and composed back
 * into the '|'-separated all-day rule value. Rows are read by loadRule_OnEachRow, storeRule
 * returns the value keyed by the all-day time code, and loadTypeID fetches the policy type id from
 * the "http" section of the scan descriptor.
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

public class HTTPScanRule extends PolicyType {

  private Properties scan_p = null;
  protected static int TypeID = -1;

  /**
   * Needs scan_p to be set first, by an all-day row or setRule, since it is null on a new
   * instance.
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
      // Add http scan rule
      int active_time = row.getInt("ActiveTime");
      // Rows whose ActiveTime is anything other than all-day are skipped, so scan_p keeps any
      // earlier value.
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
    // This class has its own static TypeID, separate from the FTP one; a parse or read failure
    // leaves it at -1 so a later call retries.
    if(TypeID >= 0) {
      return;
    }
    try {
      IWSSINI dsc = new IWSSINI(IWSSInfo.GetScan_Dsc());
      TypeID = Integer.parseInt(dsc.GetKeyValue("http","policy_type_id"));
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
   * Gives back the live scan_p object rather than a copy.
   */
  public Properties convertProperties() {
    return scan_p;
  }

  public void SetRulefromPost(HttpServletRequest request) {
    super.SetRulefromPost(request);
    UIPolicy.SetHTTPScanPolicyfromPost(request);
  }

}
