/*
 * Carries one license's name, status message, numeric status code, activation code and active flag
 * as a plain bean.
 */
package com.minezo.iwss.deploywizard.model;

public class IWSSPRInfo {
	private String licenseName = "";
	private String statusMessgae = "";
	/**
	 * Zero is only the starting value; this class gives no meaning to any code.
	 */
	private int statusCode = 0;
	private String activationCode = "";	
	private boolean active = false;
	
	public String getLicenseName() {
		return licenseName;
	}
	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}
	public String getStatusMessgae() {
		return statusMessgae;
	}
	public void setStatusMessgae(String statusMessgae) {
		this.statusMessgae = statusMessgae;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getActivationCode() {
		return activationCode;
	}
	public void setActivationCode(String activationCode) {
		// Only the activation code ignores null; every other setter here stores what it is given.
		if (activationCode != null) {
			this.activationCode = activationCode;
		}
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
		
}
