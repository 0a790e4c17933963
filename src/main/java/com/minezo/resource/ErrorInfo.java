/*
 * Root <ErrorInfo> element carrying three required text children named Method, Request and Reason,
 * written in that order.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "method", "request", "reason" })
@XmlRootElement(name = "ErrorInfo")
public class ErrorInfo {

	// The element names are capitalised unlike the fields, so the annotation names, not the
	// fields, decide the XML. The required flag only shapes a generated schema; JAXB still
	// unmarshals a document missing these elements and leaves the fields null.
	@XmlElement(name = "Method", required = true)
	protected String method;
	@XmlElement(name = "Request", required = true)
	protected String request;
	@XmlElement(name = "Reason", required = true)
	protected String reason;

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String value) {
		this.method = value;
	}

	public String getRequest() {
		return this.request;
	}

	public void setRequest(String value) {
		this.request = value;
	}

	public String getReason() {
		return this.reason;
	}

	public void setReason(String value) {
		this.reason = value;
	}
}
