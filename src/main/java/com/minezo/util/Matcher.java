package com.minezo.util;

/**
 * Compares names with a fixed pattern: as a prefix, as a suffix or as the whole name. Made by a
 * Matcher.Factory.
 */
public class Matcher {
    private final String m_pattern;
    private final boolean m_ignoreCase;

    /**
     * Private, so Matchers are only made through a Factory.
     */
    private Matcher(String pattern, boolean ignoreCase) {
        m_pattern = pattern;
        m_ignoreCase = ignoreCase;
    }

    /** True if name starts with the pattern. */
    public boolean match(String name) {
        // Comparing the pattern's length from 0 is a prefix test; a name shorter than the pattern
        // fails.
        return null != name && name.regionMatches(m_ignoreCase, 0, m_pattern, 0, m_pattern.length());
    }

    /** True if name ends with the pattern. */
    public boolean matchAtEnd(String name) {
        if (null == name) return false;
        // A negative start means the name is shorter than the pattern.
        int start = name.length() - m_pattern.length();
        return 0 <= start && name.regionMatches(m_ignoreCase, start, m_pattern, 0, m_pattern.length());
    }

    /** True if name is the pattern. */
    public boolean matchComplete(String name) {
        // A null name never matches.
        return null != name && (m_ignoreCase ? m_pattern.equalsIgnoreCase(name) : m_pattern.equals(name));
    }

    /** Makes Matchers for one pattern. */
    public static class Factory {
        private final String m_pattern;
        private final boolean m_ignoreCase;

        public Factory(String pattern, boolean ignoreCase) {
            m_pattern = pattern;
            m_ignoreCase = ignoreCase;
        }

        public Matcher make() {
            return new Matcher(m_pattern, m_ignoreCase);
        }
    }
}
