/*
 * Holds one static route as strings: network id, netmask, router, port and an option. Every setter
 * ignores null, so no field can become null through this class.
 */
package com.minezo.iwss.deploywizard.model;

public class Route {	
	private String networkid = "", netmask = "", router = "", port = "";
	/**
	 * Only the option starts non-empty, as 0; the other four start as empty strings.
	 */
	private String option = "0";	
	public String getOption() {
		return option;
	}
	public void setOption(String option) {
		if (option != null) {
			this.option = option;
		}
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		if (port != null) {
			this.port = port;
		}	
	}	
	public String getNetworkid() {
		return networkid;
	}
	public void setNetworkid(String networkid) {
		if (networkid != null) {
			this.networkid = networkid;
		}
	}
	public String getNetmask() {
		return netmask;
	}
	public void setNetmask(String netmask) {
		if (netmask != null) {
			this.netmask = netmask;
		}
	}
	public String getRouter() {
		return router;
	}
	public void setRouter(String router) {
		if (router != null) {
			this.router = router;
		}
	}
	
}
