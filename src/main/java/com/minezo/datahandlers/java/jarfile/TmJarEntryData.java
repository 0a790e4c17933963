/*
 * Holds the bytes of one jar entry and caches them, either in a byte array or in a temp file,
 * while computing MD5 and SHA digests of them. The bytes come from the caller's byte array or from
 * the base JarEntry's stream. Reading is lazy: ensureDataWasProcessed reads only when the
 * container's performance values enable caching, and otherwise getInputStream streams straight
 * from the base JarEntry. cacheData fills the caller's buffer once; a whole entry that fits is
 * kept in memory if the container grants the memory, and anything else spills to a temp file. Only
 * one handed-out stream is tracked at a time, and the previous one is closed before the next is
 * opened.
 */
package com.minezo.datahandlers.java.jarfile;

import com.minezo.util.Base64;
import com.minezo.util.TempFileMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;

class TmJarEntryData {
		
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static final String ALG_JCE_SHA = "SHA";
	public static final String ALG_JCE_MD5 = "MD5";
	
	// - - - - - - - - - - - - - -
	
	private final TmJarEntry m_entry;
	private final TempFileMgr m_tempFileMgr;
	private final String m_name;
	/**
	 * loadDataToMemory leaves data longer than this many bytes in its temp file.
	 */
	private final int m_inMemoryDataThreshold;
	/**
	 * Size of the scratch buffer that writeData allocates when no caller buffer is supplied.
	 */
	private final int m_bufferSize;
	/**
	 * Null when the entry was built from a byte array, so the cached copy is the only copy; this
	 * makes releaseData do nothing and makes getCurrentDataSize report m_dataLen.
	 */
	private JarEntry m_baseJarEntry;

	private int m_dataLen = 0;
	private File m_dataFile = null;
	/**
	 * After each caching step at most one of m_data and m_dataFile is non-null; getInputStream
	 * prefers m_data.
	 */
	private byte [] m_data = null;
	private Certificate [] m_certs = null;
	private byte [] m_MD5 = null;
	private byte [] m_SHA = null;
	
	private String m_MD5b64 = null;
	private String m_SHAb64 = null;

	/**
	 * Set by readData when the stream returns -1; cacheData uses it to tell whether the first
	 * buffer fill already holds the whole entry.
	 */
	private boolean m_atEOF = false;
	/**
	 * Once true, processAndCacheData returns at once, so the jar stream is read and hashed at most
	 * once.
	 */
	private boolean m_dataProcessed = false;
	/**
	 * The last stream handed out by getInputStream; closeit closes it before another is opened.
	 */
	private InputStream m_retreivedInputStream = null; 

	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
    
	TmJarEntryData (TmJarEntry entry, byte[] data, TempFileMgr tfm, int inMemoryDataThreshold,
			int bufferSize) throws TmJarException {
		// With no JarEntry there is no disk source, so the bytes must be cached at once.
		this (entry, (JarEntry)null, tfm, inMemoryDataThreshold, bufferSize);
		cacheData (data);
	} 
	
	
	TmJarEntryData (TmJarEntry entry, JarEntry ent, TempFileMgr tfm, int inMemoryDataThreshold,
			int bufferSize) {
		m_entry = entry;
		m_baseJarEntry = ent;
		m_tempFileMgr = tfm;
		m_name = m_entry.getName ();
		m_inMemoryDataThreshold = inMemoryDataThreshold;
		m_bufferSize = bufferSize;
	}
	
	boolean dataProcessed () {
		return m_dataProcessed;
	}

	boolean dataLoaded () {
		return (null != m_dataFile) || (null != m_data);
	}

	boolean isDataInMemory () {
		return (null != m_data);
	}
	
	boolean isDataInFile () {
		return (null != m_dataFile);
	}
	
	String dataStatus () {
		return isDataInMemory () ? "in memory" :
				isDataInFile () ? "in file " + m_dataFile.getAbsolutePath () :
						null != m_baseJarEntry ? "in base JarEntry" :
								"?? unknown state ??";
	}

	int getInMemoryDataSize () {
		return isDataInMemory () ? m_data.length : 0;
	}

	int getInFileDataSize () {
		return isDataInFile () ? (int) m_dataFile.length () : 0;
	}
	
	long getCurrentDataSize () {
		return (null == m_baseJarEntry) ? m_dataLen : m_entry.getSize ();
	}

