/*
 * Holds one shared MessageResources per UI area as public static fields and fills all nine through
 * initMessageResource. The method is synchronized and guarded by bInitOK, so once a full load
 * succeeds later calls return at once. If any load throws, the flag stays false and the next call
 * reloads all nine from the first. An empty or null locale key falls back to "en" and an empty or
 * null folder to a fixed path.
 */
package com.minezo.iwss.gui;

import java.util.Locale;

public class MessageResourcesMgr {
    
    public static MessageResources mrCommon = new MessageResources();
    public static MessageResources mrSummary = new MessageResources();
    public static MessageResources mrHttp = new MessageResources();
    public static MessageResources mrFtp = new MessageResources();
    public static MessageResources mrReports = new MessageResources();
    public static MessageResources mrLogs = new MessageResources();
    public static MessageResources mrUpdates = new MessageResources();
    public static MessageResources mrNotifications = new MessageResources();
    public static MessageResources mrAdmin = new MessageResources();    
    
    protected static Locale defaultLocale = Locale.getDefault();
    protected static Locale locale;

    /**
     * Set only after all nine loads finish without an exception.
     */
    protected static boolean bInitOK = false;
    
    public MessageResourcesMgr() {
    }

    public static synchronized void initMessageResource(String resFolder, String strLocaleKey) {

        if ( bInitOK ) return;
        if ( strLocaleKey == null || "".equals(strLocaleKey) ) strLocaleKey = "en";
        if ( resFolder == null || "".equals(resFolder) ) resFolder = "/etc/iscan/AdminUI/tomcat/webapps/ROOT/WEB-INF/classes/";
        // Ensures a trailing slash, e.g. "/opt/res" becomes "/opt/res/", so the folder can be
        // joined directly with a file name.
        if ( resFolder.charAt(resFolder.length()-1) != '/' ) resFolder = resFolder.concat("/");

        String resNameTrail = "";
        if ( strLocaleKey.equalsIgnoreCase("en") )
            resNameTrail = ".properties";
        else
            resNameTrail = "_" + strLocaleKey + ".properties";

        try
        {
            // Bundles load in this order; if a later one throws, the earlier ones stay loaded
            // until a retry loads them again.
            mrCommon.loadMessageResource(resFolder, "iwsvaCommon", strLocaleKey);
            mrSummary.loadMessageResource(resFolder, "iwsvaSummary", strLocaleKey);
            mrHttp.loadMessageResource(resFolder, "iwsvaHttp", strLocaleKey);
            mrFtp.loadMessageResource(resFolder, "iwsvaFtp", strLocaleKey);
            mrReports.loadMessageResource(resFolder, "iwsvaReports", strLocaleKey);
            mrLogs.loadMessageResource(resFolder, "iwsvaLogs", strLocaleKey);
            mrUpdates.loadMessageResource(resFolder, "iwsvaUpdates", strLocaleKey);
            mrNotifications.loadMessageResource(resFolder, "iwsvaNotifications", strLocaleKey);    
            mrAdmin.loadMessageResource(resFolder, "iwsvaAdmin", strLocaleKey); 
            bInitOK = true;    
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
        
    }

    /**
     * Returns "" for null, otherwise Locale.toString, e.g. Locale.US gives "en_US".
     */
    protected static String localeKey(Locale locale) {

        return (locale == null) ? "" : locale.toString();

    }

}
