package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An on/off switch written as the element's text, "on" or "off". A class rather than a Java enum,
 * since ObjectFactory creates it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusEnum", propOrder = { "value" })
public class StatusEnum {

	// The element's own text is this value, so "on" or "off" is written as text, not as a child
	// element.
	@XmlValue
	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
