/*
 * Groups a jar's signature files by base name. collectSignatures walks the jar's non-directory
 * entries and asks Mgr.makeSigSet for the set matching each name. It then stores each .SF, .DSA or
 * .RSA entry in that set's slot. Mgr owns the map of sets, keyed by upper-cased base name, and
 * each set points back to its Mgr to reach the jar when its .SF entry is parsed and cached as a
 * Manifest. Mgr then reports whether any set exists, whether every set pairs an .SF with a block
 * file, and the merged per-entry attributes of all .SF files.
 */
package com.minezo.datahandlers.java.jarfile;

import com.minezo.util.Matcher;
import com.minezo.util.logger.TmLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.Manifest;

public class TmJarSigEntrySet {

    ///////////////////////////////////////////////////////////
    // UNIVERSAL -- STATIC Methods
	///////////////////////////////////////////////////////////
    /**
     *  @return SignatureSetManager representing all .SF, .RSA, and .DSA entries in the Archive file.
     */
    public static TmJarSigEntrySet.Mgr collectSignatures(TmJarFile tmJar){
        final TmJarSigEntrySet.Mgr ssmgr = new TmJarSigEntrySet.Mgr(tmJar);

        for(final TmJarEntry tmEnt : tmJar.getNormalEntries().values()){
			// Entries for which this returns null are skipped; the returned simple name, not the
			// full path, decides which set the entry joins.
			final String name = TmJarUtil.getSimpleEntryNameInMetaInf(tmEnt.getName());
			if(null == name){
				continue;
			}
			// Checks run in order SF, DSA, RSA, so each entry fills at most one slot; a later
			// entry of the same kind and base name overwrites the earlier one.
			if(tmEnt.isSFEntry()){
				final TmJarSigEntrySet ss = ssmgr.makeSigSet(name);
				ss.m_sf = tmEnt;
			} else if(tmEnt.isDSAEntry()){
				final TmJarSigEntrySet ss = ssmgr.makeSigSet(name);
				ss.m_dsa = tmEnt;
			} else if(tmEnt.isRSAEntry()) {
				final TmJarSigEntrySet ss = ssmgr.makeSigSet(name);
				ss.m_rsa = tmEnt;
			}
        }
        return ssmgr;
    }

    ///////////////////////////////////////////////////////////
    // INSTANCE MEMBERS
	///////////////////////////////////////////////////////////
	private final Matcher rsaMatcher = TmJarUtil.MATCH_RSA.make();
	private final Matcher dsaMatcher = TmJarUtil.MATCH_DSA.make();

    private final TmJarSigEntrySet.Mgr m_mgr;
    private final String m_name;
    private TmJarEntry m_sf  = null;
    private TmJarEntry m_dsa = null;
    private TmJarEntry m_rsa = null;
    /**
     * Parsed form of the .SF entry, filled lazily by getSFAsManifest and reused on later calls.
     */
    private Manifest m_sfMan = null;

    private TmJarSigEntrySet(String name, TmJarSigEntrySet.Mgr mgr){
        m_name = name;
        m_mgr = mgr;
    }

    ///////////////////////////////////////////////////////////
    // PUBLIC ACCESSORS
	///////////////////////////////////////////////////////////
    public TmJarEntry getSF(){
        return m_sf;
    }

    public TmJarEntry getDSA(){
        return m_dsa;
    }

    public TmJarEntry getRSA(){
        return m_rsa;
    }

    /**
     * Returns null when no .SF entry was recorded; a parse failure surfaces as the TmJarException
     * thrown by makeManifest.
     */
    public Set<Map.Entry<String, Attributes>> getSFEntries() throws TmJarException {
        if(null == m_sf){
            return null;
        }
		final Manifest sfman = this.getSFAsManifest();
        if(null == sfman){
        	return null;
        }
        // The call above has already cached the parsed manifest in m_sfMan, so this is the same
        // object as sfman.
        return m_sfMan.getEntries().entrySet();
    }

    
    ///////////////////////////////////////////////////////////
    // INTERNAL
	///////////////////////////////////////////////////////////
    public void setSFEnt(TmJarEntry sfEnt){
        m_sf = sfEnt;
    }

    public void setSigEnt(TmJarEntry sigEnt){
		final String name = sigEnt.getName();
		// DSA is tested before RSA; a name with any other ending throws and leaves both slots
		// unchanged.
		if(dsaMatcher.matchAtEnd(name)){
			m_dsa = sigEnt;
		} else if(rsaMatcher.matchAtEnd(name)){
			m_rsa = sigEnt;
		} else {
			throw new IllegalArgumentException("Bad extension on signature block file: "+name);
		}
    }

