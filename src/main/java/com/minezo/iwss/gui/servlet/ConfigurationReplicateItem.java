/*
 * Holds a replication source's IP, user name and password, all empty by default.
 * AddConfigurationReplicateSource stores all three only when both IP and user name are non-empty,
 * and hasValidSource reports whether an IP is set.
 */
package com.minezo.iwss.gui.servlet;

public class ConfigurationReplicateItem{

	public String source_ip = "";
	public String source_username = "";
	public String source_passwd = "";
	
	ConfigurationReplicateItem(){
		
	}
	
	public void AddConfigurationReplicateSource(String ip, String username, String passwd){
		if(!"".equals(ip) && !"".equals(username)){
			this.source_ip = ip;
			this.source_username = username;
			this.source_passwd = passwd;
		}
	}
	
	public Boolean hasValidSource(){
		if("".equals(this.source_ip)){
			return false;
		}
		
		return true;
	}
}
