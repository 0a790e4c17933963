package com.minezo.datahandlers.java.jarfile;

import com.minezo.util.Matcher;
import com.minezo.util.TempFileMgr;
import com.minezo.util.logger.TmLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Wraps a JarFile and mirrors every entry as a TmJarEntry so that entries can be cached, replaced,
 * added or removed and the whole archive rewritten through writeTo. Entry data held in memory is
 * counted per instance and across all instances against the limits in TmJarFilePerformanceValues.
 */
public class TmJarFile extends JarFile {

	/**
	 * Constants.
	 */
	public final static int     MAGIC							= 0x504B0304;

	/**
	 * A value of -1 turns a limit off. allocEntryMemory tests for exactly -1, so any other
	 * negative value is treated as a real limit and rejects every request.
	 */
	public final static int     DEFAULT_IN_MEMORY_DATA_THRESHOLD								= -1;  // No threshold on per entry basis.
	public final static int     DEFAULT_JAR_FILE_MEMORY_MAX										= 10 * 1024 * 1024;	// 10 MB
	public final static int     DEFAULT_JAR_FILE_MEMORY_TOTAL_MAX								= -1;	// No Total Memory Limit.
	public final static int     MIN_IO_BUFFER_SIZE												= 4 * 1024;
	public final static int     DEFAULT_IO_BUFFER_SIZE											= 100 * 1024;
	public final static String TMP_FILE_PREFIX													= "TmJarFile";
	
	/**
	 *  Performance Control Values
	 */
	// m_jarFileMemoryTotalMax
	// -1 : unlimited TOTAL memory usage for entries.
	// m_jarFileMemoryMax
	// -1 : unlimited memory usage for entries.
	// m_inMemoryDataThreshold
	// -1 : unlimited per entry memory usage (if total memory use not yet exceeded)
    public static class TmJarFilePerformanceValues{
    	public final long    		m_jarFileMemoryTotalMax;
    	public final long    		m_jarFileMemoryMax;
    	public final int     		m_inMemoryDataThreshold;
    	public final int     		m_bufferSize;
    	public final boolean 		m_cacheData;
    	public final boolean 		m_cacheDuringVerify;
    	public final boolean 		m_yieldDuringEntryProcessing;

    	/**
    	 * Holds the tuning values for one jar file. A buffer size below MIN_IO_BUFFER_SIZE is
    	 * raised to it. For example, 1024 becomes 4096, while 102400 is kept as given.
    	 */
    	public TmJarFilePerformanceValues(
    			long jarFileMemoryTotalMax,
    			long jarFileMemoryMax,
    			int inMemoryDataThreshold,
    			int bufferSize,
    			boolean cacheData,
    			boolean cacheDuringVerify,
    			boolean yieldDuringEntryProcessing
    	){
    		m_jarFileMemoryTotalMax				= jarFileMemoryTotalMax; 
    		m_jarFileMemoryMax				= jarFileMemoryMax; 
    		m_inMemoryDataThreshold			= inMemoryDataThreshold; 
    		m_bufferSize					= MIN_IO_BUFFER_SIZE <= bufferSize ? bufferSize : MIN_IO_BUFFER_SIZE;
    		m_cacheData						= cacheData;
    		m_cacheDuringVerify				= cacheDuringVerify;
    		m_yieldDuringEntryProcessing	= yieldDuringEntryProcessing;
    	}
    }

	/**
	 *  uses Memory Estimate.
	 */
	private final static Object ms_lock = new Object();						// Used to make updates (synchronized) for ms_totalEntryMemoryInUse.
	/**
	 * This total is shared by every TmJarFile in the process and is changed only while holding
	 * ms_lock. Each instance also keeps its own share in m_entryMemoryInUse, and that share is
	 * subtracted from the total again on close.
	 */
	private static long ms_totalEntryMemoryInUse =0;
	
	/**
	 * Instance Members
	 */
	private final Matcher m_manifestMatcher = TmJarUtil.MATCH_MANIFEST.make();
	private final Matcher m_manifestMetaInf = TmJarUtil.MATCH_META_INF.make();

