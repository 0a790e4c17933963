/*
 * Binds a list of domains together with a required count attribute; each entry is the nested
 * Domain type, which adds nothing to DomainType.
 */
package com.minezo.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DomainListType", propOrder = { "domain" })
public class DomainListType {

	@XmlElement(required = true)
	protected List<Domain> domain;
	// Count is set separately and nothing here ties it to the list size, so a caller that adds
	// domains must update it as well.
	@XmlAttribute(name = "count", required = true)
	protected int count;

	public List<Domain> getDomain() {
		if (this.domain == null) {
			this.domain = new ArrayList();
		}
		return this.domain;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int value) {
		this.count = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Domain extends DomainType {
	}
}
