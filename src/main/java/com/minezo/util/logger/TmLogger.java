package com.minezo.util.logger;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * A log at one level. log(fmt, args) formats as java.text.MessageFormat does; a Throwable as the
 * last argument is logged with its stack trace.
 */
public class TmLogger {
    private static final Object[] NO_ARGS = new Object[0];

    private final TmLog m_log;
    private final Level m_level;

    public TmLogger(TmLog log, Level level) {
        m_log = log;
        m_level = level;
    }

    public boolean isLogging() {
        // A null log, as in TmLoggerNull, never logs.
        return null != m_log && m_log.isLoggable(m_level);
    }

    public void log(String msg) {
        // With no parameters on the record, a Formatter prints the text as is, braces included.
        log(msg, NO_ARGS);
    }

    public void log(String fmt, Object... args) {
        if (isLogging()) m_log.log(m_level, fmt, args);
    }

    /**
     * The text of a log call as java.util.logging.Formatter.formatMessage makes it: without
     * arguments the pattern is taken as it is.
     */
    public static String format(String fmt, Object... args) {
        // For example, format("{0} files", 3) gives "3 files".
        if (null == args || 0 == args.length || null == fmt) return fmt;
        try {
            return MessageFormat.format(fmt, args);
        } catch (IllegalArgumentException ex) {
            // A malformed pattern is returned unformatted instead of throwing.
            return fmt;
        }
    }
}
