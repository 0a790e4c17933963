/*
 * Names of the session attributes shared by the compliance template pages, plus a key for an error
 * message. The trailing comment on each key records the type of object stored under it, such as
 * ComplianceTemplate, ComplianceTemplateList or an ArrayList of ComplianceTemplateEntity.
 */
package com.minezo.iwss.compliancetemplate.model;

public interface ComplianceTemplateSessionKeys {
	//final constants
	public static final String DLP_COMPLIANCE_TEMPLATE_DETAIL = "dlpTemplateDetail"; // ComplianceTemplate
	public static final String DLP_TEMPLATES_SUMMARY = "dlpTemplateSummary"; // ComplianceTemplateList
	
	public static final String DLP_TEMPLATES_CHOOSED="dlpTemplateChoosed"; // ComplianceTemplate

	public static final String DLP_TEMPLATES_LIST = "dlpTemplateList"; // ComplianceTemplateList
	public static final String DLP_SUPPORTED_ENTITY_LIST = "dlpSupportedEntityList"; // ArrayList<ComplianceTemplateEntity>
	
	public static final String DLP_SUPPORTED_KEYWORD_LIST = "dlpSupportedKeywordList"; // ArrayList<ComplianceTemplateEntity>

	//import compliance templates
	public static final String DLP_NOT_IMPORTED_TEMPLATE_LIST = "dlpNotImportedTemplateList"; // ArrayList<ComplianceTemplate>
	
	public static final String REQUEST_ERROR_MSG = "errorMsg"; // String
	
}
