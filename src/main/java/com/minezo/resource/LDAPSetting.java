/*
 * Root <LDAPSetting> element holding a ttl number, a mode string and a ttl_type string, written in
 * that order.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ttl", "mode", "ttlType" })
@XmlRootElement(name = "LDAPSetting")
public class LDAPSetting {

	// Unannotated primitive bound to <ttl>; it reads as 0 when the element is absent.
	protected int ttl;
	@XmlElement(required = true)
	protected String mode;
	// Bound to <ttl_type> rather than the camel-case field name.
	@XmlElement(name = "ttl_type", required = true)
	protected String ttlType;

	public int getTtl() {
		return this.ttl;
	}

	public void setTtl(int value) {
		this.ttl = value;
	}

	public String getMode() {
		return this.mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}

	public String getTtlType() {
		return this.ttlType;
	}

	public void setTtlType(String value) {
		this.ttlType = value;
	}
}
