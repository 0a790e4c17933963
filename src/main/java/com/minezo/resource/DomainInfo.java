/*
 * Root <DomainInfo> element holding any number of DomainType entries as <domain> children.
 */
package com.minezo.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "domain" })
@XmlRootElement(name = "DomainInfo")
public class DomainInfo {

	protected List<DomainType> domain;

	// Lazily creates and returns the live list, so reading an absent element yields an empty list
	// rather than null.
	public List<DomainType> getDomain() {
		if (this.domain == null) {
			this.domain = new ArrayList();
		}
		return this.domain;
	}
}
