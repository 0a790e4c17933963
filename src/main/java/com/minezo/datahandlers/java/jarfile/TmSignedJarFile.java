package com.minezo.datahandlers.java.jarfile;

import com.minezo.datahandlers.ProcessingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCS7SignedData;
import com.minezo.util.Base64;
import com.minezo.util.Matcher;
import com.minezo.util.TempFileMgr;
import com.minezo.util.logger.TmLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * A {@link TmJarFile} that knows its signature files: it groups them into signature sets when
 * opened, can drop them, and can sign the jar anew (SHA-256 digests in the manifest and the .SF
 * file, a detached PKCS#7 signature block made with the PKCS#7 builder of this library).
 */
public class TmSignedJarFile extends TmJarFile {

	/** Base name of the signature files written by {@link #sign(PrivateKey, Certificate[])}. */
	private static final String SIGNATURE_NAME = "SIGNER";
	private static final String DIGEST_ALG = "SHA-256";

	/**
	 * "SHA-256-Digest"; the .SF main section uses it with "-Manifest" appended.
	 */
	private static final String DIGEST_ATTR = DIGEST_ALG + "-Digest";
	private static final String CREATED_BY = "TmSignedJarFile";

	private final Matcher m_metaInf = TmJarUtil.MATCH_META_INF.make();

	private TmJarSigEntrySet.Mgr m_sigSetMgr;
	/** The manifest that the signature covers; null until signed. */
	private Manifest m_signedManifest = null;

	/**
	 * Opens the jar and collects its signature sets; an IOException becomes a TmJarException.
	 */
	public static TmSignedJarFile makeSigned(
			TempFileMgr tempFileMgr,
			File jarFile,
			TmJarFilePerformanceValues perfVals,
			boolean autoVerify,
			TmLogger dbgLogger
	) throws TmJarException {
		try {
			return new TmSignedJarFile(tempFileMgr, jarFile, perfVals, autoVerify, dbgLogger);
		} catch (IOException ex) {
			throw new TmJarException("Problem constructing JarFile", ex);
		}
	}

	protected TmSignedJarFile(
			TempFileMgr tempFileMgr,
			File jarFile,
			TmJarFilePerformanceValues perfVals,
			boolean autoVerify,
			TmLogger dbgLogger
	) throws TmJarException, IOException {
		super(tempFileMgr, jarFile, perfVals, autoVerify, dbgLogger);
		// Runs after the superclass constructor so the entries are already loaded.
		m_sigSetMgr = TmJarSigEntrySet.collectSignatures(this);
	}

	public TmJarSigEntrySet.Mgr getSigSetMgr() {
		return m_sigSetMgr;
	}

	/**
	 * Removes the .SF, .DSA and .RSA entries of every signature set.
	 */
	public void removeSignatures() {
		for (final TmJarSigEntrySet ss : m_sigSetMgr.getSignatureSets()) {
			removeEntry(ss.getSF());
			removeEntry(ss.getDSA());
			removeEntry(ss.getRSA());
		}
		m_sigSetMgr.clearSignatures();
		m_signedManifest = null;
	}

	/**
	 * Replaces any signatures by one made with the given key: every entry outside META-INF gets a
	 * SHA-256 digest in the manifest, the .SF file holds the digests of the manifest and of its
	 * sections, and the signature block is a PKCS#7 SignedData over the .SF file carrying the
	 * certificate chain.
	 */
	public void sign(PrivateKey key, Certificate[] certs) throws TmJarException {
		// Old signature files go first, otherwise their sets would stay in the new manager and
		// their entries in the jar.
		removeSignatures();
		try {
			// One digest for everything; each digest() call resets it for the next input.
			final MessageDigest md = MessageDigest.getInstance(DIGEST_ALG);

			// The manifest: the generated one plus a digest section for every entry.
			final Manifest man = generateManifest(null);
			// Makes sure the written manifest begins with a version line.
			if (null == man.getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION))
				man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			final byte[] buff = new byte[getEntryProcessingBufferSize()];
			for (final TmJarEntry je : getNormalEntries().values()) {
				// META-INF entries, the manifest and signature files among them, get no digest
				// section.
				if (m_metaInf.match(je.getName()))
					continue;
				// The entry's own Attributes object is changed and then shared with the manifest.
				je.getAttributes().putValue(DIGEST_ATTR, Base64.encode(digestEntry(md, je, buff)));
				man.getEntries().put(je.getName(), je.getAttributes());
			}
			// The .SF digests cover exactly these bytes, which is why the manifest written out
			// later is the one kept in m_signedManifest.
			final byte[] manBytes = toBytes(man);

			// The signature file
			final Manifest sf = new Manifest();
			final Attributes sfMain = sf.getMainAttributes();
			sfMain.put(Attributes.Name.SIGNATURE_VERSION, "1.0");
			sfMain.putValue(DIGEST_ATTR + "-Manifest", Base64.encode(md.digest(manBytes)));
			sfMain.putValue("Created-By", CREATED_BY);
			// Each section's digest covers its bytes including the closing empty line.
			for (final Map.Entry<String, byte[]> section : getSections(manBytes).entrySet()) {
				final Attributes attrs = new Attributes();
				attrs.putValue(DIGEST_ATTR, Base64.encode(md.digest(section.getValue())));
				sf.getEntries().put(section.getKey(), attrs);
			}
			final byte[] sfBytes = toBytes(sf);

			// The signature block
			final ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
			final PKCS7SignedData.Builder builder = PKCS7SignedData.FACT.makeBuilder(cf);
			builder.initExternalData(AlgorithmIdentifier.FACT.make(DIGEST_ALG), sfBytes);
			builder.addSigner(key, certs);
			final byte[] block = builder.buildIt().getASN1Encoded(cf);

			final String base = TmJarUtil.META_INF + SIGNATURE_NAME;
			addEntry(base + ".SF", sfBytes);
			// The extension comes from the key, e.g. an RSA key gives "META-INF/SIGNER.RSA".
			addEntry(base + "." + key.getAlgorithm().toUpperCase(), block);
			// the signature files go first after the manifest, where a JAR read in order has them
			for (final String name : new ArrayList<String>(m_allEntries.keySet()))
				if (!name.startsWith(base)) m_allEntries.put(name, m_allEntries.remove(name));
			m_signedManifest = man;
			// Built again so the manager holds the new .SF and block as one set.
			m_sigSetMgr = TmJarSigEntrySet.collectSignatures(this);
		} catch (NoSuchAlgorithmException ex) {
			throw new TmJarException("Jar signing failed", ex);
		} catch (ProcessingException ex) {
			throw new TmJarException("Jar signing failed", ex);
		} catch (IOException ex) {
			throw new TmJarException("Jar signing failed", ex);
		}
	}

	/**
	 * Writes the jar with the manifest its signature covers, or with a generated manifest when it
	 * was not signed by {@link #sign(PrivateKey, Certificate[])}.
	 */
	public void writeTo(File fl) throws TmJarException, IOException {
		// m_signedManifest is null after removeSignatures or when never signed.
		writeTo(fl, m_signedManifest);
	}

	private static byte[] digestEntry(MessageDigest md, TmJarEntry je, byte[] buff)
		throws TmJarException, IOException {
		final InputStream in = je.getDataInputStream(buff);
		try {
			int len;
			while (-1 != (len = in.read(buff)))
				md.update(buff, 0, len);
		} finally {
			// Closed even when reading fails partway.
			in.close();
		}
		return md.digest();
	}

	private static byte[] toBytes(Manifest man) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		man.write(out);
		return out.toByteArray();
	}

	/**
	 * Splits written manifest bytes into the entry sections, each with its closing empty line, by
	 * entry name (continuation lines of the name joined).
	 */
	private static Map<String, byte[]> getSections(byte[] man) {
		final Map<String, byte[]> ret = new HashMap<String, byte[]>();
		final List<String> lines = new ArrayList<String>();
		int start = 0;
		int lineStart = 0;
		for (int i = 0; i < man.length; i++) {
			if ('\n' != man[i])
				continue;
			// A CRLF line end loses its CR, so lines read the same with either ending.
			final int end = (0 < i && '\r' == man[i - 1]) ? i - 1 : i;
			final String line = new String(man, lineStart, end - lineStart, StandardCharsets.UTF_8);
			lineStart = i + 1;
			if (0 != line.length()) {
				lines.add(line);
				continue;
			}
			// An empty line ends a section; the first section holds the main attributes.
			final StringBuilder first = new StringBuilder();
			// A long name wraps onto continuation lines that begin with a space; that space is
			// dropped, so "Name: com/a" then " b/C.class" gives "com/ab/C.class".
			for (int l = 0; l < lines.size(); l++) {
				if (0 < l && !lines.get(l).startsWith(" "))
					break;
				first.append(0 == l ? lines.get(l) : lines.get(l).substring(1));
			}
			// The main section has no Name line and gets no entry.
			if (first.toString().startsWith("Name: ")) {
				// From the section's first byte through the empty line, so the bytes match what
				// was written.
				final byte[] section = new byte[lineStart - start];
				System.arraycopy(man, start, section, 0, section.length);
				ret.put(first.substring("Name: ".length()), section);
			}
			lines.clear();
			start = lineStart;
		}
		return ret;
	}
}
