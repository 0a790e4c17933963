/*
 * Queues notification emails as text files in a configured directory. Each file has one line per
 * field, and each line starts with a one-letter tag and a space: From, one To line per recipient,
 * Date, Subject, Body and a retry count of 0. The constructor normalizes the addresses and decides
 * once whether sending is enabled; the directory must be configured, exist and be writable. While
 * sending is disabled, every enqueueMsg returns false without touching the disk. The To setting is
 * split on commas, but commas inside double quotes do not split it.
 */
package com.minezo.iwss.core;

import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.util.logger.TmLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Use this to send a message from any process.  This creates a text file containing the email message in the
 * email queue directory, one prefixed line per field (NOTE: it does not verify correct format).
 */
public class IWSSEmail {

    /**
     * Files are named prefix + this tag + a unique part from createTempFile + ".txt"; for example,
     * with the prefix ISM, names start with ISM_jscan.
     */
    public static final String NOTIFICATION_TAG = "_jscan";
    public static final String NOTIFICATION_SUFFIX = ".txt";

    /**
     * Each two-byte tag begins one line of the queued message and names the field on that line.
     */
    private static final byte[] IWSS_NOTIFICATION_FMT_SUBJECT   = { 'S', ' ' };
    private static final byte[] IWSS_NOTIFICATION_FMT_TO        = { 'T', ' ' };
    private static final byte[] IWSS_NOTIFICATION_FMT_FROM      = { 'F', ' ' };
    private static final byte[] IWSS_NOTIFICATION_FMT_BODY      = { 'B', ' ' };
    private static final byte[] IWSS_NOTIFICATION_FMT_DATE      = { 'D', ' ' };
    private static final byte[] IWSS_NOTIFICATION_FMT_RETRYS    = { 'R', ' ' };

    //We prepend a newline onto this identifier so that the separation is imposed, even if something has gone awry (missing LF) with a previous
    // body message.
    public static final String PREFIX_NOTIFICATION_FMT_BODY = "\nB ";

    public static final String ENC_UTF8   = "UTF-8";
    public static final String ENC_ASCII  = "ASCII";

    public static final String DATE_FMT = "EEE, dd MMM yyyy HH:mm:ss Z";

    /**
     * Ends every field line that appendln writes.
     */
    public static final byte LF = 0x0A;

    /**
     * Used when the configured address string is empty or only whitespace.
     */
    public static final String DEFAULT_FROM_ADDR = "<root@localhost>";
    public static final String DEFAULT_TO_ADDR   = "<root@localhost>";
    public static final String NULL_ADDR = "<>";

    /**
     * Decided once in the constructor and never changed, so a directory that becomes usable later
     * does not enable sending.
     */
    private final boolean m_enabled;
    private final TmLoggerSet m_loggers;
    private final File m_emailQueueDir;
    private final String m_emailFromAddr;
    /**
     * May be empty; for example, a setting of just "," parses to no addresses, and the message
     * then gets no To lines.
     */
    private final List<String> m_emailToAddr;
    private final String m_emailFilePrefix;
    private final DateFormat m_dateFmt;

    /**
     * Both address strings must be non-null because they are trimmed, and the tag is appended to
     * the file prefix here.
     */
    IWSSEmail(TmLoggerSet loggers, File emailQueueDir, String emailFromAddr, String emailToAddr, String emailFilePrefix) {
        m_loggers = loggers;
        m_emailQueueDir = emailQueueDir;

        m_emailFromAddr = prepareAddr(emailFromAddr, DEFAULT_FROM_ADDR);
        m_emailToAddr = prepareAddrs(emailToAddr, DEFAULT_TO_ADDR);
        m_emailFilePrefix = emailFilePrefix + NOTIFICATION_TAG;
        // Locale.US keeps English day and month names in the Date line whatever the default locale
        // is.
        m_dateFmt = new SimpleDateFormat(DATE_FMT, Locale.US);

        loggers.debug.log("EMAIL NOTIFICATION - From addr: {0}", new Object[] {m_emailFromAddr});
        loggers.debug.log("EMAIL NOTIFICATION - To addr:   {0}", new Object[] {listAddrs(m_emailToAddr)});

        // The checks run in order, and only the first one that fails is logged.
        boolean ok = false;
        if (null == emailQueueDir) {
            loggers.warn.log("EMAIL NOTIFICATION DISABLED: IWSS email queue directory was not specified in the configuration", new Object[0]);
        } else if (!emailQueueDir.exists()) {
            loggers.warn.log("EMAIL NOTIFICATION DISABLED: IWSS email queue directory is not accessible: {0}", new Object[] {emailQueueDir.getAbsolutePath()});
        } else if (!emailQueueDir.canWrite()) {
            loggers.warn.log("EMAIL NOTIFICATION DISABLED: IWSS email queue directory is not writable: {0}", new Object[] {emailQueueDir.getAbsolutePath()});
        } else {
            loggers.debug.log("EMAIL NOTIFICATION ENABLED: IWSS email queue directory is {0}", new Object[] {emailQueueDir.getAbsolutePath()});
            ok = true;
        }
        m_enabled = ok;
    }

