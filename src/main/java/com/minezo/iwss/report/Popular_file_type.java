/*
 * Holds per-file-type traffic totals and renders them in two CSV layouts with matching headers.
 * The full layout is type, KB received, blocked, unblocked, downloads; the undistinguished layout
 * drops the blocked and unblocked counts. Headers and the title come from the csv_header section
 * of resource/rb_java.txt and are produced only for report type 11.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

public class Popular_file_type implements IWSSReport
{
    public String file_type;
    public int download_count;
    public int blocked_count;
    public int unblocked_count;
    public int kb_received;
    
    public Popular_file_type(){
        
    }
    
    public Popular_file_type(String inputFileType,
                            int inputDLCount,
                            int inputBlockedCount,
                            int inputUnBlockedCount,
                            int inputKB_received) {
        file_type = new String(inputFileType);
        download_count = inputDLCount;
        blocked_count = inputBlockedCount;
        unblocked_count = inputUnBlockedCount;
        kb_received = inputKB_received;
    };
    
    /** implement overwrite function */
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();

        logEntryBuffer.append(file_type);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(kb_received);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(blocked_count);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(unblocked_count);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(download_count);
        logEntryBuffer.append(delimiter);
        
        return logEntryBuffer.toString();
    }

    /**
     * dateFormatString is unused. The column order matches generateUndistinguishedHeader: type,
     * KB, downloads.
     */
    public String generateUndistinguishedCSV(String delimiter, String dateFormatString)
    {
        StringBuffer logEntryBuffer = new StringBuffer();

        logEntryBuffer.append(file_type);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(kb_received);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(download_count);
        logEntryBuffer.append(delimiter);
        
        return logEntryBuffer.toString();
    }

    /**
     * All lookups finish before anything is appended, so a failed lookup returns "" rather than a
     * partial header. A null value would be appended as the text "null".
     */
    public String generateUndistinguishedHeader(int reportType, String delimiter) {
       StringBuffer logEntryBuffer = new StringBuffer();
       try {
           IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+ "resource/rb_java.txt");
           if(reportType == 11) {
               String fileTypeHeader = javaini.GetKeyValue("csv_header", "PopularFileType_FileType");
               String downloadCountHeader = javaini.GetKeyValue("csv_header", "PopularFileType_DownloadCount");
               String kbReceivedHeader = javaini.GetKeyValue("csv_header", "PopularFileType_KbReceived");

               logEntryBuffer.append(fileTypeHeader);
               logEntryBuffer.append(delimiter);

               logEntryBuffer.append(kbReceivedHeader);
               logEntryBuffer.append(delimiter);

               logEntryBuffer.append(downloadCountHeader);
               logEntryBuffer.append(delimiter);
           }
       }
       catch(Exception e) {
           e.printStackTrace();
       }

       return logEntryBuffer.toString();
    }

    /**
     * Report types other than 11 return "". The five columns mirror generateCSV's order, not the
     * order in which the keys are read.
     */
    public String generateHeader(int reportType, String delimiter) {
        StringBuffer logEntryBuffer = new StringBuffer();
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+ "resource/rb_java.txt");
            if(reportType == 11) {
                String fileTypeHeader = javaini.GetKeyValue("csv_header", "PopularFileType_FileType");
                String downloadCountHeader = javaini.GetKeyValue("csv_header", "PopularFileType_DownloadCount");
                String kbReceivedHeader = javaini.GetKeyValue("csv_header", "PopularFileType_KbReceived");
                String BlockedHeader = javaini.GetKeyValue("csv_header", "PopularFileType_BlockedCount");
                String UnblockedHeader = javaini.GetKeyValue("csv_header", "PopularFileType_UnblockedCount");
                
                logEntryBuffer.append(fileTypeHeader);
                logEntryBuffer.append(delimiter);

                logEntryBuffer.append(kbReceivedHeader);
                logEntryBuffer.append(delimiter);

                logEntryBuffer.append(BlockedHeader);
                logEntryBuffer.append(delimiter);

                logEntryBuffer.append(UnblockedHeader);
                logEntryBuffer.append(delimiter);

                logEntryBuffer.append(downloadCountHeader);
                logEntryBuffer.append(delimiter);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return logEntryBuffer.toString();
    }

    /**
     * Only type 11 has a title; everything else, including a failed lookup, gives "".
     */
    public String generateTitle(int reportType) {
        
        String result = null;
        
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+ "resource/rb_java.txt");
            if(reportType == 11) {
                result = javaini.GetKeyValue("csv_header", "PopularFileType_Title");
            }
            else {
                result = "";
            }
        }
        catch(Exception e) {
            result = "";
        }
        
        return result;
    }
}
