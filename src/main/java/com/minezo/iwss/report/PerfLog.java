/*
 * Holds one performance sample (server, time, metric name, value) and renders it as a delimited
 * CSV row whose four fields are each followed by the delimiter.
 */
package com.minezo.iwss.report;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PerfLog implements IWSSLog
{
    public String   server;
    public Date     perfDate;
    public String   perfName;
    public String   perfValue;

    public PerfLog(){
    }; 

    public PerfLog(String inputServer,
            long inputDate,
            String inputPerfName,
            String inputPerfValue) {
        // new String(null) throws NullPointerException, so all three string inputs must be
        // non-null.
        server = new String (inputServer);
        // inputDate is in seconds since the epoch, converted to milliseconds; 1700 becomes 1700000
        // ms.
        perfDate = new Date(inputDate*1000);
        perfName = new String (inputPerfName);
        perfValue = new String (inputPerfValue);
    };

    /**
     * reportType is ignored. A new formatter is built from dateFormatString on each call.
     */
    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
        StringBuffer logEntryBuffer = new StringBuffer();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition fieldpos = new FieldPosition(0);

        logEntryBuffer.append(server);
        logEntryBuffer.append(delimiter);

        dateFormatter.format(perfDate, logEntryBuffer, fieldpos);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(perfName);
        logEntryBuffer.append(delimiter);

        logEntryBuffer.append(perfValue);
        logEntryBuffer.append(delimiter);

        return logEntryBuffer.toString();
    };
};
