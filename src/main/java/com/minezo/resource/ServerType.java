/*
 * Describes one server as an address string plus port and priority numbers, written as child
 * elements in that order.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServerType", propOrder = { "address", "port", "priority" })
public class ServerType {

	@XmlElement(required = true)
	protected String address;
	// Both ints are unannotated primitives bound to <port> and <priority>, so missing elements
	// read as 0 rather than null.
	protected int port;
	protected int priority;

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int value) {
		this.port = value;
	}

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int value) {
		this.priority = value;
	}
}
