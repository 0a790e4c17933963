/*
 * Holds one bot-detection log entry whose time is given in seconds, and formats it as a delimited
 * line with the date first, using a SimpleDateFormat pattern supplied by the caller. User id, scan
 * type and URL pass through ReportLogLocalizedStr.GetLocalizedStr before they are written. Bot
 * name, rule name, action and protocol are written as stored. The line has no trailing delimiter,
 * unlike the report rows.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bot detection log object
 */
public class BotLog implements IWSSLog {
    
    public Date date;// date of detection
    public String botName;// bot name
    public String ruleName;// rule name
    public String userId;// user id
    public String scanType;// scan type
    public String action;// action
    public String protocol;// protocol
    public String url;// url
    

    public BotLog(){        
        super();
    }
    public BotLog(long vDate, String vBotName, String vRuleName, String vUserId,
            String vScanType, String vAction, String vProtocol, String vUrl) {

        // Date expects milliseconds since the epoch, so the seconds value is multiplied by 1000;
        // for example, 5 seconds becomes 5000 ms.
        this.date = new Date(vDate*1000);

        // Each string argument is copied with new String, so passing null for any of them throws
        // NullPointerException.
        this.botName = new String(vBotName);
        this.ruleName = new String(vRuleName);
        this.userId = new String(vUserId);
        this.scanType = new String(vScanType);
        this.action = new String(vAction);
        this.protocol = new String(vProtocol);
        this.url = new String(vUrl);
    }
    

    /**
     * generate a parsed line in the form of string
     * @param delimiter the delimiter between fields
     * @return the string of a parsed line
     */
    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();
        // A fresh formatter is made on each call, so no instance is shared between calls; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        // This format overload requires a FieldPosition and appends the date straight into the
        // buffer; the position it reports is not used.
        FieldPosition fieldpos = new FieldPosition(0);
        dateFormatter.format(date, logEntryBuffer, fieldpos);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(botName);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(ruleName);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(scanType));
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(action);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(protocol);
        logEntryBuffer.append(delimiter);
        // No delimiter follows the URL, so the line ends without one.
        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(url));
        
        return logEntryBuffer.toString();
    }
}
