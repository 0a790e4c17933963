/*
 * Root <DomainControllers> element listing DCInfoType entries, each as a <controller> child.
 */
package com.minezo.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "controller" })
@XmlRootElement(name = "DomainControllers")
public class DomainControllers {

	protected List<DCInfoType> controller;

	// Creates the list on first call and returns it live; controllers are added through it.
	public List<DCInfoType> getController() {
		if (this.controller == null) {
			this.controller = new ArrayList();
		}
		return this.controller;
	}
}
