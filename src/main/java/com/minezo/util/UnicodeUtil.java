package com.minezo.util;

/**
 * Character encodings by their Java charset names.
 */
public final class UnicodeUtil {
    private UnicodeUtil() {
    }

    public enum Encoding {
        ASCII("US-ASCII"),
        UTF8("UTF-8"),
        UTF16_BE("UTF-16BE"),
        UTF32_BE("UTF-32BE"),
        ISO_2022_JP("ISO-2022-JP");

        private final String m_name;

        Encoding(String name) {
            m_name = name;
        }

        /** The Java charset name. */
        public String getName() {
            return m_name;
        }
    }
}
