/*
 * Binds a required list of ServerType entries, each a <server> child, with a required relationship
 * attribute.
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
@XmlType(name = "ServerListType", propOrder = { "server" })
public class ServerListType {

	@XmlElement(required = true)
	protected List<ServerType> server;
	@XmlAttribute(name = "relationship", required = true)
	protected String relationship;

	// Creates the list on first access and returns it live; servers are added through it, and an
	// absent list reads as empty.
	public List<ServerType> getServer() {
		if (this.server == null) {
			this.server = new ArrayList();
		}
		return this.server;
	}

	public String getRelationship() {
		return this.relationship;
	}

	public void setRelationship(String value) {
		this.relationship = value;
	}
}
