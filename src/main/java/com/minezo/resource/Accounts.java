/*
 * Maps the root <Accounts> element to a list of name strings, each written as its own <name>
 * child, with optional page and count attributes that stay null when absent.
 */
package com.minezo.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name" })
@XmlRootElement(name = "Accounts")
public class Accounts {

	protected List<String> name;
	@XmlAttribute(name = "page")
	protected Integer page;
	@XmlAttribute(name = "count")
	protected Integer count;

	// Lazily creates the list, so an absent element still gives an empty list; callers add names
	// to this returned list, since there is no setter.
	public List<String> getName() {
		if (this.name == null) {
			this.name = new ArrayList();
		}
		return this.name;
	}

	public Integer getPage() {
		return this.page;
	}

	public void setPage(Integer value) {
		this.page = value;
	}

	public Integer getCount() {
		return this.count;
	}

	public void setCount(Integer value) {
		this.count = value;
	}
}
