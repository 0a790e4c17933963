/*
 * Describes one domain controller: hostname, IP, user and password as required strings, then an
 * LDAPS mode number and an id, written in that order as child elements.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DCInfoType", propOrder = { "hostname", "ip", "user", "pass",
		"ldapsMode", "id" })
public class DCInfoType {

	@XmlElement(required = true)
	protected String hostname;
	@XmlElement(required = true)
	protected String ip;
	@XmlElement(required = true)
	protected String user;
	// The password is an ordinary element, so any XML marshalled from this object contains it
	// exactly as set.
	@XmlElement(required = true)
	protected String pass;
	// Bound to <ldaps_mode>; as a primitive int it reads as 0 when the element is absent, the same
	// as an explicit 0.
	@XmlElement(name = "ldaps_mode")
	protected int ldapsMode;
	protected int id;

	public String getHostname() {
		return this.hostname;
	}

	public void setHostname(String value) {
		this.hostname = value;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String value) {
		this.ip = value;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String value) {
		this.user = value;
	}

	public String getPass() {
		return this.pass;
	}

	public void setPass(String value) {
		this.pass = value;
	}

	public int getLdapsMode() {
		return this.ldapsMode;
	}

	public void setLdapsMode(int value) {
		this.ldapsMode = value;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int value) {
		this.id = value;
	}
}
