/*
 * Holds one row of a URL-category report (a name, a hit count and an extra count) and renders it
 * as a delimited CSV row, a header row or a report title. All three methods branch on the numeric
 * reportType. generateHeader and generateTitle read localized labels from the rb_java.txt resource
 * under the work path, opening it again on each call. Only types 33, 34, 37, 38, 43 and 44 produce
 * a header or title; any other type gives an empty string. When strCategoryName is not empty,
 * generateTitle inserts it in parentheses between the two title parts.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

public class UrlCategory_Report implements IWSSReport 
{

	/**
	 * Row label, written as the first CSV column; under type 16 it is run through the localization
	 * lookup first.
	 */
	public String name;
	public int hitcount;
	/**
	 * Only written out for report types 43 and 44, where it comes before the hit count.
	 */
	public int extradata;
	/**
	 * Starts empty so titles get no parenthesised category unless a caller sets it; setting it to
	 * null makes generateTitle fall into its catch and return "".
	 */
	public String strCategoryName = "";
	
	public UrlCategory_Report()
	{
	}	
	
	public UrlCategory_Report(String inputName, int inputcount, int inputextra)
	{
		// inputName must not be null, because copying a null String throws NullPointerException.
		name = new String(inputName);
		hitcount = inputcount;
		extradata = inputextra;
	}
	
	public String generateCSV(int reportType,String delimiter, String dateFormatString)
	{		
		StringBuffer logEntryBuffer = new StringBuffer();
		int itemhit = 0;
		int itemextra = 0;		
		String itemname;
		// Type 16 localizes the name and leaves both counts at 0; every other type writes the
		// stored name and counts unchanged.
		if(reportType == 16)
		{		
			itemname = ReportLogLocalizedStr.GetLocalizedStr(name); 
		}
		else
		{			
			itemname = name;
			itemhit = hitcount;
			itemextra = extradata;
		}		
		
		//replace ',' with ';' so the name does not break the csv columns
		if(itemname != null)
			itemname = itemname.replace(',',';');
		
		
		logEntryBuffer.append(itemname);
		logEntryBuffer.append(delimiter);
		
		// Each field is followed by the delimiter, so rows end with one. Example: type 43, name
		// "a,b", extradata 3, hitcount 5, delimiter "," gives "a;b,3,5,".
		if(reportType == 43 || reportType == 44)
		{
			logEntryBuffer.append(itemextra);
			logEntryBuffer.append(delimiter);
		}
		
		logEntryBuffer.append(itemhit);
		logEntryBuffer.append(delimiter);
		
				
		return logEntryBuffer.toString();
	}	
	
	public  String generateHeader(int reportType,String delimiter)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String usernameHeader;
		String hitCountHeader;
		String extraHeader;
		
		// Any failure while reading labels is printed, and whatever was appended before it is
		// still returned; an unmatched type returns "".
		try { 
				IWSSINI 	javaini			= new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
							
				if(reportType == 33){
					
					usernameHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUsers_Username");
					hitCountHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUsers_HitCount");
					logEntryBuffer.append(usernameHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(hitCountHeader);
					logEntryBuffer.append(delimiter);
				}
				else if(reportType == 34){
					
					usernameHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUrls_Urlname");
					hitCountHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUrls_HitCount");
					logEntryBuffer.append(usernameHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(hitCountHeader);
					logEntryBuffer.append(delimiter);					
				}else if(reportType == 37){
					
					usernameHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostMonitorUsers_Username");
					hitCountHeader = javaini.GetKeyValue("csv_header", "Common_Monitor");
					logEntryBuffer.append(usernameHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(hitCountHeader);
					logEntryBuffer.append(delimiter);					
				}else if(reportType == 38){
					
					usernameHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostMonitorUrls_Urlname");
					hitCountHeader = javaini.GetKeyValue("csv_header", "Common_Monitor");
					logEntryBuffer.append(usernameHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(hitCountHeader);
					logEntryBuffer.append(delimiter);					
				}else if(reportType == 43){
					
					// The header for the warned types lists the hit-count label before the extra
					// label, while generateCSV writes the extra value before the hit count.
					usernameHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostWarnedUsers_Username");
					hitCountHeader = javaini.GetKeyValue("csv_header", "Common_Warned_Continue");
					extraHeader = javaini.GetKeyValue("csv_header", "Common_Warned");
					logEntryBuffer.append(usernameHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(hitCountHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(extraHeader);
					logEntryBuffer.append(delimiter);					
				}else if(reportType == 44){
					
					usernameHeader = javaini.GetKeyValue("csv_header", "URLCategory_MostWarnedUrls_Urlname");
					hitCountHeader = javaini.GetKeyValue("csv_header", "Common_Warned_Continue");
					extraHeader = javaini.GetKeyValue("csv_header", "Common_Warned");
					logEntryBuffer.append(usernameHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(hitCountHeader);
					logEntryBuffer.append(delimiter);
					logEntryBuffer.append(extraHeader);
					logEntryBuffer.append(delimiter);					
				}
					
				
		  } catch (Exception e) { 
				e.printStackTrace();			
		}
		
		return logEntryBuffer.toString();
	}
	
	
	public String generateTitle(int reportType)
	{
		// Both title parts come from the csv_header section. Example: if Title1 is "Top users",
		// strCategoryName is "News" and Title2 is " list", the result is "Top users(News) list".
		String result = null;
		
		try { 
				IWSSINI 	javaini			= new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
							
				if(reportType == 33){					
					result = javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUsers_Title1");
					if(strCategoryName.length() > 0)
						result += "(" + strCategoryName + ")";
					result += javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUsers_Title2");					
				}
				else if(reportType == 34){					
					result = javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUrls_Title1");
					if(strCategoryName.length() > 0)
						result += "(" + strCategoryName + ")";					
					result += javaini.GetKeyValue("csv_header", "URLCategory_MostActiveUrls_Title2");					
				}else if(reportType == 37){					
					result = javaini.GetKeyValue("csv_header", "URLCategory_MostMonitorUsers_Title1");
					if(strCategoryName.length() > 0)
						result += "(" + strCategoryName + ")";					
					result += javaini.GetKeyValue("csv_header", "URLCategory_MostMonitorUsers_Title2");					
				}else if(reportType == 38){					
					result = javaini.GetKeyValue("csv_header", "URLCategory_MostMonitorUrls_Title1");
					if(strCategoryName.length() > 0)
						result += "(" + strCategoryName + ")";					
					result += javaini.GetKeyValue("csv_header", "URLCategory_MostMonitorUrls_Title2");					
				}else if(reportType == 43){					
					result = javaini.GetKeyValue("csv_header", "URLCategory_MostWarnedUsers_Title1");
					if(strCategoryName.length() > 0)
						result += "(" + strCategoryName + ")";					
					result += javaini.GetKeyValue("csv_header", "URLCategory_MostWarnedUsers_Title2");					
				}else if(reportType == 44){					
					result = javaini.GetKeyValue("csv_header", "URLCategory_MostWarnedUrls_Title1");
					if(strCategoryName.length() > 0)
						result += "(" + strCategoryName + ")";
					result += javaini.GetKeyValue("csv_header", "URLCategory_MostWarnedUrls_Title2");					
				}
				else
					result="";
					
				
		  } catch (Exception e) { 
			  // Any exception, including a failed file read, yields an empty title rather than a
			  // partial one.
			  result="";
		}
		
		return result;
	}	
	
}
