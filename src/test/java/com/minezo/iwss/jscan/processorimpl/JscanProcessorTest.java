/*
 * Each test starts a daemon through DaemonHarness, sends it FILE commands and checks the reply
 * code, its reason or description, and what became of the file on disk. daemon() must run before
 * file(): it stores the harness in d, and file() and the assertions on d.baseDir read it back. The
 * Prepare callback fills the base directory with certificates and keys before the daemon starts,
 * and the configuration lines are applied after it starts. The inputs are made on the fly: applet
 * JARs and class files from SampleApplet's own bytes, JARs signed through the JDK's JarSigner, and
 * PE and CAB images from the AuthenticodeFiles helpers.
 */
package com.minezo.iwss.jscan.processorimpl;

import static com.minezo.datahandlers.AuthenticodeFiles.*;
import static com.minezo.datahandlers.TestCerts.rsaKeyPair;
import static com.minezo.datahandlers.TestCerts.selfSignedJdk;
import static com.minezo.iwss.daemonimpl.DaemonHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.certadmin.CertCompare;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certadmin.TmCertAdmin;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.daemonimpl.DaemonHarness;
import com.minezo.iwss.daemonimpl.DaemonHarness.Conn;
import com.minezo.iwss.daemonimpl.DaemonHarness.Reply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FILE commands on files that the tests make: applet JARs and classes, PE and CAB files, others. */
public class JscanProcessorTest {
    /**
     * The dots of the class name become slashes, so appletJar writes the class under the path that
     * entry() and the ZipFile checks look up.
     */
    static final String APPLET = SampleApplet.class.getName().replace('.', '/') + ".class";
    /** The session's properties as the proxy sends them: the policy name is Base64 ("Default"). */
    static final String SESSION = "jscan.session.origin_uri=http://applets.test/a.jar|jscan.session.policyname=RGVmYXVsdA==";

    /**
     * Each test gets a fresh folder, used as the harness root and the daemon's start directory;
     * newFile fails on a name already used, so each input file in a test needs its own name.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by daemon() and read by file(); it stays null if a test fails before a harness is built.
     */
    DaemonHarness d;

    /**
     * Runs after every test, including failed ones, so no daemon outlives its test.
     */
    @After
    public void halt() throws Exception {
        if (null != d) d.close();
    }

    /** A daemon configured with the processor factory (the base directory is filled by prepare first). */
    DaemonHarness daemon(Prepare prepare, String... config) throws Exception {
        // Assigned before start so that halt() still closes the harness if prepare or start
        // throws.
        d = new DaemonHarness(tmp.getRoot());
        // The directory is filled before start, so the daemon finds the certificates and the
        // re-signing key already in place.
        prepare.run(d.baseDir);
        // start must return null here; any other value fails the test and shows that value as the
        // mismatch.
        assertEquals(null, d.start(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port));
        assertEquals(OK, d.configure(d.config(config)).code);
        return d;
    }

    /**
     * Like a Consumer of File but allowed to throw checked exceptions, so the lambdas can write
     * files and use KeyStore directly.
     */
    interface Prepare {
        void run(File baseDir) throws Exception;
    }

    /** FILE: the session properties joined with '|', then the path of the file. */
    Reply file(File f, String... sessionProps) throws Exception {
        // Each call opens its own connection and closes it when the reply is in.
        try (Conn c = d.connect()) {
            // For example, SESSION plus "jscan.sess_applet_act.unsigned=INSTRUMENT" gives the
            // session properties with a third pipe-separated entry, followed by the file's
            // absolute path.
            return c.call(FILE, String.join("|", sessionProps), f.getAbsolutePath());
        }
    }

