package com.minezo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Access to the JCA services the code uses. Those every Java runtime must provide (MD5, SHA-1,
 * X.509, PKIX) throw no checked exception.
 */
public final class BasicCrypto {
    private BasicCrypto() {
    }

    /**
     * Unlike getMD5 and getSHA1, the algorithm here may be absent, so the checked exception
     * reaches the caller.
     */
    public static MessageDigest getMD(String alg) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(alg);
    }

    public static MessageDigest getMD5() {
        return requiredMD("MD5");
    }

    public static MessageDigest getSHA1() {
        return requiredMD("SHA-1");
    }

    /**
     * The signature of a key algorithm ("RSA", "DSA", "EC") with a hash algorithm ("SHA1",
     * "SHA-256", "MD5"), for example "SHA1withRSA".
     */
    public static Signature getSig(String keyAlg, String hashAlg) throws NoSuchAlgorithmException {
        // Java names elliptic-curve signatures "ECDSA", so "EC" in any case maps to it.
        String key = "EC".equalsIgnoreCase(keyAlg) ? "ECDSA" : keyAlg;
        // The hyphen is removed to form the standard name: ("EC", "SHA-256") gives
        // "SHA256withECDSA", ("RSA", "SHA1") gives "SHA1withRSA".
        return Signature.getInstance(hashAlg.replace("-", "") + "with" + key);
    }

    public static CertificateFactory getCertificateFactory() {
        try {
            return CertificateFactory.getInstance("X.509");
        } catch (CertificateException ex) {
            // Every Java runtime must provide X.509, so a failure here is thrown unchecked.
            throw new TmProcessingRuntimeException("No X.509 CertificateFactory", ex);
        }
    }

    public static CertPathValidator getCertPathValidator() {
        try {
            return CertPathValidator.getInstance("PKIX");
        } catch (NoSuchAlgorithmException ex) {
            throw new TmProcessingRuntimeException("No PKIX CertPathValidator", ex);
        }
    }

    /** The MD5 hash of data, base64 encoded. */
    public static String encodedHashMD5(byte[] data) {
        return Base64.encode(getMD5().digest(data));
    }

    /** The type of a Java key store file ("JKS"). */
    public static String getDefaultKeyStoreType() {
        // Always "JKS", whatever KeyStore.getDefaultType() returns on this runtime.
        return "JKS";
    }

    public static String getPKCS12KeyStoreType() {
        return "PKCS12";
    }

    private static MessageDigest requiredMD(String alg) {
        try {
            return MessageDigest.getInstance(alg);
        } catch (NoSuchAlgorithmException ex) {
            throw new TmProcessingRuntimeException("No " + alg + " MessageDigest", ex);
        }
    }
}
