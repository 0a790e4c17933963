package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

/**
 * Blocked Sites by Week report object
 */
public class Blocked_sites_by_week implements IWSSReport {

    public String day; // day
    public int block_count; // block count

    public Blocked_sites_by_week() {
        super();
    }

    /**
     * Copies inputDay into a new String, so a null day throws NullPointerException here.
     */
    public Blocked_sites_by_week(String inputDay, int inputBlock) {
        day = new String(inputDay);
        block_count = inputBlock;
    }

    /**
     * generate a parsed line in the form of string
     * @param delimiter the delimiter between fields
     * @return the string of a parsed line
     */
    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        // The row is day then block count, each followed by the delimiter, e.g. "Mon,5," for ",".
        // This order must match generateHeader.
        StringBuffer logEntryBuffer = new StringBuffer();
        logEntryBuffer.append(day);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(block_count);
        logEntryBuffer.append(delimiter);
        return logEntryBuffer.toString();
    }

    /**
     * generate whole title in CSV file
     * @param reportType the report type
     * @param delimiter the delimiter between two cells
     * @return the string of a parsed title
     */
    @Override
    public String generateHeader(int reportType, String delimiter) {
        StringBuffer logEntryBuffer = new StringBuffer();
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            // Only report type 7 gets a header; any other type returns an empty string. A read
            // failure prints the trace and returns whatever was appended.
            if (reportType == 7) {
                String dayHeader = javaini.GetKeyValue("csv_header", "BlockedSitesByWeek_Day");
                String blockCountHeader = javaini.GetKeyValue("csv_header", "BlockedSitesByWeek_BlockCount");

                logEntryBuffer.append(dayHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(blockCountHeader);
                logEntryBuffer.append(delimiter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logEntryBuffer.toString();
    }

    /**
     * generate whole title in Title
     * @param reportType the report type
     * @return the string of a parsed title
     */
    @Override
    public String generateTitle(int reportType) {
        String result = null;
        try {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            // Other report types, and any exception while reading the resource, give "" instead of
            // a title.
            if (reportType == 7) {
                result = javaini.GetKeyValue("csv_header", "BlockedSitesByWeek_Title");
            } else {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
}
