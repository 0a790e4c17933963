package com.minezo.datahandlers.java.jarfile;

import com.minezo.util.Matcher;

/**
 * Name patterns of jar entries and manifest attributes.
 */
public final class TmJarUtil {

	/**
	 * The trailing slash makes the prefix match only entries inside the directory, and its length
	 * is where the simple name starts.
	 */
	public static final String META_INF = "META-INF/";

	/** The manifest entry, matched as a whole name. */
	public static final Matcher.Factory MATCH_MANIFEST = new Matcher.Factory(META_INF + "MANIFEST.MF", true);
	/** Entries in META-INF, matched as a prefix. */
	public static final Matcher.Factory MATCH_META_INF = new Matcher.Factory(META_INF, true);

	// Entry name endings
	public static final Matcher.Factory MATCH_SF = new Matcher.Factory(".SF", true);
	public static final Matcher.Factory MATCH_DSA = new Matcher.Factory(".DSA", true);
	public static final Matcher.Factory MATCH_RSA = new Matcher.Factory(".RSA", true);
	public static final Matcher.Factory MATCH_CLASS = new Matcher.Factory(".class", false);

	// Manifest digest attribute names, matched as a prefix ("SHA-Digest" is the old name of SHA-1)
	public static final Matcher.Factory MD5_MATCHER = new Matcher.Factory("MD5-Digest", true);
	public static final Matcher.Factory SHA_MATCHER = new Matcher.Factory("SHA-Digest", true);
	public static final Matcher.Factory SHA1_MATCHER = new Matcher.Factory("SHA1-Digest", true);
	/**
	 * As a prefix this covers "SHA-Digest", "SHA1-Digest" and "SHA-256-Digest" alike.
	 */
	public static final Matcher.Factory SHA_ANY_MATCHER = new Matcher.Factory("SHA", true);
	/** Any digest attribute, matched at the end. */
	public static final Matcher.Factory DIGEST_MATCHER = new Matcher.Factory("-Digest", true);

	private TmJarUtil() {
	}

	/**
	 * @return the name after "META-INF/" of an entry that sits directly in META-INF, else null
	 */
	public static String getSimpleEntryNameInMetaInf(String entryName) {
		// A new Matcher per call, so this method keeps no shared matcher state.
		if (!MATCH_META_INF.make().match(entryName))
			return null;
		final String name = entryName.substring(META_INF.length());
		// Empty means the directory entry "META-INF/" itself; a further slash means a
		// subdirectory. "META-INF/SIGNER.SF" gives "SIGNER.SF".
		if (0 == name.length() || -1 != name.indexOf('/'))
			return null;
		return name;
	}
}
