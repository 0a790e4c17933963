/*
 * Holds the PKCS#7 signature taken from a signed file and checks it in stages that run on demand
 * and cache their outcome. basicVerify() checks the signature over the embedded content and stores
 * the signer certificates. timeStampVerify() separately checks the time stamp and stores its
 * signer. verify() runs basicVerify() and then compares the hash carried in the Authenticode
 * content with a digest that a subclass computes over the file through produceSignatureDigest.
 * Each stage does its work at most once per object, and later calls return the stored result.
 * Factory subclasses parse a reader into a concrete instance.
 */
package com.minezo.datahandlers.windows.authenticode;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.ProcessingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCS7SignedContent;
import com.minezo.datahandlers.pkcs.PKCS7SignedData;
import com.minezo.util.BasicCrypto;
import com.minezo.util.Hex;
import com.minezo.util.io.TmReader;
import com.minezo.util.logger.TmLogger;
import com.minezo.util.logger.TmLoggerNull;

import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AuthenticodeSignedFile {
    /**
     * Never null, because a TmLoggerNull replaces a missing logger, so the log calls below need no
     * null checks.
     */
    protected final TmLogger m_debugLogger;
    /**
     * Null for an unsigned file; isSigned() tests this, and every verification stage and accessor
     * relies on it.
     */
    protected final PKCS7SignedData m_pkcs7;
    protected final String m_originFileName;
    /**
     * Set by the creator and only reported through hasSignatureProblems(); no verification stage
     * reads it.
     */
    protected final boolean m_signatureProblem;
    /**
     * Set on the first basicVerify() of a signed file, whether that run passes, fails or throws.
     */
    private boolean m_basicVerifyDone = false;
    private boolean m_verifyDone = false;
    // outcome of the first verify() run, returned on repeated calls
    private boolean m_verifyResult = false;
    /**
     * Non-null only after a successful basicVerify(); until then the accessors below return 0 or
     * null.
     */
    private X509Certificate[] m_signerCerts = null;
    private boolean m_timeStampVerifyDone = false;
    /**
     * Non-null only after a successful timeStampVerify().
     */
    private X509Certificate m_timeStampSignerCert = null;
    /**
     * DER coder factory handed to verifyTimeStamp.
     */
    private final ASN1CoderFactory m_cf = ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING);

    protected AuthenticodeSignedFile(PKCS7SignedData pkcs7, String originFileName, boolean signatureProblem) {
        this(null, pkcs7, originFileName, signatureProblem);
    }

    protected AuthenticodeSignedFile(TmLogger debugLogger, PKCS7SignedData pkcs7, String originFileName, boolean signatureProblem) {
        m_debugLogger = null != debugLogger ? debugLogger : new TmLoggerNull();
        m_pkcs7 = pkcs7;
        m_originFileName = originFileName;
        m_signatureProblem = signatureProblem;
    }

    /**
     * @return <code>true</code> if COM object
     */
    abstract public boolean isCOMObject();

    public String getOriginFileName() {
        return m_originFileName;
    }

    public boolean isSigned() {
        return null != m_pkcs7;
    }

    public boolean isCounterSigned() {
        return null != m_pkcs7 && m_pkcs7.hasCounterSignatures();
    }

    public boolean isTimeStamped() {
        return null != m_pkcs7 && m_pkcs7.hasTimeStamp();
    }

    /**
     * @return <code>true</code> if signature problems were detected
     */
    public boolean hasSignatureProblems() {
        return m_signatureProblem;
    }

    public boolean basicVerifyDone() {
        return m_basicVerifyDone;
    }

    public boolean timeStampVerifyDone() {
        return m_timeStampVerifyDone;
    }

    public boolean verifyDone() {
        return m_verifyDone;
    }

    public PKCS7SignedData getPKCS7SignedData() {
        return m_pkcs7;
    }

    public int getSignerCertCount() {
        if (null == m_signerCerts) return 0;

        return m_signerCerts.length;
    }

    /**
     * An index past the end gives null instead of an exception; for example, with 2 signer
     * certificates, idx 2 returns null.
     */
    public X509Certificate getSignerCert(int idx) {
        if (null == m_signerCerts) return null;
        if (m_signerCerts.length <= idx) return null;

        return m_signerCerts[idx];
    }

    public X509Certificate getTimeStampSignerCert() {
        return m_timeStampSignerCert;
    }

    /**
     * Signers without a chain are dropped, so list positions need not match signer indexes: with 3
     * signers and no chain for the second, the list has 2 entries and entry 1 belongs to the third
     * signer.
     */
    public List<X509Certificate[]> getCertChains() {
        if (null == m_signerCerts) return null;

        List<X509Certificate[]> ret = new ArrayList<>(m_signerCerts.length);
        for (X509Certificate signerCert : m_signerCerts) {
            X509Certificate[] certs = m_pkcs7.getCertChainFor(signerCert);
            if (null != certs) ret.add(certs);
        }
        return ret;
    }

    /**
     * Returns null before a successful timeStampVerify(), an empty list if no chain is found, and
     * otherwise a list with exactly one chain.
     */
    public List<X509Certificate[]> getTimeStampCertChains() {
        if (null == m_timeStampSignerCert) return null;

        List<X509Certificate[]> ret = new ArrayList<>(1);
        X509Certificate[] certs = getTimeStampCertChain();
        if (null != certs) ret.add(certs);
        return ret;
    }

    public X509Certificate[] getCertChain(int idx) {
        if (null == m_signerCerts) return null;
        if (m_signerCerts.length <= idx) return null;

        return m_pkcs7.getCertChainFor(m_signerCerts[idx]);
    }

    public X509Certificate[] getTimeStampCertChain() {
        if (null == m_timeStampSignerCert) return null;

        return m_pkcs7.getCertChainFor(m_timeStampSignerCert);
    }

    /**
     * Checks the PKCS#7 signature against its own embedded content; success needs at least one
     * signer certificate back.
     */
    public boolean basicVerify() {
        if (!isSigned()) {
            m_debugLogger.log("AuthenticodeSignedFile.basicVerify(): not signed");
            return false;
        }
        // Repeated calls report the first outcome from the stored certificates instead of
        // verifying again.
        if (m_basicVerifyDone) return null != m_signerCerts;

        // Marked before verifying, so a thrown ProcessingException still counts as done and every
        // later call returns false.
        m_basicVerifyDone = true;
        X509Certificate[] signerCerts;
        try {
            signerCerts = m_pkcs7.verifyWithInternalContent();
        }
        catch (ProcessingException ex) {
            m_debugLogger.log("AuthenticodeSignedFile.basicVerify(): FAIL - verification problem", new Object[]{ex});
            return false;
        }
        // A null or empty array counts as failure and leaves m_signerCerts null.
        if (null != signerCerts && 0 != signerCerts.length) {
            m_signerCerts = signerCerts;
            return true;
        }

        m_debugLogger.log("AuthenticodeSignedFile.basicVerify(): FAIL - verify failed");
        return false;
    }

    public boolean timeStampVerify() {
        if (!isTimeStamped()) {
            m_debugLogger.log("AuthenticodeSignedFile.timeStampVerify(): no time stamp");
            return false;
        }

        // Cached like basicVerify: returns true only if the first run stored a signer certificate.
        if (m_timeStampVerifyDone) return null != m_timeStampSignerCert;

        m_timeStampVerifyDone = true;
        X509Certificate signerCert;
        try {
            signerCert = m_pkcs7.verifyTimeStamp(m_cf);
        }
        catch (ProcessingException ex) {
            m_debugLogger.log("AuthenticodeSignedFile.timeStampVerify(): FAIL - time stamp verification problem", new Object[]{ex});
            return false;
        }
        if (null == signerCert) {
            m_debugLogger.log("AuthenticodeSignedFile.timeStampVerify(): FAIL - time stamp verify failed");
            return false;
        }

        m_timeStampSignerCert = signerCert;
        return true;
    }

    /**
     * Full check: the signature must be valid and the hash in the signed content must equal a
     * digest computed over the data read from tbar.
     */
    public boolean verify(TmReader tbar) throws IOException, AuthenticodeProcessingException {
        if (m_verifyDone) return m_verifyResult;

        // Set before any check, so if this run fails or throws, later calls return the stored
        // false without reading tbar again.
        m_verifyDone = true;
        if (!basicVerify()) return false;

        PKCS7SignedContent content = m_pkcs7.getSignedContent();
        if (null == content) {
            m_debugLogger.log("AuthenticodeSignedFile.verify(): FAIL - no content");
            return false;
        }
        // Only Authenticode indirect-data content carries the file hash to compare against.
        if (!(content instanceof PKCS7SignedContentAuthenticode)) {
            m_debugLogger.log("AuthenticodeSignedFile.verify(): FAIL - wrong content: {0}", content.getClass().getName());
            return false;
        }

        PKCS7SignedContentAuthenticode aContent = (PKCS7SignedContentAuthenticode) content;
        byte[] signedHash = aContent.getContentHash();
        byte[] contentHash = produceSignatureDigest(tbar);

        // The separate length test only gives its own log message; the byte comparison below would
        // also reject unequal lengths.
        if (signedHash.length != contentHash.length) {
            m_debugLogger.log("AuthenticodeSignedFile.verify(): FAIL - hash lengths do not match");
            return false;
        }
        if (!Arrays.equals(contentHash, signedHash)) {
            m_debugLogger.log("AuthenticodeSignedFile.verify(): FAIL - hash values do not match");
            return false;
        }

        // Only a full match stores true for repeated calls.
        m_verifyResult = true;
        return true;
    }

    /**
     * Looks up a MessageDigest by the algorithm name from the signed content, lets the subclass
     * feed the file bytes into it, then finishes the digest.
     */
    private byte[] produceSignatureDigest(TmReader tbar) throws AuthenticodeProcessingException, IOException {
        AlgorithmIdentifier algID = getDigestAlgorithm();
        if (null == algID) return null; //it's signed - we can only get here if it's signed

        MessageDigest md;
        try {
            md = BasicCrypto.getMD(algID.getName());
        }
        catch (NoSuchAlgorithmException ex) {
            throw new AuthenticodeProcessingException("PROVIDER FAILURE: failed to get " + algID.getName() + " MessageDigest", ex);
        }

        try {
            produceSignatureDigest(tbar, md);
        }
        catch (DigestException ex) {
            throw new AuthenticodeProcessingException("Failure producing signature digest", ex);
        }

        byte[] ret = md.digest();

        return ret;
    }

    /**
     * Subclasses feed the bytes covered by the signature into md; the caller creates the digest
     * and finishes it.
     */
    protected abstract void produceSignatureDigest(TmReader tbar, MessageDigest md) throws DigestException, IOException;

    /**
     * Returns null when the file is unsigned, has no content, or its content is not the
     * Authenticode type.
     */
    public AlgorithmIdentifier getDigestAlgorithm() {
        if (!isSigned()) return null;

        PKCS7SignedContent content = m_pkcs7.getSignedContent();
        if (null == content) return null;

        if (!(content instanceof PKCS7SignedContentAuthenticode)) return null;

        return content.getContentHashAlgorithm();
    }

    /**
     * Skips the hex encoding entirely when the logger is not logging.
     */
    protected static void logBytes(TmLogger logger, String fmt, byte[] stuff) {
        if (!logger.isLogging()) return;

        logger.log(fmt, Hex.encode(stuff));
    }

    /**
     * Creates AuthenticodeSignedFile instances for one file type, named by m_type.
     */
    public static abstract class Factory {
        private final String m_type;

        protected Factory(String type) {
            m_type = type;
        }

        public abstract boolean checkMagicLE(int i);

        public abstract boolean checkMagicBE(int i);

        public String getType() {
            return m_type;
        }

        /**
         * Passes a null logger to the three-argument parse.
         */
        public AuthenticodeSignedFile parse(TmReader tbar, String originFileName) throws ParsingException {
            return parse(null, tbar, originFileName);
        }

        public abstract AuthenticodeSignedFile parse(TmLogger logger, TmReader tbar, String originFileName) throws ParsingException;
    }//class Factory

}//class AuthenticodeSignedFile
