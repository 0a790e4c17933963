package com.minezo.util.logger;

/**
 * Text helpers for log and notification lines.
 */
public final class TmLogUtil {
    private TmLogUtil() {
    }

    /**
     * Replaces each line break ("\n", "\r\n" or "\r") of text with linePrefix, which begins with
     * the new line itself (for example "\n\t"). When exceptTrailing is set, a line break that ends
     * the text is kept as a plain "\n", so no empty prefixed line is added.
     */
    public static String insertLinePrefix(String text, String linePrefix, boolean exceptTrailing) {
        if (null == text) return null;
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int len = text.length();
        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            if ('\r' == c || '\n' == c) {
                // "\r\n" counts as one break: "a\r\nb" with "\n\t" gives "a\n\tb".
                if ('\r' == c && i + 1 < len && '\n' == text.charAt(i + 1)) ++i;
                // This test comes after the CRLF skip, so a trailing "\r\n" also becomes a single
                // "\n".
                if (exceptTrailing && i + 1 == len) {
                    sb.append('\n');
                } else {
                    sb.append(linePrefix);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
