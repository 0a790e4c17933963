/*
 * Root <AuthMethod> element wrapping any number of auth_method entries, each bound to an
 * AuthMethodType.
 */
package com.minezo.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "authMethod" })
@XmlRootElement(name = "AuthMethod")
public class AuthMethod {

	@XmlElement(name = "auth_method")
	protected List<AuthMethodType> authMethod;

	// Returns the live list, creating it on first use; entries are added through it, and an absent
	// element gives an empty list rather than null.
	public List<AuthMethodType> getAuthMethod() {
		if (this.authMethod == null) {
			this.authMethod = new ArrayList();
		}
		return this.authMethod;
	}
}
