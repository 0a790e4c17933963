/*
 * Wraps a jar entry so that its bytes, its manifest attributes and its parsed class file can be
 * read and changed. The entry keeps its own copy of the manifest attributes, so edits do not touch
 * the container's base manifest. Data storage, hashing and signing checks go to a TmJarEntryData,
 * which holds the bytes either in memory or in a temp file. The digest replace/add methods write
 * fresh hashes from that data back into the attribute copy and mark the entry modified. Any later
 * replaceData call rebuilds the data object and refreshes the existing digest attributes.
 */
package com.minezo.datahandlers.java.jarfile;

import com.minezo.datahandlers.java.JavaSLog;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.util.Matcher;
import com.minezo.util.TempFileMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;

/**
 * TmJarEntry
 *
 * <p>
 * Represent a {@link JarEntry} of a {@link TmJarFile}.</p>
 *
 */
public class TmJarEntry extends JarEntry {
	/**
	 * These matchers are built once per entry; the isSFEntry-style name checks instead build a
	 * fresh matcher on each call.
	 */
	private final Matcher m_md5Matcher = TmJarUtil.MD5_MATCHER.make();
	private final Matcher m_shaMatcher = TmJarUtil.SHA_MATCHER.make();
	private final Matcher m_sha1Matcher = TmJarUtil.SHA1_MATCHER.make();
	private final Matcher m_digestMatcher = TmJarUtil.DIGEST_MATCHER.make();
	private final Matcher m_shaAnyMatcher = TmJarUtil.SHA_ANY_MATCHER.make();
	private final TmJarFile m_container;
	private final TempFileMgr m_tempFileMgr;
	private final Attributes m_attributes;
	private final JarEntry m_oldEntry;
	private final int m_inMemoryDataThreshold;
	private final int m_bufferSize;
	/**
	 * Reassigned by replaceData, which briefly sets it to null first; closeit and
	 * getCurrentDataSize guard against null.
	 */
	private TmJarEntryData m_data;
	private boolean m_modified;
	/**
	 * Volatile so that a ClassFile parsed on one thread is seen by others; it stays cached until
	 * releaseData or replaceData clears it.
	 */
	private volatile ClassFile m_classFile;

	public TmJarEntry(String name,
			   TmJarFile container,
			   byte[] data,
			   TempFileMgr tempFileMgr,
			   int inMemoryDataThreshold,
			   int bufferSize) throws TmJarException {
		super(name);
		m_attributes = new Attributes();
		m_modified = false;
		m_classFile = null;
		m_container = container;
		m_tempFileMgr = tempFileMgr;
		m_inMemoryDataThreshold = inMemoryDataThreshold;
		// The buffer size has a floor of 4096: a request of 1024 becomes 4096, while 8192 is kept.
		m_bufferSize = (4096 <= bufferSize) ? bufferSize : (4096);
		m_data = makeData(data);
		m_oldEntry = null;
	}