    /** An unsigned applet JAR is instrumented, blocked, or stubbed out as its action says. */
    @Test
    public void unsignedAppletJar() throws Exception {
        // No certificates or keys are needed for unsigned JARs.
        daemon(base -> { });

        File jar = appletJar("a.jar");
        Reply r = file(jar, SESSION, "jscan.sess_applet_act.unsigned=INSTRUMENT");
        assertEquals(r.toString(), MODIFY, r.code);
        assertTrue(r.desc, r.desc.contains("file is not signed"));
        try (ZipFile zf = new ZipFile(jar)) {
            // the runtime classes from <base>/runtime, and the session's policy properties in the applet
            assertNotNull(zf.getEntry("com/minezo/iwss/jscan/runtime/Session.class"));
            assertNotNull(zf.getEntry("com/minezo/iwss/jscan/runtime/PolicyProps.class"));
            // ISO-8859-1 maps each byte to one char, so names in the class bytes can be searched
            // without decoding errors.
            String applet = new String(entry(zf, APPLET), StandardCharsets.ISO_8859_1);
            assertTrue(applet.contains("jscan.session.origin_uri"));
            assertTrue(applet.contains("setAppletInstance"));
        }

        File blocked = appletJar("b.jar");
        // The bytes are kept to prove that BLOCK without stub-out leaves the JAR untouched.
        byte[] before = Files.readAllBytes(blocked.toPath());
        r = file(blocked, SESSION, "jscan.sess_applet_act.unsigned=BLOCK",
                "jscan.sess_applet_act.stub_out_blocked_applet=false");
        assertEquals(r.toString(), REJECT, r.code);
        assertArrayEquals(before, Files.readAllBytes(blocked.toPath()));

        File stubbed = appletJar("c.jar");
        // Without the stub_out_blocked_applet=false override, BLOCK yields REJECT_STUBOUT and
        // rewrites the applet class.
        r = file(stubbed, SESSION, "jscan.sess_applet_act.unsigned=BLOCK");
        assertEquals(r.toString(), REJECT_STUBOUT, r.code);
        try (ZipFile zf = new ZipFile(stubbed)) {
            String applet = new String(entry(zf, APPLET), StandardCharsets.ISO_8859_1);
            assertTrue(applet.contains("StubAppletDisplay"));
        }
    }

    /**
     * JARs signed by a trusted, a blacklisted and an unknown certificate; a trusted one instrumented
     * and re-signed holds its new signature files first after the manifest.
     */
    @Test
    public void signedAppletJars() throws Exception {
        // Three separate key pairs, so each signed JAR points to exactly one of the three
        // certificates.
        KeyPair trustedKey = rsaKeyPair(), blackKey = rsaKeyPair(), unknownKey = rsaKeyPair();
        X509Certificate trusted = selfSignedJdk(trustedKey, "Trusted Signer");
        X509Certificate black = selfSignedJdk(blackKey, "Blacklisted Signer");
        X509Certificate unknown = selfSignedJdk(unknownKey, "Unknown Signer");
        File mailQueue = tmp.newFolder("mailq");
        daemon(base -> {
            File installed = new File(base, "certificates/base_installed");
            Files.write(new File(installed, "trusted.cer").toPath(), trusted.getEncoded());
            Files.write(new File(installed, "black.cer").toPath(), black.getEncoded());
            // the administrator blacklists one of them through the certificate admin library
            NoteKeeper nk = NoteKeeper.make("test");
            TmCertAdmin admin = TmCertAdmin.make(nk, base, "en", false);
            assertNotNull(nk.toString(), admin);
            // The blacklisted certificate is found by comparing each active handle's certificate
            // with it.
            for (CertHandle h : admin.getActiveOrdered(CertCompare.ORDER_BY_COMMON_NAME_ASC)) {
                if (black.equals(h.getCert())) assertTrue(nk.toString(), admin.setBlacklist(nk, h, true));
            }
            // and installs the trusted key as the key that re-signs instrumented JARs
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // Loading from null creates an empty key store that entries can be added to.
            ks.load(null, null);
            ks.setKeyEntry("k", trustedKey.getPrivate(), "pw".toCharArray(), new Certificate[] {trusted});
            File p12 = new File(base, "resign.p12");
            try (OutputStream os = new FileOutputStream(p12)) { ks.store(os, "pw".toCharArray()); }
            assertTrue(nk.toString(), admin.newResigningCert(nk, p12.getPath(), "pw"));
        }, "jscan.process.email_queue_dir=" + mailQueue);
        // Keeps the blocked JARs at plain REJECT instead of REJECT_STUBOUT.
        String noStub = "jscan.sess_applet_act.stub_out_blocked_applet=false";

        File good = sign(appletJar("t.jar"), trustedKey, trusted);
        byte[] before = Files.readAllBytes(good.toPath());
        Reply r = file(good, SESSION, noStub);
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.reason.contains("Signature trusted"));
        // An accepted trusted JAR is passed through byte for byte.
        assertArrayEquals(before, Files.readAllBytes(good.toPath()));

