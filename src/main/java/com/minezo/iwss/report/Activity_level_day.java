package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

/**
 * Activity Level by Day report object
 */
public class Activity_level_day implements IWSSReport {

    public String hour; // hour
    public int hit_count; // hit count
    public int encrypted_transmission_count; // encrypted transmissions count

    public Activity_level_day() {
        super();
    }

    /**
     * Copies inputHour into a new String, so a null hour throws NullPointerException here rather
     * than later in generateCSV.
     */
    public Activity_level_day(String inputHour, int inputHitCount, int inputEncCount) {
        hour = new String(inputHour);
        hit_count = inputHitCount;
        encrypted_transmission_count = inputEncCount;
    }

    /**
     * generate a parsed line in the form of string
     * @param delimiter the delimiter between fields
     * @return the string of a parsed line
     */
    @Override
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        // The row is hour, encrypted count, hit count, which is not the field order. It must match
        // the column order in generateHeader. Every row ends with a delimiter; with "," it reads
        // like "09,3,120,".
        StringBuffer logEntryBuffer = new StringBuffer();
        logEntryBuffer.append(hour);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(encrypted_transmission_count);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(hit_count);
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
            // Only report types 15 and 19 get a header; any other type returns an empty string. If
            // reading the resource fails, the trace is printed and the labels appended so far are
            // returned.
            if (reportType == 15 || reportType == 19) {
                String hourHeader = javaini.GetKeyValue("csv_header", "ActivityLevelDay_Hour");
                String hitCountHeader = javaini.GetKeyValue("csv_header", "ActivityLevelDay_HitCount");
                String encryptedTransmissionCountHeader = javaini.GetKeyValue("csv_header", "ActivityLevelDay_EncryptedTransmissionCount");
                logEntryBuffer.append(hourHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(encryptedTransmissionCountHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(hitCountHeader);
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
            if (reportType == 15 || reportType == 19) {
                result = javaini.GetKeyValue("csv_header", "ActivityLevelDay_Title");
            } else {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
}
