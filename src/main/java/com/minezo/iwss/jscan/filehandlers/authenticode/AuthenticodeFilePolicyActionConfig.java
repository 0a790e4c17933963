/*
 * Per-session policy for Authenticode handlers, built from session properties through config items
 * that subclasses supply. Each value is resolved once in the constructor and then only read.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.Keeper;
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.PolicySettings;
import com.minezo.util.Props;

public abstract class AuthenticodeFilePolicyActionConfig
  extends PolicySettings
{
  public static final String CFG_ITEM_ACTION = "action";
  public static final String CFG_ITEM_BLOCK_TRUSTED = "block_trusted";
  public static final String CFG_ITEM_BLOCK_UNSIGNED = "block_unsigned";
  public static final String CFG_ITEM_BLOCK_INVALID = "block_invalid";
  public static final String CFG_ITEM_BLOCK_BLACKLISTED = "block_blacklisted";
  public static final String CFG_ITEM_ENFORCE_FOR_COM_OBJECTS_ONLY = "enforce_for_com_objects_only";
  /**
   * The action tags allowed for these settings: pass and block.
   */
  public static final String[] ACT_SIGNED_VALID_VALUES = { Action.PASS.tag, Action.BLOCK.tag };
  public static final String[] ACT_UNSIGNED_VALID_VALUES = { Action.PASS.tag, Action.BLOCK.tag };
  private final boolean m_enforceForComObjectsOnly;
  
  protected AuthenticodeFilePolicyActionConfig(Keeper keeper, Props sessionProps, StrConfigItem processingDirective, BoolConfigItem actionSigValidBlacklisted, BoolConfigItem actionSigInvalid, BoolConfigItem actionUnsigned, BoolConfigItem enforceForComObjectsOnly)
  {
    // The second argument is the constant Action.PASS rather than a config value; the other three
    // actions and the directive are read through PolicySettings.
    super(PolicySettings.getProcessingDirective(keeper, sessionProps, processingDirective), Action.PASS, PolicySettings.getAction(keeper, sessionProps, actionSigValidBlacklisted), PolicySettings.getAction(keeper, sessionProps, actionSigInvalid), PolicySettings.getAction(keeper, sessionProps, actionUnsigned));
    
    // Read once here, so later changes to sessionProps do not reach this object.
    m_enforceForComObjectsOnly = enforceForComObjectsOnly.getValue(keeper.dataProblem, sessionProps);
  }
  
  public boolean enforceForComObjectsOnly()
  {
    return m_enforceForComObjectsOnly;
  }
}
