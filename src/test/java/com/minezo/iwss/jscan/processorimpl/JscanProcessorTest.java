package com.minezo.iwss.jscan.processorimpl;

import static com.minezo.iwss.daemonimpl.DaemonHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.ASN1UTCTime;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.datahandlers.pkcs.PKCSAttribute;
import com.minezo.datahandlers.pkcs.PKCS8PrivateKeyInfo;
import com.minezo.datahandlers.x500.X500RDNSequence;
import com.minezo.datahandlers.x500.X500Signer;
import com.minezo.datahandlers.x500.X509Cert;
import com.minezo.iwss.certadmin.CertCompare;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certadmin.TmCertAdmin;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.daemonimpl.DaemonHarness;
import com.minezo.iwss.daemonimpl.DaemonHarness.Conn;
import com.minezo.iwss.daemonimpl.DaemonHarness.Reply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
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
    static final String APPLET = SampleApplet.class.getName().replace('.', '/') + ".class";
    /** The session's properties as the proxy sends them: the policy name is Base64 ("Default"). */
    static final String SESSION = "jscan.session.origin_uri=http://applets.test/a.jar|jscan.session.policyname=RGVmYXVsdA==";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DaemonHarness d;

    @After
    public void halt() throws Exception {
        if (null != d) d.close();
    }

    /** A daemon configured with the processor factory (the base directory is filled by prepare first). */
    DaemonHarness daemon(Prepare prepare, String... config) throws Exception {
        d = new DaemonHarness(tmp.getRoot());
        prepare.run(d.baseDir);
        assertEquals(null, d.start(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port));
        assertEquals(OK, d.configure(d.config(config)).code);
        return d;
    }

    interface Prepare {
        void run(File baseDir) throws Exception;
    }

    /** FILE: the session properties joined with '|', then the path of the file. */
    Reply file(File f, String... sessionProps) throws Exception {
        try (Conn c = d.connect()) {
            return c.call(FILE, String.join("|", sessionProps), f.getAbsolutePath());
        }
    }

    /** Job 3: an unsigned applet JAR is instrumented, blocked, or stubbed out as its action says. */
    @Test
    public void unsignedAppletJar() throws Exception {
        daemon(base -> { });

        File jar = appletJar("a.jar");
        Reply r = file(jar, SESSION, "jscan.sess_applet_act.unsigned=INSTRUMENT");
        assertEquals(r.toString(), MODIFY, r.code);
        assertTrue(r.desc, r.desc.contains("file is not signed"));
        try (ZipFile zf = new ZipFile(jar)) {
            // the runtime classes from <base>/runtime, and the session's policy properties in the applet
            assertNotNull(zf.getEntry("com/minezo/iwss/jscan/runtime/Session.class"));
            assertNotNull(zf.getEntry("com/minezo/iwss/jscan/runtime/PolicyProps.class"));
            String applet = new String(entry(zf, APPLET), StandardCharsets.ISO_8859_1);
            assertTrue(applet.contains("jscan.session.origin_uri"));
            assertTrue(applet.contains("setAppletInstance"));
        }

        File blocked = appletJar("b.jar");
        byte[] before = Files.readAllBytes(blocked.toPath());
        r = file(blocked, SESSION, "jscan.sess_applet_act.unsigned=BLOCK",
                "jscan.sess_applet_act.stub_out_blocked_applet=false");
        assertEquals(r.toString(), REJECT, r.code);
        assertArrayEquals(before, Files.readAllBytes(blocked.toPath()));

        File stubbed = appletJar("c.jar");
        r = file(stubbed, SESSION, "jscan.sess_applet_act.unsigned=BLOCK");
        assertEquals(r.toString(), REJECT_STUBOUT, r.code);
        try (ZipFile zf = new ZipFile(stubbed)) {
            String applet = new String(entry(zf, APPLET), StandardCharsets.ISO_8859_1);
            assertTrue(applet.contains("StubAppletDisplay"));
        }
    }

    /** Job 4: JARs signed by a trusted, a blacklisted and an unknown certificate. */
    @Test
    public void signedAppletJars() throws Exception {
        KeyPair trustedKey = rsa(), blackKey = rsa(), unknownKey = rsa();
        X509Certificate trusted = selfSigned(trustedKey, "Trusted Signer");
        X509Certificate black = selfSigned(blackKey, "Blacklisted Signer");
        X509Certificate unknown = selfSigned(unknownKey, "Unknown Signer");
        File mailQueue = tmp.newFolder("mailq");
        daemon(base -> {
            File installed = new File(base, "certificates/base_installed");
            Files.write(new File(installed, "trusted.cer").toPath(), trusted.getEncoded());
            Files.write(new File(installed, "black.cer").toPath(), black.getEncoded());
            // the administrator blacklists one of them through the certificate admin library
            NoteKeeper nk = NoteKeeper.make("test");
            TmCertAdmin admin = TmCertAdmin.make(nk, base, "en", false);
            assertNotNull(nk.toString(), admin);
            for (CertHandle h : admin.getActiveOrdered(CertCompare.ORDER_BY_COMMON_NAME_ASC)) {
                if (black.equals(h.getCert())) assertTrue(nk.toString(), admin.setBlacklist(nk, h, true));
            }
        }, "jscan.process.email_queue_dir=" + mailQueue);
        String noStub = "jscan.sess_applet_act.stub_out_blocked_applet=false";

        File good = sign(appletJar("t.jar"), trustedKey, trusted);
        byte[] before = Files.readAllBytes(good.toPath());
        Reply r = file(good, SESSION, noStub);
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.reason.contains("Signature trusted"));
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
        File[] dynamic = new File(d.baseDir, "certificates/dynamic").listFiles((dir, n) -> n.endsWith(".cer"));
        assertEquals(1, dynamic.length);
        assertArrayEquals(unknown.getEncoded(), Files.readAllBytes(dynamic[0].toPath()));

        // notification files: one for each blocked JAR and one for the new certificate
        StringBuilder mails = new StringBuilder();
        for (File f : mailQueue.listFiles((dir, n) -> n.startsWith("ISM_jscan") && n.endsWith(".txt"))) {
            mails.append(Files.readString(f.toPath())).append('\n');
        }
        assertEquals(mails.toString(), 3, mailQueue.list().length);
        assertTrue(mails.toString(), mails.indexOf("T root") >= 0 && mails.indexOf("CN=Unknown Signer") >= 0);
    }

    /** Job 6: a class file is instrumented in place; any other file is not a subject file. */
    @Test
    public void classAndOtherFiles() throws Exception {
        daemon(base -> { });
        File cls = tmp.newFile("SampleApplet.class");
        Files.write(cls.toPath(), appletClass());
        Reply r = file(cls, SESSION);
        assertEquals(r.toString(), MODIFY, r.code);
        assertTrue(new String(Files.readAllBytes(cls.toPath()), StandardCharsets.ISO_8859_1).contains("setAppletInstance"));

        File other = tmp.newFile("page.html");
        Files.writeString(other.toPath(), "<html><applet code=SampleApplet></applet></html>");
        r = file(other, SESSION);
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.desc.contains("Not a subject file"));
    }

    /** Job 5: signed and unsigned PE and CAB files, accepted or rejected as the session says. */
    @Test
    public void peAndCabFiles() throws Exception {
        KeyPair kp = rsa();
        X509Certificate cert = selfSigned(kp, "Code Signer");
        daemon(base -> Files.write(new File(base, "certificates/base_installed/signer.cer").toPath(), cert.getEncoded()));
        String anyPE = "mmc.sess_pe_act.enforce_for_com_objects_only=false";

        Reply r = file(write("signed.exe", signPE(kp, cert)), SESSION, anyPE, "mmc.sess_pe_act.block_unsigned=true");
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.reason.contains("Signature trusted"));
        r = file(write("plain.exe", pe()), SESSION, anyPE, "mmc.sess_pe_act.block_unsigned=true");
        assertEquals(r.toString(), REJECT, r.code);
        assertEquals(ACCEPT, file(write("plain2.exe", pe()), SESSION, anyPE).code);
        // by default only COM objects are subject files
        assertEquals(ACCEPT, file(write("plain3.exe", pe()), SESSION, "mmc.sess_pe_act.block_unsigned=true").code);

        r = file(write("signed.cab", signCAB(kp, cert)), SESSION, "mmc.sess_cab_act.block_unsigned=true");
        assertEquals(r.toString(), ACCEPT, r.code);
        assertTrue(r.toString(), r.reason.contains("Signature trusted"));
        r = file(write("plain.cab", cab(0)), SESSION, "mmc.sess_cab_act.block_unsigned=true");
        assertEquals(r.toString(), REJECT, r.code);
        r = file(write("all.cab", signCAB(kp, cert)), SESSION, "mmc.sess_cab_act.action=BLOCKALL");
        assertEquals(r.toString(), REJECT, r.code);
    }

    File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    // PE: DOS header, NT headers at 0x80, optional header at 0x98, one section of data at 0x200
    static final int PE_OPT = 0x98, PE_CHECKSUM = PE_OPT + 64, PE_SECDIR = PE_OPT + 96 + 4 * 8, PE_END = 0x400;

    static byte[] pe() {
        ByteBuffer b = ByteBuffer.allocate(PE_END).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(0, (short) 0x5A4D).putInt(0x3C, 0x80).putInt(0x80, 0x00004550);
        b.putShort(0x84, (short) 0x14C).putShort(0x86, (short) 1).putShort(0x94, (short) 224).putShort(0x96, (short) 0x102);
        b.putShort(PE_OPT, (short) 0x10B).putInt(PE_OPT + 92, 16);
        b.put(PE_OPT + 224, (byte) '.');
        b.putInt(PE_OPT + 232, 0x10).putInt(PE_OPT + 236, 0x1000).putInt(PE_OPT + 240, 0x200).putInt(PE_OPT + 244, 0x200);
        for (int ii = 0x200; ii < PE_END; ii++) b.put(ii, (byte) ii);
        return b.array();
    }

    /** The Authenticode PE hash leaves out the checksum, the certificate table entry and the table. */
    static byte[] signPE(KeyPair kp, X509Certificate cert) throws Exception {
        byte[] pe = pe();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(pe, 0, PE_CHECKSUM);
        md.update(pe, PE_CHECKSUM + 4, PE_SECDIR - PE_CHECKSUM - 4);
        md.update(pe, PE_SECDIR + 8, PE_END - PE_SECDIR - 8);
        byte[] p7 = authenticode(OID.OID_MS_AC_SPC_peImageData, md.digest(), kp, cert);
        ByteBuffer b = ByteBuffer.allocate(PE_END + 8 + p7.length).order(ByteOrder.LITTLE_ENDIAN).put(pe);
        b.putInt(PE_SECDIR, PE_END).putInt(PE_SECDIR + 4, 8 + p7.length);
        b.putInt(PE_END, 8 + p7.length).putShort(PE_END + 4, (short) 0x200).putShort(PE_END + 6, (short) 2);
        b.position(PE_END + 8);
        return b.put(p7).array();
    }

    // CAB: 36 byte header, 4 byte reserve header, 20 byte reserve area, data from 60, signature at 160
    static final int CAB_DATA = 60, CAB_SIG = 160;

    static byte[] cab(int sigLen) {
        ByteBuffer b = ByteBuffer.allocate(CAB_SIG + sigLen).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 0x4643534D).putInt(8, CAB_SIG + sigLen).putInt(16, CAB_SIG);
        b.put(24, (byte) 3).put(25, (byte) 1);
        if (0 < sigLen) {
            b.putShort(30, (short) 4).putShort(36, (short) 20).putShort(42, (short) 16).putInt(44, CAB_SIG).putInt(48, sigLen);
        }
        for (int ii = CAB_DATA; ii < CAB_SIG; ii++) b.put(ii, (byte) (ii * 7));
        return b.array();
    }

    /** The CAB hash covers the header without its size fields and reserve area, then the data. */
    static byte[] signCAB(KeyPair kp, X509Certificate cert) throws Exception {
        int len = authenticode(OID.OID_MS_AC_SPC_cabData, new byte[32], kp, cert).length;
        byte[] cab = cab(len);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(cab, 0, 4);
        md.update(cab, 8, 28);
        md.update(cab, 40, 2);
        md.update(cab, CAB_DATA, CAB_SIG - CAB_DATA);
        byte[] p7 = authenticode(OID.OID_MS_AC_SPC_cabData, md.digest(), kp, cert);
        System.arraycopy(p7, 0, cab, CAB_SIG, len);
        return cab;
    }

    /** PKCS#7 SignedData over an SpcIndirectDataContent holding the file hash (library DER encoder). */
    static byte[] authenticode(OID type, byte[] fileHash, KeyPair kp, X509Certificate cert) throws Exception {
        ASN1Encoder e = ASN1CoderFactory.getDefault().makeEncoder();
        AlgorithmIdentifier sha256 = AlgorithmIdentifier.FACT.make("SHA-256");
        ASN1Encoder obsolete = e.getEncoder();
        obsolete.put(ASN1Tag.TAG_CTXPrimitive_0, "<<<Obsolete>>>".getBytes(StandardCharsets.UTF_16BE));
        ASN1Encoder typeAndValue = e.getEncoder();
        typeAndValue.putObject(type.getObjectIdentifier());
        if (OID.OID_MS_AC_SPC_peImageData == type) {
            ASN1Encoder peImage = e.getEncoder();
            peImage.putBitString(ASN1Tag.TAG_BitString, new byte[0], 0);
            peImage.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0, obsolete.asTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2));
            typeAndValue.putSequence(peImage);
        } else {
            typeAndValue.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2, obsolete);
        }
        ASN1Encoder digest = e.getEncoder();
        digest.putObject(sha256);
        digest.putObject(ASN1OctetString.FACT.make(fileHash));
        ASN1Encoder spc = e.getEncoder();
        spc.putSequence(typeAndValue);
        spc.putSequence(digest);

        ASN1Encoder attrs = e.getEncoder();
        attrs.putObject(PKCSAttribute.FACT.makeContentType(OID.OID_MS_AC_SPC_indirectData.getObjectIdentifier()));
        attrs.putObject(PKCSAttribute.FACT.makeMessageDigest(MessageDigest.getInstance("SHA-256").digest(spc.toByteArray())));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        sig.update(attrs.asSet().toByteArray());
        ASN1Encoder si = e.getEncoder();
        si.putObject(ASN1Integer.FACT.make(1L));
        si.putObject(IssuerAndSerialNumber.FACT.make(cert));
        si.putObject(sha256);
        si.putConstructedContext(0, attrs);
        si.putObject(AlgorithmIdentifier.FACT.make("RSA"));
        si.putObject(ASN1OctetString.FACT.make(sig.sign()));

        ASN1Encoder content = e.getEncoder();
        content.putObject(OID.OID_MS_AC_SPC_indirectData.getObjectIdentifier());
        content.putConstructedContext(0, spc.asSequence());
        ASN1Encoder certs = e.getEncoder();
        certs.putEncodedValue(cert.getEncoded());
        ASN1Encoder algs = e.getEncoder();
        algs.putObject(sha256);
        ASN1Encoder signerInfos = e.getEncoder();
        signerInfos.putSequence(si);
        ASN1Encoder signedData = e.getEncoder();
        signedData.putObject(ASN1Integer.FACT.make(1L));
        signedData.putSet(algs);
        signedData.putSequence(content);
        signedData.putConstructedContext(0, certs);
        signedData.putSet(signerInfos);
        ASN1Encoder contentInfo = e.getEncoder();
        contentInfo.putObject(OID.OID_PKCS_7_signedData.getObjectIdentifier());
        contentInfo.putConstructedContext(0, signedData.asSequence());
        return contentInfo.asSequence().toByteArray();
    }

    // ---- inputs made by the tests ----

    static byte[] appletClass() throws Exception {
        try (InputStream in = SampleApplet.class.getResourceAsStream("SampleApplet.class")) {
            return in.readAllBytes();
        }
    }

    File appletJar(String name) throws Exception {
        File f = tmp.newFile(name);
        Manifest man = new Manifest();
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
        File out = new File(jar.getPath() + ".signed");
        JarSigner signer = new JarSigner.Builder(kp.getPrivate(),
                CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert))).build();
        try (ZipFile zf = new ZipFile(jar); OutputStream os = new FileOutputStream(out)) {
            signer.sign(zf, os);
        }
        Files.move(out.toPath(), jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return jar;
    }

    static byte[] entry(ZipFile zf, String name) throws Exception {
        try (InputStream in = zf.getInputStream(zf.getEntry(name))) {
            return in.readAllBytes();
        }
    }

    static KeyPair rsa() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    /** A self-signed certificate made with the library's certificate builder. */
    static X509Certificate selfSigned(KeyPair kp, String commonName) throws Exception {
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        X500RDNSequence.Builder nb = X500RDNSequence.FACT.makeBuilder(cf);
        nb.addOrg("Jscan Test");
        nb.addCommonName(commonName);
        X500RDNSequence name = nb.build();
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        from.add(Calendar.DAY_OF_MONTH, -1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.YEAR, 1);
        X509Cert.Builder b = X509Cert.FACT.makeBuilder(cf, name, System.nanoTime(),
                ASN1UTCTime.FACT.make(from), ASN1UTCTime.FACT.make(to), "test");
        b.setPublicKey(kp.getPublic());
        PKCS8PrivateKeyInfo key = PKCS8PrivateKeyInfo.FACT.parse(cf.makeDecoder(kp.getPrivate().getEncoded()));
        return b.buildSigned(new X500Signer(AlgorithmIdentifier.FACT.make("SHA256withRSA"), name, key)).convert();
    }
}
