package com.minezo.iwss.gui;

/**
 * Makes text safe to print inside an HTML page.
 */
public class XSSStringClean {
    private XSSStringClean() {
    }

    /** Replaces the HTML special characters of the text by their entities; null gives "". */
    public static String cleanXSS(String value) {
        if (value == null) {
            return "";
        }
        // The capacity is only a start. The text grows with each entity, so "<a>" of 3 characters
        // becomes "&lt;a&gt;" of 9.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
