/*
 * Static helpers that get and put attributes on a request's HttpSession. req.getSession() creates
 * a session when none exists, and getSession returns null when the key has no attribute.
 */
package com.minezo.iwss.gui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class IWSSSession {

    public static Object getSession(String key, HttpServletRequest req) {
        HttpSession session = req.getSession();
        if (session == null) {
            return null;
        } else {
            Object result = session.getAttribute(key);
            return result;
        }
    }

    public static void setSession(String key, Object value,
            HttpServletRequest req) {

        HttpSession session = req.getSession();
        if (session == null) {
            return;
        } else {
            session.setAttribute(key, value);
        }
    }

}
