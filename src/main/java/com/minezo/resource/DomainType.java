/*
 * Describes one domain: bdn, administrator, password and LDAPS mode, then optional serverlist and
 * authinfo blocks, as child elements in that order, with vendor, ID and mode as required
 * attributes. The @XmlSeeAlso entry makes a JAXB context built from this class also know
 * DomainListType.Domain, the subclass used inside DomainListType.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DomainType", propOrder = { "bdn", "administrator", "password",
		"ldapsMode", "serverlist", "authinfo" })
@XmlSeeAlso({ DomainListType.Domain.class })
public class DomainType {

	@XmlElement(required = true)
	protected String bdn;
	@XmlElement(required = true)
	protected String administrator;
	@XmlElement(required = true)
	protected String password;
	@XmlElement(name = "ldaps_mode")
	protected int ldapsMode;
	// serverlist and authinfo have no annotation, so they bind to elements of the same names and
	// stay null when absent.
	protected ServerListType serverlist;
	protected AuthInfoType authinfo;
	@XmlAttribute(name = "vendor", required = true)
	protected String vendor;
	// The XML attribute is the upper-case ID and the accessors are getID and setID; as a primitive
	// int it reads as 0 if missing.
	@XmlAttribute(name = "ID", required = true)
	protected int id;
	// This mode attribute belongs to the domain and is separate from the mode element inside
	// AuthInfoType.
	@XmlAttribute(name = "mode", required = true)
	protected String mode;

	public String getBdn() {
		return this.bdn;
	}

	public void setBdn(String value) {
		this.bdn = value;
	}

	public String getAdministrator() {
		return this.administrator;
	}

	public void setAdministrator(String value) {
		this.administrator = value;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public int getLdapsMode() {
		return this.ldapsMode;
	}

	public void setLdapsMode(int value) {
		this.ldapsMode = value;
	}

	public ServerListType getServerlist() {
		return this.serverlist;
	}

	public void setServerlist(ServerListType value) {
		this.serverlist = value;
	}

	public AuthInfoType getAuthinfo() {
		return this.authinfo;
	}

	public void setAuthinfo(AuthInfoType value) {
		this.authinfo = value;
	}

	public String getVendor() {
		return this.vendor;
	}

	public void setVendor(String value) {
		this.vendor = value;
	}

	public int getID() {
		return this.id;
	}

	public void setID(int value) {
		this.id = value;
	}

	public String getMode() {
		return this.mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}
}
