/*
 * Holds one spyware detection record and turns it into a delimited CSV row. The constructor takes
 * the time in seconds and stores it as a Date. generateCSV writes name, formatted time, file name,
 * category, action, user and scan type, each followed by the delimiter, and adds a protocol column
 * only when IWSSInfo.ISHTTPS() returns true.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpywareLog implements IWSSLog
{
	public String	virusName;
	public Date		virusDate;
	public String	fileName;
	public String	action;
	public String	userId;
	public String	category;
	public String	scanType;
	public String	protocol;

	// constructors
	public SpywareLog()
	{
	}

	public SpywareLog( String vName, long vDate, String fName, String vAction,
		String vUserId, String vCategory, String vScanType, String vProtocol )
	{
		virusName = new String( vName );
		// The input is in seconds while Date expects milliseconds, so 1 becomes 1000.
		virusDate = new Date( vDate * 1000 );
		fileName = new String( fName );
		action = new String( vAction );
		category = new String( vCategory );
		userId = new String( vUserId );
		scanType = new String( vScanType );
		protocol = new String( vProtocol );
	}

	// functions implemented
	public String generateCSV( int reportType, String delimiter,
		String dateFormatString )
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		// The pattern is built on every call, and a malformed pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);
		String virusname;

		// Commas become semicolons so a name like "A,B" stays in one column as "A;B"; a null name
		// is written as an empty field.
		if ( virusName != null )
			virusname = virusName.replace(',', ';');
		else
			virusname = "";

		logEntryBuffer.append( virusname );
		logEntryBuffer.append( delimiter );

		dateFormatter.format( virusDate, logEntryBuffer, fieldpos );
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append( null != fileName ? fileName.replace(',', ';') : fileName );
		logEntryBuffer.append( delimiter );


		// Category, user and scan type pass through ReportLogLocalizedStr, while the action is
		// written as stored.
		logEntryBuffer.append( ReportLogLocalizedStr.GetLocalizedStr(category) );
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append( action );
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append( ReportLogLocalizedStr.GetLocalizedStr(userId) );
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append( ReportLogLocalizedStr.GetLocalizedStr(scanType) );
		logEntryBuffer.append( delimiter );
		
		// With this branch the row gets an eighth column, so the number of columns depends on
		// IWSSInfo.ISHTTPS().
		if(IWSSInfo.ISHTTPS()){
			logEntryBuffer.append( protocol );
			logEntryBuffer.append( delimiter );
		}

		return logEntryBuffer.toString();
	}    
}
