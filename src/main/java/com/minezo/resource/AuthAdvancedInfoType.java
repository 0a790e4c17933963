/*
 * Holds the advanced authentication settings realm, domain, KDC server and KDC port as four
 * required child elements, emitted in that order by the propOrder list.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthAdvancedInfoType", propOrder = { "realm", "domain",
		"kdcServer", "kdcPort" })
public class AuthAdvancedInfoType {

	@XmlElement(required = true)
	protected String realm;
	@XmlElement(required = true)
	protected String domain;
	// The Java names differ from the XML: kdcServer binds to <kdc_server> and kdcPort to
	// <kdc_port>, so renaming a field must keep the annotation names. The port is kept as text, so
	// nothing checks it as a number when it is read.
	@XmlElement(name = "kdc_server", required = true)
	protected String kdcServer;
	@XmlElement(name = "kdc_port", required = true)
	protected String kdcPort;

	public String getRealm() {
		return this.realm;
	}

	public void setRealm(String value) {
		this.realm = value;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setDomain(String value) {
		this.domain = value;
	}

	public String getKdcServer() {
		return this.kdcServer;
	}

	public void setKdcServer(String value) {
		this.kdcServer = value;
	}

	public String getKdcPort() {
		return this.kdcPort;
	}

	public void setKdcPort(String value) {
		this.kdcPort = value;
	}
}
