package com.minezo.iwss.core;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertSource;
import com.minezo.util.PrefixedStringBuffer;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Describes a cert chain verifier
 */
public abstract class CertChainVerifier
{
    private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("certchainverifier");
    
    // These are used where the error was encountered
    // during processing by this class
    public static final Msgs.Msg MSG_REASON_ALL_SIGS_STRIPPED = ms_msgMgr.makeMsg("r001", "[JSCAN] Signature removed");
    // These are generic and can be used to report the result of a verification attempt
    public static final Msgs.Msg MSG_REASON_VERIFIED_TRUSTED = ms_msgMgr.makeMsg("r002", "[JSCAN] Signature trusted");
    public static final Msgs.Msg MSG_REASON_INVALID_SIGNATURE = ms_msgMgr.makeMsg("r003", "[JSCAN] Signature invalid");
    public static final Msgs.Msg MSG_REASON_BLACKLISTED = ms_msgMgr.makeMsg("r004", "[JSCAN] Blacklisted certificate");
    public static final Msgs.Msg MSG_REASON_PROCESSING_FAILURE = ms_msgMgr.makeMsg("r005", "[JSCAN] Signature problem");
    public static final Msgs.Msg MSG_REASON_NOT_TRUSTED = ms_msgMgr.makeMsg("r006", "[JSCAN] Chain not trusted");
    public static final Msgs.Msg MSG_REASON_END_EXPIRED = ms_msgMgr.makeMsg("r007", "[JSCAN] End certificate expired");
    public static final Msgs.Msg MSG_REASON_CA_EXPIRED = ms_msgMgr.makeMsg("r008", "[JSCAN] CA certificate expired");
    public static final Msgs.Msg MSG_REASON_REVOKED = ms_msgMgr.makeMsg("r009", "[JSCAN] Certificate revoked");
    public static final Msgs.Msg MSG_REASON_REVOKE_CHECK_FAILED = ms_msgMgr.makeMsg("r010", "[JSCAN] Revocation check problem");

    public static final Msgs.Msg MSG_DESC_INVALID_SIGNATURE = ms_msgMgr.makeMsg("d001", "file has an invalid signature");
    public static final Msgs.Msg MSG_DESC_NOT_SIGNED = ms_msgMgr.makeMsg("d002", "file is not signed");
    public static final Msgs.Msg MSG_DESC_STRIP_SIGNATURE = ms_msgMgr.makeMsg("d003", "file will be treated as unsigned (signature will be stripped)");
    public static final Msgs.Msg MSG_DESC_BLACKLISTED_VERIFIED = ms_msgMgr.makeMsg("d004", "file is signed using a blacklisted certificate");
    public static final Msgs.Msg MSG_DESC_TRUSTED_VERIFIED = ms_msgMgr.makeMsg("d005", "file is validly signed using a trusted certificate");
    public static final Msgs.Msg MSG_DESC_NOT_VERIFIED = ms_msgMgr.makeMsg("d006", "file signature was not verified due to policy/configuration settings");
    public static final Msgs.Msg MSG_DESC_CONTENTS_NOT_SUBJECT = ms_msgMgr.makeMsg("d007", "file contents not subject to policy");
    
   
    
    /**
     * The numeric codes are the ranking used by determineStatus: lower means worse and wins when
     * several chains are compared. Renumbering changes which chain decides the result.
     */
    public static final SigStatus RESULT_INVALID_SIGNATURE = new SigStatus(1, MSG_DESC_INVALID_SIGNATURE, "BAD", "SIGNED-INVALID");
    public static final SigStatus RESULT_CONTENTS_NOT_SUBJECT = new SigStatus(2, MSG_DESC_CONTENTS_NOT_SUBJECT, "OK", "CONTENTS UNINTERESTING");
    public static final SigStatus RESULT_NOT_SIGNED = new SigStatus(3, MSG_DESC_NOT_SIGNED, "NOSIG", "UNSIGNED");
    public static final SigStatus RESULT_STRIP_SIGNATURE = new SigStatus(4, MSG_DESC_STRIP_SIGNATURE, "STRIP", "SIGNED-STRIP");
    public static final SigStatus RESULT_BLACKLISTED_VERIFIED = new SigStatus(5, MSG_DESC_BLACKLISTED_VERIFIED, "OK", "SIGNED-BLACKLISTED");
    public static final SigStatus RESULT_TRUSTED_VERIFIED = new SigStatus(6, MSG_DESC_TRUSTED_VERIFIED, "OK", "SIGNED-TRUSTED");
    public static final SigStatus RESULT_NOT_VERIFIED = new SigStatus(7, MSG_DESC_NOT_VERIFIED, "NOVERIFY", "SIGNED-NOT VERIFIED");