        r = file(sign(appletJar("b.jar"), blackKey, black), SESSION, noStub);
        assertEquals(r.toString(), REJECT, r.code);
        assertTrue(r.toString(), r.reason.contains("Blacklisted certificate"));

        r = file(sign(appletJar("u.jar"), unknownKey, unknown), SESSION, noStub);
        assertEquals(r.toString(), REJECT, r.code);
        assertTrue(r.toString(), r.reason.contains("Chain not trusted"));
        // the unknown signer is scavenged into the inactive store, with the URL it came from
        String scavenged = Files.readString(new File(d.baseDir, "certificates/scavengedcerts.props").toPath());
        assertTrue(scavenged, scavenged.contains("=inactive") && scavenged.contains("applets.test"));
        // Only the unknown signer lands in certificates/dynamic: exactly one .cer file, whose
        // bytes equal that certificate's DER encoding.
        File[] dynamic = new File(d.baseDir, "certificates/dynamic").listFiles((dir, n) -> n.endsWith(".cer"));
        assertEquals(1, dynamic.length);
        assertArrayEquals(unknown.getEncoded(), Files.readAllBytes(dynamic[0].toPath()));

        // notification files: one for each blocked JAR and one for the new certificate
        StringBuilder mails = new StringBuilder();
        // Only the notification text files are read, for the failure message and the content
        // check.
        for (File f : mailQueue.listFiles((dir, n) -> n.startsWith("ISM_jscan") && n.endsWith(".txt"))) {
            mails.append(Files.readString(f.toPath())).append('\n');
        }
        // The count covers every file in the queue, so any extra file also fails the test: two
        // blocked JARs and one new certificate make three.
        assertEquals(mails.toString(), 3, mailQueue.list().length);
        assertTrue(mails.toString(), mails.indexOf("T root") >= 0 && mails.indexOf("CN=Unknown Signer") >= 0);

