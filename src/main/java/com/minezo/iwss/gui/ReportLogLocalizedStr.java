/*
 * Translates report and log terms into localized text through a lazily built, case-insensitive
 * table. On first use the table maps each keylist entry, lowercased, to the reportlog value
 * reportlogstr<index> from resource/rb_java.txt under the work path, so a key's position in the
 * array picks its translation.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.util.Properties;

public class ReportLogLocalizedStr {
	static Properties strlist = null;
	/**
	 * Order matters because index i selects reportlogstr i; "mmc" appears at 14 and 32, the later
	 * setProperty wins, and "mmc" therefore uses reportlogstr32.
	 */
	static String[] keylist = {
		// the following are virus/malware names
		"Spyware",
		"RemoteAccessTool",
		"Joke",
		"PasswordCracker",
		"Adware",
		"Dialer",
		"Disease vector",
		"HackTool",
		"Unknown",
		
		// each category
		"virus_scan",
		"content filter",
		"PhishTrap",
		"normal",
		"virus scan",
		"mmc",
		
		// default policy names
		"URL Filtering Default Policy",
		"MMC Default Policy",
		"HTTP Scan Default Policy",
		"FTP Scan Default Policy",
		
		// file restriction
		"Password_Protected_File",
		"Corrupted_Zip_file",
		"Exceed_Decompression_Layer",
		"Exceed_File_Count_Limit",
		"Exceed_Compression_Ratio_Limit",
		"Compressed_Huge_File",
		
		// log types and url blocking event
		"Others",
		"Other",
		"URL Blocking",
		"malware",
		"virus",
		"trojan",
		"user defined",
		"mmc",
		"javascan",
		"generic malware",
		"malicious applet",
		"forged signature",
		"virus accomplice",
		"phishing",
		"Proxy_guest_user",
		"SystemClean",
        "sigscan",

        "All Others",
		
        "Web Reputation",
        "Anti-pharming",
        "Anti-phishing",
        "Web Reputation - High",
        "Web Reputation - Medium",
        "Web Reputation - Medium Low",
        "Web Reputation - Low",
        "Web Reputation - Very Low",
        "Pharming",
		"bot detection",
		"dlp filter",
		"Block",
		"Monitor",
		"http inspection"
	};
	
	/**
	 * Null input is looked up as an empty string; a missing or empty translation returns the input
	 * unchanged, so an unlisted term comes back exactly as given.
	 */
	public static String GetLocalizedStr(String input_str) {
		if(strlist == null) {
			InitStrList();
		}
		String  ret_str;
		if(input_str == null) {
			input_str = "";
		}
		ret_str = strlist.getProperty(input_str.toLowerCase());
		if( (ret_str == null) || (ret_str.compareToIgnoreCase("") == 0) ) {
			ret_str = input_str;
		}
		return ret_str;
	}
	
	static void InitStrList() {
		if(strlist != null) {
			return;
		}
		// strlist is assigned before loading, so if reading the file throws, the table stays
		// partly filled and later calls do not retry the load.
		strlist = new Properties();
		if(strlist == null)
			return;
		try {
			IWSSINI rb = new IWSSINI( IWSSUtil.CheckPathEndSlash(IWSSInfo.GetWorkPath()) + "resource" + 
                File.separator +  "rb_java.txt");
			for(int i=0; i< keylist.length; i++) {
			    strlist.setProperty(keylist[i].toLowerCase(), rb.GetKeyValue("reportlog",
                        "reportlogstr" + i));
			}
		} catch (Exception e) {
			System.out.println("error in ReportLogLocalizedStr.InitStrList(): "+e.toString());
			return;
		}
	}
}
