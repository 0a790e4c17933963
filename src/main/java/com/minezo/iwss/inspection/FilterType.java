package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a basic filter looks at the HTTP request or the response.
 */
@XmlType(name = "FilterType")
@XmlEnum
public enum FilterType {
	/**
	 * Written as "request" and "response" in the filter file.
	 */
	@XmlEnumValue("request")
	REQ,
	@XmlEnumValue("response")
	RESP;
}
