package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The path condition of a basic filter: its pattern text, and whether it is switched on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathType", propOrder = { "enable", "value" })
public class PathType {

	@XmlElement(name = "Enable")
	protected boolean enable;
	@XmlElement(name = "Value", required = true)
	protected String value;

	public boolean isEnable() {
		return this.enable;
	}

	public void setEnable(boolean value) {
		this.enable = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
