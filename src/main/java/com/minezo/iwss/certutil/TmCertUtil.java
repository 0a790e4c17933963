/*
 * Supplies shared pieces for the certificate tools: file extensions, names for the certificate
 * directories, database and keystores, a catalog of user messages, and problem reporting.
 * Subclasses pass a TmLoggerSet to the constructor and then call reportProblem. That writes a
 * problem to the optional MsgKeeper and always to the warn logger. getChars turns a string into a
 * fresh char array.
 */
package com.minezo.iwss.certutil;

import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.framework.msgs.Msgs.Mgr;
import com.minezo.framework.msgs.Msgs.Msg;

/**
 * Stuff in common to all the specialized crypto tools
 */
public abstract class TmCertUtil
{
    /**
     * Suffixes recognized as certificate files; CERT_FILE_EXT below is the first of them and
     * serves as the default.
     */
    protected static final String[] CERT_FILE_EXTENSIONS = new String[] {
        ".cer", ".der", ".crt", ".pem", ".p7s"
    };

    /* Default extension for certificate files */
    protected static final String CERT_FILE_EXT = ".cer";

    /**
     * Plain directory names, not paths: the certificate directory and the subdirectories for
     * pre-installed and dynamically added root certificates.
     */
    protected static final String CERTIFICATES_DIR = "certificates";

    /* Directories to store base-installed and dynamic root certificates */
    protected static final String ROOT_CERT_BASEINSTALLED_DIR = "base_installed";
    protected static final String ROOT_CERT_DYNAMIC_DIR = "dynamic";

    /* Filenames for the certificate db and keystore file */
    protected static final String ROOT_CERT_DB = "cert.db";
    protected static final String ROOT_CERT_KEYSTORE = "cacerts.ks";

    /* Filename for the resign keystore file */
    protected static final String RESIGN_KS = "resignKS.pfx";

    /**
     * Every Msg below comes from this one manager, each with an id such as m000 and a default
     * text. Placeholders like {0} are filled from the params handed to reportProblem.
     */
    private static final Mgr ms_msgMgr = Msgs.Mgr.get("certsource");