    protected final TmJarFilePerformanceValues		m_performanceValues;
    protected final TmLogger        				m_dbgLogger;
    protected final TempFileMgr     				m_tmpFileMgr;
    protected final File            				m_datafile;
    protected final boolean         				m_autoVerify;
    protected final Map<String, TmJarEntry>			m_normalEntries		= new LinkedHashMap<String, TmJarEntry>();				// All (non-directory) Entries. Not just class entries.
    protected final Map<String, TmJarEntry>			m_allEntries		= new LinkedHashMap<String, TmJarEntry>();
    protected final Map<String, TmJarEntry>			m_newEntries		= new LinkedHashMap<String, TmJarEntry>();
    protected final boolean                			m_hasClassEntries;
    private   final Manifest						m_baseManifest;
	/**
	 * These flags are set before the loop that does the work. If that loop throws, a later call
	 * returns at once and does not retry.
	 */
	private			boolean 						m_dataProcessed		= false;	// Used to track whether all the data has (or can be) read from the stream and cached.
	private			boolean 						m_dataValidated		= false;	// Used to track whether all the data has (or can be) validated AND cached.
	private 		boolean 						m_closed			= false;
	private			long							m_writeTime			= 0;
	private			long							m_readTime			= 0;
	private			long							m_catagorizeTime	= 0;
	private		 	long	               			m_entryMemoryInUse	= 0;

	/**
	 * Factory that turns an IOException thrown during construction into a TmJarException. A
	 * TmJarException or an unchecked failure passes through unchanged.
	 */
	public static TmJarFile make(
			TempFileMgr tempFileMgr,
			File jarFile,
			TmJarFilePerformanceValues perfVals,
			boolean autoVerify,
			TmLogger dbgLogger
	) throws TmJarException {
		try{
			return new TmJarFile(tempFileMgr, jarFile, perfVals, autoVerify, dbgLogger);
		} catch (java.io.IOException ex){
			throw new TmJarException("Problem constructing JarFile", ex);
		}
	}
	
    /**
     * Reads the base manifest and wraps every raw entry before the constructor returns. If that
     * fails, the file is closed before the failure is rethrown so the underlying handle does not
     * stay open.
     */
    protected TmJarFile(
            TempFileMgr tempFileMgr,
            File jarFile,
            TmJarFilePerformanceValues perfVals,
            boolean autoVerify,
            TmLogger dbgLogger
    ) throws TmJarException, IOException {
        super(jarFile, autoVerify);
        m_performanceValues		= perfVals;
        m_dbgLogger				= dbgLogger;
        m_datafile				= jarFile;
        m_tmpFileMgr			= tempFileMgr;
        m_autoVerify			= autoVerify;
        try {
        	m_baseManifest			= this.accessSuperclassManifest();
        	m_hasClassEntries		= this.catagorizeEntries();
        } catch (TmJarException ex){
        	this.closItSafer();
			throw ex;
        } catch (RuntimeException ex){
        	this.closItSafer();
			throw ex;
        } catch (Error err){
        	this.closItSafer();
			throw err;
        }
    }

    public int getEntryProcessingBufferSize(){
		return m_performanceValues.m_bufferSize;
	}
    
    public TmJarFilePerformanceValues getPerformanceValues(){
		return m_performanceValues;
	}
    
    public boolean yieldDuringEntryProcessing(){
		return m_performanceValues.m_yieldDuringEntryProcessing;
	}
    
    public long getWriteTime(){
		return m_writeTime;
	}
    
    public long getReadTime(){
		return m_readTime;
	}
    
    public long getCatagorizeTime(){
		return m_catagorizeTime;
	}
    
    public long getTotalProcessingTime(){
		return m_catagorizeTime + m_readTime + m_writeTime;
	}
    
    public void logProcessingTime(final TmLogger diagLogger){
    	diagLogger.log("TmJarFile processing times: "
				+ "{0}ms catagorize; "
				+ "{1}ms read; "
				+ "{2}ms write; " 
				+ "Total: {3}"
				, new Object[]{
					m_catagorizeTime
					, m_readTime
					, m_writeTime
					, m_catagorizeTime + m_readTime + m_writeTime
				}
		);
	}
    
    public boolean autoVerify(){
		return m_autoVerify;
	}