    private boolean isWellFormed(){
        // A set counts as complete only with an .SF entry plus at least one signature block entry.
        return null != m_sf && (null != m_rsa || null != m_dsa);
    }

	///////////////////////////////////////////////////////////
    // PRIVATE
	///////////////////////////////////////////////////////////
    private Manifest getSFAsManifest() throws TmJarException {
    	if(null == m_sfMan){
    		// If makeManifest throws, m_sfMan stays null, so the next call tries to parse again.
    		m_sfMan = m_mgr.getJarFile().makeManifest(m_sf);
    	}
    	return m_sfMan;
    }

    private String getName(){
        return m_name;
    }

    private JarEntry getSigEntry(){
        // When both block types are present the DSA entry is returned.
        return null != m_dsa ? m_dsa : m_rsa;
    }

	///////////////////////////////////////////////////////////
    // UTILITY METHODS
	///////////////////////////////////////////////////////////
    private static String getBaseName(String name){
        if(null == name){
            return null;
        }
		// upcase everything for a slightly more case-insensitive approach.
        final int idx = name.lastIndexOf('.');
        // A name without a dot comes back unchanged and not upper-cased, so "cert" and "CERT" map
        // to different sets.
        if(-1 == idx){
            return name;
        }
        // Example: "cert.sf" and "CERT.RSA" both become "CERT" and share one set.
        return name.substring(0, idx).toUpperCase();
    }

	///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////
    // CLASS TmJarSigEntrySet.Mgr
	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
    public static class Mgr {

		///////////////////////////////////////////////////////////
		// INSTANCE MEMBERS
		///////////////////////////////////////////////////////////
        private final Map<String, TmJarSigEntrySet> m_sigSets = new HashMap<String, TmJarSigEntrySet>(); 
        private final TmJarFile m_tmJar;
        
		///////////////////////////////////////////////////////////
		// LIFECYCLE
		///////////////////////////////////////////////////////////
        Mgr(TmJarFile tmJar){
            m_tmJar = tmJar;
        }

		///////////////////////////////////////////////////////////
        // ACCESSORS and FUNCTIONAL
		///////////////////////////////////////////////////////////
        public TmJarFile getJarFile(){
            return m_tmJar;
        }

        public TmJarSigEntrySet get(String name){
            // Lookups use the same normalization, so "Cert.SF" finds the set created for
            // "CERT.RSA".
            final String bname = TmJarSigEntrySet.getBaseName(name);
            return m_sigSets.get(bname);
        }

        public Collection<TmJarSigEntrySet> getSignatureSets(){
            return m_sigSets.values();
        }

        public int size(){
            return m_sigSets.size();
        }

        public boolean isStrictlySigned(){		// This DOES NOT mean it is correctly signed it just means we have a signature object for some set.
            return 0 < this.size();
        }
        
        public boolean isCorrectlySigned(TmLogger problemLogger){
            // An empty manager returns true; every incomplete set is logged, not only the first.
            boolean ret = true;
			for(final TmJarSigEntrySet ss : this.getSignatureSets()){
				if(ss.isWellFormed()) {
					continue;
				}
				ret = false;
				// A null block entry means .DSA/.RSA is missing; otherwise the set lacks its .SF
				// entry.
				final String err = null == ss.getSigEntry() ? ".DSA or .RSA" : ".SF";
				problemLogger.log("entry {0} is missing its {1} entry", new Object[]{ss.getName(), err});
			}
            return ret;
        }

        public Manifest getMergedSFManifest() throws TmJarException {
            final Manifest merged = new Manifest();
			final Map<String, Attributes> mergedEntries = merged.getEntries();
			for(final TmJarSigEntrySet ss : this.getSignatureSets()){
				// Sets without an .SF entry are skipped; when two .SF files list the same entry
				// name, the set visited later wins, and HashMap order decides which that is.
				final Manifest sf = null == ss.getSF() ? null : ss.getSFAsManifest();
				if(null == sf){
					continue;
				}
				mergedEntries.putAll(sf.getEntries());
			}
            return merged;
        }

        ///////////////////////////////////////////////////////////
        // INTERNAL
		///////////////////////////////////////////////////////////
        void clearSignatures(){
            m_sigSets.clear();
        }
        
        //encapsulate changes, the class that builds this is it's friend.
        public TmJarSigEntrySet makeSigSet(String name){
            // Get-or-create keyed by base name, so an .SF entry and its block entry end up in one
            // set whatever order they arrive in.
            final String bname = TmJarSigEntrySet.getBaseName(name);
            TmJarSigEntrySet ss = m_sigSets.get(bname);
            if(null == ss){
                ss = new TmJarSigEntrySet(bname, this);
                m_sigSets.put(bname, ss);
            }
            return ss;
        }
    }
}
