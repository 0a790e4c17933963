/*
 * Reads the diagnostic tool's results for the summary report page. Module lists and their display
 * texts come from diagnostic_tool.ini, and measured outcomes come from summary_report.txt, both
 * under DiagnosticTool in the work path. Each row pairs the two files by section name. A null
 * return means a file could not be opened or the list key is absent.
 */
package com.minezo.iwss.gui;

import java.io.File;

public class SummaryReportResult {
	
	/**
	 * Returns one six-column row per name in the NetworkModules list: display name, description,
	 * destination server, result, response time and response-time result. Server and response time
	 * default to "N/A" and the response-time result to "3"; the result column has no default and
	 * may be null.
	 */
	public String[][] getNetworkResults()
	{
		IWSSINI 	 pini = null;
		IWSSINI 	 sini = null;
		String[] 	 items = null;
		String  	 checkList = null;
		String[][] 	 results = null;
		
		try {
			pini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "diagnostic_tool.ini");
			sini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "summary_report.txt");
		}
		catch (Exception e ) {
			e.printStackTrace();
		}
		
		if(pini != null && sini != null ) {
			checkList = pini.GetKeyValue("Common", "NetworkModules");

			if(checkList != null ) 
			{
				// split always yields at least one element, so an empty list value produces a
				// single row for an empty section name.
				items = checkList.split(",");
			    if(items.length > 0 )
			    {
			    	results = new String[items.length][6];
			    	
			    	for(int i=0; i<items.length; i++ ) 
			    	{			    		
			    		results[i][0] = pini.GetKeyValue(items[i], "ReportDisplay");
			    		results[i][1] = pini.GetKeyValue(items[i], "Description");
			    		results[i][2] = sini.GetKeyValue(items[i], "DestServer");
			    		if(results[i][2] == null || results[i][2].length() == 0)
			    			results[i][2] = "N/A";	

			    		results[i][3] = sini.GetKeyValue(items[i], "Result");
			    		
			    		results[i][4] = sini.GetKeyValue(items[i], "ResponseTime");
			    		if(results[i][4] == null || results[i][4].length() == 0)
			    			results[i][4] = "N/A";	
			    		
			    		results[i][5] = sini.GetKeyValue(items[i], "RTResult");
			    		if(results[i][5] == null || results[i][5].length() == 0)
			    			results[i][5] = "3";
			    	}
			    }
			}
		}
		return results;
	}
	/**
	 * Same row layout and defaults as getNetworkResults, built from the TrendServices list
	 * instead.
	 */
	public String[][] getTrendResults()
	{
		IWSSINI 	 pini = null;
		IWSSINI 	 sini = null;
		String[] 	 items = null;
		String  	 checkList = null;
		String[][] 	 results = null;
		
		try {
			pini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "diagnostic_tool.ini");
			sini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "summary_report.txt");
		}
		catch (Exception e ) {
			e.printStackTrace();
		}
		
		if(pini != null && sini != null ) {
			checkList = pini.GetKeyValue("Common", "TrendServices");

			if(checkList != null ) {
				items = checkList.split(",");
			    if(items.length > 0 )
			    {
			    	results = new String[items.length][6];
			    	for(int i=0; i<items.length; i++ ) {
			    		results[i][0] = pini.GetKeyValue(items[i], "ReportDisplay");
			    		results[i][1] = pini.GetKeyValue(items[i], "Description");
			    		results[i][2] = sini.GetKeyValue(items[i], "DestServer");
			    		if(results[i][2] == null || results[i][2].length() == 0)
			    			results[i][2] = "N/A";
			    		
			    		results[i][3] = sini.GetKeyValue(items[i], "Result");
			    		results[i][4] = sini.GetKeyValue(items[i], "ResponseTime");
			    		if(results[i][4] == null || results[i][4].length() == 0)
			    			results[i][4] = "N/A";
			    		
			    		results[i][5] = sini.GetKeyValue(items[i], "RTResult");
			    		if(results[i][5] == null || results[i][5].length() == 0)
			    			results[i][5] = "3";
			    		
			    	}
			    }
			}
		}
		return results;
	}
	/**
	 * Time of the last diagnostic run, or "N/A" when the file or the key is missing.
	 */
	public String getLastTime()
	{
		IWSSINI 	 sini = null;
		String 		 lastTime = null;
		
		try {
			sini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "summary_report.txt");
		}
		catch (Exception e ) {
			e.printStackTrace();
		}
		
		if( sini != null ) 
			lastTime = sini.GetKeyValue("Common", "DiagnosticTime");
		
		if(lastTime == null) lastTime = "N/A";
		
		return lastTime;
	}

}
