/*
 * Holds one policy's hit count for the "most violations" reports. It renders that count as a CSV
 * row, plus a header row and a title looked up in the csv_header section of resource/rb_java.txt
 * under the work path.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

public class Policy_summary_report implements IWSSReport
{
    public String policyName;
    public int hit_count;
    
    public Policy_summary_report(){
        
    }
    
    public Policy_summary_report(String inputPolicy,
                            int inputHitCount) {
        policyName = new String(inputPolicy);
        hit_count = inputHitCount;
    };
    
    /** implement overwrite function */
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();

        logEntryBuffer.append(policyName);
        logEntryBuffer.append(delimiter);
        
        logEntryBuffer.append(hit_count);
        logEntryBuffer.append(delimiter);
        
        return logEntryBuffer.toString();
    }

    /**
     * reportType is unused. If either header is missing or empty, including after a failed file
     * read, the whole header is the empty string rather than a partial row.
     */
    public String generateHeader(int reportType, String delimiter) {
        
        StringBuffer logEntryBuffer = new StringBuffer();
        String policynameHeader = null;
        String hitCountHeader = null;

        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+ "resource/rb_java.txt");
            policynameHeader = javaini.GetKeyValue("csv_header", "PolicySummaryPolicyName");
            hitCountHeader  = javaini.GetKeyValue("csv_header", "PolicySummaryHitsCount");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        if(policynameHeader == null || policynameHeader.equals("") || hitCountHeader == null || hitCountHeader.equals("")) { return logEntryBuffer.toString(); }
        
        logEntryBuffer.append(policynameHeader);
        logEntryBuffer.append(delimiter);

        logEntryBuffer.append(hitCountHeader);
        logEntryBuffer.append(delimiter);

        return logEntryBuffer.toString();
    }

    /**
     * Types 51 to 57 and 59 map to title keys. Every other number, 58 included, yields "", as does
     * any exception during the lookup.
     */
    public String generateTitle(int reportType) {
        
        String result = null;
        
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath()+ "resource/rb_java.txt");
            if(reportType == 51) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForApplets_and_ActiveX_Policy_Title");
            }
            else if(reportType == 52) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForAPP_Control_Policy_Title");
            }
            else if(reportType == 53) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForAccess_Quota_Policy_Title");
            }
            else if(reportType == 54) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForData_Loss_Prevention_Policy_Title");
            }
            else if(reportType == 55) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForFTP_Scan_Policy_Title");
            }
            else if(reportType == 56) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForHTTP_Inspection_Policy_Title");
            }
            else if(reportType == 57) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForHTTP_Malware_Policy_Title");
            }
            else if(reportType == 59) {
                result = javaini.GetKeyValue("csv_header", "MostViolationsForURL_Filtering_Policy_Title");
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
