/*
 * Holds one row of the HTTP inspection report, a name with a count. generateCSV renders the row,
 * while generateHeader and generateTitle read column and title text from resource/rb_java.txt in
 * the csv_header section. Report type 49 is the blocked report and 50 the monitored one. Any other
 * type gets an empty title and an empty header.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

public class HttpInspection_Report implements IWSSReport
{
	public String name;
	public int count;

	public HttpInspection_Report()
	{
	}
	
	public HttpInspection_Report(String inputName, int inputCount)
	{
		name=new String(inputName);
		count=inputCount;
	}

	// reportType 49: blocked HTTP inspection report, 50: monitored HTTP inspection report
	public String generateCSV(int reportType, String delimiter, String dateFormatString)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String itemname;
		
		// Only the blocked report (49) localizes the name. The monitored report writes the stored
		// name unchanged.
		if( reportType == 49)
			itemname = ReportLogLocalizedStr.GetLocalizedStr(name);
		else
			itemname = name;
	
		// Commas become semicolons so a comma inside the name cannot add a column to a
		// comma-delimited row. A null name is appended as the text "null".
		if( itemname != null)
			itemname=itemname.replace(',', ';');
		
		logEntryBuffer.append(itemname);		
		logEntryBuffer.append(delimiter);	
		logEntryBuffer.append(count);
		logEntryBuffer.append(delimiter);	
		
		return logEntryBuffer.toString();		
	}

	public String generateHeader(int reportType, String delimiter)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String nameHeader=null, countHeader=null;
		
		try
		{
			// The resource file is opened again on every call. Any exception is printed and leaves
			// both headers null.
			IWSSINI  javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
			
			if( reportType == 49 )
			{
				nameHeader=javaini.GetKeyValue(CsvResFileReportSection, "HttpInspection_Name_User");
				countHeader=javaini.GetKeyValue(CsvResFileReportSection, "HttpInspection_Count");
			}
			else if( reportType == 50 )
			{
				nameHeader=javaini.GetKeyValue(CsvResFileReportSection, "HttpInspection_Name_User");
				countHeader=javaini.GetKeyValue(CsvResFileReportSection, "HttpInspection_Count");
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// A header is written only when both texts were found and are non-empty. Otherwise the
		// result is an empty string, as for types other than 49 and 50.
		if( nameHeader==null || nameHeader.equals("")==true || countHeader==null ||countHeader.equals("")==true )	
			;
		else
		{
			logEntryBuffer.append(nameHeader);
			logEntryBuffer.append(delimiter);
			logEntryBuffer.append(countHeader);
			logEntryBuffer.append(delimiter);
		}
		
		return logEntryBuffer.toString();
	}

	public String generateTitle(int reportType)
	{
		String result=null;
		
		try
		{
			// Reads the title from the same resource file as the header. Any exception turns the
			// result into an empty string rather than propagating.
			IWSSINI  javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
			
			if( reportType == 49 )
				result=javaini.GetKeyValue(CsvResFileReportSection, "HttpInspection_Title_Blocked");
			else if( reportType == 50 )
				result=javaini.GetKeyValue(CsvResFileReportSection, "HttpInspection_Title_Monitored");
			else
				result="";
		}
		catch (Exception localException)
		{
			result="";
		}

		return result;
	}
}
