/*
 * Static string helpers and a shared date format; the private constructor blocks instances.
 */
package com.minezo.iwss.gui.servlet.util;

import java.text.SimpleDateFormat;

public class Util
{
    /**
     * Month and day print without leading zeros.
     */
    public static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-M-d");

    private Util() {}

    /**
     * Null and empty input both yield null.
     */
    public static String decryptValue(String val)
    {
        if( null == val ) return null;
        if( 0 == val.length() ) return null;

        if( ! val.startsWith("!CRYPT!") )
        {
            return val;
        }

        return val;
    }

    public static String encryptValue(String val)
    {
        if( null == val ) return null;
        if( 0 == val.length() ) return null;

        return val;
    }

    /**
     * False for null, empty or whitespace-only strings such as "  ", and true otherwise.
     */
    public static boolean hasValue(String val)
    {
        return ((null == val) || (0 >= val.trim().length())) ? false : true;
    }
}