    protected static final Msg MSG_MAKE_NO_MESSAGES_DIR =
        ms_msgMgr.makeMsg("m000", "Configured messages directory is inaccessible: {0}");
    protected static final Msg MSG_MAKE_NO_CERT_DIR =
        ms_msgMgr.makeMsg("m001", "Configured certificate directory is inaccessible");
    protected static final Msg MSG_MAKE_NO_RESIGNING_KEY_FILE =
        ms_msgMgr.makeMsg("m002", "Resigning key file does not exist");
    protected static final Msg MSG_MAKE_RESIGNING_KEY_FILE_NOT_READABLE =
        ms_msgMgr.makeMsg("m003", "Resigning key file is not readable");
    protected static final Msg MSG_NO_ID_PARAM =
        ms_msgMgr.makeMsg("m004", "Bad parameter - ID of certificate was not specified");
    protected static final Msg MSG_CERT_NOT_FOUND =
        ms_msgMgr.makeMsg("m005", "Certificate not found");
    protected static final Msg MSG_NO_CERTS_SELECTED =
        ms_msgMgr.makeMsg("m006", "No certificates selected");
    protected static final Msg MSG_SETBLACKLIST_CERT_ON_WHITELIST =
        ms_msgMgr.makeMsg("m007", "One or more certificates selected are whitelisted and therefore cannot be blacklisted");
    protected static final Msg MSG_SETWHITELIST_CERT_ON_BLACKLIST =
        ms_msgMgr.makeMsg("m008", "One or more certificates selected are blacklisted and therefore cannot be whitelisted");
    protected static final Msg MSG_DELETECERTS_CERT_UNDELETEABLE =
        ms_msgMgr.makeMsg("m009", "One or more certificates selected are pre-installed and therefore not deletable");
    protected static final Msg MSG_STORECERT_ALREADY_STORED =
        ms_msgMgr.makeMsg("m012", "Certificate already exists in database");
    protected static final Msg MSG_STORECERT_STORE_FAILED =
        ms_msgMgr.makeMsg("m013", "Failed to store new certificate - see log");
    protected static final Msg MSG_DELETESIGNERCERT_DELETE_FAILED =
        ms_msgMgr.makeMsg("m014", "Failed to delete resigning certificate - see log");
    protected static final Msg MSG_SETSIGNERCERT_FAIL =
        ms_msgMgr.makeMsg("m015", "Failed to set new resigning certificate - see log");
    protected static final Msg MSG_SETSIGNERCERT_FAIL_DISABLED =
        ms_msgMgr.makeMsg("m016", "WARNING - Resigning will be deactivated - previous resigning certificate file has been deleted");
    protected static final Msg MSG_TOGGLEBLACKLIST_WHITELISTED_CERT =
        ms_msgMgr.makeMsg("m017", "Cannot blacklist a whitelisted certificate");
    protected static final Msg MSG_TOGGLEWHITELIST_BLACKLISTED_CERT =
        ms_msgMgr.makeMsg("m018", "Cannot whitelist a blacklisted certificate");
    protected static final Msg MSG_CONFIG_FAIL =
        ms_msgMgr.makeMsg("m019", "Certificate management subsystem configuration failure - see log");
    protected static final Msg MSG_SAVECERTSTATUS_FAIL =
        ms_msgMgr.makeMsg("m020", "Failed to save certificate status - see log");
    protected static final Msg MSG_READCERT_FAIL =
        ms_msgMgr.makeMsg("m021", "Failed to read uploaded certificate - see log");
    protected static final Msg MSG_NEWCERT_FAIL =
        ms_msgMgr.makeMsg("m022", "Format of uploaded certificate file is not recognized");
    protected static final Msg MSG_SETBLACKLIST_CERT_IS_BLACKLISTED =
        ms_msgMgr.makeMsg("m023", "One or more certificates selected are already blacklisted");
    protected static final Msg MSG_SETWHITELIST_CERT_IS_WHITELISTED =
        ms_msgMgr.makeMsg("m024", "One or more certificates selected are already whitelisted");
    protected static final Msg MSG_SETBLACKLIST_CERT_NOT_BLACKLISTED =
        ms_msgMgr.makeMsg("m025", "One or more certificates selected were not on the blacklist");
    protected static final Msg MSG_SETWHITELIST_CERT_NOT_WHITELISTED =
        ms_msgMgr.makeMsg("m026", "One or more certificates selected were not on the whitelist");
    protected static final Msg MSG_NO_KEYSTORE_FILE =
        ms_msgMgr.makeMsg("m027", "KeyStore file does not exist");
    protected static final Msg MSG_KEYSTORE_FILE_NOT_READABLE =
        ms_msgMgr.makeMsg("m028", "KeyStore file is not readable");

    /**
     * Fixed at construction; the instance reportProblem uses these, so subclasses need not pass
     * loggers on each call.
     */
    protected final TmLoggerSet m_loggers;

    protected TmCertUtil(TmLoggerSet loggers)
    {
        m_loggers = loggers;
    }

    protected void reportProblem(MsgKeeper msgs, Msg whyMsg, String whyName, Object... params)
    {
        reportProblem(msgs, m_loggers, whyMsg, whyName, params);
    }

    /**
     * With a MsgKeeper, the internal name whyName goes to dataProblem and the user-facing whyMsg
     * goes to userMsgs, both with the same params. With null msgs, only the warn log gets the
     * problem. The warn entry is written in every case.
     */
    protected static void reportProblem(MsgKeeper msgs, TmLoggerSet loggers, Msg whyMsg, String whyName, Object... params)
    {
        if (null != msgs)
        {
            msgs.dataProblem.log(whyName, params);
            msgs.userMsgs.log(whyMsg, params);
        }
        loggers.warn.log(whyName, params);
    }

    /**
     * Variant for a plain Keeper with no user message. msgs is dereferenced without a check, so it
     * must not be null, and whyName is written to both dataProblem and the warn log.
     */
    protected static void reportProblem(Keeper msgs, TmLoggerSet loggers, String whyName, Object... params)
    {
        msgs.dataProblem.log(whyName, params);
        loggers.warn.log(whyName, params);
    }

    /**
     * Copies the characters into a new array owned by the caller, e.g. "ab" gives {'a','b'}. Null
     * gives null and "" gives an empty array, so callers must allow for a null result.
     */
    protected static char[] getChars(String str)
    {
        if (null == str)
        {
            return null;
        }
        final int len = str.length();
        final char[] chars = new char[len];
        str.getChars(0, len, chars, 0);
        return chars;
    }
}
