package com.minezo.iwss.compliancetemplate.model;

import java.util.ArrayList;

/**
 * One rule of a compliance template: its building blocks and the operation ("AND", "OR" or "")
 * that joins it to the next rule.
 */
public class ComlianceTemplateRule {
	/**
	 * Empty means the rule has no joining operation; constructXML and createXMLFile then leave the
	 * operation attribute out.
	 */
	private String operation = "";
	private ArrayList<ComplianceTemplateBuildingBlock> entity = new ArrayList<ComplianceTemplateBuildingBlock>();

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	/** The live list of building blocks; callers add to it. */
	public ArrayList<ComplianceTemplateBuildingBlock> getEntity() {
		return entity;
	}
}
