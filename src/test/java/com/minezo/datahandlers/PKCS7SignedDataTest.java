/*
 * Checks PKCS#7 SignedData parsing and verification on three signatures: one made by the JDK's jar
 * signer, the same one rewritten with indefinite lengths, and one made by the library's own
 * builder. Each is parsed through the default ASN.1 decoder. verify must return the signing
 * certificate for the signed bytes and throw ProcessingException for changed ones.
 */
package com.minezo.datahandlers;

import static org.junit.Assert.*;

import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCS7SignedData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Verify a PKCS#7 signature, good and tampered. */
public class PKCS7SignedDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void verifyJdkMadeSignatureGoodAndTampered() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "JDK Signer");
        File signed = jdkSignedJar(kp, cert);
        // The jar signer's signature block signs the .SF file, so the .SF bytes are the detached
        // content passed to verify.
        byte[] sf = TestJars.readEntry(signed, "META-INF/JDKSIGN.SF");
        byte[] block = TestJars.readEntry(signed, "META-INF/JDKSIGN.RSA");

        PKCS7SignedData p7 = PKCS7SignedData.FACT.parse(TestCerts.CF.makeDecoder(block));
        X509Certificate[] signers = p7.verify(sf);
        assertEquals(1, signers.length);
        assertEquals(cert, signers[0]);

        byte[] tampered = sf.clone();
        // Flipping the lowest bit of a byte near the end changes the content, so its digest no
        // longer matches the signed one.
        tampered[tampered.length - 3] ^= 1;
        try {
            p7.verify(tampered);
            fail("tampered content verified");
        } catch (ProcessingException expected) {
        }
    }

    /** The same JDK-made signature block in BER, its constructed values with indefinite length. */
    @Test
    public void verifyIndefiniteLengthSignature() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "JDK Signer");
        File signed = jdkSignedJar(kp, cert);
        byte[] sf = TestJars.readEntry(signed, "META-INF/JDKSIGN.SF");
        byte[] der = TestJars.readEntry(signed, "META-INF/JDKSIGN.RSA");

        // ContentInfo { OID, [0] { SignedData { version, digestAlgorithms, ContentInfo { OID }, ... } } }
        int[] ci = contents(der, 0), x = contents(der, ci[0] + 11), sd = contents(der, x[0]);
        // algs[1] ends the digest algorithm set, which is where the inner ContentInfo starts;
        // inner spans that ContentInfo's contents.
        int[] algs = contents(der, sd[0] + 3), inner = contents(der, algs[1]);
        ByteArrayOutputStream ber = new ByteArrayOutputStream();
        // Each rewritten constructed value gets its tag with length byte 0x80 followed by its
        // copied contents, and needs a closing pair of zero bytes.
        ber.write(new byte[] { 0x30, (byte) 0x80 });
        ber.write(der, ci[0], 11);
        ber.write(new byte[] { (byte) 0xA0, (byte) 0x80, 0x30, (byte) 0x80 });
        ber.write(der, sd[0], algs[1] - sd[0]);
        ber.write(new byte[] { 0x30, (byte) 0x80 });
        ber.write(der, inner[0], inner[1] - inner[0]);
        // Two zero bytes close the inner ContentInfo before the rest of SignedData, the
        // certificates and signer infos, is copied.
        ber.write(new byte[2]);
        ber.write(der, inner[1], sd[1] - inner[1]);
        // Six zero bytes close SignedData, the [0] wrapper and the outer ContentInfo, in that
        // order.
        ber.write(new byte[6]);

        PKCS7SignedData p7 = PKCS7SignedData.FACT.parse(TestCerts.CF.makeDecoder(ber.toByteArray()));
        assertEquals(cert, p7.verify(sf)[0]);
    }

    /** A jar of one entry that the JDK's signer signs as JDKSIGN. */
    private File jdkSignedJar(KeyPair kp, X509Certificate cert) throws Exception {
        Map<String, byte[]> ents = new LinkedHashMap<>();
        ents.put("a.txt", "hello".getBytes(StandardCharsets.UTF_8));
        return TestJars.jdkSign(TestJars.makeJar(tmp.newFile("in.jar"), ents), tmp.newFile("out.jar"), kp, cert, "JDKSIGN");
    }

    /** The start and end of the contents of the DER value at off. */
    private static int[] contents(byte[] der, int off) {
        // Short form when the length byte is below 0x80; otherwise its low bits count the
        // big-endian length bytes that follow. For example, 30 82 05 1A gives n 2, len 0x051A =
        // 1306 and start off + 4.
        int len = der[off + 1] & 0xff, start = off + 2;
        if (0x80 < len) {
            int n = len - 0x80;
            for (len = 0; 0 < n--;) len = len << 8 | der[start++] & 0xff;
        }
        return new int[] { start, start + len };
    }

    @Test
    public void builtSignatureRoundTrip() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "Lib Signer");
        byte[] data = "signed content".getBytes(StandardCharsets.UTF_8);

        PKCS7SignedData.Builder b = PKCS7SignedData.FACT.makeBuilder(TestCerts.CF);
        // The data is external, so the built block carries no content and verify must be given the
        // same bytes.
        b.initExternalData(AlgorithmIdentifier.FACT.make("SHA-256"), data);
        b.addSigner(kp.getPrivate(), new Certificate[] { cert });
        byte[] der = b.buildIt().getASN1Encoded(TestCerts.CF);

        PKCS7SignedData p7 = PKCS7SignedData.FACT.parse(TestCerts.CF.makeDecoder(der));
        assertEquals(cert, p7.verify(data)[0]);
        // The test expects the chain of a self-signed certificate to be that certificate alone.
        assertArrayEquals(new X509Certificate[] { cert }, p7.getCertChainFor(cert));
        try {
            // Differs from the signed text only in the case of its last letter.
            p7.verify("signed contenT".getBytes(StandardCharsets.UTF_8));
            fail("other content verified");
        } catch (ProcessingException expected) {
        }
    }
}
