/*
 * One user's row in the most-active-users report, with total, blocked and unblocked hit counts,
 * written as delimited text. There are two layouts. The full layout localizes the username and
 * writes blocked, unblocked, then total hits; the undistinguished layout writes the raw username
 * and the total only, and each has a matching header method. Headers and the title exist only for
 * report type 9 and are read from resource/rb_java.txt under the work path on every call.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

public class Most_active_users implements IWSSReport {
    
    public String username;
    public int hit_count;
    public int blocked_hits;
    public int unblocked_hits;
    
    public Most_active_users() { }
    /**
     * A null user name throws NullPointerException from the String copy; the three counts are
     * stored as given and are not checked against each other.
     */
    public Most_active_users(String inputUser, int inputHitCount, int inputBlockCount, int inputUnblockCount) { 
        username = new String(inputUser);
        hit_count = inputHitCount; 
        blocked_hits = inputBlockCount;       
        unblocked_hits = inputUnblockCount;
    }

    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
   
        StringBuffer logEntryBuffer = new StringBuffer();

        // The name passes through ReportLogLocalizedStr.GetLocalizedStr before it is written,
        // unlike generateUndistinguishedCSV, which writes it raw.
        logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(username));
        logEntryBuffer.append(delimiter);       
        // Column order is blocked, unblocked, then total, the same order generateHeader uses, not
        // the order of the fields.
        logEntryBuffer.append(blocked_hits);
        logEntryBuffer.append(delimiter); 
        logEntryBuffer.append(unblocked_hits);
        logEntryBuffer.append(delimiter);        
        logEntryBuffer.append(hit_count);
        logEntryBuffer.append(delimiter);       
     
        return logEntryBuffer.toString();
    }
    
    // Username and total hit count only, without the blocked/unblocked split
    public String generateUndistinguishedCSV(String delimiter, String dateFormatString) {
   
        StringBuffer logEntryBuffer = new StringBuffer();
        
        // Takes no report type, so it writes the same two columns whatever report is being built.
        logEntryBuffer.append(username);
        logEntryBuffer.append(delimiter);   
        logEntryBuffer.append(hit_count);
        logEntryBuffer.append(delimiter);       
     
        return logEntryBuffer.toString();
    }

    
    public String generateHeader(int reportType, String delimiter)
    {
        StringBuffer logEntryBuffer = new StringBuffer();
        
        try
        {   
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            
            if (reportType == 9)
            {
                String usernameHeader = javaini.GetKeyValue("csv_header", "MostActiveUsers_Username");
                String hitCountHeader = javaini.GetKeyValue("csv_header", "MostActiveUsers_HitCount");
                String blockedHitsHeader = javaini.GetKeyValue("csv_header", "MostActiveUsers_BlockedHits");              
                String unblockedHitsHeader = javaini.GetKeyValue("csv_header", "MostActiveUsers_UnblockedHits");
               
                // The four labels are fetched in field order but appended in CSV column order, so
                // this order and generateCSV's must change together.
                logEntryBuffer.append(usernameHeader);
                logEntryBuffer.append(delimiter);               
                logEntryBuffer.append(blockedHitsHeader); 
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(unblockedHitsHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(hitCountHeader);
                logEntryBuffer.append(delimiter);
            }
        }
        catch(Exception e)
        {        
            e.printStackTrace();
        }
        
        return logEntryBuffer.toString();
    }
    
    // Header matching generateUndistinguishedCSV
    public String generateUndistinguishedHeader(int reportType, String delimiter)
    {
        StringBuffer logEntryBuffer = new StringBuffer();
        
        try
        {   
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            
            // As in generateHeader, any report type other than 9, or a file error, yields an empty
            // string.
            if (reportType == 9)
            {
                String usernameHeader = javaini.GetKeyValue("csv_header", "MostActiveUsers_Username");
                String hitCountHeader = javaini.GetKeyValue("csv_header", "MostActiveUsers_HitCount");              
              
                logEntryBuffer.append(usernameHeader);
                logEntryBuffer.append(delimiter);              
                logEntryBuffer.append(hitCountHeader);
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
            if (reportType == 9)
            {
                result = javaini.GetKeyValue("csv_header", "MostActiveUsers_Title");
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
