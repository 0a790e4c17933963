package com.minezo.util;

/**
 * Base64 (RFC 4648 standard alphabet, with padding) on one line.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Decodes base64 text; white space (such as line breaks) is ignored. */
    public static byte[] decode(String text) throws TmDataException {
        if (null == text) throw new TmDataException("No base64 data");
        // White space is stripped first because the JDK basic decoder rejects line breaks and
        // spaces.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) sb.append(c);
        }
        try {
            return java.util.Base64.getDecoder().decode(sb.toString());
        } catch (IllegalArgumentException ex) {
            // Any decoding failure is rethrown as the checked TmDataException, keeping the
            // decoder's message.
            throw new TmDataException("Invalid base64 data: " + ex.getMessage());
        }
    }
}
