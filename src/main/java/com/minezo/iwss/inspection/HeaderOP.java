package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * How a header condition compares the header's value; the form posts the text value.
 */
@XmlType(name = "HeaderOP")
@XmlEnum
public enum HeaderOP {

	@XmlEnumValue("equal")
	EQUAL("equal"),
	@XmlEnumValue("not_equal")
	NOT_EQUAL("not_equal"),
	@XmlEnumValue("contain")
	CONTAIN("contain"),
	@XmlEnumValue("not_contain")
	NOT_CONTAIN("not_contain");

	private final String value;

	/**
	 * Holds the same text as the XmlEnumValue, so fromValue accepts what the file and the form
	 * use.
	 */
	HeaderOP(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	// An unknown text throws IllegalArgumentException.
	public static HeaderOP fromValue(String v) {
		for (HeaderOP c : HeaderOP.values()) {
			// The match is exact and case-sensitive. A null v matches nothing and also throws.
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