    private static String prepareAddr(String addr, String dflt) {
        String newAddr = addr.trim();
        // For example, "  " becomes the default, while " a@b " becomes "a@b".
        return (0 != newAddr.length()) ? newAddr : dflt;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Both texts are expanded with MessageFormat before queuing; the result is false if sending is
     * disabled or the file cannot be created or written.
     */
    public boolean enqueueMsg(String subjectFmt, String[] subjectParams, String bodyFmt, String[] bodyParams) {
        return enqueueMsg(m_emailFromAddr, m_emailToAddr, subjectFmt, subjectParams, bodyFmt, bodyParams);
    }

    /**
     * Subject and body are used as given, so braces and quotes are not treated as format syntax.
     */
    public boolean enqueueMsg(String subject, String body) {
        return enqueueMsg(m_emailFromAddr, m_emailToAddr, subject, body);
    }

    private boolean enqueueMsg(String fromAddr, List<String> toAddr, String subjectFmt, String[] subjectParams, String bodyFmt, String[] bodyParams) {
        // In MessageFormat patterns a single quote escapes text; for example, "{0} blocked" with
        // ["a.exe"] gives "a.exe blocked".
        String subject = MessageFormat.format(subjectFmt, (Object[])subjectParams);
        String body = MessageFormat.format(bodyFmt, (Object[])bodyParams);
        return enqueueMsg(fromAddr, toAddr, subject, body);
    }

    private boolean enqueueMsg(String fromAddr, List<String> toAddr, String subject, String body) {
        if (!m_enabled) return false;

        // The file is created before the message bytes are built, and a null return means
        // createTempFile failed and the failure was already logged.
        File msgFile = makeMsgFile();
        if (null == msgFile) return false;

        byte[] msg = makeMsg(fromAddr, toAddr, subject, body);
        return writeMsgFile(msgFile, msg);
    }

    private File makeMsgFile() {
        try {
            // createTempFile creates a new empty file with a unique name in the queue directory.
            return File.createTempFile(m_emailFilePrefix, NOTIFICATION_SUFFIX, m_emailQueueDir);
        } catch (IOException ex) {
            m_loggers.warn.log("FAILED TO CREATE NOTIFICATION FILE IN {0}: {1}", new Object[] {m_emailQueueDir.getAbsolutePath(), ex.toString()});
            return null;
        }
    }

    private boolean writeMsgFile(File msgFile, byte[] msg) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(msgFile);
        } catch (FileNotFoundException ex) {
            m_loggers.warn.log("FAILED TO ACCESS NOTIFICATION FILE {0}: {1}", new Object[] {msgFile.getAbsolutePath(), ex.toString()});
            return false;
        }

        try {
            // The whole message is written in one call, and a failure during it is logged and
            // reported as false.
            fos.write(msg);
            fos.flush();
        } catch (IOException ex) {
            m_loggers.warn.log("FAILED TO WRITE TO NOTIFICATION FILE {0}: {1}", new Object[] {msgFile.getAbsolutePath(), ex.toString()});
            return false;
        } finally {
            try {
                // The stream is closed on both the success and failure paths, and an error while
                // closing is ignored.
                fos.close();
            } catch (IOException ex) {
            }
        }

