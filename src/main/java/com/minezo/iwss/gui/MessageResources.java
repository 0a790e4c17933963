package com.minezo.iwss.gui;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * One message bundle of the console: a properties file, read by key (see MessageResourcesMgr).
 */
public class MessageResources {
    private Properties messages = new Properties();

    public MessageResources() {
    }

    /**
     * Loads folder + baseName + ".properties" for "en", folder + baseName + "_" + lang +
     * ".properties" for any other language, in place of what was loaded before.
     */
    public void loadMessageResource(String folder, String baseName, String lang) throws IOException {
        String fileName = folder + baseName;
        // The folder is joined without a separator, so it needs a trailing one. Folder "conf/",
        // base "msg" and lang "de" give "conf/msg_de.properties"; a null or empty lang gives
        // "conf/msg.properties".
        if (lang != null && lang.length() > 0 && !lang.equalsIgnoreCase("en")) {
            fileName = fileName + "_" + lang;
        }
        fileName = fileName + ".properties";

        Properties props = new Properties();
        // The file is read as UTF-8, not the ISO-8859-1 that Properties.load uses for a byte
        // stream. A missing file throws before the try, and the old messages stay.
        Reader in = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
        try {
            props.load(in);
        } finally {
            in.close();
        }
        // The swap happens only after a full load, so a failed load leaves the previous bundle in
        // place.
        messages = props;
    }

    /** The message of the key, or the key itself when the bundle has none. */
    public String getMessage(String key) {
        // Run from the command line, no listener has loaded the bundles: load the default ones.
        if (messages.isEmpty())
            MessageResourcesMgr.initMessageResource(null, null);
        return messages.getProperty(key, key);
    }
}
