/*
 * Decides the signature status of an Authenticode-signed file and returns it as a SigStatusDesc.
 * validateSignature first runs the file's own verification over the reader, then requires at least
 * one signer certificate, then hands the certificate chains to the inherited determineChainStatus
 * with an expiration checker. That checker answers its end-entity and CA hooks from one timestamp
 * check, which runs the same chain check over the timestamp chains and maps the result through the
 * policy actions.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.datahandlers.windows.authenticode.AuthenticodeProcessingException;
import com.minezo.datahandlers.windows.authenticode.AuthenticodeSignedFile;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.ProcessException;
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.iwss.core.SigStatusDesc;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

public class AuthenticodeVerifier extends CertChainVerifier
{
	/**
	 * Test-log prefixes built by concatenation, so TESTDESC_TIMESTAMP_START reads "TIMESTAMP:
	 * VALIDATION - START" and the STATUS and RESULT variants end in ": " so a value can be
	 * appended.
	 */
	public static final String TESTDESC_TIMESTAMP = "TIMESTAMP: ";
	public static final String TESTDESC_TIMESTAMP_VALIDATION = TESTDESC_TIMESTAMP + "VALIDATION - ";
	public static final String TESTDESC_TIMESTAMP_NONE = TESTDESC_TIMESTAMP + "NONE";
	public static final String TESTDESC_TIMESTAMP_IGNORING = TESTDESC_TIMESTAMP + "IGNORING";
	public static final String TESTDESC_TIMESTAMP_START = TESTDESC_TIMESTAMP_VALIDATION + "START";
	public static final String TESTDESC_TIMESTAMP_END = TESTDESC_TIMESTAMP_VALIDATION + "END";
	public static final String TESTDESC_TIMESTAMP_STATUS = TESTDESC_TIMESTAMP_VALIDATION + "STATUS: ";
	public static final String TESTDESC_TIMESTAMP_RESULT = TESTDESC_TIMESTAMP_VALIDATION + "RESULT: ";
	
	// member variables
	/** AuthenticodeSignedFile with which to perform signature verification */
	private final AuthenticodeSignedFile m_authFile;
	
	/** Reader handed to the signed file for its signature verification */
	private final TmReader m_tbar;
	
	/** The signature verification settings to use during verification */
	private final AuthenticodeFileSigVerificationConfig m_sigCfg;
	
	/** The policy action settings used to judge the timestamp signature */
	private final AuthenticodeFilePolicyActionConfig m_actCfg;
	
	public AuthenticodeVerifier(
			TmLoggerSet loggers,
			AuthenticodeSignedFile authFile,
			TmReader tbar,
			AuthenticodeFileSigVerificationConfig sigCfg,
			AuthenticodeFilePolicyActionConfig actCfg)
	{
		super(loggers);
		m_authFile = authFile;
		m_tbar = tbar;
		m_sigCfg = sigCfg;
		m_actCfg = actCfg;
	}
	
	protected SigStatusDesc validateSignature(Ctx sessionCtx, String originURL) throws ProcessException
	{
		
		// Basic verification must succeed before the signer count is read; a false result stops
		// here with an invalid-signature status.
		if (false == verifySignedFile())
		{
			m_loggers.test.log("SIGVER: BAD - JAR SIGNATURE FAILED BASIC VERIFICATION");
			return returnStatus(RESULT_INVALID_SIGNATURE,
					"BASIC SIGNATURE VERIFICATION", MSG_REASON_INVALID_SIGNATURE,
					"failed basic verification");
		}
		
		final int sigChains = m_authFile.getSignerCertCount();
		
		// A file that verifies but reports no signer certificate counts as an invalid signature,
		// whereas verifyChain maps an empty chain list to not signed.
		if (0 == sigChains)
		{
			m_loggers.test.log("SIGVER: BAD - NO CERTIFICATE CHAIN RETURNED");
			return returnStatus(RESULT_INVALID_SIGNATURE,
					"CERTIFICATE PATH CHECK", MSG_REASON_INVALID_SIGNATURE,
					"no certificate paths returned");
		}
		
		return verifyCertChains(sessionCtx, originURL);
	}
	
	/**
	 * Verifies the Authenticode file's digital signatures
	 * @return true if the file's signatures are valid, false otherwise
	 */
	protected boolean verifySignedFile()
		throws ProcessException
	{
		// I/O and Authenticode parsing failures are both rethrown as ProcessException naming the
		// origin file, so a false return only means the signature was read and did not verify.
		try
		{
			return m_authFile.verify(m_tbar);
		}
		catch (IOException ex)
		{
			throw new ProcessException(
					"Failure verifying signature on Cab file \""
					+ m_authFile.getOriginFileName() + "\"",
					ex);
		}
		catch (AuthenticodeProcessingException ex)
		{
			throw new ProcessException(
					"Failure verifying signature on Cab file \""
					+ m_authFile.getOriginFileName() + "\"",
					ex);
		}
	}
	
	protected SigStatusDesc verifyCertChains(Ctx sessionCtx, String originURL)
	{
		final List<X509Certificate[]> certChains = m_authFile.getCertChains();
		
		// A new expiration checker per call keeps its cached timestamp verdict tied to this one
		// chain check.
		return verifyChain(
				sessionCtx,
				originURL,
				certChains,
				new AuthenticodeCertExpirationChecker(sessionCtx, originURL));
	}
	
	private SigStatusDesc verifyChain(
			Ctx sessionCtx,
			String originURL,
			List<X509Certificate[]> certChains,
			CertChainVerifier.CertExpirationChecker certExpChecker)
	{
		// A null or empty list short-circuits to DESC_NOT_SIGNED before any settings are
		// consulted; this path serves both the file's chains and its timestamp chains, each judged
		// with m_sigCfg.
		if ((null == certChains) || (0 == certChains.size()))
		{
			return CertChainVerifier.DESC_NOT_SIGNED;
		}
		
		final Keeper keeper = new Keeper("verifyCertChain"); // this is a temporary Keeper
		
		return determineChainStatus(sessionCtx, keeper, originURL,
				m_sigCfg, certChains, certExpChecker);
	}
	
	/**
	 * Both hooks return the one timestamp verdict, whether the inherited chain check asks about
	 * the end-entity or a CA certificate.
	 */
	private class AuthenticodeCertExpirationChecker extends CertExpirationChecker
	{
		private final Ctx m_sessionCtx;
		private final String m_originURL;
		
		/**
		 * The verdict is cached only after a full timestamp validation; the disabled and
		 * not-timestamped paths return false on every call without setting m_tsCheckDone.
		 */
		private boolean m_tsCheckDone = false;
		private boolean m_tsCheckResult = false;
		
		private AuthenticodeCertExpirationChecker(Ctx sessionCtx, String originURL)
		{
			m_sessionCtx = sessionCtx;
			m_originURL = originURL;
		}
		
		protected boolean checkEndInner() { return checkTimestamp(); }
		
		protected boolean checkCAInner() { return checkTimestamp(); }
		
		private boolean checkTimestamp()
		{
			if (m_tsCheckDone)
			{
				return m_tsCheckResult;
			}
			
			if (false == m_sigCfg.useTimestamps())
			{
				m_loggers.test.log(TESTDESC_TIMESTAMP_IGNORING);
				return false;
			}
			
			if (false == m_authFile.isTimeStamped())
			{
				m_loggers.test.log(TESTDESC_TIMESTAMP_NONE);
				return false;
			}
			
			m_loggers.test.log(TESTDESC_TIMESTAMP_START);
			// The timestamp chains are read only after timeStampVerify has run on the file.
			m_authFile.timeStampVerify();
			final List<X509Certificate[]> tsCertChains = m_authFile.getTimeStampCertChains();
			// The fixed-answer checker gives every expiration question on the timestamp chains the
			// timestampsDontExpire value, so checkTimestamp is never re-entered.
			final SigStatusDesc tsSigStat = verifyChain(
					m_sessionCtx, m_originURL,
					tsCertChains,
					new NullCertExpirationChecker(m_sigCfg.timestampsDontExpire()));
			m_tsCheckResult = determineTimestampValidity(tsSigStat);
			m_tsCheckDone = true;
			m_loggers.test.log(TESTDESC_TIMESTAMP_END);
			return m_tsCheckResult;
		}
		
		/**
		 * Only a blacklisted or trusted verified status can be true, and only when its configured
		 * action is PASS; e.g. RESULT_TRUSTED_VERIFIED with a PASS trusted action logs "TIMESTAMP:
		 * VALIDATION - RESULT: true: TRUSTED", while any unlisted status falls to "????" and
		 * false.
		 */
		private boolean determineTimestampValidity(SigStatusDesc statusDesc)
		{
			m_loggers.test.log("{0}{1}",
					TESTDESC_TIMESTAMP_STATUS, statusDesc.status.getShortDesc());
			
			final boolean ok;
			final String desc;
			
			if (RESULT_CONTENTS_NOT_SUBJECT == statusDesc.status)
			{
				ok = false;
				desc = "NOT SUBJECT";
			}
			else
			if (RESULT_NOT_SIGNED == statusDesc.status)
			{
				ok = false;
				desc = "NO SIGNATURE";
			}
			else
			if (RESULT_INVALID_SIGNATURE == statusDesc.status)
			{
				ok = false;
				desc = "INVALID SIGNATURE";
			}
			else
			if (RESULT_BLACKLISTED_VERIFIED == statusDesc.status)
			{
				ok = Action.PASS == m_actCfg.getActionSigValidBlacklisted();
				desc = "BLACKLISTED";
			}
			else
			if (RESULT_TRUSTED_VERIFIED == statusDesc.status)
			{
				ok = Action.PASS == m_actCfg.getActionSigValidTrusted();
				desc = "TRUSTED";
			}
			else
			{
				ok = false;
				desc = "????";
			}
			m_loggers.test.log("{0}{1}: {2}",
					TESTDESC_TIMESTAMP_RESULT, ok+"", desc);
			return ok;
		}
	}
	
	/**
	 * Both hooks return the value given at construction, with no timestamp lookup.
	 */
	private static class NullCertExpirationChecker extends CertExpirationChecker
	{
		private final boolean m_returnValue;
		
		private NullCertExpirationChecker(boolean returnValue)
		{
			m_returnValue = returnValue;
		}
		
		public boolean checkCAInner() { return m_returnValue; }
		public boolean checkEndInner() { return m_returnValue; }
	}
}
