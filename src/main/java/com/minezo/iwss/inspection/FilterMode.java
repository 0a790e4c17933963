package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Which part of a filter is in force: the basic fields or the advanced patterns.
 */
@XmlType(name = "FilterMode")
@XmlEnum
public enum FilterMode {
	@XmlEnumValue("basic")
	BASIC,
	/**
	 * The XML text is exactly "advance", not "advanced".
	 */
	@XmlEnumValue("advance")
	ADVANCE;
}