        return true;
    }

    private String getDateStr() {
        return m_dateFmt.format(new Date());
    }

    private byte[] makeMsg(String fromAddr, List<String> toAddrs, String subject, String body) {

        String newBody = TmLogUtil.insertLinePrefix(body, PREFIX_NOTIFICATION_FMT_BODY, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //Must be first
        appendln(baos, IWSS_NOTIFICATION_FMT_FROM,      fromAddr,      ENC_ASCII);
        // Writes one To line per parsed recipient, in the order they were given.
        for (String toAddr : toAddrs) {
            appendln(baos, IWSS_NOTIFICATION_FMT_TO,        toAddr,        ENC_ASCII);
        }
        //Date appears before subject and body
        appendln(baos, IWSS_NOTIFICATION_FMT_DATE,      getDateStr(),  ENC_ASCII);
        // CR and LF become spaces so the subject stays on one line; for example, "a\nb" is written
        // as "S a b".
        appendln(baos, IWSS_NOTIFICATION_FMT_SUBJECT,   subject.replace('\r', ' ').replace('\n', ' '),       ENC_UTF8);
        appendln(baos, IWSS_NOTIFICATION_FMT_BODY,      newBody,       ENC_UTF8);
        // Every new message starts with a retry count of 0.
        appendln(baos, IWSS_NOTIFICATION_FMT_RETRYS,    "0",     ENC_ASCII);

        return baos.toByteArray();
    }

    /**
     * Writes the tag, the value encoded in the given charset, then LF; an IOException is only
     * logged.
     */
    private void appendln(ByteArrayOutputStream baos, byte[] pfx, String val, String encoding) {
        try {
            baos.write(pfx);
            baos.write(getBytes(val, encoding));
            baos.write(LF);
        } catch (IOException ex) {
            m_loggers.warn.log("IMPOSSIBLE - IOException WRITING TO ByteArrayOutputStream: {0}", new Object[] {ex.toString(), ex});
        }
    }

    private byte[] getBytes(String val, String encoding) {
        try {
            // Under ASCII, characters that cannot be encoded are replaced; the subject and body
            // use UTF-8.
            return val.getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
            m_loggers.warn.log("IMPOSSIBLE - UnsupportedEncodingException FOR {0}", new Object[] {encoding, ex});
            // If the charset name is not supported, the bytes fall back to the platform default
            // charset.
            return val.getBytes();
        }
    }

    private static char[] getChars(String str) {
        int len = str.length();
        char[] stuff = new char[len];
        str.getChars(0, len, stuff, 0);
        return stuff;
    }

    /**
     * Joins the addresses with ", " for the debug log, and an empty list gives "".
     */
    private static String listAddrs(List<String> addrs) {
        if (0 == addrs.size()) return "";

        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (String addr : addrs) {
            sb.append(sep);
            sb.append(addr);
            sep = ", ";
        }
        return sb.toString();
    }

    /**
     * Blank input gives the single default address. Otherwise the input is split: for example,
     * "\"Ops, Team\" <a@b>, c@d" gives two addresses, "\"Ops, Team\" <a@b>" and "c@d", because the
     * quoted comma is kept.
     */
    private static List<String> prepareAddrs(String addrs, String dflt) {
        List<String> ret = new ArrayList<String>();
        String newAddrs = addrs.trim();

        if (0 == newAddrs.length()) {
            ret.add(dflt);
            return ret;
        }
        char[] stuff = getChars(newAddrs);

        int idx;
        StringBuilder sb = new StringBuilder();
        // Each call fills sb with one address and returns where the next one starts, or -1 when no
        // text is left; the trimmed empty pieces between adjacent commas are skipped.
        for (idx = 0; 0 <= (idx = parseAddr(stuff, sb, idx));) {
            String addr = sb.toString().trim();
            if (0 == addr.length()) continue;
            ret.add(addr);
        }

        //don't add default addr if none were specified...
        return ret;
    }

    /**
     * @param stuff
     * @param sb returned string
     * @param strtIdx
     * @return index to continue with, -1 if done
     */
    private static int parseAddr(char[] stuff, StringBuilder sb, int strtIdx) {
        // sb is cleared on every call, so it holds only the address just read. For example, "a,b"
        // returns 2 with "a", then 3 with "b", then -1.
        sb.setLength(0);
        if (0 > strtIdx) return -1;

        final int len = stuff.length;
        if (len <= strtIdx) return -1;

        boolean inQuote = false;
        int idx = strtIdx;
        for (; idx < len;) {
            char ch = stuff[idx++];

            // Quote characters are kept in the address and toggle quoting, so an unclosed quote
            // makes the rest of the string one address.
            if ('"' == ch) {
                inQuote = !inQuote;
                sb.append(ch);
                continue;
            }

            if (inQuote) {
                //just copy whatever is in the quotes
                sb.append(ch);
                continue;
            }

            // A comma outside quotes ends the address, and the returned index points just past it.
            if (',' == ch) {
                //don't append the separator
                return idx;
            } else {
                sb.append(ch);
            }
        }//--- END for(idx chars) ---//

        // At the end of the input this returns the length, so the next call returns -1.
        return idx;
    }

}
