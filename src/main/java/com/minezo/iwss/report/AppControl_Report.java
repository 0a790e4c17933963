/*
 * Holds one row of an application-control report (a name, a hit count and an extra integer) and
 * renders it as delimited text. generateCSV writes the name with commas turned into semicolons,
 * then the two numbers through getHitCount and getPercentage, which turn the values -1 and 0 into
 * the texts "0" and "<1". generateHeader and generateTitle read labels from resource/rb_java.txt
 * under the csv_header section, choosing the keys by report type 47 or 48. Any other type gives an
 * empty string, and each call reads the file again.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

public class AppControl_Report implements IWSSReport{

    public String name;
    public long hitcount;
    public int extradata;

    public AppControl_Report(){
        super();
    }

    /**
     * Copying with new String means a null inputName throws NullPointerException here.
     */
    public AppControl_Report(String inputName, long inputcount, int inputextra){
        name = new String(inputName);
        hitcount = inputcount;
        extradata = inputextra;
    }

    /**
     * The value -1 prints as "0" and 0 prints as "<1"; any other value prints in decimal, so 42
     * gives "42" and -5 gives "-5".
     */
    public String getHitCount() {
        if(hitcount == -1){
            return "0";
        }
        if(hitcount == 0){
            return "<1";
        }
        return Long.toString(hitcount);
    }
    
    /**
     * Uses the same mapping as getHitCount, applied to extradata: -1 gives "0", 0 gives "<1", and
     * 7 gives "7".
     */
    public String getPercentage() {
        if(extradata == -1){
            return "0";
        }
        if(extradata == 0){
            return "<1";
        }
        return Integer.toString(extradata);
    }
    
    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();
        String itemname = name;
        // Only commas are replaced, so "a,b" becomes "a;b"; a null name skips this step, and
        // StringBuffer then appends it as "null".
        if(itemname!=null)
            itemname = itemname.replace(',', ';');
        logEntryBuffer.append(itemname);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(getHitCount());
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(getPercentage());
        // Every field, the last included, is followed by the delimiter, so the row ends with a
        // trailing delimiter just as the header does.
        logEntryBuffer.append(delimiter);
        return logEntryBuffer.toString();
    }

    @Override
    public String generateHeader(int reportType, String delimiter) {
        StringBuffer logEntryBuffer = new StringBuffer();
        try {
            // If reading the file fails, the exception is printed and whatever was appended before
            // the failure is returned, which may be empty.
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            // Types 47 and 48 use separate key sets with the same three-column layout; any other
            // type leaves the header empty.
            if(reportType == 47){
                String usernameHeader = javaini.GetKeyValue("csv_header", "AppControl_TopProtocolUsed_Name");
                String hitCountHeader = javaini.GetKeyValue("csv_header", "AppControl_TopProtocolUsed_Count");
                String percentHeader = javaini.GetKeyValue("csv_header", "AppControl_TopProtocolUsed_Percent");
                
                logEntryBuffer.append(usernameHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(hitCountHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(percentHeader);
                logEntryBuffer.append(delimiter);
            }
            else if(reportType == 48){
                String usernameHeader = javaini.GetKeyValue("csv_header", "AppControl_MostActiveUsers_Name");
                String hitCountHeader = javaini.GetKeyValue("csv_header", "AppControl_MostActiveUsers_Count");
                String percentHeader = javaini.GetKeyValue("csv_header", "AppControl_MostActiveUsers_Percent");
                
                logEntryBuffer.append(usernameHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(hitCountHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(percentHeader);
                logEntryBuffer.append(delimiter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logEntryBuffer.toString();
    }

    @Override
    public String generateTitle(int reportType) {
        String result = null;
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            if(reportType == 47) {
                result = javaini.GetKeyValue("csv_header", "AppControl_TopProtocolUsed_Title");
            } else if(reportType == 48) {
                result = javaini.GetKeyValue("csv_header", "AppControl_MostActiveUsers_Title");
            } else {
                 result = "";
            }
        } catch (Exception e) {
            // A failed lookup yields an empty title instead of null.
            result = "";
        }
        return result;
    }
}
