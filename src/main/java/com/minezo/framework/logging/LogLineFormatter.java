/*
 * Turns each java.util.logging record into one text block: the time from a per-thread date format,
 * the level name, the current thread's name, and the formatted message. The stack trace of a
 * thrown exception is appended, then TmLogUtil.insertLinePrefix gives every later line its tab.
 * The block always ends in a newline.
 */
package com.minezo.framework.logging;

import com.minezo.util.logger.TmLogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One log line per record: time, level, thread and message; continuation lines and a thrown
 * exception's stack trace are indented with a tab.
 */
public class LogLineFormatter extends Formatter {
    /**
     * Static and shared by all instances; each thread gets its own SimpleDateFormat.
     */
    private static final TL_DateFormatter TL_LOGENTRY_FORMAT = new TL_DateFormatter("yyyy/MM/dd HH:mm:ss.SSS");

    public LogLineFormatter() {
    }

    @Override
    public String format(LogRecord rec) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(TL_LOGENTRY_FORMAT.getFormatter().format(new Date(rec.getMillis())));
        sb.append(' ').append(rec.getLevel().getName());
        // This is the name of the thread running format; it is not read from the record.
        sb.append(" [").append(Thread.currentThread().getName()).append("] ");
        String msg = formatMessage(rec);
        if (null != rec.getThrown()) {
            StringWriter sw = new StringWriter();
            rec.getThrown().printStackTrace(new PrintWriter(sw));
            msg = msg + '\n' + sw;
        }
        sb.append(TmLogUtil.insertLinePrefix(msg, "\n\t", true));
        // No newline is added when the text already ends with one, for example after a stack
        // trace, so no blank line follows.
        if ('\n' != sb.charAt(sb.length() - 1)) {
            sb.append('\n');
        }
        return sb.toString();
    }
}
