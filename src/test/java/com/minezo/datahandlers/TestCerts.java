/*
 * Makes RSA keys and self-signed certificates with the library's builder, and converts them to JDK
 * certificates for tests that compare them with parsed signer certificates. CF is the shared coder
 * factory that the other tests also use to encode and decode.
 */
package com.minezo.datahandlers;

import com.minezo.datahandlers.asn1.ASN1UTCTime;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCS8PrivateKeyInfo;
import com.minezo.datahandlers.x500.X500RDNSequence;
import com.minezo.datahandlers.x500.X500Signer;
import com.minezo.datahandlers.x500.X509Cert;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Test keys and self-signed certificates, made at test time with the library's own certificate
 * builder (X509Cert.Builder, X500Signer, the DER encoder).
 */
public final class TestCerts {
    static final ASN1CoderFactory CF = ASN1CoderFactory.getDefault();

    private TestCerts() {}

    public static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    static X509Cert selfSigned(KeyPair kp, String commonName) throws Exception {
        X500RDNSequence.Builder nb = X500RDNSequence.FACT.makeBuilder(CF);
        nb.addCountry("DE");
        nb.addOrg("Test Org");
        nb.addCommonName(commonName);
        // The one name serves as the subject here and as the signer's name below, which makes the
        // certificate self-signed.
        X500RDNSequence name = nb.build();
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Validity starts one day before now in GMT, so the certificate is already valid when the
        // tests run, and it ends one year after that start.
        from.add(Calendar.DAY_OF_MONTH, -1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.YEAR, 1);
        X509Cert.Builder b = X509Cert.FACT.makeBuilder(CF, name, System.currentTimeMillis(),
                ASN1UTCTime.FACT.make(from), ASN1UTCTime.FACT.make(to), "test");
        b.setPublicKey(kp.getPublic());
        // The JDK's encoded private key is parsed into the library's PKCS#8 form, which X500Signer
        // takes.
        PKCS8PrivateKeyInfo key = PKCS8PrivateKeyInfo.FACT.parse(CF.makeDecoder(kp.getPrivate().getEncoded()));
        X500Signer signer = new X500Signer(AlgorithmIdentifier.FACT.make("SHA256withRSA"), name, key);
        return b.buildSigned(signer);
    }

    public static X509Certificate selfSignedJdk(KeyPair kp, String commonName) throws Exception {
        return selfSigned(kp, commonName).convert();
    }
}
