package com.minezo.api;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The token that goes with a privileged uihelper or CLI call made for a request: one random value
 * per session, made on first use and kept in the session, so the calls of one session carry the
 * same token.
 */
public class UIHelperToken {
    /**
     * Session attribute key under which the token is kept for the life of the session.
     */
    private static final String SESSION_KEY = "UIHelperToken";
    private static final SecureRandom random = new SecureRandom();

    public static String getToken(HttpServletRequest request) {
        // getSession() makes a session when none exists, so every caller gets a token.
        HttpSession session = request.getSession();
        // Locking the session means two first requests in one session can't store different
        // tokens.
        synchronized (session) {
            String token = (String) session.getAttribute(SESSION_KEY);
            if (token == null) {
                // 16 random bytes give 32 lowercase hex characters.
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes)
                    sb.append(String.format("%02x", b));
                token = sb.toString();
                session.setAttribute(SESSION_KEY, token);
            }
            return token;
        }
    }
}
