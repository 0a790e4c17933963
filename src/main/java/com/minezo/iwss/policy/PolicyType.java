/*
 * Base for rule types. Subclasses supply the type ID, parse rows through the loadRule_OnEachRow
 * hook, serialize rules with storeRule as a Hashtable keyed by active time, and provide
 * convertProperties. loadRule calls the begin, per-row and end hooks in that order. The
 * constructor calls loadTypeID before any subclass field initializers run, so that method can only
 * safely use static state.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSSession;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract class PolicyType {
	public static final int timeLeasure=0;
	public static final int timeWork=1;
	public static final int timeAllDay=247;
	
	/**
	 * -2 means no period has been loaded yet. loadRule copies period fields from the first row
	 * only while this is -2, so a second load on the same object keeps the earlier period.
	 */
	public int m_timePeriodID = -2;
	public String m_timePeriodName = "";
	public String m_timePeriodTime = "";	
	
	public PolicyType()
	{
		loadTypeID();
	}
	
	public abstract int getTypeID();
	
	public void loadRule(ResultSet result) throws SQLException {
		if( result == null )
			return;
			
		this.loadRule_OnBegin();
				
		while (result.next()) {
			if( m_timePeriodID == -2 ) {
				m_timePeriodID = result.getInt("TimePeriodID");
				m_timePeriodName = result.getString("PeriodName");
				m_timePeriodTime = result.getString("PeriodTime");
			}
			this.loadRule_OnEachRow(result);
		}
		
		this.loadRule_OnEnd();
	}
	public void loadRule_OnBegin() {
	}
	public void loadRule_OnEachRow( ResultSet row ) throws SQLException {
	}
	public void loadRule_OnEnd( ) {
	}
	public abstract Hashtable storeRule();
	
	protected abstract void loadTypeID();
	public abstract Properties convertProperties();
	
	
	/**
	 * Acts on the rule of the item stored in the session under "PolicySetting", not on this
	 * object. It clears the period name and time so they don't describe the previous period.
	 */
	public void SetRulefromPost(HttpServletRequest request)
	{
		PolicySetting psetting = (PolicySetting)IWSSSession.getSession("PolicySetting", request);
		PolicyItem item=psetting.getItem(); 
		PolicyType rule=item.getRule();
		String strValue;
		
		strValue = request.getParameter("timeperiod_id");
		if( strValue != null ) {
			rule.m_timePeriodID = Integer.parseInt(strValue);
			rule.m_timePeriodName = "";
			rule.m_timePeriodTime = "";
		}
	}
}