    // GENERAL ACCESSORS
    ///////////////////////////////////////////////////////////
    protected Enumeration<JarEntry> getBaseEntries(){
		return super.entries();
	}
    
    public boolean hasClassEntries(){
		return m_hasClassEntries;
	}

    public Map<String, TmJarEntry> getNormalEntries() {
		return m_normalEntries;
	}
    
    public Map<String, TmJarEntry> getAllEntries() {
		return m_allEntries;
	}
    
    @Override
	public String getName() {
		return m_datafile.getAbsolutePath();
	}
    
    public File getBaseFile() {
		return m_datafile;
	}

    @Override
	public int size() {
		return m_allEntries.size();
	}

    public Manifest getBaseManifest(){
		return m_baseManifest;
	}
    
    /**
	 * Do not modify the contents of the returned Manifest,
	 * if you modify it your changes will not be saved
	 * unless you use your own Manifest in writeTo method.
	 */
    @Override
	public Manifest getManifest(){
		return this.generateManifest(null);
	}

    // ENTRY ACCESSORS
    ///////////////////////////////////////////////////////////
    public TmJarEntry getTmJarEntry(String name) {
		return m_allEntries.get(name);
	}

    @Override
	public JarEntry getJarEntry(String name) {
		return (JarEntry)getEntry(name);
	}
	
    /**
     *	returns JarEntry or null, returns ZipEntry to match superclass.
     */
    @Override
	public ZipEntry getEntry(String name) {
    	final ZipEntry ent = m_allEntries.get(name);
		return null != ent ? ent : super.getEntry(name);
	}
    
    @Override
    public InputStream getInputStream(ZipEntry ze) throws IOException {
		final TmJarEntry je = m_allEntries.get(ze.getName());
		if(null == je){
			return null;
		}
		try{
			final byte[] buff = new byte[m_performanceValues.m_bufferSize];
			return je.getDataInputStream(buff);
		} catch (TmJarException ex){
			final Throwable th = ex.getCause();
			if(th instanceof IOException) {
	    		throw (IOException)th;
	    	}
			final IOException ioex = new IOException();
	    	ioex.initCause(th);
			throw ioex;
		}
	}
    
    /**
     * Only used when we KNOW this is a base entry
     * this should only be used by TmJarEntry to manage access to its non-replaced data.
     */
    public InputStream getSuperclassInputStream(ZipEntry ze) throws IOException {
        return super.getInputStream(ze);
	}

    // FUNCTIONAL
	///////////////////////////////////////////////////////////
	public Manifest makeManifest(final TmJarEntry manEnt) throws TmJarException {
		try{
			final long strt = System.currentTimeMillis();
			final InputStream is = super.getInputStream(manEnt);	// super because we KNOW this is a base entry.
			final Manifest man = new Manifest(is);
			this.addReadTime(System.currentTimeMillis() - strt);
			return man;
		} catch (IOException ex){
			throw new TmJarException("Failed to build "+manEnt.getName() + " entry as manifest", ex);
		}
	}
    
    @Override
	public Enumeration<JarEntry> entries() {
		final List<JarEntry> ents = new ArrayList<JarEntry>(m_allEntries.size());
		for(final TmJarEntry ent : m_allEntries.values()){
			ents.add(ent);
		}
		return Collections.enumeration(ents);
	}

    // INTERNAL
	///////////////////////////////////////////////////////////
	public int getInMemoryDataThreshold(){
		return m_performanceValues.m_inMemoryDataThreshold;
    }
	
	/**
     * Used by classes in this package to log current space usage.
     */
    public void logCurrentEntrySpaceUsage(TmLogger diagLogger, String desc){
		if(!diagLogger.isLogging()){
			return;
		}
		int inMemory = 0;
		int inFile = 0;
		for(final TmJarEntry je : m_allEntries.values()){
			inMemory += je.getInMemoryDataSize();
			inFile += je.getInFileDataSize();
		}
		final String flag 
			= m_entryMemoryInUse == inMemory 
			? ""
			: "[*"+(m_entryMemoryInUse - inMemory)+"]"
		;
		diagLogger.log(
			"----> JAR FILE STORAGE USAGE: "
			+ "[{0}] "
			+ "in-memory {1}{2}, "
			+ "in files {3}, "
			+ "total {4}, "
			+ "global in-memory use {5}",
			new Object[]{
				desc,
				m_entryMemoryInUse,
				flag,
				inFile,
				m_entryMemoryInUse + inFile,
				ms_totalEntryMemoryInUse
			}
		);
	}

