/*
 * Reads an integer item from properties or key=value arguments. An unset value returns the default
 * silently. Text that is not an integer, or lies outside the item's range, is logged through
 * logInvalid and the default is used. A null range accepts any int.
 */
package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

/**
 * An integer item within a range.
 */
public class IntConfigItem extends ConfigItem {
    /** The values an item accepts, both ends included. */
    public static final class Range {
        final int min;
        final int max;
        final String desc;

        Range(int min, int max, String desc) {
            this.min = min;
            this.max = max;
            this.desc = desc;
        }
    }

    /**
     * Both ends are included. For example, PORT_RANGE rejects 0 and 70000, and GE_M1 accepts -1.
     */
    public static final Range PORT_RANGE = new Range(1, 65535, "not a port number 1-65535");
    public static final Range GT_ZERO = new Range(1, Integer.MAX_VALUE, "not above zero");
    public static final Range GE_ZERO = new Range(0, Integer.MAX_VALUE, "below zero");
    public static final Range GE_M1 = new Range(-1, Integer.MAX_VALUE, "below -1");

    private final int m_default;
    private final Range m_range;

    IntConfigItem(ConfigItemMgr mgr, String name, int dflt, Range range) {
        super(mgr, name);
        m_default = dflt;
        m_range = range;
    }

    /**
     * This is the configured default, not the value currently in effect.
     */
    public int getDefault() {
        return m_default;
    }

    public int getValue(TmLogger logger, Props props) {
        return parse(logger, getRaw(props));
    }

    public int getValue(TmLogger logger, String[] args) {
        return parse(logger, getRaw(args));
    }

    private int parse(TmLogger logger, String val) {
        if (null == val) {
            return m_default;
        }
        int i;
        try {
            // The text is trimmed, so " 8080 " parses. An empty string is not null, so it is
            // logged as "not an integer" rather than quietly giving the default.
            i = Integer.parseInt(val.trim());
        } catch (NumberFormatException ex) {
            logInvalid(logger, val, "not an integer", m_default);
            return m_default;
        }
        // For example, with GT_ZERO the text "0" fails 0 < 1, so the default is returned.
        if (null != m_range && (i < m_range.min || i > m_range.max)) {
            logInvalid(logger, val, m_range.desc, m_default);
            return m_default;
        }
        return i;
    }

    @Override
    String describe(Props props) {
        String val = getRaw(props);
        // Shows the raw text even when it is invalid and getValue would use the default.
        return (null != val) ? val : m_default + " (default)";
    }
}
