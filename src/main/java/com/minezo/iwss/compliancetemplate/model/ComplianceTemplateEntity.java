package com.minezo.iwss.compliancetemplate.model;

/**
 * Holds a source's name, display name and type. Each comes only from the constructor or a setter
 * and may be null.
 */
public class ComplianceTemplateEntity {
	private String sourceName=null;
	private String sourceDisplayName=null;
	private String sourceType=null;
	

	public ComplianceTemplateEntity(String srcName, String displayName, String srcType){
		this.sourceName = srcName;
		this.sourceDisplayName = displayName;
		this.sourceType = srcType;
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * @param srcName the sourceName to set
	 */
	public void setSourceName(String srcName) {
		this.sourceName = srcName;
	}

	/**
	 * @return the sourceDisplayName
	 */
	public String getSourceDisplayName() {
		return sourceDisplayName;
	}

	/**
	 * @param displayName the sourceDisplayName to set
	 */
	public void setSourceDisplayName(String displayName) {
		this.sourceDisplayName = displayName;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @param srcType the sourceType to set
	 */
	public void setSourceType(String srcType) {
		this.sourceType = srcType;
	}
	
}
