package com.minezo.util;

/**
 * A text builder for indented multi-line output: every line it starts begins with its prefix.
 * incremented() gives a view one level deeper that writes into the same text.
 */
public class PrefixedStringBuffer {
    private static final String INDENT = "  ";

    private final StringBuilder m_sb;
    private final String m_prefix;

    public PrefixedStringBuffer() {
        this("");
    }

    public PrefixedStringBuffer(String prefix) {
        // A null prefix is treated as no prefix.
        this(new StringBuilder(), (null != prefix) ? prefix : "");
    }

    private PrefixedStringBuffer(StringBuilder sb, String prefix) {
        m_sb = sb;
        m_prefix = prefix;
    }

    /** Appends the text of each value; after every line break the next line starts with the prefix. */
    public PrefixedStringBuffer append(Object... values) {
        if (null == values) {
            // A null array, as from append((Object[]) null), appends the text "null".
            put("null");
            return this;
        }
        for (Object val : values) {
            // String.valueOf turns a null element into "null".
            put(String.valueOf(val));
        }
        return this;
    }

    /** Appends the values, then ends the line. */
    public PrefixedStringBuffer appendln(Object... values) {
        append(values);
        // The newline goes straight into the text, so ending a line never writes a prefix.
        m_sb.append('\n');
        return this;
    }

    /** Starts a new line unless the text is at the start of a line. */
    public PrefixedStringBuffer lineEnd() {
        // The check looks at the shared text, so it sees what other views have written.
        if (!atLineStart()) m_sb.append('\n');
        return this;
    }

    /** A view one indentation level deeper, writing into the same text. */
    public PrefixedStringBuffer incremented() {
        return incremented(1);
    }

    /** A view levels indentation levels deeper, writing into the same text. */
    public PrefixedStringBuffer incremented(int levels) {
        StringBuilder pfx = new StringBuilder(m_prefix);
        for (int i = 0; i < levels; ++i) pfx.append(INDENT);
        // The view shares m_sb, so text written through either buffer lands in one builder. From
        // prefix "", incremented(2) gives a prefix of four spaces.
        return new PrefixedStringBuffer(m_sb, pfx.toString());
    }

    /** The last character of the text, or 0 if it is empty. */
    public char lastChar() {
        int len = m_sb.length();
        return (0 == len) ? (char) 0 : m_sb.charAt(len - 1);
    }

    public int length() {
        return m_sb.length();
    }

    public String substring(int start, int end) {
        return m_sb.substring(start, end);
    }

    /** Empties the text (of this buffer and every view of it). */
    public void reset() {
        m_sb.setLength(0);
    }

    public String toString() {
        return m_sb.toString();
    }

    private boolean atLineStart() {
        int len = m_sb.length();
        return 0 == len || '\n' == m_sb.charAt(len - 1);
    }

    // The prefix is written when the first character of a line is, so a line break at the end
    // leaves no dangling prefix.
    private void put(String text) {
        int len = text.length();
        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            if ('\n' != c && atLineStart()) m_sb.append(m_prefix);
            m_sb.append(c);
        }
    }
}
