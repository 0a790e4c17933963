/*
 * Holds one cleanup event and formats it as one delimited report row. The constructor turns raw
 * values into display form: seconds become a Date, and the numeric action becomes text through
 * DCSUtil. The numeric code is kept as well, so that generateCSV can tell connection-failure
 * entries apart.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.DCSUtil;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

//***************************************************************************
//  Class: CleanupLog
//  Provide cleanup event structure and related functions
//****************************************************************************

public class CleanupLog implements IWSSLog{
	/**
	 * Action code marking a connection failure; such entries produce a row only for report type
	 * -2.
	 */
	public final static int ConnectionFailure = -1;		
	
    public String malwareName;
    public Date malwareDate;
	public String IPaddress;
	public String action;
    public String type;
    public String subtype;
    public int actioncode;
    public CleanupLog(){
    	
    }
    /**
     * cDate is in seconds and is scaled to milliseconds; every string argument must be non-null,
     * because new String throws on null.
     */
    public CleanupLog(String cName, long cDate, String cIP, int cAction, String cType, String cSubtype){
    	malwareName = new String(cName);
		malwareDate = new Date(cDate*1000);
		IPaddress = new String(cIP);
		actioncode = cAction;
		action = DCSUtil.GetCleanupAction(cAction);
		type = new String(cType);
		subtype = new String(cSubtype);		
    }	
	/**
	 * Every field, the last one included, is followed by the delimiter, so each row ends with a
	 * delimiter.
	 */
	public String generateCSV(int reportType, String delimiter, String dateFormatString){
		StringBuffer logEntryBuffer = new StringBuffer();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);
		
		String emptystr = new String("");
		// -2: connection failures entry
		if(actioncode == ConnectionFailure && reportType == -2){
			// Name, action, type and subtype are left blank; only the date and IP address are
			// filled.
			logEntryBuffer.append(emptystr);logEntryBuffer.append(delimiter);
			dateFormatter.format(malwareDate, logEntryBuffer, fieldpos );logEntryBuffer.append(delimiter);
			logEntryBuffer.append(IPaddress);logEntryBuffer.append(delimiter);	
			logEntryBuffer.append(emptystr);logEntryBuffer.append(delimiter);
			logEntryBuffer.append(emptystr);logEntryBuffer.append(delimiter);
			logEntryBuffer.append(emptystr);logEntryBuffer.append(delimiter);
		}else if (actioncode == ConnectionFailure){
			// A connection failure in any other report type yields null, which the caller must
			// treat as no row.
			return null;		
		}else{
			String malwarename;
			if(null != malwareName){
				malwarename = malwareName.replace(',',';');//temp modifiy the malwarename because there may contain ','
			}else{
				malwarename = "";
			}			
			logEntryBuffer.append(malwarename);logEntryBuffer.append(delimiter);
			dateFormatter.format(malwareDate, logEntryBuffer, fieldpos );logEntryBuffer.append(delimiter);
			logEntryBuffer.append(IPaddress);logEntryBuffer.append(delimiter);	
			logEntryBuffer.append(action);logEntryBuffer.append(delimiter);
			// Type and subtype are passed through localization here, while the action was already
			// turned into text in the constructor.
			logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(type));logEntryBuffer.append(delimiter);
			logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(subtype));logEntryBuffer.append(delimiter);
		}
		// Return the string buffer
		return logEntryBuffer.toString();
	}
}
