/*
 * Turns session properties into the applet policy. A block_all flag and four action strings, one
 * for each signature state, are read through Keeper and passed in a fixed order to PolicySettings.
 * The stub-out flag is kept in a field of its own. Instances come only from make(), are offered to
 * a Ctx through asService(), and are fetched back by in() under the same token.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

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
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.PolicySettings;
import com.minezo.util.Props;

public class AppletPolicyActionConfig extends PolicySettings implements HasService {

    protected static final String CFG_ITEM_SIG_TRUSTED = "sig_trusted";
    protected static final String CFG_ITEM_SIG_BLACKLISTED = "sig_blacklisted";
    protected static final String CFG_ITEM_SIG_INVALID = "sig_invalid";
    protected static final String CFG_ITEM_UNSIGNED = "unsigned";
    protected static final String CFG_ITEM_BLOCK_ALL = "block_all";
    /**
     * Actions accepted for signed applets; only this list permits INSTRUMENT_RESIGN.
     */
    public static final String[] ACT_SIGNED_VALID_VALUES = { Action.PASS.tag,
        Action.BLOCK.tag,
        Action.BLOCK_STUBOUT.tag,
        Action.INSTRUMENT.tag,
        Action.INSTRUMENT_RESIGN.tag };
    public static final String[] ACT_UNSIGNED_VALID_VALUES = { Action.PASS.tag,
        Action.BLOCK.tag,
        Action.BLOCK_STUBOUT.tag,
        Action.INSTRUMENT.tag };

    public static final ConfigItemMgr       ms_cfgMgr           =
        ConfigItemMgr.make("AppletPolicyActionConfig", "jscan.sess_applet_act.");

    /**
     * Default actions: trusted signatures pass, blacklisted and invalid ones block, and unsigned
     * ones are instrumented.
     */
    public static final StrConfigItem CFG_SESS_ACT_SIG_TRUSTED_STR =
        ms_cfgMgr.makeStr(CFG_ITEM_SIG_TRUSTED,
                          Action.PASS.tag,
                          ACT_SIGNED_VALID_VALUES);

    public static final StrConfigItem CFG_SESS_ACT_SIG_BLACKLISTED_STR =
        ms_cfgMgr.makeStr(CFG_ITEM_SIG_BLACKLISTED,
                          Action.BLOCK.tag,
                          ACT_SIGNED_VALID_VALUES);

    /**
     * An invalid signature is checked against the unsigned list, so INSTRUMENT_RESIGN is not an
     * accepted value here even though the applet is signed.
     */
    public static final StrConfigItem CFG_SESS_ACT_SIG_INVALID_STR =
        ms_cfgMgr.makeStr(CFG_ITEM_SIG_INVALID,
                          Action.BLOCK.tag,
                          ACT_UNSIGNED_VALID_VALUES);

    public static final StrConfigItem CFG_SESS_ACT_UNSIGNED_STR =
        ms_cfgMgr.makeStr(CFG_ITEM_UNSIGNED,
                          Action.INSTRUMENT.tag, // Default to instrument
                          ACT_UNSIGNED_VALID_VALUES);

    /**
     * Read from the block_all key, false by default; its value becomes the processing directive,
     * the first argument to PolicySettings.
     */
    public static final BoolConfigItem CFG_SESS_ACT_PROCESS_DIRECTIVE_BOOL =
        ms_cfgMgr.makeBool(CFG_ITEM_BLOCK_ALL, false); // Default to don't block all

    /**
     * Defaults to true; it is not passed to PolicySettings and can be read only through
     * stubOutBlockedApplets().
     */
    public static final BoolConfigItem CFG_SESS_ACT_STUB_OUT_BLOCKED_BOOL =
        ms_cfgMgr.makeBool("stub_out_blocked_applet", true);


    /**
     * The same token keys registration in asService() and lookup in in(), so both must keep using
     * it.
     */
    private static final ServiceToken SERVICE_TOK =
        new ServiceToken("AppletPolicyActionConfig", AppletPolicyActionConfig.class);

    private final boolean m_stubOutBlockedApplets;


    /**
     * Casts the registered service back to this type; throws ServiceNotFoundException when the Ctx
     * holds nothing under the token.
     */
    public static AppletPolicyActionConfig in(final Ctx ctx) throws ServiceNotFoundException {
        return (AppletPolicyActionConfig) ctx.get(SERVICE_TOK).getService();
    }

     public Service asService() throws IncompatibleServiceException {
        return Service.make(SERVICE_TOK, this);
    }

    public static AppletPolicyActionConfig make(final Keeper keeper, final Props sessionProps) {
        return new AppletPolicyActionConfig(keeper, sessionProps);
    }

    /**
     * Arguments to super are positional: the directive, then the trusted, blacklisted, invalid and
     * unsigned actions; reordering them would bind actions to the wrong signature state.
     */
    private AppletPolicyActionConfig(final Keeper keeper, final Props sessionProps) {
        super (getProcessingDirective(keeper, sessionProps, CFG_SESS_ACT_PROCESS_DIRECTIVE_BOOL),
               getAction(keeper, sessionProps, CFG_SESS_ACT_SIG_TRUSTED_STR),
               getAction(keeper, sessionProps, CFG_SESS_ACT_SIG_BLACKLISTED_STR),
               getAction(keeper, sessionProps, CFG_SESS_ACT_SIG_INVALID_STR),
               getAction(keeper, sessionProps, CFG_SESS_ACT_UNSIGNED_STR));
        m_stubOutBlockedApplets = CFG_SESS_ACT_STUB_OUT_BLOCKED_BOOL
                .getValue(keeper.dataProblem, sessionProps);
    }

    public boolean stubOutBlockedApplets()
    {
        return m_stubOutBlockedApplets;
    }
}
