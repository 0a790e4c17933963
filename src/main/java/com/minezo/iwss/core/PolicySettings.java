package com.minezo.iwss.core;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.Keeper;
import com.minezo.util.Props;

/**
 * Utility class to hold policy blocking settings in a common area.
 *
 * This class encapsulates policy settings and relieves each of the
 * specific checkers from having to deal with them or with the
 * complexity of the settings.
 */
public class PolicySettings
{
	// Constants -----------------------------------------------------------
	protected static final String PROCESS_ALLOW_ALL = "ALLOWALL";
	/**
	 * Compared by reference in the constructor, so callers must pass these exact constants or
	 * interned equal strings.
	 */
	protected static final String PROCESS_BLOCK_ALL = "BLOCKALL";
	protected static final String PROCESS_VALIDATE_ALL = "VALIDATE";
	protected static final String[] PROCESS_DIRECTIVE_VALID_VALUES = new String[]{
		PROCESS_ALLOW_ALL,
		PROCESS_BLOCK_ALL,
		PROCESS_VALIDATE_ALL,
	};

	// Interface -----------------------------------------------------------
	public boolean blockAll()
	{
		return m_blockAll;
	}

	public boolean allowAll()
	{
		return m_allowAll;
	}

	public Action getActionSigValidTrusted()
	{
		return m_actionSigValidTrusted;
	}

	public Action getActionSigValidBlacklisted()
	{
		return m_actionSigValidBlacklisted;
	}

	public Action getActionSigInvalid()
	{
		return m_actionSigInvalid;
	}

	public Action getActionUnsigned()
	{
		return m_actionUnsigned;
	}

	/**
	 * Returns true if not blocking all and all validation actions are PASS.
	 */
	public boolean allActionsPass()
	{
		return m_allActionsPass;
	}

	// Constructor ---------------------------------------------------------
	protected PolicySettings(
		String processingDirective,
		Action actionSigValidTrusted,
		Action actionSigValidBlacklisted,
		Action actionSigInvalid,
		Action actionUnsigned)
	{
		// This uses(abuses) the interned property of strings to save checks.
		//
		m_blockAll = (PROCESS_BLOCK_ALL == processingDirective);
		m_allowAll = (PROCESS_ALLOW_ALL == processingDirective);
		m_actionSigValidTrusted = actionSigValidTrusted;
		m_actionSigValidBlacklisted = actionSigValidBlacklisted;
		m_actionSigInvalid = actionSigInvalid;
		m_actionUnsigned = actionUnsigned;

		// Stays false under block-all even when every action is PASS; allow-all does not affect
		// it.
		m_allActionsPass = ! (m_blockAll
			|| (Action.PASS != m_actionSigValidTrusted)
			|| (Action.PASS != m_actionSigValidBlacklisted)
			|| (Action.PASS != m_actionSigInvalid)
			|| (Action.PASS != m_actionUnsigned));
	}

	// Helper methods ------------------------------------------------------
	/**
	 * Gets the stored value of the processing directive. For simplicity
	 * sake, all string values reaching a checker are interned for
	 * comparing using the '==' operator instead of 'String.equals()'.
	 */
	protected static String getProcessingDirective(
		Keeper keeper,
		Props sessionProps,
		StrConfigItem procDir)
	{
		// The returned string is compared with '==' in the constructor, so the config item must
		// give interned values.
		return procDir.getValue(keeper.dataProblem, sessionProps);
	}

	protected static String getProcessingDirective(
		Keeper keeper,
		Props sessionProps,
		BoolConfigItem procDir)
	{
		// Boolean version returns PROCESS_BLOCK_ALL or PROCESS_VALIDATE_ALL.
		//
		boolean blockAll
			= procDir.getValue(keeper.dataProblem, sessionProps);
		// Returns the constants themselves, so the reference comparison in the constructor always
		// holds for this path.
		return blockAll ? PROCESS_BLOCK_ALL : PROCESS_VALIDATE_ALL;
	}

	/**
	 * Gets the configured ".action" value as String, then turns it
	 * into an Action enumerated value.
	 */
	protected static Action getAction(
		Keeper keeper,
		Props sessionProps,
		StrConfigItem actionCfg)
	{
		String act = actionCfg.getValue(keeper.dataProblem, sessionProps);
		return Action.get(act);
	}

	/** Maps a boolean block setting to BLOCK or PASS. */
	protected static Action getAction(
		Keeper keeper,
		Props sessionProps,
		BoolConfigItem actionCfg)
	{
		boolean doBlock = actionCfg.getValue(keeper.dataProblem, sessionProps);
		// A true setting maps to BLOCK, false to PASS; no other action can come from a boolean
		// item.
		return doBlock ? Action.BLOCK : Action.PASS;
	}

	// Fields --------------------------------------------------------------
	/** Derived from the processing directive. */
	private final boolean m_blockAll;
	private final boolean m_allowAll;

	private final Action m_actionSigValidTrusted;
	private final Action m_actionSigValidBlacklisted;
	private final Action m_actionSigInvalid;
	private final Action m_actionUnsigned;
	private final boolean m_allActionsPass;
}