    /**
     * Used externally when writing a file.
     */
    public void writeTo(final File fl, final Manifest manifest) throws IOException, TmJarException {
        final FileOutputStream fos = new FileOutputStream(fl, false);
        try {
            this.writeTo(fos, manifest);
        } finally {
            try {
                fos.close();
            } catch (IOException ex) {
            }
        }
    }
    
    /**
     * Checks to see if the Thread should be yielded.
     * Controlled by m_performanceValues.m_yieldDuringEntryProcessing .
     */
    public void doYield(){
    	if(!yieldDuringEntryProcessing()){
			return;
		}
		Thread.yield();
	}
	
	/**
	 * Used to manage the tracking of in-memory data.
	 */
	boolean allocEntryMemory(final long mem){
		
		// Do we have a valid mem request?
		if(0 > mem){
			return false;
		}
		if(Integer.MAX_VALUE < mem){
			return false;
		}
		
		// Is entry size under per entry limit?
		if(-1 != m_performanceValues.m_inMemoryDataThreshold 
			&& m_performanceValues.m_inMemoryDataThreshold < mem
		){
			return false;
		}
		
		// Is total JAR size under the memory limit?
		if(-1 != m_performanceValues.m_jarFileMemoryMax 
			&& m_performanceValues.m_jarFileMemoryMax < m_entryMemoryInUse + mem
		){
			return false;
		}
		
		// Is total JAR size under the global limit?
		// (Only set this if we have enough space in the global limit.)
		synchronized(ms_lock){
			if(-1 != m_performanceValues.m_jarFileMemoryTotalMax
				&& m_performanceValues.m_jarFileMemoryTotalMax < ms_totalEntryMemoryInUse + mem
			){
				return false;
			}
			ms_totalEntryMemoryInUse += mem;
		}

		// Set the local instance member
		m_entryMemoryInUse += mem;
		return true;
	}

	/**
	 * Used to manage the tracking of in-memory data.
	 */
	void deallocEntryMemory(final long mem){
		synchronized(ms_lock){
			ms_totalEntryMemoryInUse -= mem;
		}
		m_entryMemoryInUse  -= mem;
	}
	
	/**
	 * Used track performance statistics
	 */
	void addReadTime(long addTime){
		m_readTime += addTime;
	}
    
    /**
     * Validates the signed data of every entry (only once).
     */
    public void forceSignedDataValidation() throws TmJarException, java.lang.SecurityException {

        if(m_dataValidated){
            return;
        }

        m_dataValidated = true;		// managed to set this before returing or throw

        final byte[] buff = new byte[m_performanceValues.m_bufferSize];		// Allocate the byte buffer only if needed.
        
        for(final TmJarEntry je : m_allEntries.values()){
			this.doYield();		// Permit other threads to progress.			                    
			je.forceSignedDataValidation(buff);
        }
    }
    
    /**
     * Loads the entire data set into the cache.
     */
    public void forceDataProcessing() throws TmJarException, java.lang.SecurityException {

        if(!m_performanceValues.m_cacheData){
            return;
        }

        if(m_dataProcessed){
            return;
        }

        m_dataProcessed = true;		// managed to set this before returing or throw
        m_dataValidated = true;		// we are now valid since data will never be updated.

        final byte[] buff = new byte[m_performanceValues.m_bufferSize];		// Allocate the byte buffer only if needed.
        
        for(final TmJarEntry je : m_allEntries.values()){
			this.doYield();		// Permit other threads to progress.			                    
			je.forceDataProcessing(buff);
        }
    }

