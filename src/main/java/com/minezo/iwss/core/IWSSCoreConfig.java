package com.minezo.iwss.core;

import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.config.DirConfigItem;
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
import com.minezo.iwss.common.IWSSInitCrypto;
import com.minezo.util.Props;

import java.io.File;

/**
 *Core configuration items.
 */
public class IWSSCoreConfig implements HasService {

//////////////////////////////////////////////////////////////////////////////////////////////////
//CONSTANTS
//////////////////////////////////////////////////////////////////////////////////////////////////

    public static enum VER_ADDTL {
        yes, no, replace;

        /**
         * Cached once because values() returns a fresh copy on every call.
         */
        private static final VER_ADDTL[] VALS = values();

        /**Returns an array with the name of each enumeration.*/
        public static String[] valArray() {
            // A new array is built per call, so callers may modify it without affecting later
            // calls. Names come in declaration order: yes, no, replace.
            String[] ret = new String[VALS.length];
            for (int ii = 0; ii < VALS.length; ++ii) {
                ret[ii] = VALS[ii].name();
            }
            return ret;
        }
    }

    //Config managers
    private static final ConfigItemMgr ms_cfgMgr        = ConfigItemMgr.make(ConfigItemMgr.ROOT_CFGMGR, "IWSSCoreConfig", "process.");

    //Subfolder under the base directory where localized messages files are stored
    public static final String MESSAGES_DIR                     = "messages";
    /**
     * The extension is kept here with the messages directory name; the lookup itself happens in
     * Msgs.load.
     */
    public static final String MESSAGES_FILE_EXTENSION          = ".properties";

//////////////////////////////////////////////////////////////////////////////////////////////////
//CONFIG ITEMS
//////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String DEFAULT_SITE_LANGUAGE              = "en";
    public static final String DEFAULT_EMAIL_FILE_PREFIX         = "ISM";
    public static final String DEFAULT_FROM_ADDR                 = "root@localhost";
    public static final String DEFAULT_TO_ADDR                   = "root";

    //Language for this installation
    public static final StrConfigItem CFG_SITE_LANG_STR       = ms_cfgMgr.makeStr("site_language",  DEFAULT_SITE_LANGUAGE);

    //Where to put notification messages to send, and from which address to send them, along with prefix to use for the file
    // we generate and the 'To:' addresses to use for the messages.
    public static final DirConfigItem CFG_PROCESS_EMAIL_QUEUE_DIR = ms_cfgMgr.makeDir("email_queue_dir", null, null);
    /**
     * These items are created through ms_cfgMgr, so they share its "process." setting. Missing
     * values fall back to the DEFAULT_ constants above.
     */
    public static final StrConfigItem CFG_PROCESS_EMAIL_FROM_ADDR = ms_cfgMgr.makeStr("email_from_addr",  DEFAULT_FROM_ADDR);
    public static final StrConfigItem CFG_PROCESS_EMAIL_TO_ADDR   = ms_cfgMgr.makeStr("email_to_addr",    DEFAULT_TO_ADDR);
    public static final StrConfigItem CFG_PROCESS_EMAIL_FILE_PREFIX = ms_cfgMgr.makeStr("email_file_prefix",  DEFAULT_EMAIL_FILE_PREFIX);

//////////////////////////////////////////////////////////////////////////////////////////////////
//Service
//////////////////////////////////////////////////////////////////////////////////////////////////

    //Uniquely names this service within the Ctx.
    private static final ServiceToken SERVICE_TOK = new ServiceToken("IWSSCoreConfig", IWSSCoreConfig.class);

    /**
     * Finds the instance registered under SERVICE_TOK. Throws ServiceNotFoundException if
     * asService() was never added to this ctx.
     */
    public static IWSSCoreConfig in(Ctx ctx) throws ServiceNotFoundException {return (IWSSCoreConfig) ctx.get(SERVICE_TOK).getService();}
    /**
     * Uses the same token that in() looks up, so a registered instance can be found again.
     */
    @Override public Service asService() throws IncompatibleServiceException {return Service.make(SERVICE_TOK, this);}

//////////////////////////////////////////////////////////////////////////////////////////////////
//WORKERS
//////////////////////////////////////////////////////////////////////////////////////////////////

