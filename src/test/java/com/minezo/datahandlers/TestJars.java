/*
 * Writes jars with JarOutputStream, signs them with the JDK's JarSigner API and reads single
 * entries back, so signature tests get real jar signer output. Each method works on files the
 * caller supplies and returns either a file or an entry's bytes.
 */
package com.minezo.datahandlers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/** Jars made at test time: plain ones, and ones signed by the JDK's jarsigner API. */
final class TestJars {
    private TestJars() {}

    static File makeJar(File file, Map<String, byte[]> entries) throws Exception {
        Manifest man = new Manifest();
        // The manifest gets a version attribute; JarOutputStream writes the manifest as the jar's
        // first entry.
        man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(file), man)) {
            for (Map.Entry<String, byte[]> ent : entries.entrySet()) {
                jos.putNextEntry(new JarEntry(ent.getKey()));
                jos.write(ent.getValue());
                jos.closeEntry();
            }
        }
        return file;
    }

    static File jdkSign(File in, File out, KeyPair kp, X509Certificate cert, String signerName) throws Exception {
        // A one-certificate path, SHA-256 digests and SHA256withRSA signatures. The signer name
        // sets the names of the .SF file and the signature block, such as META-INF/JDKSIGN.SF and
        // JDKSIGN.RSA in PKCS7SignedDataTest.
        JarSigner signer = new JarSigner.Builder(kp.getPrivate(),
                CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert)))
                .digestAlgorithm("SHA-256").signatureAlgorithm("SHA256withRSA").signerName(signerName).build();
        try (ZipFile zf = new ZipFile(in); OutputStream os = new FileOutputStream(out)) {
            // Writes the signed copy of in to out; both the zip file and the output stream close
            // once signing ends.
            signer.sign(zf, os);
        }
        return out;
    }

    static byte[] readEntry(File jar, String name) throws Exception {
        // Reads the entry's whole content into memory.
        try (ZipFile zf = new ZipFile(jar); InputStream is = zf.getInputStream(zf.getEntry(name))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            is.transferTo(bos);
            return bos.toByteArray();
        }
    }
}
