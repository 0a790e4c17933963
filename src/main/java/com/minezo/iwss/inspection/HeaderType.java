/*
 * Maps one header condition of a basic filter through JAXB. It is an entry of HeaderSetType's
 * list, written as Name, Op and Value elements in that order.
 */
package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One header condition: the header name, how its value is compared, and the value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeaderType", propOrder = { "name", "op", "value" })
public class HeaderType {

	@XmlElement(name = "Name", required = true)
	protected String name;
	// Written as the HeaderOP text, such as "not_contain", not as the Java constant name.
	@XmlElement(name = "Op", required = true)
	protected HeaderOP op;
	@XmlElement(name = "Value", required = true)
	protected String value;

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public HeaderOP getOp() {
		return this.op;
	}

	public void setOp(HeaderOP value) {
		this.op = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
