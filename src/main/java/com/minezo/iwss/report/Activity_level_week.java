package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

/**
 * Activity level by Week report object
 */
public class Activity_level_week implements IWSSReport {

    public String day; // day
    public int hit_count; // hit count
    public int encrypted_transmission_count; // encrypted transmissions count

    public Activity_level_week() {
        super();
    }

    /**
     * Copies inputDay into a new String, so a null day throws NullPointerException here.
     */
    public Activity_level_week(String inputDay, int inputHitCount, int inputEncCount) {
        day = new String(inputDay);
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
        // The row is day, encrypted count, hit count. This order must match generateHeader, not
        // the field declarations. Every row ends with a delimiter, e.g. "Mon,3,120," for ",".
        StringBuffer logEntryBuffer = new StringBuffer();
        logEntryBuffer.append(day);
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
            // Only report type 14 gets a header; any other type returns an empty string. If
            // reading the resource fails, the trace is printed and the labels appended so far are
            // returned.
            if (reportType == 14) {
                String dayHeader = javaini.GetKeyValue("csv_header", "ActivityLevelWeek_Day");
                String hitCountHeader = javaini.GetKeyValue("csv_header", "ActivityLevelWeek_HitCount");
                String encryptedTransmissionCountHeader = javaini.GetKeyValue("csv_header", "ActivityLevelWeek_EncryptedTransmissionCount");

                logEntryBuffer.append(dayHeader);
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
            if (reportType == 14) {
                result = javaini.GetKeyValue("csv_header", "ActivityLevelWeek_Title");
            } else {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
}