    /**
     * IF the entry is found AND is exists AND is an unqiue instances in this jar, IT WORKS!!!<br />
     * Otherwise it does not work.<br />
     * The entry should be written to later, though that is a responsibility of the user.
     * 
     * @see TmJarEntry#replaceData(byte[])
     */
    public boolean replaceEntry(final TmJarEntry ent, final byte[] newData) throws TmJarException {

    	if(null == m_allEntries.get(ent.getName())){
    		return false;
    	}
    	
    	ent.replaceData(newData);
    	
    	// SIGNING -- Add digests to any new data so we preserve signingings on the contents of this jar.
        ent.addMD5Attribute();
        ent.addSHAAttribute();
    	
    	return true;
    }
    
    /**
     * Adds an entry to the Jar with a given name and data.<br />
     * Makes sure the signature info is retained on the added data.<br />.
     * 
     * @return TmJarEntry or null.
     */
    public TmJarEntry addEntry(String name, byte[] data) throws TmJarException {

    	// No modifications if entry already exists.
	    if(null != m_allEntries.get(name)){
			return null;
		}
	    
	    // Make the new entry.
	    final TmJarEntry newEnt = this.makeEntry(name, data);

	    // SIGNING -- Add digests to any new data so we preserve signingings on the contents of this jar.
        newEnt.addMD5Attribute();
        newEnt.addSHAAttribute();
	    
        // Add entry to appropriate sets.
        m_allEntries.put(name, newEnt);
        m_normalEntries.put(name, newEnt);
        m_newEntries.put(name, newEnt);
        
		return newEnt;
	}
    
    public boolean removeEntry(TmJarEntry je){
    	if(null == je){
    		return false;
    	}
    	return this.removeEntry(je.getName());
    }
    
    /**
     * Remove an entry from the instance.<br />
     * Removes entry references from the internal maps and releases data associated with the entry.<br />
     * 
     * USE WITH GREAT CAUTION!!!!
     * 
     */
    public boolean removeEntry(final String name){
    	if(null == name){
    		return false;
    	}
    	TmJarEntry je = m_allEntries.remove(name);
	    if(null == je){
			return false;
	    }
	    je = m_normalEntries.remove(name);
	    if(null != je){
	    	final int memUsed = je.getInMemoryDataSize();
	    	je.releaseData();
	    	this.deallocEntryMemory(memUsed);
	    }
	    return true;
    }
    
    /**
     * If close is called to early on the subclass then super.close does not work as we need it to.
     * So this monitors the state of close so we can deal with finally behavior later.
     */
    @Override
	public void close() throws IOException {
    	if(m_closed){
			return;
		}
    	this.deallocAllEntryMemory();
    	m_closed = true;
    	this.forceCloseEntries();
    	super.close();
    }
    
    public void closeIt(){
    	if(m_closed){
			return;
		}
    	this.deallocAllEntryMemory();
    	m_closed = true;
    	this.forceCloseEntries();
    	try {
    		super.close();
    	} catch (IOException ex){
    	}
    }
    
    /**
     * Will catch all problems and errors. Rethrows ThreadDeath errors.
     * (This can be used by instances which have logical "recovery" closing, i.e. closing when something bad has happened.)
     */
    public void closItSafer(){
    	try{
    		this.closeIt();
    	} catch (Exception ex){
    	} catch (Error err){
    		if(err instanceof 
    		        
                    java.lang.ThreadDeath
    		){
    			throw err;
    		}
    	}
    }

    /**
	 * Return a new manifest containing entries / attributes of the supplied JAR.<br />
	 * Similar to the base file manifest but regenerated.<br />
	 * Accepts an optional String value for Created-By.
	 */
	public Manifest generateManifest(final String createdBy){

		final Manifest newMan = new Manifest();
		final Attributes mainAttrs = newMan.getMainAttributes();
		final Map<String, Attributes> entryAttrs = newMan.getEntries();
		final Attributes oldMainAttrs = m_baseManifest.getMainAttributes();
		
		mainAttrs.putAll(oldMainAttrs);
		if(null != createdBy){
			mainAttrs.putValue("Created-By", createdBy);		// Do not use the version from the previous Manifest (it could have been signed).
		}
		
		for(final Map.Entry<String, TmJarEntry> ent : m_allEntries.entrySet()){

			final String name = ent.getKey();
			final TmJarEntry je = ent.getValue();
			
			/** 
			 * Skip Elements in meta-inf or if we have never heard of it before.
			 * If it is not a "raw" content modification AND the jar is signed.
			 * - no need to sign it again.
			 */ 
			if(null != m_baseManifest.getAttributes(name)){
				// Keep this.
			} else if(je.isFromOldEntry() || m_manifestMetaInf.match(name)){
				continue;
			}

			// Copy the attributes over
			final Attributes attrs = je.getAttributes();
			entryAttrs.put(name, attrs);
		}
		return newMan;
	}

    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////
    // INTERNAL Methods
	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
    
