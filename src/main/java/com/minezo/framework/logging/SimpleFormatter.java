/*
 * Formats a record as "tag LEVEL: message" on one line, with no time or thread. The stack trace of
 * a thrown exception follows as printed, without extra indentation.
 */
package com.minezo.framework.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A plain console line: tag, level and message (and a thrown exception's stack trace).
 */
public class SimpleFormatter extends Formatter {
    private final String m_tag;

    public SimpleFormatter(String tag) {
        m_tag = tag;
    }

    @Override
    public String format(LogRecord rec) {
        StringBuilder sb = new StringBuilder(m_tag).append(' ').append(rec.getLevel().getName())
                .append(": ").append(formatMessage(rec)).append('\n');
        // Because the message line already ends in a newline, the trace starts on its own line.
        if (null != rec.getThrown()) {
            StringWriter sw = new StringWriter();
            rec.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}
