package com.minezo.datahandlers;

import static org.junit.Assert.*;

import com.minezo.datahandlers.java.jarfile.TmJarEntry;
import com.minezo.datahandlers.java.jarfile.TmJarFile;
import com.minezo.datahandlers.java.jarfile.TmSignedJarFile;
import com.minezo.util.TempFileMgr;
import com.minezo.util.logger.TmLoggerNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 5: open a jar, check its signatures, add and replace entries, sign, write, read back as signed. */
public class TmSignedJarFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final TmJarFile.TmJarFilePerformanceValues PERF =
            new TmJarFile.TmJarFilePerformanceValues(-1, -1, -1, 4096, true, true, false);

    private TmSignedJarFile open(File f, boolean verify) throws Exception {
        return TmSignedJarFile.makeSigned(new TempFileMgr(tmp.getRoot()), f, PERF, verify, new TmLoggerNull());
    }

    private static Map<String, byte[]> entries() throws Exception {
        Map<String, byte[]> ents = new LinkedHashMap<>();
        try (InputStream is = TmSignedJarFileTest.class.getResourceAsStream("TestCerts.class")) {
            ents.put("p/TestCerts.class", is.readAllBytes());
        }
        ents.put("res.txt", "original".getBytes(StandardCharsets.UTF_8));
        return ents;
    }

    @Test
    public void addReplaceSignWriteAndReadBackSigned() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "Jar Signer");
        File in = TestJars.makeJar(tmp.newFile("in.jar"), entries());

        TmSignedJarFile jar = open(in, true);
        assertTrue(jar.hasClassEntries());
        assertFalse(jar.getSigSetMgr().isStrictlySigned());
        assertNotNull(jar.addEntry("added.txt", "added".getBytes(StandardCharsets.UTF_8)));
        assertNull(jar.addEntry("added.txt", new byte[1]));
        assertTrue(jar.replaceEntry(jar.getTmJarEntry("res.txt"), "replaced".getBytes(StandardCharsets.UTF_8)));
        jar.sign(kp.getPrivate(), new Certificate[] { cert });
        assertTrue(jar.getSigSetMgr().isStrictlySigned());
        File out = tmp.newFile("out.jar");
        jar.writeTo(out);
        jar.closeIt();

        // the JDK reads every entry as signed by the certificate
        int signedEntries = 0;
        try (JarFile jf = new JarFile(out, true)) {
            for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
                JarEntry je = en.nextElement();
                try (InputStream is = jf.getInputStream(je)) { is.readAllBytes(); }
                if (je.getName().startsWith("META-INF/")) continue;
                assertNotNull(je.getName(), je.getCertificates());
                assertEquals(cert, je.getCertificates()[0]);
                signedEntries++;
            }
        }
        assertEquals(3, signedEntries);

        // and so does the library
        TmSignedJarFile back = open(out, true);
        try {
            assertTrue(back.getSigSetMgr().isStrictlySigned());
            assertTrue(back.getSigSetMgr().isCorrectlySigned(new TmLoggerNull()));
            assertEquals(1, back.getSigSetMgr().getSignatureSets().size());
            back.forceSignedDataValidation();
            TmJarEntry res = back.getTmJarEntry("res.txt");
            assertEquals(cert, res.getCertificates()[0]);
            assertEquals("replaced", new String(res.getDataInputStream(new byte[4096]).readAllBytes(), StandardCharsets.UTF_8));

            // removing the signatures leaves an unsigned jar
            back.removeSignatures();
            File unsigned = tmp.newFile("unsigned.jar");
            back.writeTo(unsigned);
            try (JarFile jf = new JarFile(unsigned, true)) {
                assertNull(jf.getEntry("META-INF/SIGNER.SF"));
                assertNull(jf.getEntry("META-INF/SIGNER.RSA"));
            }
        } finally {
            back.closeIt();
        }
    }

    @Test
    public void jdkSignedJarGoodAndTampered() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair();
        X509Certificate cert = TestCerts.selfSignedJdk(kp, "JDK Signer");
        File signed = TestJars.jdkSign(TestJars.makeJar(tmp.newFile("in.jar"), entries()), tmp.newFile("signed.jar"), kp, cert, "JDKSIGN");

        TmSignedJarFile jar = open(signed, true);
        try {
            assertTrue(jar.getSigSetMgr().isCorrectlySigned(new TmLoggerNull()));
            jar.forceSignedDataValidation();
            assertEquals(cert, jar.getTmJarEntry("p/TestCerts.class").getCertificates()[0]);
        } finally {
            jar.closeIt();
        }

        // an entry changed after signing fails verification
        File tampered = tmp.newFile("tampered.jar");
        try (ZipFile zf = new ZipFile(signed); ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tampered))) {
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                ZipEntry ze = en.nextElement();
                zos.putNextEntry(new ZipEntry(ze.getName()));
                byte[] data = zf.getInputStream(ze).readAllBytes();
                zos.write("res.txt".equals(ze.getName()) ? "changed!".getBytes(StandardCharsets.UTF_8) : data);
                zos.closeEntry();
            }
        }
        TmSignedJarFile bad = open(tampered, true);
        try {
            assertTrue(bad.getSigSetMgr().isStrictlySigned());
            bad.forceSignedDataValidation();
            fail("tampered jar verified");
        } catch (SecurityException expected) {
        } finally {
            bad.closeIt();
        }
    }
}
