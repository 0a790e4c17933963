/*
 * Checks PE and CAB Authenticode handling end to end. AuthenticodeFiles makes each file signed,
 * unsigned and with one altered byte, and the matching factory parses it from a memory-mapped
 * temporary file. A signed file must verify with one signer, the test's certificate, SHA-256 and
 * no timestamp. An unsigned file must not verify, and an altered file must still read as signed
 * but fail verification.
 */
package com.minezo.datahandlers;

import static com.minezo.datahandlers.AuthenticodeFiles.*;
import static org.junit.Assert.*;

import com.minezo.datahandlers.windows.authenticode.AuthenticodeSignedFile;
import com.minezo.datahandlers.windows.cabformat.CabFile;
import com.minezo.datahandlers.windows.peformat.PEFile;
import com.minezo.util.io.TmMappedFileReader;
import com.minezo.util.io.TmReader;
import com.minezo.util.logger.TmLoggerNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Verify the Authenticode signature of a PE and of a CAB file made by the test. */
public class AuthenticodeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the reader through readerOut because verify needs the same reader later, and the
     * caller must close it.
     */
    private AuthenticodeSignedFile parse(AuthenticodeSignedFile.Factory fact, byte[] data, TmReader[] readerOut) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        TmReader r = TmMappedFileReader.makeLE(f, 4096, TmMappedFileReader.Mode.NORMAL);
        readerOut[0] = r;
        // Reading the first int moves the reader, so reset returns it to offset 0 before the full
        // parse.
        assertTrue(fact.checkMagicLE(r.readInt()));
        r.reset();
        return fact.parse(new TmLoggerNull(), r, f.getName());
    }

    private void checkSignedUnsignedAltered(AuthenticodeSignedFile.Factory fact, byte[] unsigned, byte[] signed,
            int alterAt, X509Certificate cert) throws Exception {
        TmReader[] r = new TmReader[1];
        AuthenticodeSignedFile good = parse(fact, signed, r);
        assertTrue(good.isSigned());
        assertFalse(good.hasSignatureProblems());
        assertTrue(good.verify(r[0]));
        assertEquals(1, good.getSignerCertCount());
        assertEquals(cert, good.getCertChains().get(0)[0]);
        assertEquals("SHA-256", good.getDigestAlgorithm().getName());
        assertFalse(good.isTimeStamped());
        r[0].close();

        AuthenticodeSignedFile none = parse(fact, unsigned, r);
        assertFalse(none.isSigned());
        assertFalse(none.verify(r[0]));
        r[0].close();

        byte[] altered = signed.clone();
        // XOR with 0x55 flips four bits of one byte inside the hashed range, so the file keeps its
        // signature but the digest no longer matches.
        altered[alterAt] ^= 0x55;
        AuthenticodeSignedFile bad = parse(fact, altered, r);
        assertTrue(bad.isSigned());
        assertFalse(bad.verify(r[0]));
        r[0].close();
    }

    @Test
    public void peFileSignedUnsignedAndAltered() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "PE Signer");
        byte[] pe = unsignedPE();
        // Offset 0x300 lies in the section bytes that peDigest hashes.
        checkSignedUnsignedAltered(PEFile.FACT, pe, signPE(pe, kp, cert), 0x300, cert);
    }

    @Test
    public void cabFileSignedUnsignedAndAltered() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "CAB Signer");
        byte[] signed = signCAB(kp, cert);
        // Keeping the first CAB_SIG bytes drops the signature; the unsigned assertions also rely
        // on clearing the field at 30, which cab() sets to 4 only when it reserves space.
        byte[] unsigned = Arrays.copyOf(signed, CAB_SIG);
        ByteBuffer.wrap(unsigned).order(ByteOrder.LITTLE_ENDIAN).putShort(30, (short) 0);
        // CAB_PAYLOAD + 10 is offset 70, inside the hashed payload.
        checkSignedUnsignedAltered(CabFile.FACT, unsigned, signed, CAB_PAYLOAD + 10, cert);
    }
}
