/*
 * Maps navigation keys to pages for the web console. InitList fills two static Properties tables,
 * one from key to JSP page and one from key to a navigation tag, and sets IsInit. The public
 * lookups do not read those tables: GetLeftMenuTag returns an empty string and GetJSPPage picks a
 * landing page from the server role in the ini file.
 */
package com.minezo.iwss.gui;

import java.util.Properties;

public class IWSSMenu
{
	private static Properties jsppagelist = null;
	private static Properties menutaglist = null;

	private static boolean IsInit = false;
	static final String	IWSS_INI_FILE   		   = "/etc/iscan/intscan.ini";

	private static void InitList()
	{
		jsppagelist = new Properties();
		menutaglist = new Properties();

		jsppagelist.put("summary_scan", "summary.jsp");
		menutaglist.put("summary_scan", "Navigation__Summary");

		jsppagelist.put("summary_url", "summaryurl.jsp");
		menutaglist.put("summary_url", "Navigation__Summary");

		jsppagelist.put("mmc_policy", "mmc_policy_list.jsp");
		menutaglist.put("mmc_policy", "Navigation__HTTP");

		jsppagelist.put("mmc_config_activex", "mmc_config_activex.jsp");
		menutaglist.put("mmc_config_activex", "Navigation__HTTP");

		jsppagelist.put("mmc_config_java", "mmc_config_java.jsp");
		menutaglist.put("mmc_config_java", "Navigation__HTTP");


		jsppagelist.put("accessquota_policy", "accessquota_policy_list.jsp");
		menutaglist.put("accessquota_policy", "Navigation__HTTP");


		jsppagelist.put("urlf_policy", "urlf_policy_list.jsp");
		menutaglist.put("urlf_policy", "Navigation__HTTP");

		jsppagelist.put("httpsdecrypt_policy", "httpsdecrypt_policy_list.jsp");
		menutaglist.put("httpsdecrypt_policy", "Navigation__HTTP");

		jsppagelist.put("http_clientip", "http_clientip.jsp");
		menutaglist.put("http_clientip", "Navigation__HTTP");

		jsppagelist.put("http_serverip", "http_serverip.jsp");
		menutaglist.put("http_serverip", "Navigation__HTTP");

		jsppagelist.put("http_destinationport", "http_destinationport.jsp");
		menutaglist.put("http_destinationport", "Navigation__HTTP");

		jsppagelist.put("http_httpsport", "http_httpsport.jsp");
		menutaglist.put("http_httpsport", "Navigation__HTTP");

		jsppagelist.put("ftp_clientip", "ftp_clientip.jsp");
		menutaglist.put("ftp_clientip", "Navigation__FTP");

		jsppagelist.put("ftp_serverip", "ftp_serverip.jsp");
		menutaglist.put("ftp_serverip", "Navigation__FTP");

		jsppagelist.put("ftp_destinationport", "ftp_destinationport.jsp");
		menutaglist.put("ftp_destinationport", "Navigation__FTP");

		IsInit = true;
	}

	/**
	 * Drops only the page table; menutaglist and the IsInit flag keep their values.
	 */
	public static void ResetList()
	{
		jsppagelist = null;
	}

	public static String GetLeftMenuTag(String key)
	{
		String returnstr = "";

		return returnstr;
	}

	public static String GetJSPPage(String key)
	{
	
		try{   
		IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
		// Integer.parseInt throws NumberFormatException when the key is missing (null) or not
		// numeric, and that lands in the catch below, so an unreadable role gives the dashboard
		// page.
		int log_role = Integer.parseInt(ini.GetKeyValue("CommonLog", "ServerRole"));

		// Role 2 sends the user to the hardware status page; any other role, for example 1, gets
		// the dashboard.
		if ( log_role == 2)
		{
	               return "go.jsp?url=hardwarestatus";
		}
               return "log/page/dashboard.html";
		}
		catch (Exception ex)
		{
		ex.printStackTrace();
       	        return "log/page/dashboard.html";
		}
	}
}
