package com.minezo.framework.logging;

import java.util.logging.Level;

/**
 * Log levels of the framework besides the java.util.logging ones.
 */
public class TmLogLevel extends Level {
    private static final long serialVersionUID = 1L;

    /** Test output; below FINEST, so it appears only when the level is TEST (or ALL). */
    public static final TmLogLevel TEST = new TmLogLevel("TEST", Level.FINEST.intValue() - 100);

    public TmLogLevel(String name, int value) {
        super(name, value);
    }

    /**
     * Parses a level name or number ("INFO", "fine", "800"). Returns null if the text is no level
     * or the level is above min, since such a level would silence the loggers that must always
     * write.
     */
    public static Level parseLevel(String text, TmLogLevel min) {
        // A null text gives null, the same as an unparseable one.
        if (null == text) {
            return null;
        }
        Level lvl;
        try {
            // Level.parse accepts names and integers, and upper-casing lets "fine" match FINE. A
            // number such as "800" gives INFO.
            lvl = Level.parse(text.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // A higher value is more severe. With min at 800, "SEVERE" (1000) is rejected, while
        // "FINE" (500) and "800" pass.
        if ((null != min) && (lvl.intValue() > min.intValue())) {
            return null;
        }
        return lvl;
    }
}
