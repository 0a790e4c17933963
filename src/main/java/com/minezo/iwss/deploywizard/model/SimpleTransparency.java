/*
 * Holds the simple-transparency HTTP listen port and an email address, each with a null-ignoring
 * setter.
 */
package com.minezo.iwss.deploywizard.model;

public class SimpleTransparency {
	/**
	 * Fields are package-private, so code in this package can bypass the setters' null guard.
	 */
	String httplistenport = "8080";
	String emailaddress = "anonymous@proxy.example";
	
	public String getHttplistenport() {
		return httplistenport;
	}
	public void setHttplistenport(String httpport) {
		if (httpport != null) {
			this.httplistenport = httpport;
		}
	}
	public String getEmailaddress() {
		return emailaddress;
	}
	public void setEmailaddress(String emailaddress) {
		if (emailaddress != null) {
			this.emailaddress = emailaddress;
		}
	}
}
