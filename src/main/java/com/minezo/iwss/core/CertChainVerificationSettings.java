/*
 * Holds certificate chain verification settings: three flags for signer expiry, chain expiry and
 * revocation checks, and three statuses used when processing fails, trust is unknown or revocation
 * is unknown. Subclasses build it either from config items read through Props, with bad values
 * reported to the keeper's data problem logger, or from plain values. Config text statuses pass
 * through SigVerStat and become CertChainVerifier results, and a null revocation status means no
 * override.
 */
package com.minezo.iwss.core;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.Keeper;
import com.minezo.util.Props;

/**
 * Encapsulates operational cert chain verification settings.
 */
public abstract class CertChainVerificationSettings
{
    // Settings:
    protected static final String CFG_ITEM_CHECK_SIGNER_EXP_BOOL = "check_signer_exp";
    protected static final String CFG_ITEM_CHECK_CHAIN_EXP = "check_chain_exp";
    protected static final String CFG_ITEM_CHECK_REVOKE = "check_revoke";
    protected static final String CFG_ITEM_UNKNOWN_REVOKE = "unknown_revoke_status";
    protected static final String CFG_ITEM_UNKNOWN_TRUST = "unknown_trust_status";

    /**
     * Status words as written in configuration; each constant's cfgName is its lower-case name,
     * for example "unsigned".
     */
    public enum SigVerStat
    {
        UNSIGNED, INVALID, VALID;

        public final String cfgName;

        SigVerStat()
        {
            cfgName = name().toLowerCase();
        }

        /**
         * Matches the configured text without regard to case, so "Valid" gives VALID. Unrecognised
         * text such as "trusted" is logged with the item's qualified name and treated as INVALID.
         */
        public static SigVerStat get(Keeper keeper, Props props, StrConfigItem statCfg)
        {
            String status = statCfg.getValue(keeper.dataProblem, props);

            try {
                return valueOf(status.toUpperCase());
            } catch (IllegalArgumentException ex) {
                keeper.dataProblem.log("Verification status value for config item {0} is incorrect: {1}",
                                       statCfg.getQualifiedName(), status);
                return INVALID;
            }
        }
    }


    private final boolean m_checkSignerExpiration;
    private final boolean m_checkChainExpiration;
    private final boolean m_checkRevocation;

    /**
     * The unknown revocation status may be null, meaning no override; the other two are stored
     * exactly as resolved or passed in.
     */
    private final SigStatus m_processingProblemStatus;
    private final SigStatus m_unknownTrustStatus;
    private final SigStatus m_unknownRevocationStatus;

    /**
     * Reads the three flags from props, then derives the revocation status from its config text;
     * the trust status arrives already resolved.
     */
    protected CertChainVerificationSettings(Keeper keeper, Props props,
                                            BoolConfigItem checkSignerExpiration,
                                            BoolConfigItem checkChainExpiration,
                                            BoolConfigItem checkRevocation,
                                            SigStatus processingProblemStatus,
                                            SigStatus unknownTrustStatus,
                                            StrConfigItem unknownRevocationStatus)
    {
        m_checkSignerExpiration = checkSignerExpiration.getValue(keeper.dataProblem, props);
        m_checkChainExpiration = checkChainExpiration.getValue(keeper.dataProblem, props);
        m_checkRevocation = checkRevocation.getValue(keeper.dataProblem, props);

        m_processingProblemStatus = processingProblemStatus;

        m_unknownTrustStatus = unknownTrustStatus;
        m_unknownRevocationStatus = determineUnknownRevocationStatus(keeper, props, unknownRevocationStatus);
    }

    /**
     * Resolves the trust text first, then delegates so that both config-driven paths share the
     * flag reading. The helper is static because only static calls may run inside the arguments to
     * this().
     */
    protected CertChainVerificationSettings(Keeper keeper, Props props,
                                            BoolConfigItem checkSignerExpiration,
                                            BoolConfigItem checkChainExpiration,
                                            BoolConfigItem checkRevocation,
                                            SigStatus processingProblemStatus,
                                            StrConfigItem unknownTrustStatus,
                                            StrConfigItem unknownRevocationStatus)
    {
        this(keeper, props, checkSignerExpiration, checkChainExpiration, checkRevocation, processingProblemStatus,
             determineUnknownTrustStatus(keeper, props, unknownTrustStatus), unknownRevocationStatus);
    }

    /**
     * Only INVALID maps to the invalid-signature result; VALID and UNSIGNED both strip the
     * signature, unlike the three-way revocation rule below.
     */
    private static SigStatus determineUnknownTrustStatus(Keeper keeper, Props props,
                                                         StrConfigItem unknownTrustStatus)
    {
        SigVerStat statUnknownTrust = SigVerStat.get(keeper, props, unknownTrustStatus);
        if (SigVerStat.INVALID == statUnknownTrust)
            return CertChainVerifier.RESULT_INVALID_SIGNATURE;
        else
            return CertChainVerifier.RESULT_STRIP_SIGNATURE;    // Valid or Unsigned
    }

    /**
     * INVALID gives the invalid-signature result, UNSIGNED strips the signature, and VALID returns
     * null as the no-override case.
     */
    private static SigStatus determineUnknownRevocationStatus(Keeper keeper, Props props,
                                                              StrConfigItem unknownRevocationStatus)
    {
        SigVerStat statUnknownRevocation = SigVerStat.get(keeper, props, unknownRevocationStatus);
        if (SigVerStat.INVALID == statUnknownRevocation) {
            return CertChainVerifier.RESULT_INVALID_SIGNATURE;
        } else {
            if (SigVerStat.UNSIGNED == statUnknownRevocation)
                return CertChainVerifier.RESULT_STRIP_SIGNATURE;
            else
                return null; // Valid: no override status
        }
    }

    /**
     * Takes every value as given, with no config lookup or logging; null statuses are stored as
     * they are.
     */
    protected CertChainVerificationSettings(boolean checkSignerExpiration,
                                            boolean checkChainExpiration,
                                            boolean checkRevocation,
                                            SigStatus processingProblemStatus,
                                            SigStatus unknownTrustStatus,
                                            SigStatus unknownRevocationStatus)
    {
        m_checkSignerExpiration = checkSignerExpiration;
        m_checkChainExpiration = checkChainExpiration;
        m_checkRevocation = checkRevocation;

        m_processingProblemStatus = processingProblemStatus;

        m_unknownTrustStatus = unknownTrustStatus;
        m_unknownRevocationStatus = unknownRevocationStatus;
    }

    public boolean checkSignerExpiration()
    {
        return m_checkSignerExpiration;
    }

    public boolean checkChainExpiration()
    {
        return m_checkChainExpiration;
    }

    public boolean checkRevocation()
    {
        return m_checkRevocation;
    }

    public SigStatus getProcessingProblemStatus()
    {
        return m_processingProblemStatus;
    }

    public SigStatus getUnknownTrustStatus()
    {
        return m_unknownTrustStatus;
    }

    /**
     * Returns null when unknown revocation is configured as valid, or when null was passed to the
     * plain-value constructor.
     */
    public SigStatus getUnknownRevocationStatus()
    {
        return m_unknownRevocationStatus;
    }
}
