/*
 * Holds the cab-file signature verification settings for a session as six config items under a
 * root-level "sess_cab_ver." manager and passes them to AuthenticodeFileSigVerificationConfig; it
 * is published into a Ctx as a service and fetched back by in(). By default signer expiry, chain
 * expiry and revocation are all checked, unknown revocation status counts as VALID, timestamps are
 * used and timestamp certificates are treated as not expiring.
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

public class CabFileSigVerificationConfig
extends AuthenticodeFileSigVerificationConfig
implements HasService
{
	private final static ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make(
			ConfigItemMgr.ROOT_CFGMGR,
			"CabFileSigVerificationConfig",
			"sess_cab_ver.");
	
	public static final BoolConfigItem CFG_SESS_VER_CHECK_SIGNER_EXP_BOOL = ms_cfgMgr.makeBool(
			"check_signer_exp", /*def*/ true);
	
	public static final BoolConfigItem CFG_SESS_VER_CHECK_CHAIN_EXP_BOOL = ms_cfgMgr.makeBool(
			"check_chain_exp", /*def*/ true);
	
	public static final BoolConfigItem CFG_SESS_VER_CHECK_REVOKE_BOOL = ms_cfgMgr.makeBool(
			"check_revoke", /*def*/ true);
	
	/**
	 * Defaults to the cfgName of SigVerStat.VALID and accepts only VER_UNKNOWN_REVOKE_VALUES.
	 */
	public static final StrConfigItem CFG_SESS_VER_UNKNOWN_REVOKE_STR = ms_cfgMgr.makeStr(
			"unknown_revoke_status",  /*def*/  CertChainVerificationSettings.SigVerStat.VALID.cfgName,
			VER_UNKNOWN_REVOKE_VALUES);
	
	public static final BoolConfigItem CFG_SESS_VER_USE_TIMESTAMP_BOOL = ms_cfgMgr.makeBool(
			"use_timestamp", /*def*/ true);
	
	public static final BoolConfigItem CFG_SESS_VER_TIMESTAMPS_DONT_EXPIRE_BOOL = ms_cfgMgr.makeBool(
			"timestamps_dont_expire", /*def*/ true);
	
	/**
	 * The same token serves asService and in(), so in() can cast what it retrieves to this class.
	 */
	private static final ServiceToken SERVICE_TOK = new ServiceToken(
			"CabFileSigVerificationConfig",
			CabFileSigVerificationConfig.class);
	
	public static CabFileSigVerificationConfig in(Ctx ctx)
		throws ServiceNotFoundException
	{
		return (CabFileSigVerificationConfig)ctx.get(SERVICE_TOK).getService();
	}
	
	@Override
	public Service asService()
		throws IncompatibleServiceException
	{
		return Service.make(SERVICE_TOK, this);
	}
	
	/**
	 * Only way to build an instance from outside, as the constructor is private.
	 */
	public static CabFileSigVerificationConfig make(Keeper keeper, Props props)
	{
		return new CabFileSigVerificationConfig(keeper, props);
	}
	
	private CabFileSigVerificationConfig(Keeper keeper, Props props)
	{
		// The six items go to the base by position, so this order must match its parameter list.
		super(keeper, props,
			CFG_SESS_VER_CHECK_SIGNER_EXP_BOOL,
			CFG_SESS_VER_CHECK_CHAIN_EXP_BOOL,
			CFG_SESS_VER_CHECK_REVOKE_BOOL,
			CFG_SESS_VER_UNKNOWN_REVOKE_STR,
			CFG_SESS_VER_USE_TIMESTAMP_BOOL,
			CFG_SESS_VER_TIMESTAMPS_DONT_EXPIRE_BOOL);
	}
}
