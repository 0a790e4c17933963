/*
 * Builds one self-signed RSA certificate through TestCerts and checks that the JDK verifies it.
 * X509Cert then parses its DER, verifies and validates it, renders the same bytes again and prints
 * the name and the signature algorithm. X509CertHandle must report the common name, root status
 * and SHA-1 fingerprint. A copy cut 20 bytes short must fail to parse.
 */
package com.minezo.datahandlers;

import static org.junit.Assert.*;

import com.minezo.datahandlers.x500.X509Cert;
import com.minezo.datahandlers.x500.X509CertHandle;
import com.minezo.util.PrefixedStringBuffer;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

/** Build, parse and print an X.509 certificate; reject a truncated one. */
public class X509CertTest {

    @Test
    public void buildParsePrintAndRejectTruncated() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate jdk = TestCerts.selfSignedJdk(kp, "Cert Test");
        // the JDK accepts the library's DER and its signature
        jdk.verify(kp.getPublic());
        assertEquals("SHA256withRSA", jdk.getSigAlgName());

        byte[] der = jdk.getEncoded();
        X509Cert cert = X509Cert.FACT.parse(der, TestCerts.CF);
        cert.verifyCert(kp.getPublic());
        cert.validate();
        // Rendering must give back the parsed DER byte for byte, so any difference in re-encoding
        // fails here.
        assertArrayEquals(der, cert.render(TestCerts.CF));

        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        cert.printTo(psb, true);
        String text = psb.toString();
        assertTrue(text, text.contains("Cert Test"));
        assertTrue(text, text.contains("SHA256withRSA"));

        X509CertHandle handle = new X509CertHandle(jdk);
        assertEquals("Cert Test", handle.getCommonName());
        assertTrue(handle.isRootCA());
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(der);
        // BigInteger(1, sha1).toString(16) drops leading zero digits, so the handle's fingerprint
        // is stripped of separators, lower-cased and stripped of leading zeros before the two are
        // compared; e.g. a digest starting 0x0A reads as "a..." on both sides.
        assertEquals(new java.math.BigInteger(1, sha1).toString(16),
                handle.getSHA1Fingerprint().replaceAll("[^0-9a-fA-F]", "").toLowerCase().replaceFirst("^0+", ""));

        try {
            // Cutting the last 20 bytes leaves the outer DER length claiming more bytes than
            // remain, so parse must throw ParsingException rather than return a certificate.
            X509Cert.FACT.parse(Arrays.copyOf(der, der.length - 20), TestCerts.CF);
            fail("truncated certificate parsed");
        } catch (ParsingException expected) {
        }
    }
}
