/*
 * Binds an authentication mode string and an optional nested advanced_info block, written in that
 * order.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthInfoType", propOrder = { "mode", "advancedInfo" })
public class AuthInfoType {

	@XmlElement(required = true)
	protected String mode;
	// Not marked required, so advancedInfo stays null when the element is absent; callers must
	// check it before reading realm or KDC values from it.
	@XmlElement(name = "advanced_info")
	protected AuthAdvancedInfoType advancedInfo;

	public String getMode() {
		return this.mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}

	public AuthAdvancedInfoType getAdvancedInfo() {
		return this.advancedInfo;
	}

	public void setAdvancedInfo(AuthAdvancedInfoType value) {
		this.advancedInfo = value;
	}
}
