/*
 * Wraps a Properties map of rule values; a null map becomes an empty one. Incoming values pass
 * through JdbcHelper.Convert8859String before they are stored. While audit logging is on, a key
 * whose existing value differs from the new one is logged as "key=new(old)". A key with no
 * previous value is stored without a log entry.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.AuditTrailLogger;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class PropertyRule {
	private Properties rule=null;

	private boolean m_b_audit_trail_log = false;
	private String m_policy_name="";
	
	public void setAuditTrailLog()
	{
		m_b_audit_trail_log=true;
	}
	
	public void unsetAuditTrailLog()
	{
		m_b_audit_trail_log=false;
	}
	
	public boolean isAuditTrailLog()
	{
		return m_b_audit_trail_log;
	}
	
	public void setPolicyName(String _p)
	{
		m_policy_name=_p;
	}
	
	public PropertyRule(Properties rule) {
		if(rule==null)
		{
			this.rule= new Properties();
		}
		else
		{
			this.rule= rule;	
		}
	}		

	/**
	 * A null value leaves the key untouched. Logging also requires a non-null request, and logging
	 * errors are swallowed so the property is still set.
	 */
	public void SetOneFieldProperty(HttpServletRequest request,String keyname,String value)
	{
		if(value==null) 
		{
			return;
		}
		if(rule==null) 
		{
			return;
		}
		   
		String new_value_converted = JdbcHelper.Convert8859String(value);
		
		if( m_b_audit_trail_log && (request != null )) {
			String old_value = rule.getProperty(keyname);
			
			if( old_value != null ) {
				
				if( ! old_value.equals( new_value_converted )) {
					try {
						AuditTrailLogger.getInstance().log(request, "changed " + m_policy_name + " rule: " + keyname + "=" + new_value_converted
												 + "(" + old_value +  ")");
					}
					catch( Exception e ) {
						// supress exception for logging
					}
				}
			}
		}
		
		rule.setProperty(keyname,new_value_converted);

	}
	
	/**
	 * A missing form field leaves the property as it is. Unlike SetOneFieldProperty, request must
	 * be non-null because it is read before any check.
	 */
	public void SetOneFieldfromForm(HttpServletRequest request, String keyname,String fieldname)
	{
		if(rule==null) { 
				return;
		}
		
		if( null==request.getParameter( fieldname ))
		{
			return;
		}
		
		String new_value_converted = JdbcHelper.Convert8859String(request.getParameter(fieldname));
		
		if( m_b_audit_trail_log ) {
			String old_value = rule.getProperty(keyname);
			
			if( old_value != null ) {
				if( ! old_value.equals(new_value_converted)) {
					try {
						AuditTrailLogger.getInstance().log(request, "changed " + m_policy_name + " rule: " + keyname + "=" + new_value_converted
												 + "(" + old_value +  ")");
					}
					catch( Exception e ) {
						// not display for log
					}
				}
			}
		}
		
		rule.setProperty(keyname,new_value_converted);

	}


	public Properties getRule(){
		return rule;
	}
}
