package com.minezo.iwss.compliancetemplate.model;

import java.util.ArrayList;

/**
 * Model of one compliance template. The constructor starts rules as an empty list rather than
 * null.
 */
public class ComplianceTemplate {
	/** The unique name of a template */
	private String globalName="";

	/** display name may be localized */
	private String displayName="";
	
	/** The description of the template */
	private String description="";

	/** if a template is builtin, 1, else if by user-define 0 */
	private Integer builtin=BUILT_IN;

	/**
	 * Starts at -1 and stays there until setTb_object_ID assigns a value.
	 */
	private Integer tb_object_ID=-1;
	
	/** Rules included in a template */
	private ArrayList<ComlianceTemplateRule> rules=null;

	private String xmlContent="";

	/**
	 * Values for builtin. New templates default to BUILT_IN until setBuiltin is called.
	 */
	public static final int BUILT_IN = 1;
	public static final int NOT_BUILT_IN = 0;
	
	public ComplianceTemplate(){
		rules = new ArrayList<ComlianceTemplateRule>();
	}

	public Integer getBuiltin() {
		return builtin;
	}

	public void setBuiltin(Integer builtin) {
		this.builtin = builtin;
	}



	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


	public String getGlobalName() {
		return globalName;
	}

	public void setGlobalName(String globalName) {
		this.globalName = globalName;
	}

	

	/**
	 * Returns the stored list itself, so a caller's changes alter this template. setRules likewise
	 * keeps the list it is given.
	 */
	public ArrayList<ComlianceTemplateRule> getRules() {
		return rules;
	}

	public void setRules(ArrayList<ComlianceTemplateRule> rules) {
		this.rules = rules;
	}




	public Integer getTb_object_ID() {
		return tb_object_ID;
	}

	public void setTb_object_ID(Integer tb_object_ID) {
		this.tb_object_ID = tb_object_ID;
	}


	/**
	 * @return the xmlContent
	 */
	public String getXmlContent() {
		return xmlContent;
	}

	/**
	 * @param xmlContent the xmlContent to set
	 */
	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}
}
