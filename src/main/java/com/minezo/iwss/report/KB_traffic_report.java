/*
 * One row of the KB traffic report, written as delimited text: a timestamp and a received-KB
 * count. The header and title for report type 13 are read from resource/rb_java.txt under the work
 * path. Rows, headers and titles are built independently, and each header or title call opens the
 * file again.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;

public class KB_traffic_report implements IWSSReport {
    
    public Timestamp timestamp;    
    public int kb_received;      

    public KB_traffic_report() { }

    public KB_traffic_report(long inputTime, int inputKB) 
    {         
        // inputTime is in seconds and Timestamp takes milliseconds, so an input of 1 becomes 1000.
        timestamp = new Timestamp(inputTime * 1000);
        kb_received = inputKB;
    }

    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
   
        StringBuffer logEntryBuffer = new StringBuffer();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        // The FieldPosition only records where the date field falls; it does not change the
        // formatted text.
        FieldPosition fieldpos = new FieldPosition(DateFormat.DATE_FIELD);

        dateFormatter.format(timestamp,logEntryBuffer,fieldpos);
        // Every field, the last one included, is followed by the delimiter, matching the header
        // layout.
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(kb_received);
        logEntryBuffer.append(delimiter);

        return logEntryBuffer.toString();
    }
    
    public String generateHeader(int reportType, String delimiter)
    {
        StringBuffer logEntryBuffer = new StringBuffer();
     
        try
        {   
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

            // Any other report type gives an empty header; a read error is printed and also gives
            // an empty header.
            if(reportType == 13)
            {
                String timestampHeader = javaini.GetKeyValue("csv_header", "KbTrafficReport_Timestamp");
                String kbReceivedHeader = javaini.GetKeyValue("csv_header", "KbTrafficReport_KbReceived");

                logEntryBuffer.append(timestampHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(kbReceivedHeader);
                logEntryBuffer.append(delimiter);
            }
        }
        catch(Exception e)
        {        
            e.printStackTrace();
        }
        
        return logEntryBuffer.toString();
    }

    public String generateTitle(int reportType)
    {
        String result = null;
      
        try
        {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
   
            // Other report types, and any exception while reading the file, give an empty title
            // rather than null.
            if(reportType == 13)
            {
                result = javaini.GetKeyValue("csv_header", "KbTrafficReport_Title");
            }
            else
            { 
                result = ""; 
            }        
        }
        catch(Exception e)
        {        
            result = "";
        }
    
        return result;
    }
}
