/*
 * Quota rule holding one integer size. Loading uses only rows whose ActiveTime is 247
 * (timeAllDay), and storing emits that single key with the size as text. The type ID is read once
 * from the "Access_Quota_Policy_Type" key in the "Policy" section and cached in a static field
 * shared by all instances. A parse failure leaves it -1, and the read is retried on the next
 * construction.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSInfo;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class QuotaRule extends PolicyType {
	private int Size=0;
	
	public int getQuotaSize()
	{
		 return Size;
	}
	
	public void setQuotaSize(int s)
	{
		this.Size=s;
	}
	
	protected static int TypeID=-1;
	public int getTypeID() {
		return QuotaRule.TypeID;
	}
	
	public void loadRule_OnEachRow(ResultSet row) throws SQLException {
		super.loadRule_OnEachRow(row);
		
		int active_time = row.getInt("ActiveTime");
		if( PolicyType.timeAllDay != active_time ) // only the all-day rule is used
			return;
		
		
		// RuleValue must be a decimal integer, or a NumberFormatException propagates. If several
		// all-day rows exist, the last one wins.
		Size=Integer.parseInt(row.getString("RuleValue"));
	}
	
	public Hashtable storeRule() {
		
		Hashtable hash= new Hashtable();
		hash.put(new Integer(PolicyType.timeAllDay),Integer.toString(Size));
		
		return hash;
	}
	
	protected void loadTypeID()
	{
		if( TypeID >= 0 )
			return;
		
		try {
			QuotaRule.TypeID =Integer.parseInt(IWSSInfo.GetKeyValue("Policy", "Access_Quota_Policy_Type"));
				
		}
		catch( ParserConfigurationException e ) {
			e.printStackTrace();
		}
		catch( SAXException e ) {
			e.printStackTrace();
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
		catch( NumberFormatException e ) {
			e.printStackTrace();
		}
		
	}
	
	public Properties convertProperties(){
		return null;
	}
	
	public void SetRulefromPost(HttpServletRequest request)
	{
		super.SetRulefromPost(request);
		
	}	
}
