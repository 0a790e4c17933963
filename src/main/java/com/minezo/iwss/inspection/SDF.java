package com.minezo.iwss.inspection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The HTTP inspection filter file (IWSSPISigScan.dsc [sigscan] sdf_file): its version, the last
 * filter ID handed out, and the filters.
 * <pre>
 * &lt;SDF&gt;&lt;Version/&gt;&lt;IDSeq/&gt;&lt;Filter&gt;...&lt;/Filter&gt;*&lt;/SDF&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "version", "idSeq", "filter" })
@XmlRootElement(name = "SDF")
public class SDF {

	// Primitive int, so a missing Version element reads as 0.
	@XmlElement(name = "Version")
	protected int version;
	// Also a primitive int. A missing IDSeq reads as 0, as if no ID had been handed out.
	@XmlElement(name = "IDSeq")
	protected int idSeq;
	// One list item per Filter element, in file order.
	@XmlElement(name = "Filter")
	protected List<ScanSetType> filter;

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int value) {
		this.version = value;
	}

	public int getIDSeq() {
		return this.idSeq;
	}

	public void setIDSeq(int value) {
		this.idSeq = value;
	}

	// Returns the live list, created on first use.
	public List<ScanSetType> getFilter() {
		if (this.filter == null) {
			this.filter = new ArrayList<ScanSetType>();
		}
		return this.filter;
	}
}
