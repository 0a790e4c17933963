/*
 * Holds one blocked-URL record and turns it into a delimited CSV row. The constructor converts the
 * time from seconds to a Date. generateCSV writes time, category, rule, user, scan type, oppId and
 * URL, each followed by the delimiter, and adds a protocol column only when IWSSInfo.ISHTTPS()
 * returns true.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UrlBlockLog implements IWSSLog
{
	public String	url;
	public Date		urlDate;
	public String	category;
	public String	rule;
	public String	userId;
	public String	scanType;
	public int	oppId;
	public String	protocol;

	// constructors
	public UrlBlockLog()
	{
	}

	public UrlBlockLog( String inputUrl, long inputDate, String	inputcategory,
		String inputRule, String inputUserId, String inputScanType,
		int inputOppId, String inputProtocol )
	{
		url  = new String( inputUrl );
		// Seconds times 1000 gives the milliseconds Date expects; for example 2 becomes 2000.
		urlDate = new Date( inputDate * 1000 );
		category     = new String( inputcategory );
		rule = new String( inputRule );
		userId = new String( inputUserId );
		scanType = new String( inputScanType );
		oppId = inputOppId;
		protocol = new String(inputProtocol);
	}

	// functions implemented
	public String generateCSV( int reportType, String delimiter, String dateFormatString )
	{
		StringBuffer logEntryBuffer = new StringBuffer();

		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);

		// SimpleDateFormat appends straight into the row buffer; the FieldPosition result is not
		// read.
		dateFormatter.format( urlDate, logEntryBuffer, fieldpos );
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append( ReportLogLocalizedStr.GetLocalizedStr(category) );
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(rule));
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(scanType));
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append( oppId );
		logEntryBuffer.append( delimiter );

			// The URL comes last among the fixed columns and is written as stored, unlike the
			// localised columns before it.
			logEntryBuffer.append( url );
			logEntryBuffer.append( delimiter );
		
		// This branch adds the protocol as a seventh field, so the row's width depends on
		// IWSSInfo.ISHTTPS().
		if(IWSSInfo.ISHTTPS()){
			logEntryBuffer.append( protocol );
			logEntryBuffer.append( delimiter );
		}
			
		return logEntryBuffer.toString();
	}
}
