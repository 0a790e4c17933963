package com.minezo.iwss.inspection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The header conditions of a basic filter, and whether they are switched on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeaderSetType", propOrder = { "enable", "header" })
public class HeaderSetType {

	// A missing Enable is false, which switches all the header conditions off.
	@XmlElement(name = "Enable")
	protected boolean enable;
	// One list item per Header element, in document order; no Header elements leave it null until
	// getHeader.
	@XmlElement(name = "Header")
	protected List<HeaderType> header;

	public boolean isEnable() {
		return this.enable;
	}

	public void setEnable(boolean value) {
		this.enable = value;
	}

	// Returns the live list, created on first use.
	public List<HeaderType> getHeader() {
		if (this.header == null) {
			this.header = new ArrayList<HeaderType>();
		}
		return this.header;
	}
}
