/*
 * Holds one row of a bot-detection report (a name and an integer hit count) and writes it as
 * delimited text. generateHeader and generateTitle look up labels in resource/rb_java.txt by
 * report type 49 or 50, and any other type yields an empty result. The count is printed unchanged,
 * with no sentinel mapping. The header is emitted only when both labels come back non-empty.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

public class BotDetection_Report implements IWSSReport{

    public String name;
    public int hitcount;
    
    
    public BotDetection_Report(){
        super();
    }
    
    /**
     * A null inputName throws NullPointerException at the copy.
     */
    public BotDetection_Report(String inputName, int inputcount){
        name = new String(inputName);
        hitcount = inputcount;
    }

    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();
        String itemname = name;
        // Commas become semicolons so the name stays one column when the delimiter is a comma; a
        // null name is appended as "null".
        if(itemname!=null)
            itemname = itemname.replace(',', ';');
        logEntryBuffer.append(itemname);
        logEntryBuffer.append(delimiter);
        // Printed as plain decimal, so 0 appears as "0", not "<1".
        logEntryBuffer.append(hitcount);
        logEntryBuffer.append(delimiter);
        return logEntryBuffer.toString();
    }

    @Override
    public String generateHeader(int reportType, String delimiter) {
        StringBuffer logEntryBuffer = new StringBuffer();
        // Starting at null means that an unmatched type or a failed file read leaves both labels
        // unset, so the check below skips the header.
        String nameHeader = null;
        String hitCountHeader = null;
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            if(reportType == 49){
                nameHeader = javaini.GetKeyValue("csv_header", "BotDetection_MostDetectedBots_Name");
                hitCountHeader = javaini.GetKeyValue("csv_header", "BotDetection_MostDetectedBots_Count");
            }
            else if(reportType == 50){
                nameHeader = javaini.GetKeyValue("csv_header", "BotDetection_MostInfectedUsers_Name");
                hitCountHeader = javaini.GetKeyValue("csv_header", "BotDetection_MostInfectedUsers_Count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A header is written only if both labels exist and are non-empty; otherwise the result is
        // empty, never half a header. For type 51 both labels stay null, so the result is "".
        if(nameHeader != null && !nameHeader.equals("") && hitCountHeader != null && !hitCountHeader.equals("")){
            logEntryBuffer.append(nameHeader);
            logEntryBuffer.append(delimiter);
            logEntryBuffer.append(hitCountHeader);
            logEntryBuffer.append(delimiter);
        }
        return logEntryBuffer.toString();
    }

    @Override
    public String generateTitle(int reportType) {
        String result = null;
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            if(reportType == 49) {
                result = javaini.GetKeyValue("csv_header", "BotDetection_MostDetectedBots_Title");
            } else if(reportType == 50) {
                result = javaini.GetKeyValue("csv_header", "BotDetection_MostInfectedUsers_Title");
            } else {
                 result = "";
            }
        } catch (Exception e) {
            // Any exception during lookup gives an empty title.
            result = "";
        }
        return result;
    }
    
}
