/*
 * Holds the process-wide instrumentation resources: a cache serving runtime .class files from
 * basedir/runtime, the serialized "runtime" section of the messages, and an optional
 * ClassVerifier. make checks the runtime directory, builds all three and stores them in an
 * immutable instance. The instance is published in a Ctx through asService and fetched with in.
 * The verifier comes from the configured class name and may be null.
 */
package com.minezo.iwss.jscan.instrument;

import com.minezo.framework.config.ClassConfigItem;
import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.ctx.HasService;
import com.minezo.framework.ctx.IncompatibleServiceException;
import com.minezo.framework.ctx.Service;
import com.minezo.framework.ctx.ServiceNotFoundException;
import com.minezo.framework.ctx.ServiceToken;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.msgs.Msgs;
import com.minezo.util.FileDataCache;
import com.minezo.util.Props;

import java.io.File;

public class InstrumentationConfig implements HasService {
    public static final String RUNTIME_DIR = "runtime";
    public static final String MESSAGES_FILE_SECTION = "runtime";

    public static final String INSTR_PACKAGE_RUNTIME = "com/minezo/iwss/jscan/runtime";

    public static final String RUNTIME_URI_PATH = "com/minezo/iwss/jscan/runtime";

    private static final Class<ClassVerifier> CLASSVERIFIER_SUPERCLASS = ClassVerifier.class;

    private static final ConfigItemMgr ms_cfgMgr
            = ConfigItemMgr.make(ConfigItemMgr.ROOT_CFGMGR,
                                 "InstrumentationConfig",
                                 "process.");

    /**
     * The setting "classverifier_class" has a null default and must name a class that is a
     * ClassVerifier. When it is left unset, no verifier is created.
     */
    private static final ClassConfigItem CFG_PROCESS_CLASSVERIFIER_CLASS
            = ms_cfgMgr.makeClass("classverifier_class",
                                   CLASSVERIFIER_SUPERCLASS, null);

    private final FileDataCache m_fileDataCache;
    private final String m_runtimeMessages;
    /**
     * May be null. JarInstrumentationActionReporter treats null as "no class validation".
     */
    private final ClassVerifier m_classVerifier;

    //-------------------------------------------------------------------------
    // CONTEXT MANAGER
    //-------------------------------------------------------------------------

    public static InstrumentationConfig in(Ctx ctx) throws ServiceNotFoundException {
        return (InstrumentationConfig)ctx.get(SERVICE_TOK).getService();
    }

    public Service asService() throws IncompatibleServiceException {
        return Service.make(SERVICE_TOK, this);
    }


    private static final ServiceToken SERVICE_TOK
        = new ServiceToken("InstrumentationConfig", InstrumentationConfig.class);

    //-------------------------------------------------------------------------
    // MAKE
    //-------------------------------------------------------------------------

    public static InstrumentationConfig make(Keeper keeper,
                                             Props props,
                                             File basedir,
                                             File tempdir,
                                             Msgs msgs) {
        // Runtime classes
        File runtimeDir = new File(basedir, RUNTIME_DIR);
        // A missing or bad directory is reported through keeper.dataProblem. make then continues
        // and builds the cache on the same path anyway.
        ConfigUtil.checkDir(keeper.dataProblem,
                            runtimeDir,
                            "InstrumentationConfig","Applet runtime class file directory");

        // The "runtime" section of the messages is serialized once here and handed out unchanged
        // by getRuntimeMessages.
        String runtimeMessages = msgs.serializeSection(MESSAGES_FILE_SECTION);
        // Serves ".class" files from basedir/runtime under the URI path
        // com/minezo/iwss/jscan/runtime.
        FileDataCache fileDataCache
                = FileDataCache.make(keeper.dataProblem,
                                     runtimeDir,
                                     "Runtime Class File",
                                     RUNTIME_URI_PATH,
                                     ".class");
        // Gets the configured temp directory. It returns null if no class is configured or
        // instantiation fails.
        ClassVerifier classVerifier = getClassVerifierInstance(keeper,
                                                               props,
                                                               CFG_PROCESS_CLASSVERIFIER_CLASS,
                                                               tempdir);
        return new InstrumentationConfig(fileDataCache,
                                         runtimeMessages,
                                         classVerifier);
    }

    private InstrumentationConfig(FileDataCache fileDataCache,
                                  String runtimeMessages,
                                  ClassVerifier classVerifier) {
        m_fileDataCache = fileDataCache;
        m_runtimeMessages = runtimeMessages;
        m_classVerifier = classVerifier;
    }

    public FileDataCache getRuntimeClassCache() { return m_fileDataCache; }

    public String getRuntimeMessages() { return m_runtimeMessages; }

    public ClassVerifier getClassVerifier() { return m_classVerifier; }

    private static ClassVerifier
    getClassVerifierInstance(Keeper keeper,
                             Props props,
                             ClassConfigItem classCfg,
                             File tempdir) {
        ClassLoader cloader = InstrumentationConfig.class.getClassLoader();
        // The class is resolved with this class's own loader. A null result means the setting is
        // absent.
        Class factClass = classCfg.getValue(keeper.dataProblem, props, cloader);
        if (null == factClass) return null;
        try {
            // newInstance needs an accessible no-argument constructor. setTempDir is called before
            // the verifier is handed out, so callers always receive one that is already
            // configured.
            ClassVerifier cv = (ClassVerifier)factClass.newInstance();
            cv.setTempDir(tempdir);
            return cv;
        } catch (ClassCastException ex) {
            // Each instantiation failure is logged to processProblem with the exception, and
            // control falls through to return null, which leaves verification disabled.
            keeper.processProblem.log("CONFIGURATION PROBLEM: ClassVerifier Instantiation failed",
                                       new Object[] {ex});
        } catch (InstantiationException ex) {
            keeper.processProblem.log("CONFIGURATION PROBLEM: ClassVerifier Instantiation failed",
                                       new Object[] {ex});
        } catch (IllegalAccessException ex) {
            keeper.processProblem.log("CONFIGURATION PROBLEM: ClassVerifier Instantiation failed",
                                       new Object[] {ex});
        }
        return null;
    }
}
