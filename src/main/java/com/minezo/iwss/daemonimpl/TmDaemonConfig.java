/*
 * Builds a read-once configuration for the daemon service, either from command-line arguments or
 * from a serialized property string. Static config items, all made through one ConfigItemMgr, give
 * each setting its key, default and constraint. The private constructor reads every item from the
 * same Props, resolving the base directory first because the temp and log directories are resolved
 * against it. It then resolves the logging level, loads an optional command handler factory by
 * reflection, and builds a session Ctx. When a factory loads, that Ctx also carries an
 * IWSSCoreConfig service and whatever the factory's configure step adds. propsAreDifferent
 * compares a new serialized string with the one this object was built from.
 */
package com.minezo.iwss.daemonimpl;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.ClassConfigItem;
import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.config.DirConfigItem;
import com.minezo.framework.config.IntConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLogLevel;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CommandHandlerFactory;
import com.minezo.iwss.core.IWSSCoreConfig;
import com.minezo.util.Props;

import java.io.File;
import java.util.logging.Level;

/**
 * This class contains the configuration for 
 * the daemon service.
 */
public class TmDaemonConfig
                {
                
                
                
                
                // **** CONFIG ****    

                public static final TmLogLevel MIN_LOGGING_LEVEL = new TmLogLevel("JSCAN", (Level.WARNING.intValue() + 1)) ;

                /**
                 * Default for listen_port; an explicit value must fall in
                 * IntConfigItem.PORT_RANGE.
                 */
                public static final int DEFAULT_LISTENING_PORT = 5963 ;
                
                /**
                 * Loopback address, used when host_ipaddr is not supplied.
                 */
                public static final String DEFAULT_HOST = "127.0.0.1" ;
                
                public static final String LOG_FILE_BASE_NAME = "jscan.log" ;
                public static final String DEFAULT_LOGGING_LEVEL = "INFO" ;
                public static final boolean DEFAULT_LOG_RETAIN_CONSOLE = false ;
                public static final boolean DEFAULT_LOG_CAPTURE_SYSTEM = true ;
                public static final int DEFAULT_LOG_MAX_FILE_SIZE_MB = 100 ;
                public static final int DEFAULT_DELEGATION_QUEUE_MAX = 30 ;
                public static final int DEFAULT_DELEGATION_CONCURRENT_WORKERS = 10 ;
                /**
                 * Default for gc_threshold_pct, whose item uses GE_ZERO, so zero is accepted here,
                 * unlike the GT_ZERO items above it.
                 */
                public static final int DEFAULT_GC_THRESHOLD_PCT = 7 ;
                
                /**
                 * The temp and log names are joined to the base directory by the constructor when
                 * temp_dir or log_dir yields null.
                 */
                public static final String DEFAULT_TEMP_DIR = "temp" ;
                public static final String DEFAULT_CERTS_DIR = "certificates" ;
                public static final String DEFAULT_LOG_DIR   = "log" ;
                
                /**
                 * Given to makeClass as the type the configured factory class is checked against.
                 */
                private static final Class<CommandHandlerFactory> PROCESSOR_FACT_SUPERCLASS = CommandHandlerFactory.class;
                
                
                /**
                 * Every CFG_ item below is created through this one manager, registered under
                 * ConfigItemMgr.ROOT_CFGMGR with the name TmDaemonConfig.
                 */
                private static final ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make(ConfigItemMgr.ROOT_CFGMGR, "TmDaemonConfig");
                
                public static final IntConfigItem CFG_JSCAN_LISTEN_PORT = ms_cfgMgr.makeInt(
                    "listen_port", 
                    DEFAULT_LISTENING_PORT, 
                    IntConfigItem.PORT_RANGE);
                
                public static final StrConfigItem CFG_JSCAN_HOST_IPADDR = ms_cfgMgr.makeStr(
                    "host_ipaddr",
                    DEFAULT_HOST);
                
                /**
                 * Unlike temp_dir and log_dir, base_dir is made without a default argument; its
                 * resolved value is the base the other two directories are read against.
                 */
                public static final DirConfigItem CFG_JSCAN_BASE_DIR = ms_cfgMgr.makeDir(
                    "base_dir", 
                    ConfigUtil.DIR_WRITABLE) ;

                /**
                 * The null default lets getValue return null, which the constructor turns into
                 * base_dir/temp before validating.
                 */
                public static final DirConfigItem CFG_JSCAN_TEMP_DIR = ms_cfgMgr.makeDir(
                    "temp_dir", 
                    null, 
                    ConfigUtil.DIR_WRITABLE) ;

                /**
                 * Same null-default pattern as temp_dir; the constructor falls back to
                 * base_dir/log.
                 */
                public static final DirConfigItem CFG_JSCAN_LOG_DIR = ms_cfgMgr.makeDir(
                    "log_dir", 
                    null, 
                    ConfigUtil.DIR_WRITABLE) ;

                public static final StrConfigItem  CFG_JSCAN_LOG_LOGGING_LVL = ms_cfgMgr.makeStr(
                    "logging_level", 
                    DEFAULT_LOGGING_LEVEL) ;

                public static final BoolConfigItem CFG_JSCAN_LOG_RETAIN_CONSOLE = ms_cfgMgr.makeBool(
                    "log_retain_console_output", 
                    DEFAULT_LOG_RETAIN_CONSOLE) ;

                public static final BoolConfigItem CFG_JSCAN_LOG_CAPTURE_SYSTEM = ms_cfgMgr.makeBool(
                    "log_capture_system_output", 
                    DEFAULT_LOG_CAPTURE_SYSTEM) ;
                
                /**
                 * GT_ZERO rejects zero and negatives, so a configured size of 0 MB is reported as
                 * a data problem.
                 */
                public static final IntConfigItem CFG_JSCAN_LOG_MAX_FILE_SIZE = ms_cfgMgr.makeInt(
                    "log_max_file_size_mb", 
                    DEFAULT_LOG_MAX_FILE_SIZE_MB,
                    IntConfigItem.GT_ZERO) ;
                
                public static final IntConfigItem CFG_JSCAN_DELEGATION_QUEUE_MAX = ms_cfgMgr.makeInt(
                    "delegation_queue_max", 
                    DEFAULT_DELEGATION_QUEUE_MAX,
                    IntConfigItem.GT_ZERO) ;
                
                public static final IntConfigItem CFG_JSCAN_DELEGATION_CONCURRENT_WORKERS = ms_cfgMgr.makeInt(
                    "delegation_concurrent_workers", 
                    DEFAULT_DELEGATION_CONCURRENT_WORKERS,
                    IntConfigItem.GT_ZERO) ;
                
                public static final IntConfigItem CFG_JSCAN_GC_THRESHOLD_PCT = ms_cfgMgr.makeInt(
                    "gc_threshold_pct", 
                    DEFAULT_GC_THRESHOLD_PCT,
                    IntConfigItem.GE_ZERO) ;
                
                /**
                 * With a null default, an absent processor_factory_class leaves the factory null,
                 * and the session context is then a bare root Ctx.
                 */
                public static final ClassConfigItem CFG_JSCAN_PROCESSOR_FACT_CLASS = ms_cfgMgr.makeClass(
                    "processor_factory_class", 
                    PROCESSOR_FACT_SUPERCLASS,
                    null) ;                
                
                
                
                
                
                    
                    
                
                
                // **** INSTANCE FIELDS ****
                
                private final String m_originalPropString ;
                
                /**
                 * All instance fields are final and assigned once in the constructor, so a config
                 * object never changes after make returns.
                 */
                private final int m_listenPort ;
                private final String m_hostIPAddr ;
                private final File m_baseDir ;
                private final File m_tempDir ;
                private final File m_logDir ;
                private final Level m_loggingLevel ;
                private final CommandHandlerFactory m_commandHandlerFactory ;
                private final boolean m_logRetainConsoleOutput ;
                private final boolean m_logCaptureSystemOutput ;
                private final int m_logFileSizeMaxMB;
                private final int m_delegationQueueMax;
                private final int m_delegationConcurrentWorkers;
                private final int m_gcThresholdPct;
                
                /**
                 * Kept so that getConfigProps and the IWSSCoreConfig built in
                 * generateConfigContext see exactly the Props these fields were read from.
                 */
                private final Props m_configProps ;
                
                /**
                 * A root Ctx, extended with services only when a command handler factory was
                 * loaded and configured.
                 */
                private final Ctx m_sessionCtx ;
                
                
                
                
                // **** FACTORY METHODS ****
                
                /** Create from command line arguments. */
                public static TmDaemonConfig make(
                        Keeper keeper,
                        String[] args,
                        TmLoggerSet loggers) {
                    // Any Throwable from parsing or construction is caught, so this variant
                    // reports failure by returning null instead of throwing.
                    try {
                        // Turns the argument array into Props that the same config items can read.
                        Props props = ConfigItemMgr.argsToProps(args) ;
                        return new TmDaemonConfig(keeper, props, null, loggers) ;
                    } catch (Throwable th) {
                        // The failure is reported twice: to the keeper as text via toString, and
                        // to the error logger with the Throwable itself as the argument.
                        keeper.processProblem.log(
                            "PROBLEM PROCESSING CONFIGURATION: Unhandled throwable: {0}", 
                            new Object[]{th.toString()}) ;
                        loggers.error.log(
                            "PROBLEM PROCESSING CONFIGURATION: Unhandled throwable: {0}", 
                            new Object[]{th}) ;
                        // Callers must check for null before using the result.
                        return null ;
                    }
                }
                
                /** Create from a previously serialized property string. */
                public static TmDaemonConfig make(
                        Keeper keeper,
                        String propStr,
                        TmLoggerSet loggers) {
                    // There is no catch here, so unlike the argument variant, exceptions from
                    // deserializing or constructing reach the caller.
                    Props props = ConfigItemMgr.deserializeProperties(propStr) ;
                    return new TmDaemonConfig(keeper, props, propStr, loggers) ;
                }
                
                
                
                
                
                // **** MAIN CONSTRUCTOR ****
                
                private TmDaemonConfig(
                        Keeper keeper,
                        Props props,
                        String propStr,
                        TmLoggerSet loggers) {
                    // Null when built from arguments; propsAreDifferent depends on this to decide
                    // how to compare.
                    m_originalPropString = propStr ;
                    m_configProps = props ;
                    
                    // The null third argument means base_dir is not resolved against another
                    // directory. It must be read before temp_dir and log_dir, which both use
                    // m_baseDir.
                    m_baseDir = CFG_JSCAN_BASE_DIR.getValue(keeper.dataProblem, props, null) ;
                    
                    m_listenPort = CFG_JSCAN_LISTEN_PORT.getValue(
                        keeper.dataProblem, 
                        m_configProps) ;
                    
                    m_hostIPAddr = CFG_JSCAN_HOST_IPADDR.getValue(
                        keeper.dataProblem, 
                        m_configProps) ;
                    
                    // Passing m_baseDir lets a configured temp_dir be read relative to the base
                    // directory.
                    File tempDir = CFG_JSCAN_TEMP_DIR.getValue(keeper.dataProblem, 
                            m_configProps, m_baseDir) ;
                    // Fallback when temp_dir is absent, e.g. base dir /opt/d gives /opt/d/temp.
                    if (null == tempDir) {
                        tempDir = new File(m_baseDir,DEFAULT_TEMP_DIR) ;
                    }
                    // Applies the stricter DIR_MUST_EXIST_WRITABLE check to the final directory,
                    // including the fallback. Any problem goes to keeper.dataProblem, and the
                    // validate result is not used, so m_tempDir is still assigned.
                    CFG_JSCAN_TEMP_DIR.validate(
                        keeper.dataProblem, 
                        tempDir, 
                        ConfigUtil.DIR_MUST_EXIST_WRITABLE) ;
                    m_tempDir = tempDir ;
                    
                    File logDir = CFG_JSCAN_LOG_DIR.getValue(
                            keeper.dataProblem, 
                            m_configProps, 
                            m_baseDir) ;
                    // Same fallback as the temp directory: base dir /opt/d gives /opt/d/log.
                    if (null == logDir) {
                        logDir = new File(m_baseDir,DEFAULT_LOG_DIR) ;
                    }
                    // As with the temp directory, the chosen log directory must exist and be
                    // writable, and the field is assigned whatever validate reports.
                    CFG_JSCAN_LOG_DIR.validate(
                        keeper.dataProblem,
                        logDir, 
                        ConfigUtil.DIR_MUST_EXIST_WRITABLE) ;
                    m_logDir = logDir ;
                    
                    // Resolved by name with an INFO fallback; see getLogLevel.
                    m_loggingLevel = getLogLevel(keeper, m_configProps) ;
                    
                    m_logRetainConsoleOutput = CFG_JSCAN_LOG_RETAIN_CONSOLE.getValue(
                        keeper.dataProblem, 
                        m_configProps) ;
                    
                    m_logCaptureSystemOutput = CFG_JSCAN_LOG_CAPTURE_SYSTEM.getValue(
                        keeper.dataProblem, 
                        m_configProps) ;
                    
                    m_logFileSizeMaxMB = CFG_JSCAN_LOG_MAX_FILE_SIZE.getValue(
                            keeper.dataProblem, 
                            m_configProps) ;
                    
                    m_delegationQueueMax = CFG_JSCAN_DELEGATION_QUEUE_MAX.getValue(
                            keeper.dataProblem, 
                            m_configProps) ;
                    
                    m_delegationConcurrentWorkers = CFG_JSCAN_DELEGATION_CONCURRENT_WORKERS.getValue(
                            keeper.dataProblem, 
                            m_configProps) ;
                    
                    m_gcThresholdPct = CFG_JSCAN_GC_THRESHOLD_PCT.getValue(
                            keeper.dataProblem, 
                            m_configProps) ;
                    
                    // Must run after the directory fields are set and before
                    // generateConfigContext, which takes the factory and calls getBaseDir,
                    // getTempDir and getLogDir on this partly built object.
                    m_commandHandlerFactory = getProcessorFactoryInstance(
                        keeper, 
                        CFG_JSCAN_PROCESSOR_FACT_CLASS);
                    
                    // Last step, because it depends on every field above being assigned.
                    m_sessionCtx = generateConfigContext(
                        keeper, 
                        m_commandHandlerFactory,
                        loggers) ;
                }
                
                
                
                
                // **** METHOD ****
                
                /** The context for this config object. */
                public Ctx getSessionCtx() { return m_sessionCtx ; }
                
                /** Compare the properties of this object with a reference
                 *  serialized property string.
                 */
                public boolean propsAreDifferent(String propStr) {
                    // An object built from arguments has no original string, so it differs only
                    // from a non-null string: null gives false, anything else gives true.
                    if (null == m_originalPropString) {
                        return (null == propStr) ? false : true ;
                    }
                    // A null propStr here makes equals return false, so the result is true.
                    return !(m_originalPropString.equals(propStr)) ;
                }
                
                /** The host IP address on which the server should listen. */
                public String getHostIPAddr() { return m_hostIPAddr ; }
                
                /** The listening port for the server. */
                public int getListenPort() { return m_listenPort ; }
                
                /** The daemon's directory. */
                public File getBaseDir() { return m_baseDir ; }
                
                /** The temp directory for this service. */
                public File getTempDir() { return m_tempDir ; }
                
                /** The logging directory for this service. */
                public File getLogDir() { return m_logDir ; }
                
                /** The logging level for this service. */
                public Level getLoggingLevel() { return m_loggingLevel ; }
                
                /** The command handler factory (may be null). */
                public CommandHandlerFactory getProcessorFactory() { return m_commandHandlerFactory ; }
                
                /** The properties for this configuration. */
                public Props getConfigProps() { return m_configProps ; }
                
                /** Tells whether log message should be replicated to console. */
                public boolean isLogRetainConsoleOutput() { return m_logRetainConsoleOutput ; }
                
                /** Tells whether system output should be captured by the logger. */
                public boolean isLogCaptureSystemOutput() { return m_logCaptureSystemOutput ; }
                
                /** Returns the maximum log file size (MB) */
                public int getLogFileSizeMaxMB() { return m_logFileSizeMaxMB ; }
                
                /** Returns the maximum size of the delegation queue. */
                public int getDelegationQueueMax() { return m_delegationQueueMax; }

                /** Returns the number of concurrent delegation workers. */
                public int getDelegationConcurrentWorkers() { return m_delegationConcurrentWorkers; }

                /** Returns the GC threshold percentage. */
                public int getGCThresholdPct() { return m_gcThresholdPct ; }
                
                
                
                
                // **** MISC PRIVATE METHODS ****
                
                private static Level getLogLevel(
                        Keeper keeper,
                        Props configProps) {
                    
                    // Raw text of logging_level, "INFO" unless configured.
                    String lvlval = CFG_JSCAN_LOG_LOGGING_LVL.getValue(
                        keeper.dataProblem, 
                        configProps) ;
                    
                    // A value equal to TmLogLevel.TEST's name, in any letter case, is accepted
                    // before general parsing and returned directly.
                    if (TmLogLevel.TEST.getName().equalsIgnoreCase(lvlval)) {
                        return TmLogLevel.TEST ;
                    }
                    
                    // MIN_LOGGING_LEVEL is the custom JSCAN level at Level.WARNING.intValue() + 1,
                    // which is 900 + 1 = 901, passed as the second argument to parseLevel.
                    Level lvl = TmLogLevel.parseLevel(lvlval, MIN_LOGGING_LEVEL) ;

                    // An unparseable value, such as "verbose", is logged as a process problem and
                    // not as a data problem.
                    if (null == lvl) {
                        keeper.processProblem.log(
                            "CONFIGURATION PROBLEM: invalid logging level specification: {0}", 
                            new Object[]{lvlval}) ;
                    }
                    
                    // The fallback keeps m_loggingLevel non-null, so an invalid setting logs at
                    // INFO rather than failing construction.
                    return (null != lvl) ? lvl : Level.INFO ;
                }
                
                
                private Ctx generateConfigContext(
                        Keeper keeper,
                        CommandHandlerFactory chf,
                        TmLoggerSet loggers) {
                    
                    // Starting point for the context; returned as is when no factory exists.
                    Ctx basicCtx = Ctx.makeRoot() ;

                    // Without a factory, neither IWSSCoreConfig nor the factory's configure step
                    // runs.
                    if (null == chf) {
                        return basicCtx ;
                    }
                    // Built from the same props and the directories already resolved in the
                    // constructor, so core services use the daemon's own base, temp and log paths.
                    IWSSCoreConfig iwssCoreCfg = IWSSCoreConfig.make(
                        keeper, 
                        getConfigProps(), 
                        getBaseDir(),
                        getTempDir(),
                        getLogDir(),
                        loggers) ;
                    // append returns a Ctx that is reassigned here, so the core config service is
                    // present in the context handed to the factory.
                    basicCtx = basicCtx.append(iwssCoreCfg.asService()) ;
                    
                    basicCtx = configureProcessorFactoryInstance(
                        keeper, 
                        loggers, 
                        basicCtx,
                        chf);
                    
                    return basicCtx ;
                }
                
                
                /**
                 * Runs the factory's configure step and keeps its resulting context only if the
                 * keeper recorded no new problems during that call.
                 */
                private static Ctx configureProcessorFactoryInstance(
                        Keeper keeper,
                        TmLoggerSet loggers,
                        Ctx ctx,
                        CommandHandlerFactory chf) {
                    // Snapshot of the keeper's problem count, so that problems raised by configure
                    // can be detected afterwards.
                    int keeperState = keeper.problems() ;
                    Ctx basicCtx = chf.configure(ctx, loggers, keeper) ;
                    // For example, with 2 problems before and 3 after, the factory's context is
                    // discarded and the incoming ctx, already holding the core config service, is
                    // returned.
                    if (keeper.problems() > keeperState) {
                        return ctx ;
                    }
                    return basicCtx ;
                }
                
                
                private CommandHandlerFactory getProcessorFactoryInstance(
                        Keeper keeper,
                        ClassConfigItem factClassCfg) {
                    
                    // The configured class name is loaded through the class loader that loaded
                    // this class.
                    ClassLoader cloader = this.getClass().getClassLoader() ;
                    Class<?> factClass = factClassCfg.getValue(
                        keeper.dataProblem, 
                        m_configProps, 
                        cloader) ;
                    // Null when processor_factory_class is not set or could not be resolved to a
                    // class; the caller then builds a bare context.
                    if (null == factClass) {
                        return null ;
                    }
                    try {
                        // Class.newInstance needs an accessible no-argument constructor. A loaded
                        // class that is not a CommandHandlerFactory fails the cast and is caught
                        // below.
                        CommandHandlerFactory chf = (CommandHandlerFactory) factClass.newInstance() ;
                        return chf ;
                    } catch (ClassCastException ex) {
                        keeper.processProblem.log(
                            "CONFIGURATION PROBLEM: CommandHandlerFactory Instantiation failed", 
                            new Object[]{ex}) ;
                    } catch (InstantiationException ex) {
                        keeper.processProblem.log(
                            "CONFIGURATION PROBLEM: CommandHandlerFactory Instantiation failed", 
                            new Object[]{ex}) ;
                    } catch (IllegalAccessException ex) {
                        keeper.processProblem.log(
                            "CONFIGURATION PROBLEM: CommandHandlerFactory Instantiation failed", 
                            new Object[]{ex}) ;
                    }
                    // Reached only after one of the caught failures has been logged as a process
                    // problem; the daemon then runs with no factory.
                    return null ;
                }
                }
