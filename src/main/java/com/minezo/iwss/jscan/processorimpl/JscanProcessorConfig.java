package com.minezo.iwss.jscan.processorimpl;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.config.FileConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.ctx.HasService;
import com.minezo.framework.ctx.IncompatibleServiceException;
import com.minezo.framework.ctx.Service;
import com.minezo.framework.ctx.ServiceNotFoundException;
import com.minezo.framework.ctx.ServiceToken;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.core.IWSSCoreConfig;
import com.minezo.iwss.core.IWSSEmail;
import com.minezo.iwss.core.IWSSEmailNotifier;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.util.Base64;
import com.minezo.util.ImportListener;
import com.minezo.util.MsgFmt;
import com.minezo.util.Props;
import com.minezo.util.TmDataException;
import com.minezo.util.logger.TmLogger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Factory for processor beans specific to Jscan. Bundles together
 * a number of notifiers/formatters to save on services in our context.
 */public class JscanProcessorConfig implements HasService
{
    private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("processor");
    /**
     * Email subject and body for notifications about new certificates stored.
     * Email subject, default email body and default response string if a file is blocked.
     * Info about origin and code signing cert
     */
    private static final Msgs.Msg MSG_NEW_CERT_EMAIL_SUBJECT =
        ms_msgMgr.makeMsg("ms001", "IWSS Javascan: new certificate stored");
    private static final Msgs.Msg MSG_NEW_CERT_EMAIL_BODY =
        ms_msgMgr.makeMsg("mb001",
            "A new code signing certificate has been added to the inactive certificate store on %Y:\n" +
            "Origin URI: %U\n" +
            "Certificate:\n" +
            "%W");
    private static final Msgs.Msg MSG_BLOCKED_FILE_EMAIL_SUBJECT =
        ms_msgMgr.makeMsg("ms002", "IWSS Javascan: File blocked");
    private static final Msgs.Msg MSG_BLOCKED_FILE_EMAIL_BODY =
        ms_msgMgr.makeMsg("mb002",
            "IWSS MMC: An executable file being downloaded on %Y by %N from %U was blocked by policy \"%Z\": %X");
    private static final Msgs.Msg MSG_BLOCKED_FILE_RESPONSE =
        ms_msgMgr.makeMsg("mb003",
            "IWSS MMC: The executable file being downloaded has been blocked by policy \"%Z\": %X");
    /**
     * Tags used in info about new certificate
     */
    private static final Msgs.Msg MSG_NEW_CERT_INFO_SUBJECT_DN =
        ms_msgMgr.makeMsg("m001", "Subject DN");
    private static final Msgs.Msg MSG_NEW_CERT_INFO_ISSUER_DN =
        ms_msgMgr.makeMsg("m002", "Issuer DN");
    private static final Msgs.Msg MSG_NEW_CERT_INFO_SERIAL_NUMBER =
        ms_msgMgr.makeMsg("m003", "Serial Number");

    private static final ConfigItemMgr ms_cfgMgr =
        ConfigItemMgr.make(ConfigItemMgr.ROOT_CFGMGR, "JscanProcessorConfig", "process.");
    /**
     * Whether email notifications should be sent whenever a file is blocked.
     */
    public static final BoolConfigItem CFG_PROCESS_EMAIL_ON_BLOCK =
        ms_cfgMgr.makeBool("email_on_block", true);
    /**
     * Message to be sent in the email notification when a file is blocked (base64 encoded)
     */
    public static final StrConfigItem CFG_PROCESS_BLOCK_EMAIL_MSG =
        ms_cfgMgr.makeStr("block_email_msg", null);
    /**
     * Whether to append policy-specific customized text content to notification emails when a file is blocked.
     */
    public static final String DEFAULT_BLOCK_EMAIL_ADDTL_MSG = IWSSCoreConfig.VER_ADDTL.no.name();
    public static final StrConfigItem CFG_PROCESS_BLOCK_EMAIL_ADDTL_MSG =
        ms_cfgMgr.makeStr("block_email_addtl_msg",
                            DEFAULT_BLOCK_EMAIL_ADDTL_MSG,
                            IWSSCoreConfig.VER_ADDTL.valArray());
    /**
     * Email message file when a file is blocked
     */
    public static final FileConfigItem CFG_PROCESS_BLOCK_EMAIL_MSG_FILE =
        ms_cfgMgr.makeFile("block_email_addtl_msg_file", ConfigUtil.FILE_MUST_EXIST_READABLE);
    /**
     * Whether to append policy-specific customized text content to the block response message.
     */
    public static final String DEFAULT_BLOCK_RESPONSE_ADDTL_MSG = IWSSCoreConfig.VER_ADDTL.no.name();
    public static final StrConfigItem CFG_PROCESS_BLOCK_RESPONSE_ADDTL_MSG =
        ms_cfgMgr.makeStr("block_response_addtl_msg",
                            DEFAULT_BLOCK_RESPONSE_ADDTL_MSG,
                            IWSSCoreConfig.VER_ADDTL.valArray());
    /**
     * Block response message file.
     */
    public static final FileConfigItem CFG_PROCESS_BLOCK_RESPONSE_MSG_FILE =
        ms_cfgMgr.makeFile("block_response_addtl_msg_file", ConfigUtil.FILE_MUST_EXIST_READABLE);
    /**
     * Whether notifications should be sent when a new certificate is stored.
     */
    public static final String DEFAULT_NEW_CERT_EMAIL_ADDTL_MSG = IWSSCoreConfig.VER_ADDTL.no.name();
    public static final BoolConfigItem CFG_PROCESS_EMAIL_ON_NEW_CERT =
        ms_cfgMgr.makeBool("email_on_new_cert", true);
    /**
     * Whether to append policy-specific customized text content to notification emails when a new cert is stored.
     */
    public static final StrConfigItem CFG_PROCESS_NEW_CERT_EMAIL_ADDTL_MSG =
        ms_cfgMgr.makeStr("new_cert_email_addtl_msg",
                            DEFAULT_NEW_CERT_EMAIL_ADDTL_MSG,
                            IWSSCoreConfig.VER_ADDTL.valArray());
    /**
     * Email message file when a new certificate is stored
     */
    public static final FileConfigItem CFG_PROCESS_NEW_CERT_EMAIL_MSG_FILE =
        ms_cfgMgr.makeFile("new_cert_email_addtl_msg_file", ConfigUtil.FILE_MUST_EXIST_READABLE);


    /**
     * Since there are a number of beans we want to allow access to, we
     * offer a single service, which will be a factory for the beans.
     * The registered service may be looked up by using this token.
     */
    private static final ServiceToken SERVICE_TOK = new ServiceToken("JscanProcessorConfig", JscanProcessorConfig.class);


    /**
     * Retrieve the service object from the session context.
     * @param ctx session context
     * @return registered service
     */
    public static JscanProcessorConfig in(Ctx ctx) throws ServiceNotFoundException
    {
        // Looks up the single factory service registered under SERVICE_TOK; throws
        // ServiceNotFoundException if asService() was never registered in this context.
        return (JscanProcessorConfig)ctx.get(SERVICE_TOK).getService();
    }


    /**
     * {@inheritDoc}
     *
     * This implementation returns a newly created Service suitable
     * for registering in a Ctx. When retrieved, the obj of that Service
     * will be a JscanProcessorConfig instance.
     */
    public Service asService() throws IncompatibleServiceException
    {
        // Each call wraps this same instance in a new Service, so every lookup through the token
        // returns the one shared bundle of notifiers and formatter.
        return Service.make(SERVICE_TOK, this);
    }


    /**
     * Create the notifiers and formatter and bundle them.
     */
    public static JscanProcessorConfig make(Keeper keeper,
                                             Props props,
                                             IWSSEmail emailNotifier,
                                             Msgs msgs,
                                             TmLoggerSet loggers)
    {
        // All three helpers report message lookup problems to the warn logger only; the blocked
        // file notifier and the new cert notifier share one IWSSEmail sender.
        IWSSEmailNotifier blockedFileNotifier = makeBlockedFileNotifier(keeper, loggers.warn, props, emailNotifier, msgs);
        BlockedResponseMsgFormatter blockedResponseMsgFormatter = makeResponseMsgFormatter(keeper, loggers.warn, props, msgs);
        NewCertNotifier newCertNotifier = makeNewCertNotifier(keeper, loggers.warn, props, emailNotifier, msgs);
        return new JscanProcessorConfig(blockedFileNotifier, blockedResponseMsgFormatter, newCertNotifier);
    }


    private final IWSSEmailNotifier m_blockedFileNotifier;
    private final BlockedResponseMsgFormatter m_blockedResponseMsgFormatter;
    /**
     * Held as the ImportListener interface, so callers of getNewCertNotifier see only
     * importPerformed and not the private NewCertNotifier type.
     */
    private final ImportListener m_newCertNotifier;


    private JscanProcessorConfig(IWSSEmailNotifier blockedFileNotifier,
                                  BlockedResponseMsgFormatter blockedResponseMsgFormatter,
                                  NewCertNotifier newCertNotifier)
    {
        m_blockedFileNotifier = blockedFileNotifier;
        m_blockedResponseMsgFormatter = blockedResponseMsgFormatter;
        m_newCertNotifier = newCertNotifier;
    }


    public IWSSEmailNotifier getBlockedFileNotifier()
    {
        return m_blockedFileNotifier;
    }


    public BlockedResponseMsgFormatter getResponseMsgFormatter()
    {
        return m_blockedResponseMsgFormatter;
    }


    public ImportListener getNewCertNotifier()
    {
        return m_newCertNotifier;
    }


    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
    // private helpers
    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv

    private static IWSSEmailNotifier makeBlockedFileNotifier(Keeper keeper,
                                                             TmLogger warnlogger,
                                                             Props props,
                                                             IWSSEmail iwssEmail,
                                                             Msgs msgs)
    {
        String subject = msgs.getMessage(warnlogger, MSG_BLOCKED_FILE_EMAIL_SUBJECT);
        String bodyDflt = msgs.getMessage(warnlogger, MSG_BLOCKED_FILE_EMAIL_BODY);
        // A null value here means no custom body is configured; any configured value is treated as
        // base64 text, not plain text.
        String body = CFG_PROCESS_BLOCK_EMAIL_MSG.getValue(keeper.dataProblem, props, null);
        if (null == body)
        {
            // No custom message - use default.
            body = bodyDflt;
        }
        else
        {
            // Translate message content from base 64.
            body = decodeBody(keeper, body, "UTF-8", bodyDflt);
        }

        return IWSSEmailNotifier.make(keeper, props, iwssEmail, msgs,
                                        subject, body,
                                        CFG_PROCESS_EMAIL_ON_BLOCK,
                                        CFG_PROCESS_BLOCK_EMAIL_ADDTL_MSG,
                                        CFG_PROCESS_BLOCK_EMAIL_MSG_FILE);
    }


    private static BlockedResponseMsgFormatter makeResponseMsgFormatter(Keeper keeper,
                                                                        TmLogger warnlogger,
                                                                        Props props,
                                                                        Msgs msgs)
    {
        String body = msgs.getMessage(warnlogger, MSG_BLOCKED_FILE_RESPONSE);
        return BlockedResponseMsgFormatter.make(keeper, props, msgs, body,
                                                CFG_PROCESS_BLOCK_RESPONSE_ADDTL_MSG,
                                                CFG_PROCESS_BLOCK_RESPONSE_MSG_FILE);
    }


    /**
     * Returns dflt, after logging to keeper.dataProblem, on either a base64 error or an unknown
     * charset; it never returns null and never throws.
     */
    private static String decodeBody(Keeper keeper, String body, String encoding, String dflt)
    {
        byte[] decoded;
        try
        {
            decoded = Base64.decode(body);
        }
        catch (TmDataException ex)
        {
            keeper.dataProblem.log("JscanProcessorConfig.decodeBody: " +
                                         "Exception decoding base64 encoded message body " +
                                         encoding,
                                         new Object[]{ex});
            return dflt;
        }
        try
        {
            // Decodes the bytes with the named charset; with "UTF-8", as passed by the only
            // caller, the catch below cannot be reached, since every Java platform supports that
            // charset.
            return new String(decoded, encoding);
        }
        catch (java.io.UnsupportedEncodingException ex)
        {
            // Shouldn't happen for UTF-8.
            keeper.dataProblem.log("JscanProcessorConfig.decodeBody: " +
                                         "UnsupportedEncodingException translating to " +
                                         encoding,
                                         new Object[]{ex});
            return dflt;
        }
    }


    private static NewCertNotifier makeNewCertNotifier(Keeper keeper,
                                                       TmLogger warnlogger,
                                                       Props props,
                                                       IWSSEmail emailNotifier,
                                                       Msgs msgs)
    {
        String subject = msgs.getMessage(warnlogger, MSG_NEW_CERT_EMAIL_SUBJECT);
        String body = msgs.getMessage(warnlogger, MSG_NEW_CERT_EMAIL_BODY);
        // Built like the blocked-file notifier, but the body is always the message default; there
        // is no base64 override setting for new-certificate mail.
        IWSSEmailNotifier ten = IWSSEmailNotifier.make(keeper, props, emailNotifier, msgs,
                                                         subject, body,
                                                         CFG_PROCESS_EMAIL_ON_NEW_CERT,
                                                         CFG_PROCESS_NEW_CERT_EMAIL_ADDTL_MSG,
                                                         CFG_PROCESS_NEW_CERT_EMAIL_MSG_FILE);
        // The three tag labels are looked up once here in the constructor, not on every import, so
        // a message lookup problem is logged only at setup.
        return new NewCertNotifier(warnlogger, msgs, ten);
    }


    /**
     * Writes one "tag: value" line ending in a newline, e.g. hdr "Serial Number", desc "01AF"
     * gives "Serial Number: 01AF\n".
     */
    private static void appendln(StringBuffer sb, String hdr, String desc)
    {
        sb.append(hdr).append(": ").append(desc).append('\n');
    }


    /**
     * Sends email when a new certificate is added.
     */
    private static class NewCertNotifier implements ImportListener
    {
        private final IWSSEmailNotifier m_emailer;
        private final String m_tagSubjectDN;
        private final String m_tagIssuerDN;
        private final String m_tagSerialNumber;


        private NewCertNotifier(TmLogger logger, Msgs msgs, IWSSEmailNotifier emailer)
        {
            m_emailer = emailer;
            m_tagSubjectDN = msgs.getMessage(logger, MSG_NEW_CERT_INFO_SUBJECT_DN);
            m_tagIssuerDN = msgs.getMessage(logger, MSG_NEW_CERT_INFO_ISSUER_DN);
            m_tagSerialNumber = msgs.getMessage(logger, MSG_NEW_CERT_INFO_SERIAL_NUMBER);
        }


        /**
         * Expects params in the order url, subject DN, serial number, issuer DN; any entries after
         * the fourth are ignored.
         */
        public void importPerformed(String[] params)
        {
            // Fewer than four params are dropped silently, with no email and no log, rather than
            // risking an ArrayIndexOutOfBoundsException.
            if (4 > params.length)
                return;
            String url = params[0];
            String subjectDN = params[1];
            String serialNumber = params[2];
            String issuerDN = params[3];
            StringBuffer sb = new StringBuffer();
            // The lines are written in the order subject, serial, issuer, which is not the order
            // the params arrive in.
            appendln(sb, m_tagSubjectDN, subjectDN);
            appendln(sb, m_tagSerialNumber, serialNumber);
            appendln(sb, m_tagIssuerDN, issuerDN);
            // The built text becomes the certificate value of the token set, which fills the %W
            // slot of the new-cert body next to the origin in %U.
            Map<Character, MsgFmt.TokenValue> values = IWSSSessionInfo.getCertInfoTokenValueSet(url, sb.toString());
            m_emailer.enqueueEmailMsg(values);
        }
    }
}