        File resigned = sign(appletJar("r.jar"), trustedKey, trusted);
        // INSTRUMENT-RESIGN on a trusted signature makes the daemon rewrite the JAR and sign it
        // again with the key from resign.p12.
        r = file(resigned, SESSION, "jscan.sess_applet_act.sig_trusted=INSTRUMENT-RESIGN");
        assertEquals(r.toString(), MODIFY, r.code);
        try (JarInputStream jis = new JarInputStream(new FileInputStream(resigned))) {
            // JarInputStream consumes the manifest itself, so the first entry it returns is the
            // one stored right after it.
            assertEquals("META-INF/SIGNER.SF", jis.getNextJarEntry().getName());
            for (JarEntry e; null != (e = jis.getNextJarEntry());) {
                // getCertificates only returns the signers once the entry has been read to its
                // end.
                jis.readAllBytes();
                if (!e.getName().startsWith("META-INF/")) assertEquals(e.getName(), trusted, e.getCertificates()[0]);
            }
        }
    }

    /** A class file is instrumented in place; any other file is not a subject file. */
    @Test
    public void classAndOtherFiles() throws Exception {
        daemon(base -> { });
        File cls = tmp.newFile("SampleApplet.class");
        Files.write(cls.toPath(), appletClass());
        Reply r = file(cls, SESSION);
        assertEquals(r.toString(), MODIFY, r.code);
        // The class is changed in place: the same file now holds the instrumented bytes.
        assertTrue(new String(Files.readAllBytes(cls.toPath()), StandardCharsets.ISO_8859_1).contains("setAppletInstance"));

        File other = tmp.newFile("page.html");
        // An applet tag in HTML does not make the file a subject file.
        Files.writeString(other.toPath(), "<html><applet code=SampleApplet></applet></html>");
        r = file(other, SESSION);
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.desc.contains("Not a subject file"));
    }

    /** Signed and unsigned PE and CAB files, accepted or rejected as the session says. */
    @Test
    public void peAndCabFiles() throws Exception {
        KeyPair kp = rsaKeyPair();
        X509Certificate cert = selfSignedJdk(kp, "Code Signer");
        daemon(base -> Files.write(new File(base, "certificates/base_installed/signer.cer").toPath(), cert.getEncoded()));
        // Without this setting only COM objects are checked, as the plain3.exe case shows.
        String anyPE = "mmc.sess_pe_act.enforce_for_com_objects_only=false";

        Reply r = file(write("signed.exe", signPE(unsignedPE(), kp, cert)), SESSION, anyPE, "mmc.sess_pe_act.block_unsigned=true");
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.reason.contains("Signature trusted"));
        r = file(write("plain.exe", unsignedPE()), SESSION, anyPE, "mmc.sess_pe_act.block_unsigned=true");
        assertEquals(r.toString(), REJECT, r.code);
        // Without block_unsigned, an unsigned PE is accepted.
        assertEquals(ACCEPT, file(write("plain2.exe", unsignedPE()), SESSION, anyPE).code);
        // by default only COM objects are subject files
        assertEquals(ACCEPT, file(write("plain3.exe", unsignedPE()), SESSION, "mmc.sess_pe_act.block_unsigned=true").code);

        r = file(write("signed.cab", signCAB(kp, cert)), SESSION, "mmc.sess_cab_act.block_unsigned=true");
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.reason.contains("Signature trusted"));
        r = file(write("plain.cab", cab(0)), SESSION, "mmc.sess_cab_act.block_unsigned=true");
        assertEquals(r.toString(), REJECT, r.code);
        // BLOCKALL rejects a CAB even when its signer is trusted.
        r = file(write("all.cab", signCAB(kp, cert)), SESSION, "mmc.sess_cab_act.action=BLOCKALL");
        assertEquals(r.toString(), REJECT, r.code);
    }

    /**
     * Writes into a new temporary file; each name can be used only once per test.
     */
    File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    // ---- inputs made by the tests ----

    static byte[] appletClass() throws Exception {
        // The resource is looked up next to SampleApplet's own class file.
        try (InputStream in = SampleApplet.class.getResourceAsStream("SampleApplet.class")) {
            return in.readAllBytes();
        }
    }

    File appletJar(String name) throws Exception {
        File f = tmp.newFile(name);
        Manifest man = new Manifest();
        // The manifest gets a version attribute and is written by JarOutputStream as the JAR's
        // first entry.
        man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(f), man)) {
            jos.putNextEntry(new JarEntry(APPLET));
            jos.write(appletClass());
            jos.closeEntry();
        }
        return f;
    }

    /** Signs with the JDK's jarsigner API; the signed JAR replaces the file. */
    File sign(File jar, KeyPair kp, X509Certificate cert) throws Exception {
        // JarSigner reads from the ZipFile while it writes the stream, so the output goes to a
        // separate file first.
        File out = new File(jar.getPath() + ".signed");
        JarSigner signer = new JarSigner.Builder(kp.getPrivate(),
                CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert))).build();
        try (ZipFile zf = new ZipFile(jar); OutputStream os = new FileOutputStream(out)) {
            signer.sign(zf, os);
        }
        // Replacing the input keeps the caller's File valid, now pointing at the signed JAR.
        Files.move(out.toPath(), jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return jar;
    }

    static byte[] entry(ZipFile zf, String name) throws Exception {
        // Reads the whole entry; the caller must name an entry that exists.
        try (InputStream in = zf.getInputStream(zf.getEntry(name))) {
            return in.readAllBytes();
        }
    }
}