    public static final SigStatusDesc DESC_STRIP_ALL_SIGNATURES = new SigStatusDesc(RESULT_STRIP_SIGNATURE, MSG_REASON_ALL_SIGS_STRIPPED);
    public static final SigStatusDesc DESC_NOT_SIGNED = new SigStatusDesc(RESULT_NOT_SIGNED, FileHandlerBase.MSG_REASON_UNSIGNED);
    public static final SigStatusDesc DESC_NOT_VERIFIED = new SigStatusDesc(RESULT_NOT_VERIFIED, FileHandlerBase.MSG_REASON_BY_POLICY);
    public static final SigStatusDesc DESC_CONTENTS_NOT_SUBJECT = new SigStatusDesc(RESULT_CONTENTS_NOT_SUBJECT, FileHandlerBase.MSG_REASON_NOT_MOBILE_CODE);

    
    protected final TmLoggerSet m_loggers;

    
    protected CertChainVerifier(TmLoggerSet loggers)
    {
        m_loggers = loggers;
    }
    
    
    /**
     * The main Verification entry point.
     * This is given a collection of 1 or more signing cert chains, which
     * it is to verify to convert into a single determination as to
     * the signing status of the content in question.
     * @param sessionCtx Session Context
     * @param keeper Log keeper
     * @param originURL URL from which the content came, if known
     * @param sigCfg Signature / cert / revocation configuration
     * @param certChains signer certificate chains
     * @param expCheck Expiration Checker
     * @return A SigStatusDesc object describing the determination.
     */
    protected SigStatusDesc determineChainStatus(Ctx sessionCtx, Keeper keeper, String originURL, CertChainVerificationSettings sigCfg, 
            Collection<? extends Certificate[]> certChains, CertExpirationChecker expCheck)
    {
        // Create the Chains
        SigCertChain[] certPaths = validateCertPaths(sessionCtx, keeper, certChains, originURL, sigCfg);
        
        // Get the results
        SigCertChain cp = determineStatus(certPaths, sigCfg, expCheck);
        SigStatus retStatus = cp.getVerificationStatus();
        Msgs.Msg reason = cp.getVerificationReason();
        // The reason's default text doubles as the logged description.
        return returnStatus(retStatus, "FINAL VERIFICATION ANALYSIS", reason, reason.getDefault());
    }

    
    /**
     * Determines the best verification status from among one or more
     * signature paths
     * @param certPaths Certificate paths (must not be empty)
     * @param certCfg Signature / cert / revocation configuration
     * @param expCheck Expiration checker
     * @return The cert chain whose status was chosen as the determination
     */
    private SigCertChain determineStatus(SigCertChain[] certPaths, CertChainVerificationSettings certCfg, CertExpirationChecker expCheck)
    {
        // Find the chain with the lowest status code
        SigStatus retStat = null;
        // The first chain is the initial pick, and a later chain only replaces the pick when its
        // code is strictly lower. An empty array throws here.
        SigCertChain ret = certPaths[0];
        for ( SigCertChain certPath : certPaths )
        {
            // Every chain gets its status stored, even when it does not win, so later logging sees
            // all results.
            SigStatus stat = determineStatus(certPath, certCfg, expCheck);
            certPath.setVerificationStatus(stat);
            // Lower status code wins, so one invalid chain (1) outweighs a trusted one (6). Ties
            // keep the earliest chain.
            if ( null == retStat || stat.statusCode < retStat.statusCode )
            {
                retStat = stat;
                ret = certPath;
            }
        }
        
        return ret;
    }
    
    
    /**
     * Determines the signing status of a single cert chain
     * @param certChain Cert Chain
     * @param sigCfg Settings / policy configuration
     * @param expCheck Time validity checker
     * @return The signing status of the chain
     */
    private SigStatus determineStatus(SigCertChain certChain, CertChainVerificationSettings sigCfg, 
            CertExpirationChecker expCheck)
    {
        m_loggers.test.log("SIGVER: STATUS - {0}", certChain.getStatusDesc());

        if ( m_loggers.debug.isLogging() )
        {
            m_loggers.debug.log("CERTS:");
            PrefixedStringBuffer sb = new PrefixedStringBuffer("...\t");
            certChain.getChainDesc(sb);
            m_loggers.debug.log(sb.toString());
        }
        
        // A processing problem is reported before any signature checks, so its configured status
        // takes precedence over invalid, revoked or blacklisted findings.
        if ( certChain.isProcessingProblemEncountered() )
        {
            SigStatus ss = sigCfg.getProcessingProblemStatus();
            m_loggers.test.log("SIGVER: {0} - PROCESSING PROBLEM", ss.statDesc);
            certChain.setVerificationReason(MSG_REASON_PROCESSING_FAILURE);
            return ss;
        }
        
        // Check signature validity
        if ( !isSigGood(certChain, sigCfg, expCheck) )
            return RESULT_INVALID_SIGNATURE;

        // Can we validate revocation?
        if ( sigCfg.checkRevocation() )
        {
            // Are we able to validate revocation for this chain?
            // Of course this is only required if there is CRL info
            // for this chain.
            if ( certChain.hasCRLDistPointExt() && 
                    (certChain.isNoRevocationSources() || certChain.isRevocationProcessProblem()) )
            {
                // Probably not - there was an error or no sources to process
                certChain.setVerificationReason(MSG_REASON_REVOKE_CHECK_FAILED);
                
                SigStatus problemStat = sigCfg.getUnknownRevocationStatus();
                // A null configured status means an unknown revocation state is tolerated:
                // evaluation continues to the blacklist and trust checks, but the reason stays
                // REVOKE_CHECK_FAILED unless overwritten below.
                if ( null != problemStat )
                {
                    m_loggers.test.log("SIGVER: {0} - REVOCATION CHECK PROBLEM", problemStat.statDesc);
                    return problemStat;
                }
            }
        }
        
        // Blacklisting is checked before trust, so a blacklisted chain is reported as such even if
        // it also chains to a trusted anchor.
        if ( certChain.isBlacklisted() )
        {
            certChain.setVerificationReason(MSG_REASON_BLACKLISTED);
            m_loggers.test.log("SIGVER: {0} - BLACKLISTED", RESULT_BLACKLISTED_VERIFIED.statDesc);
            return RESULT_BLACKLISTED_VERIFIED;
        }

        else if ( certChain.isTrusted() )
        {
            certChain.setVerificationReason(MSG_REASON_VERIFIED_TRUSTED);
            m_loggers.test.log("SIGVER: {0} - TRUSTED", RESULT_TRUSTED_VERIFIED.statDesc);
            return RESULT_TRUSTED_VERIFIED;
        }

        else // Not trusted
        {
            certChain.setVerificationReason(MSG_REASON_NOT_TRUSTED);
            
            SigStatus ss = sigCfg.getUnknownTrustStatus();
            m_loggers.test.log("SIGVER: {0} - NOT TRUSTED", ss.statDesc);
            return ss;
        }
    }


