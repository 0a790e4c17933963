/*
 * Maps an address range through JAXB as a start_ip element followed by an end_ip element, both
 * required by the schema. Each end is kept as plain text, with no parsing and no check of their
 * order.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An address range, written as start_ip and end_ip; a single address has both ends equal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IpRangeType", propOrder = { "startIp", "endIp" })
public class IpRangeType {

	@XmlElement(name = "start_ip", required = true)
	protected String startIp;
	@XmlElement(name = "end_ip", required = true)
	protected String endIp;

	public String getStartIp() {
		return this.startIp;
	}

	public void setStartIp(String value) {
		this.startIp = value;
	}

	public String getEndIp() {
		return this.endIp;
	}

	public void setEndIp(String value) {
		this.endIp = value;
	}
}
