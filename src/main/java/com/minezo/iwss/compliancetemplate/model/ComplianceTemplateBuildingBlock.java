/*
 * Pairs one ComplianceTemplateEntity with a hit count (default 1), an operation string and a
 * locale. The three source getters delegate to the entity.
 */
package com.minezo.iwss.compliancetemplate.model;

import java.util.Locale;

public class ComplianceTemplateBuildingBlock {
	private Integer entityHits=1;
	/**
	* 
	* The operation usually is AND, OR
	*/
	private String operation="";
	/**
	 * Starts as null; getSourceDisplayName, getSourceName and getSourceType dereference it, so
	 * setEntity must be called first or they throw NullPointerException.
	 */
	private ComplianceTemplateEntity entity=null;
	private Locale localVal = null;	

	public ComplianceTemplateBuildingBlock(){
		// The JVM default locale is captured once at construction; later changes to the default do
		// not affect this block.
		localVal = Locale.getDefault(); //default
	}
	
	public ComplianceTemplateBuildingBlock(Locale loc){
		localVal = loc;
	}
	
	public Locale getLocalVal(){
		return localVal;
	}
	
	public void setLocalVal(Locale localVal){
		this.localVal = localVal;
	}

	public void setEntity(ComplianceTemplateEntity tmpEntity){
		this.entity=tmpEntity;
	}

	public ComplianceTemplateEntity getEntity(){
		return entity;
	}
	
	/**
	 * @return the entityHits
	 */
	public Integer getEntityHits() {
		return entityHits;
	}

	
	/**
	 * @param entityHits the entityHits to set
	 */
	public void setEntityHits(Integer entityHits) {
		this.entityHits = entityHits;
	}


	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}


	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}


	public String getSourceDisplayName(){
		return entity.getSourceDisplayName();
	}

	public String getSourceName(){
	    return entity.getSourceName();
	}
	
	public String getSourceType(){
		return entity.getSourceType();
	}
}
