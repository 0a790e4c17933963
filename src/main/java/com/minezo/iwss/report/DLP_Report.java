package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

//***************************************************************************
//  Class: DLP_Report
//  Provide DLPReport event report structure and related functions
//****************************************************************************
/*
 * This class is used to store the log data for report.
 */
public class DLP_Report implements IWSSReport{
	public String name; 	// The field name
	public int hit_count; 	// The counter
    
	public DLP_Report(){
		
	}
	/**
	 * Holds one name/count row. A null inputName throws here.
	 */
	public DLP_Report(String inputName, int inputCount){
    	name = new String(inputName);
    	hit_count = inputCount;
    }	
	/**
	 * Writes the item column and hit_count, each followed by the delimiter.
	 */
	public String generateCSV(int reportType, String delimiter, String dateFormatString){
		String itemname = name;
		
		// Generate a new string buffer
		StringBuffer logEntryBuffer = new StringBuffer();
		if(null != itemname){
			itemname = itemname.replace(',',';');//temp modifiy the itemname because there may contain ','
		}
		logEntryBuffer.append(itemname);logEntryBuffer.append(delimiter);
		logEntryBuffer.append(hit_count);logEntryBuffer.append(delimiter);
	    
		// Return the string buffer
		return logEntryBuffer.toString();
	}
	/**
	 * Types 60 and 61 read the same header keys, so blocked and monitored reports share column
	 * headers and differ only in title. Both headers must be non-empty, or the result is empty.
	 * Other types always give an empty header.
	 */
	public String generateHeader(int reportType, String delimiter)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String nameHeader = null, countHeader = null;
		try{	
		    IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java.txt");	
			// 60: blocked report, 61: monitored report
			if(reportType == 60){
				nameHeader = javaini.GetKeyValue("csv_header", "DLP_Name_User");
				countHeader = javaini.GetKeyValue("csv_header", "DLP_Count");
			}
			else if(reportType == 61){
				nameHeader = javaini.GetKeyValue("csv_header", "DLP_Name_User");
				countHeader = javaini.GetKeyValue("csv_header", "DLP_Count");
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
		return logEntryBuffer.toString();
	}
	/**
	 * Types other than 60 and 61, and any exception, give an empty title.
	 */
	public String generateTitle(int reportType)
	{
		String result = null;
		try{	
		    IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java.txt");
			if(reportType == 60)
				result = javaini.GetKeyValue("csv_header", "HttpInspection_Title_Blocked");
			else if(reportType == 61)
				result = javaini.GetKeyValue("csv_header", "HttpInspection_Title_Monitored");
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