	protected TmJarEntry makeEntry(final String name, final byte[] data) throws TmJarException {
		return new TmJarEntry(
				name, this, data, m_tmpFileMgr,
				m_performanceValues.m_inMemoryDataThreshold, 
				m_performanceValues.m_bufferSize
		);
    }

	
    void dbgLog(String message, Object... params){
        if(!m_dbgLogger.isLogging()){
        	return;
        }
        m_dbgLogger.log(message, params);
    }

    
	///////////////////////////////////////////////////////////
    // PRIVATE Methods
	///////////////////////////////////////////////////////////

    /**
     * Write the jar to an outputStream.
     *
     * The stream is either complete or unusable.
     */
    private void writeTo(final OutputStream out, final Manifest manifest) throws TmJarException, IOException {
    	
		final long strt = System.currentTimeMillis();
        final Manifest mf = null != manifest ? manifest : this.generateManifest(null);
        final JarOutputStream jos = new JarOutputStream(out, mf);
        try {
        	final byte[] buff = new byte[m_performanceValues.m_bufferSize];
            for(final TmJarEntry je : m_allEntries.values()){
                if(m_manifestMatcher.matchComplete(je.getName())){
                    continue;
                }
                jos.putNextEntry(new JarEntry(je.getName()));
                je.writeDataTo(jos, buff);		// Expose to allow reuse of byte buffer.
                this.doYield();
            }
            jos.closeEntry();
            jos.close();
        } finally {
        	try {
				jos.closeEntry();
			} catch (IOException ex){
			}
            try {
				jos.close();
			} catch (IOException ex){
			}
        }
		m_writeTime = System.currentTimeMillis() - strt;
    }

	/**
	 * Only called on close. (will not unravel any partialy closed entries).<br />
	 * Close may not throw exceptions if it does, we are done what we can do probably.
	 */
	private void forceCloseEntries(){
		for(final TmJarEntry je : m_allEntries.values()){
			je.closeit();
		}
	}

	/**
	 * Sets up the types of files we have.
	 */
	private boolean catagorizeEntries(){
		
		final long strt = System.currentTimeMillis();
		
		boolean hasClassEntries = false;
		final Enumeration<JarEntry> rawEntries = super.entries();
		while (rawEntries.hasMoreElements()) {
			
			final JarEntry je = rawEntries.nextElement();
			final String jeName = je.getName();
			final TmJarEntry tmEnt = new TmJarEntry(
					je, this, m_tmpFileMgr, 
					m_performanceValues.m_inMemoryDataThreshold,
					m_performanceValues.m_bufferSize
			);
			
			m_allEntries.put(jeName, tmEnt);	// add to the entry map.
			
			if(je.isDirectory()){
				continue;
			}
			
			// add to the data entry path.
			m_normalEntries.put(
					jeName,
					tmEnt
			);

			hasClassEntries |= tmEnt.isClassEntry();
		}
		m_catagorizeTime = System.currentTimeMillis() - strt;
		return hasClassEntries;
	}
	
	/**
	 * A jar without a manifest gets an empty one, so m_baseManifest is never null for later use.
	 */
	private Manifest accessSuperclassManifest() throws TmJarException {
			Manifest baseMan;
			try{
				baseMan = super.getManifest();
			} catch (java.io.IOException ex){
				throw new TmJarException("Problem constructing JarFile Manifest", ex);
			}
			if(null == baseMan){
				baseMan = new Manifest();
			}
			return baseMan;
	}

	private void deallocAllEntryMemory(){
		synchronized(ms_lock){
			ms_totalEntryMemoryInUse -= m_entryMemoryInUse;
		}
		m_entryMemoryInUse  = 0;
	}
}
