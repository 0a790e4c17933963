/*
 * Holds the forward-proxy settings as one mutable bean: ports and hosts as strings, switches as
 * booleans, each with a getter and setter. Some setters ignore null and keep the current value,
 * while the upstream, guest and email setters store whatever they are given, null included.
 */
package com.minezo.iwss.deploywizard.model;

public class ForwardProxy {
	/**
	 * Ports are strings, so nothing here checks that they are numeric or in range.
	 */
	private String httplistenport = "8080";
	private boolean upstreamproxy = false ;
	private String upstreamserver = "";
	private String upstreamport = "8080";
	private boolean guestlogin = false;
	private String guestport = "8081";
	/**
	 * Same literal as DeployWizardInfo.EMAIL, copied rather than referenced.
	 */
	private String email = "anonymous@proxy.example";
	/**
	 * Starts as the same lower-case text as DeployWizardInfo.NO; the server and port below start
	 * empty.
	 */
	private String updateConnection = "no";
	private String updateConnectionServer = "", updateConnectionPort = "";	
	public String getHttplistenport() {
		return httplistenport;
	}
	public void setHttplistenport(String httplistenport) {
		// A null argument is dropped, so the previous port, 8080 by default, stays in place.
		if (httplistenport != null) {
			this.httplistenport = httplistenport;
		}
	}
	public boolean isUpstreamproxy() {
		return upstreamproxy;
	}
	public void setUpstreamproxy(boolean upstreamproxy) {
		this.upstreamproxy = upstreamproxy;
	}
	public String getUpstreamserver() {
		return upstreamserver;
	}
	public void setUpstreamserver(String upstreamserver) {
		// No null guard here, so passing null leaves the server null for later readers.
		this.upstreamserver = upstreamserver;
	}
	public String getUpstreamport() {
		return upstreamport;
	}
	public void setUpstreamport(String upstreamport) {
		this.upstreamport = upstreamport;
	}
	public boolean isGuestlogin() {
		return guestlogin;
	}
	public void setGuestlogin(boolean guestlogin) {
		this.guestlogin = guestlogin;
	}
	public String getGuestport() {
		return guestport;
	}
	public void setGuestport(String guestport) {
		this.guestport = guestport;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUpdateConnectionServer() {
		return updateConnectionServer;
	}
	public void setUpdateConnectionServer(String updateConnectionServer) {
		if (updateConnectionServer != null) {
			this.updateConnectionServer = updateConnectionServer;
		}
	}
	public String getUpdateConnectionPort() {
		return updateConnectionPort;
	}
	public void setUpdateConnectionPort(String updateConnectionPort) {
		if (updateConnectionPort != null) {
			this.updateConnectionPort = updateConnectionPort;
		}
	}
	public String getUpdateConnection() {
		return updateConnection;
	}
	public void setUpdateConnection(String updateConnection) {
		if (updateConnection != null) {
			this.updateConnection = updateConnection;
		}
	}
}
