package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

/**
 * Blocked Sites by day report object
 */
public class Blocked_sites_by_day implements IWSSReport {

    public String hour; // hour
    public int block_count;//block count

    public Blocked_sites_by_day() {
        super();
    }

    /**
     * Copies inputHour into a new String, so a null hour throws NullPointerException here.
     */
    public Blocked_sites_by_day(String inputHour, int inputBlockCount) {
        hour = new String(inputHour);
        block_count = inputBlockCount;
    }

    /**
     * generate a parsed line in the form of string
     * @param delimiter the delimiter between fields
     * @return the string of a parsed line
     */
    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        // The row is hour then block count, each followed by the delimiter, e.g. "09,5," for ",".
        // This order must match generateHeader.
        StringBuffer logEntryBuffer = new StringBuffer();
        logEntryBuffer.append(hour);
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
            // Only report type 8 gets a header; any other type returns an empty string. A read
            // failure prints the trace and returns whatever was appended.
            if (reportType == 8) {
                String hourHeader = javaini.GetKeyValue("csv_header", "BlockedSitesByDay_Hour");
                String blockCountHeader = javaini.GetKeyValue("csv_header", "BlockedSitesByDay_BlockCount");
                logEntryBuffer.append(hourHeader);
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
     * generate whole data in TITLE format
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
            if (reportType == 8) {
                result = javaini.GetKeyValue("csv_header", "BlockedSitesByDay_Title");
            } else {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
}
