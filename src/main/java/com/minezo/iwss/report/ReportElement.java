/*
 * Describes one entry of a report index: its report type, whether it is selected, an integer
 * value, and a name modifier that defaults to "".
 */
package com.minezo.iwss.report;

public class ReportElement {
	public ReportIndex.ReportType type;
	public String nameModifier;
	public boolean isSelected;
	public int nValue;

	public ReportElement(ReportIndex.ReportType type, boolean isSelected, int nValue) {
		this.type = type;
		this.nameModifier = "";
		this.isSelected = isSelected;
		this.nValue = nValue;
	}

	public ReportElement(ReportIndex.ReportType type, boolean isSelected, int nValue, String nameModifier) {
		this.type = type;
		this.nameModifier = nameModifier;
		this.isSelected = isSelected;
		this.nValue = nValue;
	}
}
