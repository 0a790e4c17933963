/*
 * Shared constants: result keys, sort-order codes (1 ascending, 2 descending), and a 10 MiB
 * (10,485,760-byte) limit on policy address list import files.
 */
package com.minezo.iwss.compliancetemplate.model;

public class ComplianceTemplateInfo {

	public static final String SUCCESS_KEY = "success";
	public static final String FAILURE_KEY = "failure";

	public static final int ORDER_BY_ASCENT = 1;
	public static final int ORDER_BY_DECENT = 2;
	
	//The max policy address list import file
	public static final int POLICY_ADDR_LIST_IMPORT_FILE_SIZE_LIMIT = 10*1024*1024;
	
	
}
