package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A condition of a basic filter: its pattern text, and whether it is switched on. Each condition
 * (MethodType, HostType, PathType, QueryType) is its own XML type holding these two elements.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FilterCondition {

	/**
	 * A missing Enable element leaves this primitive false, so the condition is off.
	 */
	@XmlElement(name = "Enable")
	protected boolean enable;
	/**
	 * Value is a plain string; an absent element leaves it null.
	 */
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
