/*
 * Holds the ICAP-mode listen port, 8080 by default, and four booleans that start false, as a plain
 * bean.
 */
package com.minezo.iwss.deploywizard.model;

public class ICAP {
	private String httplistenport = "8080";
	private boolean xinfection = false;
	private boolean xvirusid = false;
	private boolean xauthenuser = false;
	private boolean xauthengroup = false;
	public String getHttplistenport() {
		return httplistenport;
	}
	public void setHttplistenport(String httplistenport) {
		// Unlike most setters in this package, this one has no null guard, so null replaces the
		// 8080 default.
		this.httplistenport = httplistenport;
	}
	public boolean isXinfection() {
		return xinfection;
	}
	public void setXinfection(boolean xinfection) {
		this.xinfection = xinfection;
	}
	public boolean isXvirusid() {
		return xvirusid;
	}
	public void setXvirusid(boolean xvirusid) {
		this.xvirusid = xvirusid;
	}
	public boolean isXauthenuser() {
		return xauthenuser;
	}
	public void setXauthenuser(boolean xauthenuser) {
		this.xauthenuser = xauthenuser;
	}
	public boolean isXauthengroup() {
		return xauthengroup;
	}
	public void setXauthengroup(boolean xauthengroup) {
		this.xauthengroup = xauthengroup;
	}
}
