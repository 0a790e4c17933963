/*
 * Describes one authentication method rule: a priority, an IP range, four status values for guest,
 * captive portal, Windows client and DC query, and a type string, written as child elements in
 * that order, with an optional numeric id carried as an attribute.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthMethodType", propOrder = { "priority", "ipRange", "guest",
		"captivePortal", "windowsClient", "dcQuery", "type" })
public class AuthMethodType {

	// A primitive int with no annotation, so it binds to a <priority> element and reads as 0 when
	// that element is missing.
	protected int priority;
	@XmlElement(name = "ip_range", required = true)
	protected IpRangeType ipRange;
	@XmlElement(required = true)
	protected StatusEnum guest;
	// The XML names use underscores (captive_portal, windows_client, dc_query) while the fields
	// use camel case, so the annotation names decide the element names.
	@XmlElement(name = "captive_portal", required = true)
	protected StatusEnum captivePortal;
	@XmlElement(name = "windows_client", required = true)
	protected StatusEnum windowsClient;
	@XmlElement(name = "dc_query", required = true)
	protected StatusEnum dcQuery;
	@XmlElement(required = true)
	protected String type;
	// Boxed Integer, so a missing id attribute stays null; unboxing it straight into an int would
	// throw a NullPointerException.
	@XmlAttribute(name = "id")
	protected Integer id;

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int value) {
		this.priority = value;
	}

	public IpRangeType getIpRange() {
		return this.ipRange;
	}

	public void setIpRange(IpRangeType value) {
		this.ipRange = value;
	}

	public StatusEnum getGuest() {
		return this.guest;
	}

	public void setGuest(StatusEnum value) {
		this.guest = value;
	}

	public StatusEnum getCaptivePortal() {
		return this.captivePortal;
	}

	public void setCaptivePortal(StatusEnum value) {
		this.captivePortal = value;
	}

	public StatusEnum getWindowsClient() {
		return this.windowsClient;
	}

	public void setWindowsClient(StatusEnum value) {
		this.windowsClient = value;
	}

	public StatusEnum getDcQuery() {
		return this.dcQuery;
	}

	public void setDcQuery(StatusEnum value) {
		this.dcQuery = value;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer value) {
		this.id = value;
	}
}
