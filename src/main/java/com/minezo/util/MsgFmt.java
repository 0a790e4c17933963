package com.minezo.util;

import java.util.Map;

/**
 * Message templates with tokens: "%" followed by a token character (for example "%U") is replaced
 * by that token's value; "%%" gives "%". Tokens without a value are left as written.
 */
public class MsgFmt {
    /** A token character. */
    public static class Token {
        private final char m_ch;

        public Token(char ch) {
            m_ch = ch;
        }
    }

    /** The value a token stands for in one message. */
    public static class TokenValue {
        private final Token m_token;
        private final String m_value;

        public TokenValue(Token token, String value) {
            m_token = token;
            m_value = value;
        }

        /**
         * This is the key under which the value is looked up in format's map.
         */
        public Character getKey() {
            return Character.valueOf(m_token.m_ch);
        }
    }

    /**
     * The main message with its tokens replaced, followed on a new line by the additional message
     * (tokens replaced too) if there is one. A token whose value is null gives "".
     */
    protected String format(Map<Character, TokenValue> values, String mainMsg, String additionalMsg) {
        StringBuilder sb = new StringBuilder();
        substitute(sb, values, mainMsg);
        if (null != additionalMsg) {
            // A newline separates the two messages unless the main one is empty or already ends
            // with one.
            if (0 != sb.length() && '\n' != sb.charAt(sb.length() - 1)) sb.append('\n');
            substitute(sb, values, additionalMsg);
        }
        return sb.toString();
    }

    private static void substitute(StringBuilder sb, Map<Character, TokenValue> values, String msg) {
        if (null == msg) return;
        int len = msg.length();
        for (int i = 0; i < len; ++i) {
            char c = msg.charAt(i);
            // A '%' as the last character has no token after it and is copied as is.
            if ('%' == c && i + 1 < len) {
                char t = msg.charAt(i + 1);
                if ('%' == t) {
                    sb.append('%');
                    ++i;
                    continue;
                }
                // A token with no entry in the map is copied as written, '%' included: "%X" stays
                // "%X".
                TokenValue tv = values.get(Character.valueOf(t));
                if (null != tv) {
                    // A null value removes the token, giving "".
                    if (null != tv.m_value) sb.append(tv.m_value);
                    ++i;
                    continue;
                }
            }
            sb.append(c);
        }
    }
}
