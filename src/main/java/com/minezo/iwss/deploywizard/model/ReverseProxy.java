/*
 * Holds reverse-proxy settings: HTTP and HTTPS listen ports, defaulting to the usual 80 and 443, a
 * server list string and an HTTPS switch.
 */
package com.minezo.iwss.deploywizard.model;

public class ReverseProxy {
	private String httplistenport = "80";
	private String httpslistenport = "443";
	/**
	 * Kept as one string; this class neither splits nor checks it, and its setter ignores null.
	 */
	private String serverlist="";
	private boolean enablehttps = false;	
	public String getHttplistenport() {
		return httplistenport;
	}
	public void setHttplistenport(String httplistenport) {
		if (httplistenport != null) {
			this.httplistenport = httplistenport;
		}
	}
	public String getServerlist() {
		return serverlist;
	}
	public void setServerlist(String serverlist) {
		if (serverlist != null) {
			this.serverlist = serverlist;
		}
	}
	/**
	 * Boolean read with a get prefix rather than is; the HTTPS port keeps its value whether or not
	 * this flag is set.
	 */
	public boolean getEnablehttps() {
		return enablehttps;
	}
	public void setEnablehttps(boolean enablehttps) {
		this.enablehttps = enablehttps;
	}
	public String getHttpslistenport() {
		return httpslistenport;
	}
	public void setHttpslistenport(String httpslistenport) {
		if (httpslistenport != null) {
			this.httpslistenport = httpslistenport;
		}
	}
}