	Certificate [] getCertificates () {
		return m_certs;
	}
	
	byte [] getRawMD5 () {
		return m_MD5;
	}

	byte [] getRawSHA () {
		return m_SHA;
	}

	String getMD5b64 () {
		if (null == m_MD5) return null;
		// The Base64 text is computed on first request and reused afterwards.
		if (null == m_MD5b64) m_MD5b64 = Base64.encode (m_MD5);
		return m_MD5b64;
	}

	String getSHAb64 () {
		if (null == m_SHA) return null;
		if (null == m_SHAb64) m_SHAb64 = Base64.encode (m_SHA);
		return m_SHAb64;
	}
	
	String getMD5hex () {
		if (null == m_MD5) return null;
		// The hex string is padded to 2 chars per byte, so a digest starting 0x0a prints as
		// "0a...".
		return String.format ("%0" + (m_MD5.length * 2) + "x", new BigInteger (1, m_MD5));
	}

	String getSHAhex () {
		if (null == m_SHA) return null;
		// A 20-byte SHA-1 gives "%040x".
		return String.format ("%0" + (m_SHA.length * 2) + "x", new BigInteger (1, m_SHA));
	}
	
	int getLoadedDataLength () {
		return m_dataLen;
	}
	
	/**
	 * Reads and caches only when the container's caching setting is on; otherwise nothing happens.
	 */
	void forceDataProcessing (byte [] buff) throws TmJarException {
		ensureDataWasProcessed (buff);
	}
	
