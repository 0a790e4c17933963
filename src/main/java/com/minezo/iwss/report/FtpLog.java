package com.minezo.iwss.report;

import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

//***************************************************************************
//  Class: FtpLog
//  Provide Ftp event structure and related functions
//****************************************************************************
/*
 * This class is used to store the Ftp log data for report.
 */

public class FtpLog implements IWSSLog{
	public String userId;
    public Date   ftpDate;
    public String fromValue;
	public String filename;
	
	public FtpLog(){
		
	}
	/**
	 * The date arrives in seconds and is stored in milliseconds. A null argument throws here.
	 */
	public FtpLog(String user, long date, String from, String file_name){
    	userId = new String(user);
    	ftpDate = new Date(date*1000);
		fromValue = new String(from);
		filename = new String(file_name);
    }	
	/**
	 * Writes the localized user, date, source and file name, each followed by the delimiter, so
	 * every row ends with a delimiter.
	 */
	public String generateCSV(int reportType, String delimiter, String dateFormatString)
	{
		// Generate a new string buffer
		StringBuffer logEntryBuffer = new StringBuffer();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);

		// Render the values
    	logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));logEntryBuffer.append(delimiter);
		dateFormatter.format(ftpDate, logEntryBuffer, fieldpos );logEntryBuffer.append(delimiter);
		logEntryBuffer.append(fromValue);logEntryBuffer.append(delimiter);
		logEntryBuffer.append(null != filename ? filename.replace(',',';') : filename);logEntryBuffer.append(delimiter);

		// Return the string buffer
		return logEntryBuffer.toString();
	}	
}
