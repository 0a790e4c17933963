/*
 * Certificate-chain verification settings for Authenticode files, adding two timestamp flags to
 * the inherited expiration and revocation options. All values are read from props once, in the
 * constructor.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.Keeper;
import com.minezo.iwss.core.CertChainVerificationSettings;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.util.Props;

public class AuthenticodeFileSigVerificationConfig
  extends CertChainVerificationSettings
{
  protected static final String CFG_ITEM_USE_TIMESTAMP = "use_timestamp";
  protected static final String CFG_ITEM_TIMESTAMPS_DONT_EXPIRE = "timestamps_dont_expire";
  /**
   * The allowed values for the unknown-revocation-status setting: the invalid and valid
   * configuration names.
   */
  protected static final String[] VER_UNKNOWN_REVOKE_VALUES = { CertChainVerificationSettings.SigVerStat.INVALID.cfgName, CertChainVerificationSettings.SigVerStat.VALID.cfgName };
  
  private final boolean m_useTimestamps;
  private final boolean m_timestampsDontExpire;
  
  protected AuthenticodeFileSigVerificationConfig(Keeper keeper, Props props, BoolConfigItem checkSignerExpiration, BoolConfigItem checkChainExpiration, BoolConfigItem checkRevocation, StrConfigItem unknownRevocationStatus, BoolConfigItem useTimestamps, BoolConfigItem timestampsDontExpire)
  {
    // Both fixed status arguments passed to the base are RESULT_INVALID_SIGNATURE rather than
    // values read from config.
    super(keeper, props, checkSignerExpiration, checkChainExpiration, checkRevocation, CertChainVerifier.RESULT_INVALID_SIGNATURE, CertChainVerifier.RESULT_INVALID_SIGNATURE, unknownRevocationStatus);
    
    // Both flags are taken from props at construction, with problems reported through
    // keeper.dataProblem.
    m_useTimestamps = useTimestamps.getValue(keeper.dataProblem, props);
    m_timestampsDontExpire = timestampsDontExpire.getValue(keeper.dataProblem, props);
  }
  
  public boolean useTimestamps()
  {
    return m_useTimestamps;
  }
  
  public boolean timestampsDontExpire()
  {
    return m_timestampsDontExpire;
  }
}
