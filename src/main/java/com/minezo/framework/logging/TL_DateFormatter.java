package com.minezo.framework.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A DateFormat per thread for one pattern (SimpleDateFormat is not thread-safe).
 */
public class TL_DateFormatter extends ThreadLocal<DateFormat> {
    private final String m_pattern;

    /**
     * The pattern is not checked here. A bad pattern throws IllegalArgumentException on each
     * thread's first getFormatter.
     */
    public TL_DateFormatter(String pattern) {
        m_pattern = pattern;
    }

    /**
     * This runs once per thread, on that thread's first get().
     */
    @Override
    protected DateFormat initialValue() {
        return new SimpleDateFormat(m_pattern);
    }

    public DateFormat getFormatter() {
        return get();
    }
}