    //--- make() ---//
    /**
     *Validates the configuration and builds the core config.
     * @param keeper
     * @param configProps
     * @param baseDir
     * @param tempDir
     * @param logDir
     * @param loggers
     * @return The new core config.
     */
    public static IWSSCoreConfig make(Keeper keeper, Props configProps, File baseDir, File tempDir, File logDir,
            TmLoggerSet loggers) {

        //Initialize the cryptographic functions
        IWSSInitCrypto.init(keeper);

        //
        // Validate other stuff...
        //
        File messagesDir = new File(baseDir, MESSAGES_DIR);
        // Validation problems are logged to keeper.dataProblem and do not stop make(); a config is
        // returned even when checks fail.
        ConfigUtil.checkDir(keeper.dataProblem, messagesDir, ConfigUtil.DIR_MUST_EXIST_READABLE, IWSSCoreConfig.class.getSimpleName(), "localized messages directory");
        String siteLanguage = CFG_SITE_LANG_STR.getValue(keeper.dataProblem, configProps);

        //Check that the siteLanguage is exactly two characters long. Even though it is possible to have a messages file
        // with a longer name, e.g. <baseName>_English.properties, it is NOT allowed.
        if (2 != siteLanguage.length()) {
            // The problem is only logged; the value is still passed to Msgs.load and stored. "en"
            // passes this check, while "eng" is reported but kept.
            keeper.dataProblem.log("Config value for {0} is not 2 characters in length: {1}", new Object[] {
                CFG_SITE_LANG_STR.getQualifiedName(), siteLanguage });
        }

        // Runs even if the directory check above reported a problem.
        Msgs msgs = Msgs.load(keeper.dataProblem, loggers.info, messagesDir, siteLanguage);

        //Assemble IWSS email notification parameters and set up for sending
        File emailQueueDir = CFG_PROCESS_EMAIL_QUEUE_DIR.getValue(keeper.dataProblem, configProps, null);
        String emailFromAddr = CFG_PROCESS_EMAIL_FROM_ADDR.getValue(keeper.dataProblem, configProps);
        String emailToAddr = CFG_PROCESS_EMAIL_TO_ADDR.getValue(keeper.dataProblem, configProps);
        String emailFilePrefix = CFG_PROCESS_EMAIL_FILE_PREFIX.getValue(keeper.dataProblem, configProps);
        IWSSEmail iwssEmail = new IWSSEmail(loggers, emailQueueDir, emailFromAddr, emailToAddr, emailFilePrefix);

        // Everything make() read or built is handed to the constructor in one step, so each field
        // is final and set exactly once.
        return new IWSSCoreConfig(configProps, baseDir, tempDir, logDir, messagesDir, siteLanguage, msgs, iwssEmail);
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
//CTOR
//////////////////////////////////////////////////////////////////////////////////////////////////

    private IWSSCoreConfig(Props configProps, File baseDir, File tempDir, File logDir, File messagesDir,
            String siteLanguage, Msgs msgs, IWSSEmail iwssEmail) {
        m_configProps = configProps;
        m_baseDir = baseDir;
        m_tempDir = tempDir;
        m_logDir = logDir;
        m_messagesDir = messagesDir;
        m_siteLanguage = siteLanguage;
        m_msgs = msgs;
        m_iwssEmail = iwssEmail;

    }//--- END CTOR ---//

//////////////////////////////////////////////////////////////////////////////////////////////////
//MEMBER VARIABLES
//////////////////////////////////////////////////////////////////////////////////////////////////

    private final Props m_configProps;
    private final File m_baseDir;
    private final File m_tempDir;
    private final File m_logDir;
    private final File m_messagesDir;

    private final String m_siteLanguage;
    private final Msgs m_msgs;
    private final IWSSEmail m_iwssEmail;

//////////////////////////////////////////////////////////////////////////////////////////////////
//GETTERS
//////////////////////////////////////////////////////////////////////////////////////////////////

    public Props  getConfigProps() {return m_configProps;}
    public File   getBaseDir()     {return m_baseDir;}
    public File   getTempDir()     {return m_tempDir;}
    public File   getLogDir()      {return m_logDir;}
    public File   getMessagesDir() {return m_messagesDir;}
    public String getSiteLanguage(){return m_siteLanguage;}
    public Msgs   getMsgs()        {return m_msgs;}
    public IWSSEmail getIwssEmail(){return m_iwssEmail;}
}
