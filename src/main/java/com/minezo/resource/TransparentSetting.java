/*
 * Root <TransparentSetting> element holding two boolean switches, windows_client and dc_query,
 * followed by any number of DCInfoType controllers.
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
@XmlType(name = "", propOrder = { "windowsClient", "dcQuery", "controller" })
@XmlRootElement(name = "TransparentSetting")
public class TransparentSetting {

	// Primitive booleans, so a missing element reads as false; these are plain true or false,
	// unlike the StatusEnum fields of the same names in AuthMethodType.
	@XmlElement(name = "windows_client")
	protected boolean windowsClient;
	@XmlElement(name = "dc_query")
	protected boolean dcQuery;
	protected List<DCInfoType> controller;

	public boolean isWindowsClient() {
		return this.windowsClient;
	}

	public void setWindowsClient(boolean value) {
		this.windowsClient = value;
	}

	public boolean isDcQuery() {
		return this.dcQuery;
	}

	public void setDcQuery(boolean value) {
		this.dcQuery = value;
	}

	// Lazily creates and returns the live controller list; controllers are added to it directly.
	public List<DCInfoType> getController() {
		if (this.controller == null) {
			this.controller = new ArrayList();
		}
		return this.controller;
	}
}
