package com.minezo.iwss.jscan.runtime;

/**
 * Base64 decoding for the applet runtime, which ships inside applets and so uses
 * no classes outside this package and the basic JRE.
 */
class Base64
{
    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Decodes standard Base64 text; characters outside the alphabet (line
     * breaks, blanks) are skipped and decoding stops at the first '='.
     */
    static byte[] decode(final String data)
    {
        // Each kept character adds 6 bits, so output never exceeds three quarters of the input
        // length.
        final byte[] out = new byte[data.length() * 3 / 4 + 3];
        int len = 0;
        int bits = 0;
        int count = 0;
        for (int ii = 0; ii < data.length(); ii++) {
            final char ch = data.charAt(ii);
            if ('=' == ch) {
                break;
            }
            final int val = ALPHABET.indexOf(ch);
            if (0 > val) {
                continue;
            }
            bits = (bits << 6) | val;
            count += 6;
            if (8 <= count) {
                count -= 8;
                // The byte cast keeps only the 8 newest completed bits, so older bits lingering in
                // bits never leak; fewer than 8 leftover bits are dropped.
                out[len++] = (byte)(bits >> count);
            }
        }
        final byte[] ret = new byte[len];
        System.arraycopy(out, 0, ret, 0, len);
        return ret;
    }
}
