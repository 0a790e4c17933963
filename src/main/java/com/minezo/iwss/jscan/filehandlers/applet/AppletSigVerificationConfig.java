/*
 * Reads the applet signature-verification settings from the given Props once, at construction,
 * into final fields, using static config items that share the "sess_applet_ver." prefix. The
 * expiry, revocation and unknown-status checks go to the superclass constructor. Applet-specific
 * flags and JAR memory and buffer limits are kept here. The object registers in a context under a
 * single service token, and other code fetches it back with in(ctx). A configured total-memory
 * limit of -1 is replaced at construction by a value derived from the JVM's maximum heap.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.IntConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.ctx.HasService;
import com.minezo.framework.ctx.IncompatibleServiceException;
import com.minezo.framework.ctx.Service;
import com.minezo.framework.ctx.ServiceNotFoundException;
import com.minezo.framework.ctx.ServiceToken;
import com.minezo.framework.keeper.Keeper;
import com.minezo.iwss.core.CertChainVerificationSettings;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.util.Props;

public class AppletSigVerificationConfig extends CertChainVerificationSettings implements HasService {

    /**
     * Allowed values for the unknown-trust setting: an unknown trust status may be treated only as
     * unsigned or invalid.
     */
    private static final String[] VER_UNKNOWN_TRUST_VALUES = { SigVerStat.UNSIGNED.cfgName, SigVerStat.INVALID.cfgName };
    /**
     * Allowed values for the unknown-revocation setting, which, unlike trust, may also resolve to
     * valid.
     */
    private static final String[] VER_UNKNOWN_REVOKE_VALUES = { SigVerStat.UNSIGNED.cfgName, SigVerStat.INVALID.cfgName, 
                                                                SigVerStat.VALID.cfgName };

    // config items under the "sess_applet_ver." prefix
    private static final ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make( ConfigItemMgr.ROOT_CFGMGR, "AppletSigVerificationConfig", "sess_applet_ver." );

    public static final BoolConfigItem CFG_SESS_VER_CHECK_SIGNER_EXP_BOOL = ms_cfgMgr.makeBool( "check_signer_exp", true );
    public static final BoolConfigItem CFG_SESS_VER_CHECK_CHAIN_EXP_BOOL = ms_cfgMgr.makeBool( "check_chain_exp", true );
    public static final BoolConfigItem CFG_SESS_VER_CHECK_REVOKE_BOOL = ms_cfgMgr.makeBool( "check_revoke", true );
    public static final StrConfigItem CFG_SESS_VER_UNKNOWN_REVOKE_STR = ms_cfgMgr.makeStr( "unknown_revoke_status", SigVerStat.UNSIGNED.cfgName, VER_UNKNOWN_REVOKE_VALUES );
    public static final StrConfigItem CFG_SESS_VER_UNKNOWN_TRUST_STR = ms_cfgMgr.makeStr( "unknown_trust_status", SigVerStat.INVALID.cfgName, VER_UNKNOWN_TRUST_VALUES );

    public static final BoolConfigItem CFG_SESS_VER_STRIP_SIGS_BOOL = ms_cfgMgr.makeBool( "strip_all_signatures", false );

    public static final BoolConfigItem CFG_SESS_VER_CACHE_DURING_SIG_VERIFY_BOOL = ms_cfgMgr.makeBool( "cache_during_sig_verify", true );
    public static final BoolConfigItem CFG_SESS_VER_CACHE_DURING_CLASS_ANALYSIS_BOOL = ms_cfgMgr.makeBool( "cache_during_class_analysis", true );

    public static final BoolConfigItem CFG_SESS_VER_YIELD_DURING_ENTRY_PROCESSING = ms_cfgMgr.makeBool( "yield_during_entry_processing", false );

    public static final IntConfigItem CFG_SESS_VER_JAR_IO_BUFFER_SIZE = ms_cfgMgr.makeInt( "jar_io_buffer_size", 100 * 1024, IntConfigItem.GT_ZERO );
    public static final IntConfigItem CFG_SESS_VER_JAR_ENTRY_IN_MEMORY_DATA_THRESHOLD = ms_cfgMgr.makeInt( "jar_entry_in_memory_data_threshold", -1, IntConfigItem.GE_M1 );
    public static final IntConfigItem CFG_SESS_VER_JAR_FILE_MEMORY_MAX = ms_cfgMgr.makeInt( "jar_file_memory_max", 10 * 1024 * 1024, IntConfigItem.GT_ZERO );
    /**
     * A value of -1 here is not kept as is: the constructor hands it to
     * dermineJarFileMemoryTotalMax, which derives a limit from the heap size.
     */
    public static final IntConfigItem CFG_SESS_VER_JAR_FILE_MEMORY_TOTAL_MAX = ms_cfgMgr.makeInt( "jar_file_memory_total_max", -1, IntConfigItem.GE_M1 );

    /**
     * The same token is used by in() for lookup and by asService() for registration, so a lookup
     * finds what was registered.
     */
    private static final ServiceToken SERVICE_TOK = new ServiceToken( "AppletSigVerificationConfig", AppletSigVerificationConfig.class );

    private final boolean m_stripAllSigs;

    private final boolean m_cacheDuringSigVerify;
    private final boolean m_cacheDuringClassAnalysis;
    private final boolean m_yieldDuringEntryProcessing;
    private final int m_jarIOBufferSize;
    private final int m_jarEntryInMemoryDataThreshold;
    private final int m_jarFileMemoryMax;
    private final int m_jarFileMemoryTotalMax;

    /** Get this service from the given context. */
    public static AppletSigVerificationConfig in( Ctx ctx ) throws ServiceNotFoundException {
        // Throws ServiceNotFoundException when nothing is registered under the token in this
        // context.
        return (AppletSigVerificationConfig) ctx.get( SERVICE_TOK ).getService();
    }

    public Service asService() throws IncompatibleServiceException {
        return Service.make( SERVICE_TOK, this );
    }

    public static AppletSigVerificationConfig make( Keeper keeper, Props props ) {
        return new AppletSigVerificationConfig( keeper, props );
    }

    private AppletSigVerificationConfig( Keeper keeper, Props props ) {
        // The superclass receives the three check flags, the unknown-trust and unknown-revoke
        // items, and RESULT_STRIP_SIGNATURE as its result code.
        super( keeper, props, CFG_SESS_VER_CHECK_SIGNER_EXP_BOOL, CFG_SESS_VER_CHECK_CHAIN_EXP_BOOL, CFG_SESS_VER_CHECK_REVOKE_BOOL, CertChainVerifier.RESULT_STRIP_SIGNATURE, CFG_SESS_VER_UNKNOWN_TRUST_STR, CFG_SESS_VER_UNKNOWN_REVOKE_STR );

        // Each item is read from props with keeper.dataProblem passed along. Because the fields
        // are final primitives, later changes to props do not reach this object.
        m_stripAllSigs = CFG_SESS_VER_STRIP_SIGS_BOOL.getValue( keeper.dataProblem, props );

        m_cacheDuringSigVerify = CFG_SESS_VER_CACHE_DURING_SIG_VERIFY_BOOL.getValue( keeper.dataProblem, props );
        m_cacheDuringClassAnalysis = CFG_SESS_VER_CACHE_DURING_CLASS_ANALYSIS_BOOL.getValue( keeper.dataProblem, props );

        m_yieldDuringEntryProcessing = CFG_SESS_VER_YIELD_DURING_ENTRY_PROCESSING.getValue( keeper.dataProblem, props );

        m_jarIOBufferSize = CFG_SESS_VER_JAR_IO_BUFFER_SIZE.getValue( keeper.dataProblem, props ); 
        m_jarEntryInMemoryDataThreshold = CFG_SESS_VER_JAR_ENTRY_IN_MEMORY_DATA_THRESHOLD.getValue( keeper.dataProblem, props ); 
        m_jarFileMemoryMax = CFG_SESS_VER_JAR_FILE_MEMORY_MAX.getValue( keeper.dataProblem, props ); 

        // Unlike the other limits, this one is resolved at construction rather than stored as
        // read, so getJarFileMemoryTotalMax() never returns -1 when the heap limit is known.
        m_jarFileMemoryTotalMax = dermineJarFileMemoryTotalMax( keeper, props, CFG_SESS_VER_JAR_FILE_MEMORY_TOTAL_MAX );
    }

    /** Whether to strip all the digital signatures off the session data. */
    public boolean stripAllSigs() {
        return m_stripAllSigs;
    }

    public boolean isCacheDuringSigVerify() {
        return m_cacheDuringSigVerify;
    }

    /**
     * Whether to yield at the end of every entry we've processed for a Jar
     */
    public boolean isYieldDuringEntryProcessing() {
        return m_yieldDuringEntryProcessing;
    }

    public boolean isCacheDuringClassAnalysis() {
        return m_cacheDuringClassAnalysis;
    }

    public int getJarIOBufferSize() {
        return m_jarIOBufferSize;
    }

    public int getJarEntryInMemoryDataThreshold() {
        return m_jarEntryInMemoryDataThreshold;
    }

    public int getJarFileMemoryMax() {
        return m_jarFileMemoryMax;
    }

    public int getJarFileMemoryTotalMax() {
        return m_jarFileMemoryTotalMax;
    }

    /**
     * Returns the configured value unless it is -1. For -1 it returns a quarter of
     * Runtime.maxMemory(), capped at Integer.MAX_VALUE. For example, a 1 GiB heap (1073741824)
     * gives 268435456, while a 16 GiB heap gives 4 GiB, which is capped to 2147483647.
     */
    private static int dermineJarFileMemoryTotalMax( Keeper keeper, Props props, IntConfigItem cfg ) {
        int jarFileMemoryTotalMax = cfg.getValue( keeper.dataProblem, props ); 
        if ( -1 != jarFileMemoryTotalMax ) {
            return jarFileMemoryTotalMax;
        }

        long maxmem = java.lang.Runtime.getRuntime().maxMemory();
        // Runtime.maxMemory() returns Long.MAX_VALUE when there is no heap limit. In that case, or
        // for a non-positive value, no quarter can be taken, so the item's default is returned,
        // which is -1 for the item passed by the constructor.
        if ( ( java.lang.Long.MAX_VALUE == maxmem ) || ( 0 >= maxmem ) ) {
            return cfg.getDefault();
        }

        long max = maxmem / 4; 
        // Long arithmetic avoids overflow before the cap; the int cast below is done only after
        // the value is known to fit.
        if ( java.lang.Integer.MAX_VALUE < max ) {
            return java.lang.Integer.MAX_VALUE;
        }

        return (int) max;
    }
}
