/*
 * Receives report strings sent back from instrumented code and writes them to a dedicated report
 * log. make checks the log directory and creates an INFO-level logger that writes "jscan.report"
 * files in UTF-8 through ReportLineFormatter. processReport accepts only data starting with
 * "Report?", pulls out the URI, Policyname, Reason and class fields, URL-decodes each one, and
 * logs them with REPORT_FMT. Malformed input is noted on the general info logger and dropped.
 */
package com.minezo.iwss.jscan.instrument;

import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.logging.TmSysLog;
import com.minezo.util.logger.TmLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;

public class InstrumentationReport {
    // ------------------------------
    // Logging
    public static final String LOGGER_NAME = "instr.report";
    public static final String LOG_FILE_BASE_NAME = "jscan.report";
    /**
     * The placeholders {0} to {3} are filled in processReport in this order: URI, policy name,
     * reason, class name.
     */
    public static final String REPORT_FMT
            = "REPORT:\nOriginURI: {0}\nPolicyName: {1}\nReason: {2}\nClassName: {3}";

    private static final String LOG_FILE_ENCODING = "UTF-8";

    private final TmLog m_reportLogger;
    private final TmLoggerSet m_loggers;

    public static InstrumentationReport make(Keeper keeper,
                                             File logDir,
                                             TmLoggerSet loggers) {
        // A failed directory check is reported through keeper.dataProblem, but the report logger
        // is still created with logDir.
        ConfigUtil.checkDir(keeper.dataProblem,
                            logDir,
                            "InstrumentationReport",
                            "Log file directory");

        TmLog reportLogger
                = TmSysLog.make(LOGGER_NAME,
                                logDir,
                                Level.INFO,
                                LOG_FILE_BASE_NAME,
                                LOG_FILE_ENCODING,
                                new ReportLineFormatter());

        return new InstrumentationReport(reportLogger, loggers);
    }

    private InstrumentationReport(TmLog reportLogger,
                                  TmLoggerSet loggers) {
        m_reportLogger = reportLogger;
        m_loggers = loggers;
    }

    /**
     * reportData must not be null, or startsWith throws.
     */
    public void processReport(String reportData) {
        // Uses URL encoded fields
        //    Report?URI=<blocked uri>
        //          &Policyname=<name of policy applied>
        //          &Reason=<reason>
        //          &class=<full class name>
        if (!reportData.startsWith("Report?")){
            m_loggers.info.log("Unexpected format for report data: {0}",
                                new Object[] {reportData});
            return;
        }
        m_loggers.debug.log("Report data: {0}", new Object[] {reportData});

        // Each field is looked up on its own, so an absent field becomes "" instead of failing the
        // report. For "Report?URI=a%20b&Reason=x" this gives URI "a b", Reason "x", and an empty
        // policy name and class.
        String uri = extractValue(reportData,"URI=");
        String policyName = extractValue(reportData,"Policyname=");
        String reason = extractValue(reportData,"Reason=");
        String className = extractValue(reportData,"class=");

        m_reportLogger.log(Level.INFO,
                            REPORT_FMT,
                            new Object[] {uri,policyName, reason, className});
    }

    private String extractValue(String data, String tag) {
        // The tag match is case-sensitive and uses the first occurrence anywhere in data. The
        // value runs from just past the tag to the next "&", or to the end of the string.
        int strtIdx = data.indexOf(tag);
        if (-1 == strtIdx) return "";
        strtIdx += tag.length();
        int endIdx = data.indexOf("&",strtIdx);
        String value;
        if (-1 != endIdx) {
            value = data.substring(strtIdx, endIdx);
        } else {
            value = data.substring(strtIdx);
        }
        try {
            return URLDecoder.decode(value,LOG_FILE_ENCODING);
        }
        catch (UnsupportedEncodingException e) {
            m_loggers.warn.log("InstrumentationReport: UnsupportedEncodingException decoding report data",
                                new Object[0]);
            // This is reached only if UTF-8 is rejected, and falls back to the one-argument
            // decode, which uses the platform default encoding.
            return URLDecoder.decode(value);
        }
    }
}
