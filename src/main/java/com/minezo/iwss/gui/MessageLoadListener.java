/*
 * On web-app start-up, reads the "lang" key of the "Common" section through IWSSInfo and loads all
 * message bundles from a fixed classes folder. Any exception is only printed, so start-up
 * continues with bundles unloaded.
 */
package com.minezo.iwss.gui;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class MessageLoadListener implements ServletContextListener {

    public MessageLoadListener() {
    }

    public void contextDestroyed(ServletContextEvent arg0) {
        /* do nothing */
    }

    public void contextInitialized(ServletContextEvent arg0) {

        try
        {
            System.out.println("Initial Load Message ...");

            String resFolder = "/etc/iscan/AdminUI/tomcat/webapps/ROOT/WEB-INF/classes/";
            String strLocaleKey = IWSSInfo.GetKeyValue("Common", "lang");
            MessageResourcesMgr.initMessageResource(resFolder, strLocaleKey); 
        }
        catch(Exception e)
        {
            System.out.println(e.toString());    
        }
    }

}