	public TmJarEntry(JarEntry je,
			  TmJarFile container,
			  TempFileMgr tempFileMgr,
			  int inMemoryDataThreshold,
			  int bufferSize) {
		super(je);
		m_attributes = new Attributes();
		m_modified = false;
		m_classFile = null;
		m_oldEntry = je;
		m_container = container;
		m_tempFileMgr = tempFileMgr;
		// The entry's section of the base manifest is copied with putAll into a new Attributes
		// object, so later puts and replaces change only this entry's set.
		Attributes attrs = m_container.getBaseManifest().getAttributes(getName());
		if (null != attrs)
			m_attributes.putAll(attrs);
		m_inMemoryDataThreshold = inMemoryDataThreshold;
		m_bufferSize = (4096 <= bufferSize) ? bufferSize : (4096);
		m_data = makeData(m_oldEntry);
	}
	
	
	public boolean isSFEntry() {
		return TmJarUtil.MATCH_SF.make().matchAtEnd(getName());
	}
	
	
	public boolean isDSAEntry() {
		return TmJarUtil.MATCH_DSA.make().matchAtEnd(getName());
	}
	
	
	public boolean isRSAEntry() {
		return TmJarUtil.MATCH_RSA.make().matchAtEnd(getName());
	}
	
	
	public boolean isClassEntry() {
		return TmJarUtil.MATCH_CLASS.make().matchAtEnd(getName());
	}
	
	
	public TmJarFile getContainer() {
		return m_container;
	}
	
	
	@Override
	public Certificate[] getCertificates() {
		return m_data.getCertificates();
	}
	
	
	@Override
	public Attributes getAttributes() {	// Get the active set, which is different from what the base entry has.
		return m_attributes;
	}
	
	
	public String getAttribute(String key) {
		return m_attributes.getValue(key);
	}
	
	
	/**
	 * Only keys ending in the digest suffix are kept; the casts assume Attributes.Name keys and
	 * String values, as the manifest produces.
	 */
	public Map<Attributes.Name, String> getDigestAttributes() {
		Map<Attributes.Name, String> attrs = new HashMap<>();
		for(Map.Entry<Object, Object> ent : m_attributes.entrySet()) {
			if(m_digestMatcher.matchAtEnd(ent.getKey().toString()))
				attrs.put((Attributes.Name) ent.getKey(), (String) ent.getValue());
		}
		return attrs;
	}
	
	
	public Map.Entry<Object, Object> getMD5Attribute() {
		return getHashAttribute(m_md5Matcher);
	}
	
	
	public Map.Entry<Object, Object> getSHAAttribute() {
		return getHashAttribute(m_shaMatcher);
	}
	
	
	public Map.Entry<Object, Object> getSHA1Attribute() {
		return getHashAttribute(m_sha1Matcher);
	}
	
	
	public Map.Entry<Object, Object> getSHAAnyAttribute() {
		return getHashAttribute(m_shaAnyMatcher);
	}
	
	
	/**
	 * Returns the first attribute whose name matches hashPrefix and also ends in the digest
	 * suffix, or null. The entry is live, so setValue on it writes straight into m_attributes,
	 * which the replace methods rely on.
	 */
	public Map.Entry<Object, Object> getHashAttribute(Matcher hashPrefix) {
		for(Map.Entry<Object, Object> ent : m_attributes.entrySet()) {
			Attributes.Name key = (Attributes.Name) ent.getKey();
			String attrKey = key.toString();
			if(!hashPrefix.match(attrKey) || !m_digestMatcher.matchAtEnd(attrKey))
				continue;
			return ent;
		}
		return null;
	}

	
	/**
	 * The data is processed with the caller's buffer before it is written, so hashing or signature
	 * checks happen even if nothing read it earlier.
	 */
	public int writeDataTo(OutputStream out, final byte[] buff)
		throws TmJarException, IOException {
		m_data.ensureDataWasProcessed(buff);
		return m_data.writeDataTo(out, buff);
	}
	
	
	public String getDataStatus() {
		return m_data.dataStatus();
	}
	
	
	public int getInMemoryDataSize() {
		return m_data.getInMemoryDataSize();
	}
	
	
	public int getInFileDataSize() {
		return m_data.getInFileDataSize();
	}
	
	
	public long getCurrentDataSize() {
		return (null != m_data) ? m_data.getCurrentDataSize() : 0;
	}
	
	
	public boolean isFromOldEntry() {
		return null != m_oldEntry;
	}
	
	
	public boolean isUsingTempFile() {
		return m_data.isDataInFile();
	}
	
	
	public boolean isModified() {
		return m_modified;
	}
	
	
	public boolean isModifiedOldEntry() {
		return isModified() && isFromOldEntry();
	}
	
	
	/**
	 * Prefers the MD5 computed from the data; falls back to the value stored in the manifest
	 * attribute.
	 */
	public String getMD5b64() {
		String md5 = m_data.getMD5b64();
		if(null != md5)
			return md5;
		Map.Entry<Object, Object> ent = getMD5Attribute();
		if(null != ent)
			return (String) ent.getValue();
		return null;
	}
	
	
	/**
	 * The fallback accepts any SHA variant attribute, not only SHA or SHA1.
	 */
	public String getSHAb64() {
		String sha = m_data.getSHAb64();
		if(null != sha)
			return sha;
		Map.Entry<Object, Object> ent = getSHAAnyAttribute();
		if(null != ent)
			return (String) ent.getValue();
		return null;
	}
	
	
	TempFileMgr getTempFileMgr() {
		return m_tempFileMgr;
	}
	
	
	/**
	 * A null base entry is rejected with an IOException before the container is asked for a
	 * stream.
	 */
	InputStream getSuperclassInputStream(JarEntry baseEntry)
		throws IOException {
		if(null == baseEntry)
			throw new IOException("Base entry argument is null");
		return m_container.getSuperclassInputStream(baseEntry);
	}
	
	
	/**
	 * A missing data object is logged as a warning instead of throwing, so closing is always
	 * allowed.
	 */
	public void closeit() {
		if(null == m_data) {
			JavaSLog.loggers.warn.log("TmJarEntry.closeit(): Jar Entry " + getName() +
				" m_data member is null (modified == " + m_modified + ')');
			return;
		}
		m_data.closeit();
	}	


