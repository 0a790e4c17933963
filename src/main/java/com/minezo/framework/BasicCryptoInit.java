/*
 * Checks that the Java runtime provides the digests, signatures, certificate services and key
 * stores the code relies on. Each check asks the runtime for an instance, and the PKCS#12 check
 * also loads one. A failure never propagates: it is logged through keeper.processProblem, and the
 * checks go on. The two public methods are independent and can be called in any order.
 */
package com.minezo.framework;

import com.minezo.framework.keeper.Keeper;
import com.minezo.util.BasicCrypto;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;

/**
 * Checks that the Java runtime has the cryptographic services the code relies on; each one that
 * is missing is recorded as a process problem.
 */
public final class BasicCryptoInit {
    private static final String[] DIGESTS = { "MD5", "SHA-1" };
    private static final String[] SIGNATURES = { "SHA1withRSA", "MD5withRSA", "SHA1withDSA" };

    private BasicCryptoInit() {
    }

    public static void checkJRECrypto(Keeper keeper) {
        // Each algorithm has its own try, so one missing digest or signature does not hide the
        // others.
        for (String alg : DIGESTS) {
            try {
                MessageDigest.getInstance(alg);
            } catch (Exception ex) {
                keeper.processProblem.log("JRE crypto: no {0} message digest: {1}", alg, ex.toString());
            }
        }
        for (String alg : SIGNATURES) {
            try {
                Signature.getInstance(alg);
            } catch (Exception ex) {
                keeper.processProblem.log("JRE crypto: no {0} signature: {1}", alg, ex.toString());
            }
        }
        // The three certificate services share one try, so only the first one that fails is logged
        // and the ones after it go unchecked.
        try {
            CertificateFactory.getInstance("X.509");
            CertPathValidator.getInstance("PKIX");
            KeyStore.getInstance(BasicCrypto.getDefaultKeyStoreType());
        } catch (Exception ex) {
            keeper.processProblem.log("JRE crypto: certificate services missing: {0}", ex.toString());
        }
    }

    /** The PKCS#12 key store (the resigning key's store) can be made and loaded. */
    public static void checkDefaultPKCS12Support(Keeper keeper) {
        try {
            KeyStore ks = KeyStore.getInstance(BasicCrypto.getPKCS12KeyStoreType());
            // Loading with a null stream and null password sets up an empty store, which shows the
            // type works as well as being found.
            ks.load(null, null);
        } catch (Exception ex) {
            keeper.processProblem.log("JRE crypto: no PKCS12 key store support: {0}", ex.toString());
        }
    }
}