	// caller shall close the OutputStream, if necessary
	int writeDataTo (OutputStream out, byte [] buff) throws IOException, TmJarException {
		
		try {

			ensureDataWasProcessed (buff);
	    	InputStream in = getInputStream (buff);
	    	int total = 0;
			try {
				int len;
				// buff must have nonzero length, because a zero-length read returns 0 and never
				// reaches -1.
				while (-1 != (len = in.read (buff))) {
		    		out.write (buff, 0, len);
		    		total += len;
				}
			}
			finally {
				try {in.close ();} catch (Exception ex){}
			}
	    	return total;
	    	
		} catch (NullPointerException ex) {
			throw new TmJarException ("NullPointerException processing entry " + m_name + ": " +
					"at this point, data should be in memory or in a temp file, not in the " +
					"original JarFile on disk", ex);
		}
	}

	
	void closeit() {
		if (m_retreivedInputStream == null) {
			return;
		}
		try {
			m_retreivedInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even when close failed, so the next getInputStream opens a fresh stream.
		m_retreivedInputStream = null;
	}
	
    // caller shall close the InputStream returned
    InputStream getInputStream (byte[] buff) throws TmJarException {

    	ensureDataWasProcessed (buff);
    	
    	// Any stream a caller still holds from an earlier call is closed here.
    	closeit();
    	
    	if (null != m_data) { 
    		m_retreivedInputStream = new ByteArrayInputStream (m_data);
    	}
    	else if (null != m_dataFile) {
    		m_retreivedInputStream = getTempFileInputStream ();
    	}
    	else if (null != m_baseJarEntry) {
    		// Reading straight from the jar computes no digests and collects no certificates.
    		m_retreivedInputStream = getEntryInputStream ();
    	}
    	else {
    		throw new TmJarException ("No Data for JarEntry!!");
    	}
    	return m_retreivedInputStream;
    }

	
	void ensureDataWasProcessed (byte [] buff) throws TmJarException {
		
		// With caching off, nothing is read here, and getInputStream later streams from the base
		// JarEntry.
		if (! m_entry.getContainer ().getPerformanceValues ().m_cacheData) {
			// if the settings for this TmJarFile indicate that we
			// should not cache data, we don't read any data until
			// the caller asks for it
			return;
		}
		
		processAndCacheData (buff);
	}
	
	void forceSignedDataValidation (byte [] buff) throws TmJarException {
		// When caching during verify is on, the entry is read and cached once. Otherwise
		// processData drains the stream, discarding the bytes, and repeats this on every call.
		if (m_entry.getContainer ().getPerformanceValues ().m_cacheDuringVerify) {
			processAndCacheData (buff);
		}
		else {
			processData (buff);
		}
	}

	void releaseData () {
		// Only entries with a base JarEntry may drop their data, since it can be read again from
		// the jar.
		if (null == m_baseJarEntry) return;
		if (null != m_data) {
			m_data = null;
		}
		else if (null != m_dataFile) {
			releaseTempFile (m_tempFileMgr, m_dataFile);
			m_dataFile = null;
		}
	}

	@Override
	public void finalize () throws Throwable {
		super.finalize ();
		// Deletes the temp file through the manager when the object is collected, unless
		// releaseData already did so.
		if (null == m_dataFile) return;
		releaseTempFile (m_tempFileMgr, m_dataFile);
		m_dataFile = null;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	// to conserve resources, ensure data associated with current entry is stored to disk
	// this method guarantees loaded data will not be kept in memory after execution
	
	private void flushDataFromMemory (byte [] buff) throws TmJarException {
		
		// The data is read first, then the in-memory bytes are moved to a new temp file; writeData
		// recounts m_dataLen and clears m_data.
		ensureDataWasProcessed (buff);
		if (null == m_data) return;
		writeData (m_data);
		m_data = null;
	}

	private void loadDataToMemory (byte [] buff) throws TmJarException {
		
		ensureDataWasProcessed (buff);
		if (null == m_dataFile) return;
		// For example, with a threshold of 4096, an entry of 10000 bytes stays on disk.
		if (m_inMemoryDataThreshold < m_dataLen) return;
		
		// m_dataLen is the full length written by cacheData, so readData fills this array exactly.
		m_data = new byte [m_dataLen]; // in-memory data, mostly for config files

		InputStream is = getTempFileInputStream ();
		try {
			readData (is, m_data);
		}
		finally {
			try {
				is.close ();
			} catch (IOException ex) {
				// can we ignore this?
			}
		}
		// The file is released after copying, so only the in-memory copy remains.
		releaseTempFile (m_tempFileMgr, m_dataFile);
		m_dataFile = null;
	}
	
	
	private InputStream getEntryInputStream () throws TmJarException {
		// Callers treat a null stream as "nothing to read".
		if (null == m_baseJarEntry) return null;
		try {
			return m_entry.getSuperclassInputStream (m_baseJarEntry);
		} catch (IOException ex) {
			throw new TmJarException ("Failure accessing InputStream for jar entry " + m_name, ex);
		} 
	}


	private void processAndCacheData (byte [] buff) throws TmJarException {

		if (m_dataProcessed) return;
		m_entry.getContainer ().dbgLog ("--- Processing entry {0}", m_name);

		InputStream in = getEntryInputStream ();
		if (null == in) return;
		try {
			cacheData (in, buff);
    	}
    	finally {
    		try {in.close ();} catch (IOException ex) {}
    	}
		
		m_entry.getContainer ().dbgLog ("--- Done with entry {0} - MD5: {1} - SHA: {2}",
				m_name, getMD5b64 (), getSHAb64 ());

		// JarEntry reports certificates only after its stream has been read to the end, so they
		// are taken after cacheData.
		if (null != m_baseJarEntry) m_certs = m_baseJarEntry.getCertificates ();
	}

	
	private void cacheData (InputStream is, byte [] buff) throws TmJarException {

		// Directories get an empty array and skip hashing, so their digests stay null.
		if (m_entry.isDirectory ()) {
			m_dataLen = 0;
			m_data = new byte [0];
			m_dataFile = null;
    		m_dataProcessed = true;
			return;
		}

		long strt = System.currentTimeMillis ();
		// Reset so the flag reflects only this stream.
		m_atEOF = false;
		MessageDigest md5 = getMD5 ();
		MessageDigest sha = getSHA1 ();

		// The first fill returns -1 only when EOF came with no bytes read.
		int read = readData (is, buff);
        if (-1 == read) {

        	long compSize = m_entry.getCompressedSize ();
        	long unCompSize = m_entry.getSize ();
        	// An empty stream is accepted only when neither size is positive; a compressed size of
        	// 2 with no bytes read throws.
        	if ((0 < compSize) || (0 < unCompSize)) {
    			// if there is at least one byte of data we should have read something
    			// we should have found the EOF marker
    			// this is either an invalid Jar file or a bug in my code (or both)...
    			throw new TmJarException ("No data for Jar entry \"" + m_name + "\"");
        	}
        	
			m_data = new byte [0];
			m_dataLen = 0;
			m_dataFile = null;
        	updateHash (md5, m_data, 0);
        	updateHash (sha, m_data, 0);
		}
        else if (m_atEOF && m_entry.getContainer ().allocEntryMemory (read)) { // all the data is in buff
        	updateHash (md5, buff, read);
        	updateHash (sha, buff, read);
        	m_data = new byte [read];
        	System.arraycopy (buff, 0, m_data, 0, read);
			m_dataLen = m_data.length;
			m_dataFile = null;
        }
        else {
        	// buff still holds the first read bytes; saveData writes them first, then continues
        	// from the stream, hashing each chunk.
        	m_dataFile = createTempFile (m_tempFileMgr);
        	m_dataLen = saveData (is, buff, read, md5, sha);
        	// buff may contain part of data and rest may be carried on incoming stream
        	m_data = null;
        }

        m_MD5 = finishHash (md5);
        m_SHA = finishHash (sha);
    	m_dataProcessed = true;
		// Elapsed milliseconds are added to the entry's read time.
		m_entry.addReadTime (System.currentTimeMillis () - strt);
	}

	
	private void cacheData (byte [] data) throws TmJarException {
		
		long strt = System.currentTimeMillis ();
		MessageDigest md5 = getMD5 ();
		MessageDigest sha = getSHA1 ();

    	int len = data.length;
    	// Empty input is accepted only when the entry's sizes say it is empty.
    	if (0 == len) {
    		// if there is at least one byte of data we should have read something
			// this is either an invalid Jar file or a bug in my code (or both)...

        	long compSize = m_entry.getCompressedSize ();
        	long unCompSize = m_entry.getSize ();
        	if ((0 < compSize) || (0 < unCompSize)) {
    			throw new TmJarException ("No data for Jar entry \"" + m_name + "\"");
        	}
        	
        	m_data = new byte [0];
    		m_dataLen = 0;
    		m_dataFile = null;
    	}
    	else if (m_entry.getContainer ().allocEntryMemory (len)) {
        	// Cloned, so later changes to the caller's array do not alter the cache.
        	m_data = data.clone ();
    		m_dataLen = m_data.length;
    		m_dataFile = null;
    	}
    	else {
    		m_data = null;
    		m_dataLen = len;
    		m_dataFile = createTempFile (m_tempFileMgr);
        	// m_dataLen is already set to len before the write.
        	saveData (data);
    	}

    	// Hashing uses the caller's array whichever branch stored it; an empty array yields the
    	// digests of empty input.
    	updateHash (md5, data, len);
    	updateHash (sha, data, len);
        m_MD5 = finishHash (md5);
        m_SHA = finishHash (sha);
    	m_dataProcessed = true;
    	m_entry.addReadTime (System.currentTimeMillis () - strt);
	}
	

	private void processData (byte [] buff) throws TmJarException {
		m_entry.getContainer ().dbgLog ("--- Forcing validation of data for entry {0}", m_name);

        InputStream in = getEntryInputStream ();
		if (null == in) return;
		try {
			forceDataValidation (in, buff);
    	}
    	finally {
    		try {in.close ();} catch (IOException ex) {}
    	}

		// Certificates are collected here too, because the stream was drained just above.
		if (null != m_baseJarEntry) m_certs = m_baseJarEntry.getCertificates ();
	}
	
	
	private int forceDataValidation (InputStream is, byte [] buff) throws TmJarException {
		
		long strt = System.currentTimeMillis ();
		int dataLen = 0;
		
		int read = 0;
		do {
			// The previous chunk is added at the top of each pass, so the final -1 is never
			// counted.
			dataLen += read;
			read = readData (is, buff);
		} while (-1 != read);
        
    	m_entry.addReadTime (System.currentTimeMillis () - strt);
		return dataLen;
	}

	
	private int saveData (InputStream is, byte [] buff, int len, MessageDigest md5,
			MessageDigest sha) throws TmJarException {
		
		FileOutputStream fos = null;
		int dataLen = 0;
		try {
			fos = new FileOutputStream (m_dataFile);
			
			// The first pass writes the len bytes that cacheData already read into buff; later
			// passes continue from the stream.
			int read = len;
			do {
				if (0 < read) {
					updateHash (md5, buff, read);
					updateHash (sha, buff, read);
				}
				// The returned total becomes m_dataLen in cacheData.
				dataLen += read;
				fos.write (buff, 0, read);
				read = readData (is, buff);
			} while (-1 != read);
		}
		catch (IOException ex) {
			throw new TmJarException ("Failure writing data to temp file for jar entry " + m_name, ex);
		}
		finally {
			if (null != fos) {
				try {fos.close ();} catch (IOException ex) {} // can we ignore?
			}
		}
		return dataLen;
	}
	

	private void saveData (byte [] data) throws TmJarException {
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (m_dataFile);
			fos.write (data, 0, data.length);
		}
		catch (IOException ex) {
			throw new TmJarException ("Failure writing data to temp file for jar entry " + m_name, ex);
		}
		finally {
			if (null != fos) {
				try {fos.close ();} catch (IOException ex) {} // can we ignore?
			}
		}
	}
	

	private static File createTempFile (TempFileMgr tfm) throws TmJarException {

		try {
			// The manager creates and owns the file; releaseTempFile hands it back.
			return tfm.create ("TmJarFile");
		} catch (IOException ex) {
			throw new TmJarException ("Failed to create temp file for jar entry data", ex);
		}
	}
	

	private InputStream getTempFileInputStream () throws TmJarException {
		try {
			return new FileInputStream (m_dataFile);
		} catch (FileNotFoundException ex) {
			throw new TmJarException ("Temp data file for JarEntry \"" + m_name + "\" not found: " +
					m_dataFile.getAbsolutePath (), ex);
		} 
	}
	
	
	private static void releaseTempFile (TempFileMgr tempFileMgr, File tempFile) {
		tempFileMgr.release (tempFile);
	}
	

	private void writeData (byte [] data) throws TmJarException {
		writeData (new ByteArrayInputStream (data));
	}
	

	private void writeData (InputStream is) throws TmJarException {
		// firstBuffDataLen is 0, so the first pass writes nothing and the loop starts reading from
		// the stream.
		writeData (is, new byte [m_bufferSize], 0);
	}
		

	private void writeData (InputStream is, byte [] buff, int firstBuffDataLen) throws TmJarException {
		
		int read = firstBuffDataLen;
		
		// The length is recounted and the temp file replaced, because the data is rewritten from
		// scratch.
		m_dataLen = 0;
		m_dataFile = createTempFile (m_tempFileMgr);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (m_dataFile);
			
			do {
				m_dataLen += read;
				fos.write (buff, 0, read);
				read = readData (is, buff);
			} while (-1 != read);
		}
		catch (IOException ex) {
			throw new TmJarException ("Failure saving data to temp file for entry " + m_name, ex);
		}
		finally {
			if (null != fos) {
				try {fos.close ();} catch (IOException ex) {} // can we ignore?
			}
		}

		m_data = null;
	}

	
	/**
	 * Loops until buff is full or the stream ends, because a single read may return fewer bytes.
	 * For example, with an 8192-byte buff and a 5000-byte entry, the first call returns 5000 and
	 * sets m_atEOF, and the next returns -1.
	 */
	private int readData (InputStream is, byte [] buff) throws TmJarException {

    	int read = 0;
        while (buff.length > read) {
        	int rd;
			try {
				rd = is.read (buff, read, buff.length - read);
			} catch (IOException ex) {
				throw new TmJarException ("Failure reading data for entry " + m_name, ex);
			}
        	if (-1 == rd) {
        		m_atEOF = true;
        		break;
        	}
        	read += rd;
        }
		// Returns -1 only when EOF came with nothing read, so a final partial chunk is still
		// returned.
		return (0 == read) && m_atEOF ? -1 : read;
	}
	
	
	private boolean assertEOF (InputStream is) throws TmJarException {
        if (m_atEOF) return true;
        try {
			return (-1 == is.read ());
		} catch (IOException ex) {
			throw new TmJarException ("Failure reading data for entry " + m_name, ex);
		}
	}
	
	private static void updateHash (MessageDigest md, byte[] data, int len) {
		if (null == md) return;
		md.update (data, 0, len);
	}
	
	
	private static byte[] finishHash (MessageDigest md) {
		if (null == md) return null;
		return md.digest ();
	}

	public static MessageDigest getMD5 () throws TmJarException {
		return getMD (ALG_JCE_MD5);
	}
	
	public static MessageDigest getSHA1 () throws TmJarException {
		return getMD (ALG_JCE_SHA);
	}
	
	public static MessageDigest getMD (String type) throws TmJarException {
		
		try {
			// A missing algorithm is rethrown as TmJarException with its name.
			return MessageDigest.getInstance (type);
		} catch (NoSuchAlgorithmException ex) {
			throw new TmJarException ("Provider problem: " + type + " hash not found", ex);
		}
	}
}
