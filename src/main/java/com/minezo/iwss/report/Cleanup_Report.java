package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

//***************************************************************************
//  Class: Cleanup_Report
//  Provide cleanup event report structure and related functions
//****************************************************************************
/*
 * This class is used to store the log data for report.
 */
public class Cleanup_Report implements IWSSReport{
	public String name; 	// The field name
	public int count; 	// The counter
    
	public Cleanup_Report(){
		
	}
	/**
	 * Holds one name/count row. A null inputName throws here.
	 */
	public Cleanup_Report(String inputName, int inputCount){
    	name = new String(inputName);
		count = inputCount;
    }	
	/**
	 * Writes the name, then the count, each followed by the delimiter. Only type 22 maps the name
	 * to a localized string. A null item name is appended as the text "null".
	 */
	public String generateCSV(int reportType, String delimiter, String dateFormatString){
		String itemname = null;
		
		// Generate a new string buffer
		StringBuffer logEntryBuffer = new StringBuffer();
		// 22: report by subtype
		if(reportType == 22){
			itemname = ReportLogLocalizedStr.GetLocalizedStr(name);
		}else{
			itemname = name;
		}
		if(null != itemname){
			itemname = itemname.replace(',',';');//temp modifiy the itemname because there may contain ','
		}
		logEntryBuffer.append(itemname);logEntryBuffer.append(delimiter);
		logEntryBuffer.append(count);logEntryBuffer.append(delimiter);
	    
		// Return the string buffer
		return logEntryBuffer.toString();
	}
	
	/**
	 * Returns both column headers or none. If either key is missing or empty, or the type is not
	 * 22, 23 or 24, the result is an empty string.
	 */
	public String generateHeader(int reportType, String delimiter)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String nameHeader = null, countHeader = null;
		try{	
		    IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java.txt");	
			// 22: by subtype, 23: by virus name, 24: by IP address
			if(reportType == 22){
				nameHeader = javaini.GetKeyValue("csv_header", "CleanupReport_Name_Subtype");
				countHeader = javaini.GetKeyValue("csv_header", "CleanupReport_Count_Subtype");
			}
			else if(reportType == 23){
				nameHeader = javaini.GetKeyValue("csv_header", "CleanupReport_Name_Virusname");
				countHeader = javaini.GetKeyValue("csv_header", "CleanupReport_Count_Virusname");
			}
			else if(reportType == 24){
				nameHeader = javaini.GetKeyValue("csv_header", "CleanupReport_Name_IpAddress");
				countHeader = javaini.GetKeyValue("csv_header", "CleanupReport_Count_IpAddress");
			}			
		}		
		//On failure the headers stay empty
    	catch( Exception e ){
            e.printStackTrace();
        }
		
		if((null != nameHeader) && (!nameHeader.equals("")) && (null != countHeader) && (!countHeader.equals(""))){
			logEntryBuffer.append(nameHeader); logEntryBuffer.append(delimiter);
			logEntryBuffer.append(countHeader); logEntryBuffer.append(delimiter);
		}		
		
	    
		// Return the string buffer
		return logEntryBuffer.toString();
	}
	/**
	 * Types other than 22, 23 and 24, and any exception, give an empty title.
	 */
	public String generateTitle(int reportType)
	{
		String result = null;
		try{	
		    IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java.txt");
			if(reportType == 22)
				result = javaini.GetKeyValue("csv_header", "CleanupReport_Title_Subtype");
			else if(reportType == 23)
				result = javaini.GetKeyValue("csv_header", "CleanupReport_Title_Virusname");
			else if(reportType == 24)
				result = javaini.GetKeyValue("csv_header", "CleanupReport_Title_IpAddress");				
			else
				result = "";
		}		
		//On failure the title is empty
    	catch( Exception e ){
    		result="";
        }

		return result;
	}	
}
