/*
 * Root <connectivity> element listing connectivity check results, each an Entry with IP, port,
 * domain, a boolean result and an info string. Entries appear as <Entry> children and are
 * collected through the lazily created list.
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
@XmlType(name = "", propOrder = { "entry" })
@XmlRootElement(name = "connectivity")
public class Connectivity {

	@XmlElement(name = "Entry")
	protected List<Entry> entry;

	// Returns the same list on each call, creating it on first use, so an absent element yields an
	// empty list.
	public List<Entry> getEntry() {
		if (this.entry == null)
			this.entry = new ArrayList();
		return this.entry;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "ip", "port", "domain", "result", "info" })
	public static class Entry {

		@XmlElement(required = true)
		protected String ip;
		// The primitive port and result fields read as 0 and false when their elements are
		// missing, so a missing result cannot be told apart from an explicit false.
		protected int port;
		@XmlElement(required = true)
		protected String domain;
		protected boolean result;
		@XmlElement(required = true)
		protected String info;

		public String getIp() {
			return this.ip;
		}

		public void setIp(String value) {
			this.ip = value;
		}

		public int getPort() {
			return this.port;
		}

		public void setPort(int value) {
			this.port = value;
		}

		public String getDomain() {
			return this.domain;
		}

		public void setDomain(String value) {
			this.domain = value;
		}

		public boolean isResult() {
			return this.result;
		}

		public void setResult(boolean value) {
			this.result = value;
		}

		public String getInfo() {
			return this.info;
		}

		public void setInfo(String value) {
			this.info = value;
		}
	}
}
