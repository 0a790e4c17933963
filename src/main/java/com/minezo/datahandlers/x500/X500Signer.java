package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCS8PrivateKeyInfo;
import com.minezo.util.PrefixedStringBuffer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * An X500Signer is an object representing an X509 certificate signer (issuer).  Its parts are:
 * <ul>
 *  <li> The signer's distinguished name
 *  <li> A PKCS#8 wrapped private key used by the signer for all operations
 *  <li> A signing algorithm
 * </ul>
 */
public class X500Signer {
    /** The private key. */
    private final PKCS8PrivateKeyInfo m_key;

    /** The signing algorithm. */
    private final AlgorithmIdentifier m_signingAlg;

    /** The name of the signer. */
    private final X500RDNSequence m_issuerName;

    /** A Java Signature instance initialized for signing. */
    private final Signature m_sig;

    /**
     * Constructor for X500Signer.
     *
     * @param signerKey the private key to use
     */
    public X500Signer(AlgorithmIdentifier signerAlg, X500RDNSequence issuerName,
                      PKCS8PrivateKeyInfo signerKey)
        throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException
    {
        m_signingAlg = signerAlg;
        m_issuerName = issuerName;
        m_key = signerKey;

        // The Signature is created and initialised once here, so every later update() and sign()
        // pair reuses it; a failing key spec or unknown algorithm name stops construction instead
        // of surfacing at signing time.
        m_sig = Signature.getInstance(signerAlg.getAlgorithm());
        // After sign() returns, java.security.Signature resets to the state set by initSign, so
        // the same signer can sign another certificate without calling this again.
        m_sig.initSign(m_key.producePrivateKey());
    }

    /**
     * This method passes the TBSCertificate to the underlying Signature
     * object, allowing it to accumulate the data to be signed.
     * This method must be called before the <i>sign()</i> method returns
     * without an exception.
     *
     * @param tbsCert the X509TBSCert data to sign.
     */
    public void update(final X509TBSCert tbsCert) throws SignatureException {
        // The TBS certificate writes its own bytes into the shared Signature; calling update twice
        // before sign() would feed both certificates into one signature.
        tbsCert.initSign(m_sig);
    }

    /**
     * Computes the signature of the signed data and returns the signature.
     *
     * @return the signature
     */
    public byte[] sign()
        throws SignatureException
    {
        // Sign whatever has been accumulated since the last sign(); if update() was never called,
        // this signs empty input.
        return m_sig.sign();
    }

    /**
     * Returns the signer's distinguished name.
     *
     * @return The DN of the signer
     */
    public X500RDNSequence getSignerName()
    { return m_issuerName; }

    /**
     * Returns the signer's algorithm ID as an AlgorithmIdentifier type.
     *
     * @return the algorithm ID of the certificate's signature
     */
    public AlgorithmIdentifier getAlgorithmID() {
        return m_signingAlg;
    }

    /**
     * Returns the signer's algorithm name as a string.
     *
     * @return the algorithm ID of the certificate's signature
     */
    public String getAlgorithm() {
        return m_signingAlg.getAlgorithm();
    }

    /**
     * Returns the string representation of this signer.
     *
     * @return a string representation of this signer.
     */
    public String toString() {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        toString(sb);
        return sb.toString();
    }

    /**
     * Prints the string representation of the X500Signer to a PrefixedStringBuffer.
     *
     * @param sb passed-in PrefixedStringBuffer to be filled by X500Signer data
     */
    public void printTo(PrefixedStringBuffer sb) {
        PrefixedStringBuffer s1 = sb.incremented();

        sb.append("X500Signer:").lineEnd();
        s1.append("Signer name: "); s1.lineEnd();
        // Names and keys are printed one level deeper than their labels so nested output stays
        // aligned under the "Signer name" and "Key" headings.
        m_issuerName.printTo(s1.incremented(), false); s1.lineEnd();
        s1.append("Algorithm: ").append(getAlgorithm()).lineEnd();
        s1.append("Key: ").lineEnd();
        m_key.printTo(s1.incremented(), false);
    }

    /**
     * Prints the string representation of the X500Signer to a PrefixedStringBuffer.
     *
     * @param sb passed-in PrefixedStringBuffer to be filled by X500Signer data
     */
    public void toString(PrefixedStringBuffer sb) {
        // Both printing entry points produce identical output; toString(sb) only delegates.
        printTo(sb);
    }
}
