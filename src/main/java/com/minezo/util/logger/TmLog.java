package com.minezo.util.logger;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A log: a java.util.logging Logger to which records are written with MessageFormat
 * parameters; a Throwable as the last parameter is also attached to the record.
 */
public class TmLog {
    private final Logger m_logger;

    public TmLog(Logger logger) {
        m_logger = logger;
    }

    public Logger getLogger() {
        return m_logger;
    }

    public boolean isLoggable(Level level) {
        return m_logger.isLoggable(level);
    }

    public void log(Level level, String fmt, Object... params) {
        // Returns before any record is built when the level is off.
        if (!m_logger.isLoggable(level)) return;
        LogRecord rec = new LogRecord(level, fmt);
        rec.setLoggerName(m_logger.getName());
        if (null != params && 0 != params.length) {
            rec.setParameters(params);
            Object last = params[params.length - 1];
            // The Throwable also stays a format parameter, so the pattern may still refer to it.
            if (last instanceof Throwable) rec.setThrown((Throwable) last);
        }
        // The caller is the code that called the TmLogger, not this class.
        rec.setSourceClassName(null);
        rec.setSourceMethodName(null);
        m_logger.log(rec);
    }
}
