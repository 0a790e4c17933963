/*
 * Holds one virus detection log record and writes it as one delimited text line for report export.
 * The long constructor takes the detection time in seconds and copies each string argument.
 * generateCSV writes the fields in a fixed order, and the protocol column appears only when
 * IWSSInfo.ISHTTPS() is true.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VirusLog implements IWSSLog
{

	public String virusName;

	public Date virusDate;

	public String fileName;

	public String action;

    public String userId;

    public String scanType;

    public String protocol;

    public String url;

	public VirusLog()
	{
	}

    /* Constructor for VirusLog.
     * @param vName String VirusName
     * @param vDate Long virusDate
     * @param fName String fileName
     * @param vAction String Action
     * @param vUserId String UserId
     * @param vScanType String ScanType
     * @param vProtocol String Protocol
     * @param vUrl String Url
     */
    public VirusLog(String vName, long vDate, String fName, String vAction,
         String vUserId, String vScanType, String vProtocol, String vUrl
        )
	{
		// new String throws NullPointerException on a null argument, so every string passed to
		// this constructor must be non-null.
		this.virusName = new String(vName);
		// The time arrives in seconds and Date needs milliseconds, so a vDate of 90 becomes 90000
		// ms.
		this.virusDate = new Date(vDate * 1000);
		this.fileName = new String(fName);
		this.action = new String(vAction);
        this.userId = new String(vUserId);
        this.scanType = new String(vScanType);
        this.protocol = new String(vProtocol);
        this.url = new String(vUrl);
	}

	@Override
	public String generateCSV(int reportType, String delimiter, String dateFormatString)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition fieldpos= new FieldPosition(0);
		String virusname;

		// Commas in the virus name become semicolons so that a comma delimiter does not split the
		// field; for example "A,B" becomes "A;B". A null name writes an empty field.
		if(null != virusName)
		    virusname = virusName.replace(',',';');
		else
			virusname = "";

		logEntryBuffer.append(virusname);
        logEntryBuffer.append(delimiter);
        // Formats the date straight into the buffer; this overload requires a FieldPosition, but
        // the position it records is never read.
        dateFormatter.format(virusDate, logEntryBuffer , fieldpos);
		logEntryBuffer.append(delimiter);
        logEntryBuffer.append(null != fileName ? fileName.replace(',',';') : fileName);
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(action);
		logEntryBuffer.append(delimiter);
        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
        logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(scanType));
		logEntryBuffer.append(delimiter);
		// The protocol column and its delimiter are written only when ISHTTPS is true, so the
		// number of columns differs between the two cases.
		if(IWSSInfo.ISHTTPS()){
				logEntryBuffer.append(protocol);
				logEntryBuffer.append(delimiter);
		}

        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(url));

		return logEntryBuffer.toString();
	}
}