	void addReadTime(long addTime) {
		m_container.addReadTime(addTime);
	}	
	
	
	/**
	 * Non-class names give null. The class is parsed only once and then cached. Parse time is
	 * added to the container's read time, both failure types are wrapped in TmJarException, and
	 * the stream is closed in finally with close errors ignored.
	 */
	public ClassFile produceClassFileFromData(final byte[] buff) throws TmJarException {
		if(!isClassEntry())
			return null;
		if(null == m_classFile) {
			InputStream entryIS = null;
			try {
				entryIS = getDataInputStream(buff);
				long strt = System.currentTimeMillis();
				m_classFile = new ClassFile(entryIS);
				this.addReadTime(System.currentTimeMillis() - strt);
			}
			catch(IOException ex) {
				throw new TmJarException("Problem processing jar entry", ex);
			}
			catch(MalformedClassFileException ex) {
				throw new TmJarException("Problem processing jar entry", ex);
			}
			finally {
				if(null != entryIS) {
					try {
						entryIS.close();
					}
					catch(IOException ex) {}
				}
			}
		}
		return m_classFile;
	}
	
	
	/**
	 * When the container caches data the bytes are kept, but the parsed class file is dropped
	 * either way.
	 */
	public void releaseData() {
		if(!m_container.getPerformanceValues().m_cacheData)
			m_data.releaseData();		
		m_classFile = null;
	}
	
	
	/**
	 * Only overwrites an existing MD5 attribute; returns false and adds nothing when there is
	 * none.
	 */
	public boolean replaceMD5Attribute() {
		Map.Entry<Object, Object> attr = getMD5Attribute();
		if(null == attr)
			return false;
		attr.setValue(m_data.getMD5b64());
		m_modified = true;
		return true;
	}
	
	
	/**
	 * If both a SHA and a SHA1 digest attribute exist, both get the same hash computed from the
	 * data.
	 */
	public boolean replaceSHAAttribute() {
		Map.Entry<Object, Object> shaattr = getSHAAttribute();
		Map.Entry<Object, Object> sha1attr = getSHA1Attribute();
		if(null == shaattr && null == sha1attr)
			return false;
		String shaHash = m_data.getSHAb64();
		if(null != shaattr)
			shaattr.setValue(shaHash);
		if(null != sha1attr)
			sha1attr.setValue(shaHash);
		m_modified = true;
		return true;
	}
	
	
	/**
	 * The return value says whether an attribute was replaced; false means a new MD5-Digest entry
	 * was added, not that the call failed.
	 */
	public boolean addMD5Attribute() {
		// First try to replace any we have, then add it if we can't replace.
		if(replaceMD5Attribute())
			return true;
		m_attributes.putValue("MD5-Digest", m_data.getMD5b64());
		m_modified = true;
		return false;
	}
	
	
	/**
	 * Same pattern as addMD5Attribute, but adds under the SHA1-Digest name.
	 */
	public boolean addSHAAttribute() {
		// First try to replace any we have, then add it if we can't replace.
		if(replaceSHAAttribute())
			return true;
		m_attributes.putValue("SHA1-Digest", m_data.getSHAb64());
		m_modified = true;
		return false;
	}

	
	public InputStream getDataInputStream(final byte[] buff)
		throws TmJarException {

		return m_data.getInputStream(buff);
	}

	
	public int getLoadedDataLength() throws IOException {
		return m_data.getLoadedDataLength();
	}

	
	public void forceDataProcessing(final byte[] buff)
		throws TmJarException, SecurityException {

		m_data.forceDataProcessing(buff);
	}

	
	public void forceSignedDataValidation(final byte[] buff)
		throws TmJarException {
		m_data.forceSignedDataValidation(buff);
	}	

	
	/**
	 * The in-memory size is read before release so the container can subtract exactly that amount.
	 * The digest attributes are then refreshed from the new data, but only those already present.
	 */
	public void replaceData(byte[] data) throws TmJarException {
		int memUsed = getInMemoryDataSize();
		m_data.releaseData();
		m_classFile = null;
		m_data = null;
		m_container.deallocEntryMemory(memUsed);
		m_data = makeData(data);
		m_modified = true;
		replaceMD5Attribute();
		replaceSHAAttribute();
	}

	
	/**
	 * The data object receives this entry as its owner along with the shared temp-file manager,
	 * threshold and buffer size.
	 */
	private TmJarEntryData makeData(JarEntry je) {
		return new TmJarEntryData(this, je, m_tempFileMgr, m_inMemoryDataThreshold, m_bufferSize);
	}
	
	
	private TmJarEntryData makeData(byte [] data) throws TmJarException {
		return new TmJarEntryData(this, data, m_tempFileMgr, m_inMemoryDataThreshold, m_bufferSize);
	}

}  // End of class TmJarEntry
