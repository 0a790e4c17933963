package com.minezo.api.closure;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Turns an IP address into a number, so that EnduserSet can order, mask and merge ranges.
 * An IPv4 address gives a 32-bit value, an IPv6 address a 128-bit one.
 */
public class IpConvert {

    public static BigInteger stringToBigInt(String ip) {
        if (ip.indexOf(':') == -1) {
            // IPv4: exactly four decimal parts, each 0..255
            String[] parts = ip.split("\\.", -1);
            // The -1 limit keeps trailing empty parts, so "1.2.3.4." yields five parts and is
            // rejected here.
            if (parts.length != 4)
                throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
            long value = 0;
            for (String part : parts) {
                // An empty or non-numeric part throws NumberFormatException, which is itself an
                // IllegalArgumentException.
                int n = Integer.parseInt(part);
                if (n < 0 || n > 255)
                    throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
                value = (value << 8) | n;
            }
            return BigInteger.valueOf(value);
        }
        // Only hex digits, ':' and '.' (for an embedded IPv4 tail): then InetAddress parses the
        // literal and never looks a name up.
        if (!ip.matches("[0-9A-Fa-f:.]+"))
            throw new IllegalArgumentException("Invalid IPv6 address: " + ip);
        try {
            byte[] bytes = InetAddress.getByName(ip).getAddress();
            // Signum 1 keeps addresses whose top bit is set positive.
            BigInteger value = new BigInteger(1, bytes);
            if (bytes.length == 4) // "::ffff:a.b.c.d" comes back as IPv4; keep it in IPv6 space
                value = value.or(BigInteger.valueOf(0xffffL).shiftLeft(32));
            return value;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Invalid IPv6 address: " + ip);
        }
    }
}
