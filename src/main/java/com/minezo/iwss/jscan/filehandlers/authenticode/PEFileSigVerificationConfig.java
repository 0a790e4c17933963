/*
 * Declares the session-level settings for checking Authenticode signatures on PE files and passes
 * them to AuthenticodeFileSigVerificationConfig, which holds the shared logic. The settings cover
 * expiry checks for the signer and the chain, revocation checks, how an unknown revocation status
 * is treated, and timestamp handling. The items are registered under the root config manager. An
 * instance comes from make, is published in a Ctx through asService, and is fetched again with in.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.ctx.HasService;
import com.minezo.framework.ctx.IncompatibleServiceException;
import com.minezo.framework.ctx.Service;
import com.minezo.framework.ctx.ServiceNotFoundException;
import com.minezo.framework.ctx.ServiceToken;
import com.minezo.framework.keeper.Keeper;
import com.minezo.iwss.core.CertChainVerificationSettings;
import com.minezo.util.Props;

public class PEFileSigVerificationConfig
        extends AuthenticodeFileSigVerificationConfig
        implements HasService {
    /**
     * Unlike the policy-action config, this manager is attached explicitly to
     * ConfigItemMgr.ROOT_CFGMGR. Its items are keyed under "sess_pe_ver.".
     */
    private static final ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make(ConfigItemMgr.ROOT_CFGMGR,
                                                                      "PEFileSigVerificationConfig",
                                                                      "sess_pe_ver.");

    public static final BoolConfigItem
    CFG_SESS_VER_CHECK_SIGNER_EXP_BOOL = ms_cfgMgr.makeBool("check_signer_exp", true);

    public static final BoolConfigItem
    CFG_SESS_VER_CHECK_CHAIN_EXP_BOOL  = ms_cfgMgr.makeBool("check_chain_exp", true);

    public static final BoolConfigItem
    CFG_SESS_VER_CHECK_REVOKE_BOOL     = ms_cfgMgr.makeBool("check_revoke", true);

    /**
     * When revocation status cannot be determined, the default treats the signature as valid,
     * using the cfgName of SigVerStat.VALID. Only values listed in the inherited
     * VER_UNKNOWN_REVOKE_VALUES are accepted.
     */
    public static final StrConfigItem
    CFG_SESS_VER_UNKNOWN_REVOKE_STR    = ms_cfgMgr.makeStr("unknown_revoke_status",
                                                           CertChainVerificationSettings.SigVerStat.VALID.cfgName,
                                                           VER_UNKNOWN_REVOKE_VALUES);

    public static final BoolConfigItem
    CFG_SESS_VER_USE_TIMESTAMP_BOOL = ms_cfgMgr.makeBool("use_timestamp", true);

    /**
     * Both timestamp settings default to true, so by default a timestamp is used and is not itself
     * treated as expiring.
     */
    public static final BoolConfigItem
    CFG_SESS_VER_TIMESTAMPS_DONT_EXPIRE_BOOL = ms_cfgMgr.makeBool("timestamps_dont_expire", true);

    private static final ServiceToken SERVICE_TOK = new ServiceToken("PEFileSigVerificationConfig",
                                                                         PEFileSigVerificationConfig.class);

    /**
     * Fetches the instance that asService registered under SERVICE_TOK. It throws
     * ServiceNotFoundException when the Ctx has none.
     */
    public static PEFileSigVerificationConfig in(Ctx ctx) throws ServiceNotFoundException {
        return (PEFileSigVerificationConfig)ctx.get(SERVICE_TOK).getService();
    }

    public Service asService() throws IncompatibleServiceException {
        return Service.make(SERVICE_TOK, this);
    }

    public static PEFileSigVerificationConfig make(Keeper keeper,
                                                   Props props) {
        return new PEFileSigVerificationConfig(keeper, props);
    }

    // ONLY CONSTRUCTOR
    // ----------------------------------------------

    private PEFileSigVerificationConfig(Keeper keeper,
                                        Props props) {
        // The six items are matched to the superclass parameters by position. Reordering them here
        // would silently swap which setting controls which check.
        super(keeper,
              props,
              CFG_SESS_VER_CHECK_SIGNER_EXP_BOOL,
              CFG_SESS_VER_CHECK_CHAIN_EXP_BOOL,
              CFG_SESS_VER_CHECK_REVOKE_BOOL,
              CFG_SESS_VER_UNKNOWN_REVOKE_STR,
              CFG_SESS_VER_USE_TIMESTAMP_BOOL,
              CFG_SESS_VER_TIMESTAMPS_DONT_EXPIRE_BOOL);
    }
}
