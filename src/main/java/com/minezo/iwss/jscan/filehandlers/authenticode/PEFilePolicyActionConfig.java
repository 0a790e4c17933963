/*
 * Declares the session-level settings that decide what happens to PE files after their
 * Authenticode signature is checked, and hands them to AuthenticodeFilePolicyActionConfig, which
 * holds the shared logic. The items cover blacklisted, invalid and unsigned signatures, the
 * processing action, and whether enforcement applies only to COM objects. An instance is built
 * through make and published in a Ctx through asService under SERVICE_TOK. Other code then fetches
 * it with in.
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
import com.minezo.util.Props;

public class PEFilePolicyActionConfig
            extends AuthenticodeFilePolicyActionConfig
            implements HasService {
        /**
         * Every item below is created through this manager, so each one's key is registered under
         * the prefix given here.
         */
        public static final ConfigItemMgr ms_cfgMgr
                = ConfigItemMgr.make("PEFilePolicyActionConfig",
                                     "mmc.sess_pe_act.");

        public static final BoolConfigItem
        CFG_SESS_ACT_SIG_BLACKLISTED_BOOL = ms_cfgMgr.makeBool("block_blacklisted", true);

        public static final BoolConfigItem
        CFG_SESS_ACT_SIG_INVALID_BOOL = ms_cfgMgr.makeBool("block_invalid", true);

        /**
         * Unsigned files are not blocked by default, while blacklisted and invalid signatures are.
         */
        public static final BoolConfigItem
        CFG_SESS_ACT_UNSIGNED_BOOL    = ms_cfgMgr.makeBool("block_unsigned", false);

        /**
         * The "action" value defaults to "VALIDATE" and is checked against
         * PROCESS_DIRECTIVE_VALID_VALUES, which this class inherits.
         */
        public static final StrConfigItem
        CFG_SESS_ACT_PROCESS_DIRECTIVE_STR = ms_cfgMgr.makeStr("action",
                                                               "VALIDATE",
                                                               PROCESS_DIRECTIVE_VALID_VALUES);

        public static final BoolConfigItem
        CFG_SESS_ACT_ENFORCE_FOR_COM_OBJECTS_ONLY_BOOL = ms_cfgMgr.makeBool("enforce_for_com_objects_only", true);

        private static final ServiceToken SERVICE_TOK = new ServiceToken("PEFilePolicyActionConfig",
                                                                         PEFilePolicyActionConfig.class);

        /**
         * The cast holds only if the service under SERVICE_TOK was registered through asService of
         * this class. A Ctx without it throws ServiceNotFoundException.
         */
        public static PEFilePolicyActionConfig in(Ctx ctx) throws ServiceNotFoundException {
            return (PEFilePolicyActionConfig)ctx.get(SERVICE_TOK).getService();
        }

        public Service asService() throws IncompatibleServiceException {
            return Service.make(SERVICE_TOK, this);
        }

        public static PEFilePolicyActionConfig make(Keeper keeper, Props sessionProps) {
            return new PEFilePolicyActionConfig(keeper, sessionProps);
        }

        /**
         * Private, so make is the only way to build an instance.
         */
        private PEFilePolicyActionConfig(Keeper keeper, Props sessionProps) {
            // The items are passed by position, so their order must match the superclass
            // constructor's parameters.
            super(keeper,
                  sessionProps,
                  CFG_SESS_ACT_PROCESS_DIRECTIVE_STR,
                  CFG_SESS_ACT_SIG_BLACKLISTED_BOOL,
                  CFG_SESS_ACT_SIG_INVALID_BOOL,
                  CFG_SESS_ACT_UNSIGNED_BOOL,
                  CFG_SESS_ACT_ENFORCE_FOR_COM_OBJECTS_ONLY_BOOL);
        }
    }
