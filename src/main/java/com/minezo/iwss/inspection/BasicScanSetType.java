package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The basic-mode fields of a filter: whether it looks at the request or the response, and the
 * method, host, path, query and header conditions; an absent element is no condition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicScanSetType", propOrder = { "type", "method", "host", "path", "query", "headers" })
public class BasicScanSetType {

	// Fields are bound directly, so these element names apply, and propOrder writes them as Type,
	// Method, Host, Path, Query, Headers. A null field is left out on output.
	@XmlElement(name = "Type", required = true)
	protected FilterType type;
	@XmlElement(name = "Method")
	protected MethodType method;
	@XmlElement(name = "Host")
	protected HostType host;
	@XmlElement(name = "Path")
	protected PathType path;
	@XmlElement(name = "Query")
	protected QueryType query;
	// Headers has its own Enable flag, separate from the list of header conditions inside it.
	@XmlElement(name = "Headers")
	protected HeaderSetType headers;

	public FilterType getType() {
		return this.type;
	}

	public void setType(FilterType value) {
		this.type = value;
	}

	public void setMethod(MethodType value) {
		this.method = value;
	}

	public void setHost(HostType value) {
		this.host = value;
	}

	public PathType getPath() {
		return this.path;
	}

	public void setPath(PathType value) {
		this.path = value;
	}

	public void setQuery(QueryType value) {
		this.query = value;
	}

	public HeaderSetType getHeaders() {
		return this.headers;
	}

	public void setHeaders(HeaderSetType value) {
		this.headers = value;
	}
}
