/*
 * Maps a numeric policy type to three strings for the policy pages: the JSP that edits it, a
 * dotted label key for its title, and a dotted label key for its global policy name. Each method
 * is a switch over the same type codes and returns a fixed fallback when a type is not listed.
 */
package com.minezo.iwss.gui.servlet;

public class PolicyHelper {
	public static String getURL(int type){
		switch(type){
			case 3:
				return "ftp_config_scan.jsp";
			case 6:
				return "httpsdecrypt_section_policy_rule.jsp";
			case 9:
				return "inspection_policy_edit.jsp";
			case 2:
				return "scan_policy_wrs_rule.jsp";
			case 1:
		        return "urlf_section_policy_rule.jsp";
			case 101:
				return "accessquota_policy_acc_rule.jsp";
			case 10:
				return "dlp_policy_edit.jsp";
			case 8:
				return "application_control_section_policy_rule.jsp";	
			case 4:
				return "mmc_policy_account.jsp";
		}
		// An unlisted type yields "#", which as a link target stays on the current page.
		return "#";
	}
	
	public static String getDetail(int type){
		switch(type){
			case 3:
				return "left_navigation.ftp";
			case 6:	
				return "left_navigation.https_decrypt";
			case 9:	
				return "left_navigation.http_inspection";
			case 2:
				return "left_navigation.http_scan";
			case 101:
				return "left_navigation.access_quota_policies";
			case 10:
                return "left_navigation.DLP";
			case 1:
                return "left_navigation.url_filtering";
			case 4:
				return "left_navigation.applet_and_activex";
			case 8:
				return "left_application_control_title";
		}
		return "No Such Policy Type";
	}
	
	/**
	 * Types 3, 8 and 101 are handled by the other two methods but fall through to "Global Policy"
	 * here.
	 */
	public static String getGlobalPolicy(int type){
		switch(type){
			case 6:	
				return "https.policy.httpsdecypt_policy_list.https_global_policy";
			case 9:	
				return "http.inspection.policy_list.global_policy";
			case 2:
				return "https.policy.scan_policy.virus_scan_global_policy";
			case 10:
				return "http.policy.dlp.scan_global_policy";
			case 1:
				return "https.policy.urlf_policy.urlf_filtering_policy";
			case 4:
				return "https.policy.mmc_policy.applet_global_policy";
		}
		return "Global Policy";
	}
}
