package com.minezo.iwss.report;

import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Blocked Application Rules log object
 */
public class BlockedApplicationRulesLog implements IWSSLog {

    public String userId; // user id
    public Date ruleDate; // date, given in seconds to the constructor
    public String protocol; // protocol name
    public String rule; //application control rule
    public String ip; // ip address
    
    public BlockedApplicationRulesLog(){        
        super();
    }
    
    /**
     * date is in seconds and is multiplied by 1000 for Date's milliseconds, e.g. 1700 becomes
     * 1700000 ms. Every string argument must be non-null, since new String(null) throws.
     */
    public BlockedApplicationRulesLog(String user, long date, String protocol, String rule, String ip) {
        this.userId = new String(user);
        this.ruleDate = new Date(date*1000);
        this.protocol = new String(protocol);
        this.rule = new String(rule);
        this.ip = new String(ip);
    }

    /**
     * generate a parsed line in the form of string
     * @param delimiter the delimiter between fields
     * @return the string of a parsed line
     */
    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();
        // SimpleDateFormat is not thread-safe, so a new one per call keeps concurrent rows from
        // sharing it. An invalid dateFormatString throws IllegalArgumentException.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition fieldpos = new FieldPosition(0);
        dateFormatter.format(ruleDate, logEntryBuffer, fieldpos);
        logEntryBuffer.append(delimiter);
        // Only the user id goes through localization; protocol, rule and ip are written raw.
        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(protocol);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(rule);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(ip);
        logEntryBuffer.append(delimiter);
        return logEntryBuffer.toString();
    }
    
}
