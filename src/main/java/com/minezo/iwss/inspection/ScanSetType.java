/*
 * Maps one filter of the SDF file through JAXB, written as ID, Name, Note, Mode, Basic and Advance
 * elements in that order. Mode decides whether the Basic fields or the Advance text is in force.
 * Both parts may be present, and the other one is only carried along.
 */
package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One filter: in basic mode it matches the fields of Basic, in advance mode the pattern text of
 * Advance. The part of the other mode may be kept alongside.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScanSetType", propOrder = { "id", "name", "note", "mode", "basic", "advance" })
public class ScanSetType {

	// An Integer rather than an int, so an ID that was never set stays null. SDF's IDSeq holds the
	// last ID handed out.
	@XmlElement(name = "ID", required = true)
	protected Integer id;
	@XmlElement(name = "Name", required = true)
	protected String name;
	@XmlElement(name = "Note")
	protected String note;
	// Written as "basic" or "advance", the XML values of FilterMode.
	@XmlElement(name = "Mode", required = true)
	protected FilterMode mode;
	@XmlElement(name = "Basic")
	protected BasicScanSetType basic;
	@XmlElement(name = "Advance")
	protected String advance;

	public Integer getID() {
		return this.id;
	}

	public void setID(Integer value) {
		this.id = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String value) {
		this.note = value;
	}

	public FilterMode getMode() {
		return this.mode;
	}

	public void setMode(FilterMode value) {
		this.mode = value;
	}

	public BasicScanSetType getBasic() {
		return this.basic;
	}

	public void setBasic(BasicScanSetType value) {
		this.basic = value;
	}

	public String getAdvance() {
		return this.advance;
	}

	public void setAdvance(String value) {
		this.advance = value;
	}
}
