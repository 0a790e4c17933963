package com.minezo.iwss.jscan.runtime;

import java.util.Hashtable;

public class LocalMsgs extends Msgs {
    /**
     * The actual store of k,v pairs
     */
    private final Hashtable m_msgs;

    /**
     * Factory method.<p>
     *
     * If <tt>data</tt> is <tt>null</tt> or empty, no localized message
     * data is available and the non-localized English forms are used.
     */
    static Msgs make(String data) {
        // An empty result is not an error. The instance is still built, and isInitialized then
        // reports false.
        Hashtable msgs = parse(data);
        if (0 == msgs.size()) {
            System.err
                  .println("LocalMsgs: no localized message data provided, using default English forms");
        }
        return new LocalMsgs(msgs);
    }

    /**
     * Creates an instance with no messages.
     */
    public LocalMsgs() {
        m_msgs = new Hashtable(0);
    }

    private LocalMsgs(Hashtable msgs) {
        m_msgs = msgs;
    }

    @Override
    protected boolean isInitialized() {
        return 0 < m_msgs.size();
    }

    @Override
    protected String handleGetMsg(String key) {
        return (String) m_msgs.get(key);
    }

    private static Hashtable parse(String data) {
        Hashtable msgs = new Hashtable();

        if (null == data || 0 == data.length()) {
            return msgs;
        }

        /*
         * Parse the data, assuming lines with k,v pairs like "name=inst.mktag.name"
         * Keys (which are tag names) will be converted to lower case; values (which
         * are message templates) will be left as-is.
         */
        int lastIdx;
        int idx;
        // Splits on "\n" only, so a "\r" from CRLF data stays at the end of each value.
        for (lastIdx = 0; -1 != (idx = data.indexOf("\n", lastIdx)); lastIdx = idx + 1) {
            parseLine(data.substring(lastIdx, idx), msgs);
        }

        
        // Handles a final line that has no trailing newline.
        if (data.length() > lastIdx) {
            parseLine(data.substring(lastIdx), msgs);
        }
        return msgs;
    }

    private static void parseLine(String line, Hashtable map) {
        // Splits at the first '=', so values may contain '='. Lines with no '=', an empty key or
        // an empty value are skipped.
        int idx = line.indexOf("=");
        if (-1 == idx) {
            return;
        }
        String key = line.substring(0, idx);
        String val = line.substring(idx + 1);
        if (0 == key.length() || 0 == val.length()) {
            return;
        }
        // Keys are stored lower-cased and values unchanged. A later duplicate key replaces the
        // earlier one.
        map.put(key.toLowerCase(), val);
    }
}