    /**
     * Builds and verifies a SigCertChain for each of the given certificate chains.
     * @param sessionCtx Session Context
     * @param keeper Log keeper
     * @param entryCertChains Collection of certificate chains for signers.
     * @param originURL URL from which the content came, if known
     * @param sigCfg Signature / cert / revocation configuration
     * @return The SigCertChains resulting from the candidate cert paths
     */
    private SigCertChain[] validateCertPaths(Ctx sessionCtx, Keeper keeper, Collection<? extends Certificate[]> entryCertChains, 
            String originURL, CertChainVerificationSettings sigCfg)
    {
        int paths = entryCertChains.size();
        m_loggers.debug.log("... there are {0} paths to be verified", paths);
        
        boolean checkRevocation = sigCfg.checkRevocation();
        
        // Build the cert paths
        SigCertChain[] certPaths = new SigCertChain[paths];
        // The cert source is looked up through the session context; this throws if the service is
        // not registered.
        CertSource certSource = IWSSCertSourceService.in(sessionCtx);
        int idx = 0;
        for ( Certificate[] certs : entryCertChains )
        {
            // Convert to cert handles
            List<CertHandle> certHandles = certSource.getHandles(certs,originURL);
            
            // Build the SigCertChain
            certPaths[ idx ] = SigCertChain.buildAndVerify(keeper, m_loggers, certSource, certHandles, checkRevocation);
            
            // The array is sized from size(), so the collection must yield exactly that many
            // chains.
            idx++;
        }
        
        // Save any new certs
        try
        {
            // Failure to store scavenged certs is only logged, so verification results are still
            // returned.
            certSource.storeNewCerts();
        }
        catch ( Exception ex )
        {
            m_loggers.warn.log("Exception while saving scavenged certificates", new Object[]{ex});
        }
        
        return certPaths;
    }
    
    
    /**
     * Return the status of the signature (valid or invalid)
     * @param certChain Cert chain to check
     * @param sigCfg Signature / cert / revocation configuration
     * @param expCheck Cert expiration checker.
     * @return true iff the signature is good
     */
    private boolean isSigGood(SigCertChain certChain, CertChainVerificationSettings sigCfg, 
            CertExpirationChecker expCheck)
    {
        // Check overall chain validity
        if ( !certChain.isSigChainOK() )
        {
            m_loggers.test.log("SIGVER: BAD - BAD SIGNATURE CHAIN");
            certChain.setVerificationReason(MSG_REASON_INVALID_SIGNATURE);
            return false;
        }
        
        if ( !certChain.isNameChainOK() )
        {
            m_loggers.test.log("SIGVER: BAD - BAD NAME CHAIN");
            certChain.setVerificationReason(MSG_REASON_INVALID_SIGNATURE);
            return false;
        }
        
        if ( ! certChain.isChainConstraintsOK() )
        {
            m_loggers.test.log("SIGVER: BAD - BAD CHAIN CONSTRAINTS");
            certChain.setVerificationReason(MSG_REASON_INVALID_SIGNATURE);
            return false;
        }
        
        // Revocation counts as a bad signature and yields INVALID_SIGNATURE status with a REVOKED
        // reason.
        if ( certChain.isRevoked() )
        {
            m_loggers.test.log("SIGVER: BAD - REVOKED");
            certChain.setVerificationReason(MSG_REASON_REVOKED);
            return false;
        }

        // CA cert first
        if ( !expCheck.checkCA(certChain, sigCfg) )
        {
            m_loggers.test.log("SIGVER: BAD - CA EXPIRED");
            certChain.setVerificationReason(MSG_REASON_CA_EXPIRED);
            return false;
        }
        
        // Check the end cert
        if ( !expCheck.checkEnd(certChain, sigCfg) )
        {
            m_loggers.test.log("SIGVER: BAD - END EXPIRED");
            certChain.setVerificationReason(MSG_REASON_END_EXPIRED);
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Logs the given status and returns it together with its reason.
     * @param retStatus Status to return
     * @param stage String describing the stage of processing where this is called
     * @param reason Reason for the status
     * @param desc Description of this action
     * @return The status and reason
     */
    protected SigStatusDesc returnStatus(SigStatus retStatus, String stage, Msgs.Msg reason, String desc)
    {
        m_loggers.info.log("{0} Returning status: {1} - {2}", stage, retStatus.toString(), desc);
        return new SigStatusDesc(retStatus, reason);
    }
    
    
    /**
     * Base class for certificate expiration checking
     */
    public static class CertExpirationChecker
    {
        /**
         * Checks the validity of the CA portion of the certificate chain.
         * @param certChain Certificate Chain
         * @param sigCfg Settings / policy configuration
         * @return true iff the chain CA portion valid or we will pretend it is
         */
        public boolean checkCA(SigCertChain certChain, CertChainVerificationSettings sigCfg)
        {
            // With chain expiration checking switched off, expired CAs are accepted without
            // consulting the subclass hook.
            if ( !sigCfg.checkChainExpiration() )
                return true;
            
            if ( certChain.isChainValidityPeriodOK() )
                return true;
            else
                return checkCAInner();
        }
        
        /**
         * Checks the validity of the signer's certificate (1st on the chain)
         * @param certChain Certificate Chain
         * @param sigCfg Settings / policy configuration
         * @return true iff the chain user cert is valid or we will pretend it is
         */
        public boolean checkEnd(SigCertChain certChain, CertChainVerificationSettings sigCfg)
        {
            if ( !sigCfg.checkSignerExpiration() )
                return true;
            
            if ( certChain.isEndValidityPeriodOK() )
                return true;
            else
                return checkEndInner();
        }
        
        /**
         * Subclasses override
         * @return True if the end cert validity time should be ignored
         */
        protected boolean checkEndInner()
        {
            return false;
        }
        
        /**
         * Subclasses override
         * @return  True if the CA cert validity time should be ignored
         */
        protected boolean checkCAInner()
        {
            return false;
        }
    } // end: CertExpirationChecker

    /**
     * Shared instance with the base behaviour: expired certs are rejected whenever checking is
     * enabled.
     */
    protected static final CertExpirationChecker STD_END_EXPIRATION_CHECKER = new CertExpirationChecker();
    
}
