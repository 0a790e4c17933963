/*
 * Holds the cab-file policy actions for a session as five config items under the
 * "mmc.sess_cab_act." manager and passes them to AuthenticodeFilePolicyActionConfig; the instance
 * is published into a Ctx as a service so that in() can fetch it back. By default blacklisted and
 * invalid signatures are blocked, unsigned files are not, the directive is "VALIDATE" and
 * enforcement is not limited to COM objects.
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

public class CabFilePolicyActionConfig
extends AuthenticodeFilePolicyActionConfig
implements HasService
{
	public static final ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make(
			"CabFilePolicyActionConfig",
			"mmc.sess_cab_act.");
	
	public static final BoolConfigItem CFG_SESS_ACT_SIG_BLACKLISTED_BOOL = ms_cfgMgr.makeBool(
			"block_blacklisted",      /*def*/ true);
	public static final BoolConfigItem CFG_SESS_ACT_SIG_INVALID_BOOL = ms_cfgMgr.makeBool(
			"block_invalid",          /*def*/ true);
	public static final BoolConfigItem CFG_SESS_ACT_UNSIGNED_BOOL = ms_cfgMgr.makeBool(
			"block_unsigned",         /*def*/ false);
	/**
	 * The directive accepts only PROCESS_DIRECTIVE_VALID_VALUES.
	 */
	public static final StrConfigItem CFG_SESS_ACT_PROCESS_DIRECTIVE_STR = ms_cfgMgr.makeStr(
			"action",                /*def*/ "VALIDATE",
			PROCESS_DIRECTIVE_VALID_VALUES);
	public static final BoolConfigItem CFG_SESS_ACT_ENFORCE_FOR_COM_OBJECTS_ONLY_BOOL = ms_cfgMgr.makeBool(
			"enforce_for_com_objects_only", /*def*/ false);
	
	/**
	 * asService registers and in() looks up with this one token, so the cast in in() matches what
	 * was stored.
	 */
	private final static ServiceToken SERVICE_TOK = new ServiceToken(
			"CabFilePolicyActionConfig",
			CabFilePolicyActionConfig.class);
	
	public static CabFilePolicyActionConfig in(Ctx ctx)
		throws ServiceNotFoundException
	{
		return (CabFilePolicyActionConfig)ctx.get(SERVICE_TOK).getService();
	}
	
	@Override
	public Service asService()
		throws IncompatibleServiceException
	{
		return Service.make(SERVICE_TOK, this);
	}
	
	/**
	 * The constructor is private, so make is the only way to build an instance from outside.
	 */
	public static CabFilePolicyActionConfig make(Keeper keeper, Props sessionProps)
	{
		return new CabFilePolicyActionConfig(keeper, sessionProps);
	}
	
	private CabFilePolicyActionConfig(Keeper keeper, Props sessionProps)
	{
		// Items are passed by position, so their order must match the base constructor's
		// parameters.
		super(keeper, sessionProps,
				CFG_SESS_ACT_PROCESS_DIRECTIVE_STR,
				CFG_SESS_ACT_SIG_BLACKLISTED_BOOL,
				CFG_SESS_ACT_SIG_INVALID_BOOL,
				CFG_SESS_ACT_UNSIGNED_BOOL,
				CFG_SESS_ACT_ENFORCE_FOR_COM_OBJECTS_ONLY_BOOL);
	}
}
