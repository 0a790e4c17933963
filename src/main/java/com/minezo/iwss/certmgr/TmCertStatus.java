/*
 * Keeps per-certificate trust (whitelist or blacklist), active or inactive state, origin URL and
 * subject entries in property files under a certificate directory, plus a file holding an
 * encrypted resigning-key password. make() reads the scavenged-certificates file, the status file
 * and the resigning file, merges the first two into one in-memory status map, and passes
 * everything to the private constructor. Getters and setters work on that map under a per-instance
 * lock, and changes reach disk only through save(), addNewScavenged(), the resigning setters and
 * cleanUpScavengedCertsList(). Every file read and write goes through a lock shared by all
 * instances, and resyncNeeded() compares files against the timestamps captured when make() ran.
 */
package com.minezo.iwss.certmgr;

import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.TmCertUtil;
import com.minezo.util.Props;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class TmCertStatus extends TmCertUtil
{
    /**
     * Config item whose qualified name is the key under which the resigning password is stored,
     * encrypted, inside the resigning properties.
     */
    public static final ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make("TmCertStatus");
    public static final StrConfigItem CFG_JSCAN_RESIGN_KEY_PW = ms_cfgMgr.makeStr("resign_key_pw", null);
    // Name of the file which lists information about scavenged certificates.
    private static final String SCAVENGEDCERTS_FILE = "scavengedcerts.props";
    /**
     * Status entries are the main store; resigning.props holds only the encrypted resigning
     * password entry.
     */
    private static final String STATUS_FILE = "certstatus.props";
    private static final String RESIGNING_FILE = "resigning.props";
     
    /**
     * Suffixes appended to a certificate's ISN hash name to form its keys, e.g. hash name H gives
     * H.trust, H.act, H.url and H.subject.
     */
    private static final String STATUS_TRUST         = ".trust";
    private static final String STATUS_ACT           = ".act";
    private static final String STATUS_URL           = ".url";
    private static final String STATUS_SUBJECT       = ".subject";
    private static final String STATUS_TRUST_BLACKLIST = "blacklist";
    private static final String STATUS_TRUST_WHITELIST = "whitelist";
    private static final String STATUS_ACT_ACTIVE      = "active";
    private static final String STATUS_ACT_INACTIVE    = "inactive";
    
    /**
     * Static, so reads and writes of these files are serialized across every instance, not just
     * within one.
     */
    private static final Object ms_fileLock = new Object();
    
    /**
     * Guards the in-memory maps and m_resigningKeyPW; methods that also touch disk take it first
     * and then ms_fileLock inside savePropsFile.
     */
    private final Object m_propsLock = new Object();
    
    private final FileStat m_scavengedCertsFile;
    private final FileStat m_certStatusFile;
    private final FileStat m_resigningFile;
    private final Props    m_scavengedCertsProps;
    private final Props    m_certProps;
    /**
     * False when the status file could not be opened or read; save() then refuses to write.
     */
    private final boolean  m_certStatusRead;
    private final Props    m_resigningProps;
    /**
     * Not final because setResigning and clearResigning replace it while holding m_propsLock.
     */
    private String      m_resigningKeyPW;
    
    public static TmCertStatus make(MsgKeeper keeper, File certDir, TmLoggerSet loggers)
    {
        // Each FileStat records existence and modification time now, which resyncNeeded() later
        // compares against.
        FileStat scavengedCertsFile = new FileStat(certDir, SCAVENGEDCERTS_FILE);
        Props scavengedCertsProps = readPropsFile(keeper,
                                                  loggers,
                                                  scavengedCertsFile,
                                                  "Scavenged certificates list");
        FileStat certStatusFile = new FileStat(certDir, STATUS_FILE);
        Props certProps = readPropsFile(keeper,
                                        loggers, 
                                        certStatusFile,
                                        "Certificate status list");
        // readPropsFile returns an empty map for a missing file, so null here means the file
        // existed but could not be opened or read.
        if (null == certProps)
        {
            reportProblem(keeper,
                          loggers,
                          TmCertSource.MSG_CONFIG_FAIL,
                          "Certificate status list file {0} is not accessible",
                          certStatusFile.getFile().getAbsolutePath());
        }
        // Scavenged entries go in first and status entries second, so the status file wins on a
        // shared key: scavenged H.act=inactive and status H.act=active give H.act=active. When the
        // status read failed, scavenged entries are not merged at all.
        if ((null != scavengedCertsProps) && (null != certProps))
        {
            Props combined = new Props(certProps.getCanonicalizer());
            combined.putAll(scavengedCertsProps);
            combined.putAll(certProps);
            certProps = combined;
        }
        FileStat resigningFile = new FileStat(certDir, RESIGNING_FILE);
        String resigningKeyPW = null;
        Props resigningProps = readPropsFile(keeper,
                                             loggers,
                                             resigningFile,
                                             "Resigning key properties");
        // The password is decrypted only when the resigning file was read; a missing file gives an
        // empty map and so whatever the config item returns for an absent key.
        if (null != resigningProps)
            resigningKeyPW = CFG_JSCAN_RESIGN_KEY_PW.getAndDecryptValue(keeper.dataProblem,
                                                                        resigningProps);
        // The constructor substitutes empty maps for any null map passed here.
        return new TmCertStatus(loggers, 
                                scavengedCertsFile, scavengedCertsProps, 
                                certStatusFile, certProps,
                                resigningFile, resigningProps, resigningKeyPW);
    }

    private TmCertStatus(TmLoggerSet loggers,
                         FileStat scavengedCertsFile,
                         Props scavengedCertsProps,
                         FileStat certStatusFile,
                         Props certProps,
                         FileStat resigningFile,
                         Props resigningProps,
                         String resigningKeyPW)
    {
        super(loggers);
        m_scavengedCertsFile = scavengedCertsFile;
        m_certStatusFile = certStatusFile;
        m_resigningFile = resigningFile;
        // If a file could not be read, an empty in-memory map is used in its place. Later saves
        // would then overwrite that file with only the entries added since; save() leaves an
        // unread status file alone.
        m_scavengedCertsProps = (null != scavengedCertsProps) ? scavengedCertsProps : new Props();
        m_certProps = (null != certProps) ? certProps : new Props();
        m_certStatusRead = (null != certProps);
        m_resigningProps = (null != resigningProps) ? resigningProps : new Props();
        m_resigningKeyPW = resigningKeyPW;
    }
    
    /**
     * Only the status and resigning files are checked; a change to the scavenged file alone does
     * not report a resync.
     */
    public boolean resyncNeeded()
    {
        return m_certStatusFile.hasChanged() || m_resigningFile.hasChanged();
    }

    public String getResigningKeyPW()
    {
        return m_resigningKeyPW;
    }
    
    /**
     * Trust values are compared ignoring case, so a stored "BlackList" still counts.
     */
    public boolean isBlacklisted(CertHandle handle)  {
        String stat = getTrustStatus(handle);
        if (null == stat)
            return false;
        return STATUS_TRUST_BLACKLIST.equalsIgnoreCase(stat);
    }
    
    public boolean isWhitelisted(CertHandle handle)  {
        String stat = getTrustStatus(handle);
        if (null == stat)
            return false;
        return STATUS_TRUST_WHITELIST.equalsIgnoreCase(stat);
    }
    
    /**
     * Returns the raw stored trust value, or null when the certificate has no trust entry.
     */
    public String getTrustStatus(CertHandle handle) {
        String prop = makeTrustProp(handle);
        synchronized (m_propsLock)
        {
            return m_certProps.getProperty(prop);
        }
    }
    
    /**
     * An explicit .act value decides; with no entry only installed certificates count as active,
     * so a scavenged or other certificate without an entry is inactive.
     */
    public boolean isActive(CertHandle handle) {
        String prop = makeActProp(handle);
        synchronized (m_propsLock)
        {
            String status = m_certProps.getProperty(prop);
            if (null != status)
                return STATUS_ACT_ACTIVE.equalsIgnoreCase(status);
            // Pre-installed certs are in active status by default.
            return CertHandle.CERT_SOURCE_INSTALLED == handle.getOrigin();
        }
    }
    
    /**
     * True only when an .act key exists, which addNewScavenged, setStatus or the loaded files
     * supply; installed certificates that are active by default are not managed.
     */
    public boolean isManaged(CertHandle handle)
    {
        String actprop = makeActProp(handle);
        synchronized (m_propsLock)
        {
            return m_certProps.containsKey(actprop);
        }
    }
    
    public String getOriginURL(CertHandle handle) {
        String prop = makeUrlProp(handle);
        synchronized (m_propsLock)
        {
            return m_certProps.getProperty(prop);
        }
    }
    
    public String getSubjectName(CertHandle handle) {
        String prop = makeSubjectProp(handle);
        synchronized (m_propsLock)
        {
            return m_certProps.getProperty(prop);
        }
    }
    
    /**
     * keeper must be non-null because its dataProblem is passed to the encryption call. The
     * password is written to disk immediately, unlike status changes.
     */
    public void setResigning(MsgKeeper keeper, String resigningKeyPW)
    {
        synchronized (m_propsLock)
        {
            m_resigningKeyPW = resigningKeyPW;
            CFG_JSCAN_RESIGN_KEY_PW.encryptAndStoreValue(keeper.dataProblem, m_resigningProps, m_resigningKeyPW);
            savePropsFile(keeper, m_loggers, m_resigningProps, m_resigningFile, "Resigning key properties");
        }
    }
    
    /**
     * Passes a null keeper, so save failures are logged as warnings instead of being reported
     * through a keeper.
     */
    public void clearResigning()
    {
        clearResigning(null);
    } 
    
    /**
     * Removes the encrypted entry by its qualified name and rewrites the resigning file at once.
     */
    public void clearResigning(MsgKeeper keeper)
    {
        synchronized (m_propsLock)
        {
            m_resigningKeyPW = null;
            m_resigningProps.remove(CFG_JSCAN_RESIGN_KEY_PW.getQualifiedName());
            savePropsFile(keeper, m_loggers, m_resigningProps, m_resigningFile, "Resigning key properties");
        }
    } 
    
    /**
     * Drops all four keys from the in-memory status map only; the scavenged map is untouched and
     * nothing is written until save().
     */
    public void remove(CertHandle handle) {
        String trustProp = makeTrustProp(handle);
        String subjectProp = makeSubjectProp(handle);
        String urlProp = makeUrlProp(handle);
        String actProp = makeActProp(handle);
        synchronized (m_propsLock)
        {
            m_certProps.remove(trustProp);
            m_certProps.remove(subjectProp); 
            m_certProps.remove(urlProp);
            m_certProps.remove(actProp);
        }
    }
     
    /**
     * Returns false only when whitelisting a certificate that is currently blacklisted; every
     * other case returns true.
     */
    public boolean setWhitelisted(CertHandle handle, boolean whitelisted) {
        String prop = makeTrustProp(handle);
        synchronized (m_propsLock)
        {
            String stat = m_certProps.getProperty(prop);
            // This check uses exact, case-sensitive equality against the stored value.
            if (whitelisted && STATUS_TRUST_BLACKLIST.equals(stat))
                return false;
            // With no entry and whitelisted false, there is nothing to clear, so the map is left
            // unchanged.
            if ((null == stat) && !whitelisted)
            {
                return true; // trivially OK
            }
            // Clearing removes the trust key whatever its value, so setWhitelisted(h, false) also
            // drops a blacklist entry.
            if (whitelisted)
                m_certProps.put(prop, STATUS_TRUST_WHITELIST);
            else
                m_certProps.remove(prop);
        }
        return true;
    }
    
    /**
     * Mirror of setWhitelisted: blacklisting a whitelisted certificate returns false, and clearing
     * removes the trust key whatever it holds.
     */
    public boolean setBlacklisted(CertHandle handle, boolean blacklisted) {
        String prop = makeTrustProp(handle);
        synchronized (m_propsLock)
        {
            String stat = m_certProps.getProperty(prop);
            if (blacklisted && STATUS_TRUST_WHITELIST.equals(stat))
                return false;
            if ((null == stat) && !blacklisted)
            {
                return true; // trivially OK
            }
            if (blacklisted)
                m_certProps.put(prop, STATUS_TRUST_BLACKLIST);
            else
                m_certProps.remove(prop);
        }
        return true;
    }
    
    /**
     * Each entry goes into both the scavenged map, which is saved here, and the status map, which
     * is only saved later by save(). A null URL or subject simply leaves that key out.
     */
    public boolean addNewScavenged(CertHandle handle) 
    {
        String actprop = makeActProp(handle);
        synchronized (m_propsLock) {
            // Newly scavenged certs start out inactive.
            m_scavengedCertsProps.put(actprop, STATUS_ACT_INACTIVE);
            m_certProps.put(actprop, STATUS_ACT_INACTIVE);
            
            String url  = handle.getAssociatedURL();
            if (null != url)
            {
                String urlprop = makeUrlProp(handle);
                m_scavengedCertsProps.put(urlprop, url);
                m_certProps.put(urlprop, url);
            }
            String subjectName = handle.getSubjectName();
            if (null != subjectName)
            {
                String subjectProp = makeSubjectProp(handle);
                m_scavengedCertsProps.put(subjectProp, subjectName);
                m_certProps.put(subjectProp, subjectName);
            }
            
            // Returns the save result, and a null keeper means failures are logged as warnings
            // only.
            return savePropsFile(null, m_loggers, m_scavengedCertsProps, m_scavengedCertsFile, "Scavenged Certificates list");
        }
    }
    
    /**
     * Takes only ms_fileLock, not m_propsLock, because it works on freshly read copies; the nested
     * reads re-enter the same lock.
     */
    public void cleanUpScavengedCertsList(MsgKeeper keeper)
    {
        synchronized (ms_fileLock)
        {
            Props scavengedCertsProps = readPropsFile(keeper, 
                                                      m_loggers,
                                                      m_scavengedCertsFile, 
                                                      "Scavenged certificates list");
            Props certProps = readPropsFile(keeper, 
                                            m_loggers,
                                            m_certStatusFile,
                                            "Certificate status list");
            if ((null == scavengedCertsProps) || (null == certProps))
                return;
            boolean modified = false;
            // A scavenged key is dropped once the status file holds the same key, so the entry is
            // kept in only one file. Both maps are freshly read from disk, not the in-memory
            // copies. If either read returns null, nothing is cleaned up.
            Iterator<String> it = scavengedCertsProps.getKeys();
            while (it.hasNext())
            {
                String key = it.next();
                if (!certProps.containsKey(key))
                    continue;
                it.remove();
                modified = true;
            }
            // The scavenged file is rewritten only when at least one key was dropped.
            if (modified)
                savePropsFile(keeper, m_loggers, scavengedCertsProps, m_scavengedCertsFile, "Scavenged Certificates list");
        }
    }
    
    /**
     * Changes only the in-memory status map; call save() to persist it.
     */
    public void setStatus(CertHandle handle, boolean active)
    {
        String prop = makeActProp(handle);
        String val = (active) ? STATUS_ACT_ACTIVE : STATUS_ACT_INACTIVE;
        synchronized (m_propsLock)
        {
            m_certProps.put(prop, val);
        }
    }
    
    /**
     * A null URL is ignored, so any existing URL entry is kept rather than cleared.
     */
    public void setURL(CertHandle handle, String url)
    {
        if (null == url)
            return;
        String prop = makeUrlProp(handle);
        synchronized (m_propsLock)
        {
            m_certProps.put(prop, url);
        }
    }

    /**
     * Returns false without touching the file when the status file could not be read at
     * construction. The written map includes the merged scavenged entries, which
     * cleanUpScavengedCertsList later drops from the scavenged file.
     */
    public boolean save(MsgKeeper keeper)
    {
        synchronized (m_propsLock)
        {
            if (!m_certStatusRead)
                return false;
            return savePropsFile(keeper, m_loggers, m_certProps, m_certStatusFile, "Certificate status list");
        }
    }
    
    /**
     * All four key builders share this pattern, so keys for one certificate differ only in their
     * suffix.
     */
    private static String makeActProp(CertHandle handle)
    {
        return handle.getISNHashName() + STATUS_ACT;
    }
    
    private static String makeUrlProp(CertHandle handle)
    {
        return handle.getISNHashName() + STATUS_URL;
    }

    private static String makeSubjectProp(CertHandle handle)
    {
        return handle.getISNHashName() + STATUS_SUBJECT;
    }
    
    private static String makeTrustProp(CertHandle handle)
    {
        return handle.getISNHashName() + STATUS_TRUST;
    }
    
    /**
     * Returns an empty map for a missing file, null when the file cannot be opened or read, else
     * the loaded entries.
     */
    private static Props readPropsFile(MsgKeeper keeper, 
                                       TmLoggerSet loggers,
                                       FileStat propsFile, 
                                       String desc)
    {
        synchronized (ms_fileLock)
        {
            // Loaded maps use no canonicalization, so keys are matched exactly as written in the
            // file.
            Props loaded = new Props(Props.CANONICALIZE_NONE);
            if (!propsFile.getFile().exists())
                return loaded;
            FileInputStream fis;
            try {
                fis = new FileInputStream(propsFile.getFile());
            } catch (FileNotFoundException ex) {
                // An open failure returns null without reporting or logging anything.
                return null;
            }
            try
            {
                loaded.append(fis);
            }
            catch (IOException ex)
            {
                // With a keeper the failure is reported as a config problem; without one it is
                // only logged as a warning.
                if (null != keeper)
                {
                    reportProblem(keeper, loggers,
                            TmCertSource.MSG_CONFIG_FAIL, 
                            "Failure reading {0} file {1}",
                            desc,
                            propsFile.getFile().getAbsolutePath(),
                            ex);
                }
                else
                {
                    loggers.warn.log("Failure reading {0} {1}: {2}",
                            new Object[] { desc, propsFile.toString(), ex.toString() });
                }
                // Partly appended entries are discarded by returning null rather than a partial
                // map.
                loaded = null;
            }
            finally
            {
                // Close errors are ignored so they cannot replace the read result.
                try { fis.close(); } catch (IOException e) {}
            }
            return loaded;
        }
    }
    
    /**
     * Writes the whole map, replacing the file's previous contents, and returns true only when
     * store completed.
     */
    private static boolean savePropsFile(MsgKeeper keeper, 
                                         TmLoggerSet loggers,
                                         Props props, 
                                         FileStat file, 
                                         String desc)
    {
        synchronized (ms_fileLock)
        {
            FileOutputStream fos;
            try
            {
                // Opening the stream truncates the file before anything is written.
                fos = new FileOutputStream(file.getFile());
            }
            catch (FileNotFoundException ex)
            {
                if (null != keeper)
                {
                    reportProblem(keeper, loggers, 
                            TmCertSource.MSG_SAVECERTSTATUS_FAIL, 
                            "Failure opening {0} file {1}",
                            desc,
                            file.getFile().getAbsolutePath(),
                            ex);
                }
                else
                {
                    loggers.warn.log("Failed to open {0} {1}: {2}",
                            new Object[] { desc, file.toString(), ex.toString() });
                }
                // An open failure returns before the try block, so there is no stream to close.
                return false;
            }
            // Stays false if store throws, so the caller sees the failure even though the
            // exception is not rethrown.
            boolean saved = false;
            try
            {
                props.store(fos);
                saved = true;
            }
            catch (IOException ex)
            {
                if (null != keeper)
                {
                    reportProblem(keeper, loggers,
                            TmCertSource.MSG_SAVECERTSTATUS_FAIL, 
                            "Failed to save {0} {1}",
                            desc, 
                            file.toString(),
                            ex);
                }
                else
                {
                    loggers.warn.log("Failed to save {0} {1}: {2}", 
                            new Object[] { desc, file.toString(), ex.toString() });
                }
            }
            finally
            {
                // Close errors are ignored and do not change the returned result.
                try { fos.close(); } catch (IOException e) {}
            }       
            return saved;
        }
    }
    
    /**
     * Snapshot of a file's existence and modification time taken at construction, used to detect
     * later changes.
     */
    private static class FileStat
    {
        private final File m_file;
        private final boolean m_exists;
        private final long m_lastModified;
        
        public FileStat(File dir, String file)
        {
            this(new File(dir, file));
        }
        
        public FileStat(File file)
        {
            m_file = file;
            m_exists = m_file.exists();
            // A missing file is recorded as time 0, matching how hasChanged treats a missing file.
            m_lastModified = (m_exists) ? m_file.lastModified() : 0;
        }
        
        /**
         * Compares current state with the snapshot; the snapshot is never refreshed, so once true
         * this keeps returning true until a new FileStat is made.
         */
        public boolean hasChanged()
        {
            boolean exists = m_file.exists();
            long lastModified = (exists) ? m_file.lastModified() : 0;
            // A file created after the snapshot differs in existence even before its timestamp is
            // compared, e.g. false then true gives true.
            return (m_exists != exists) || (m_lastModified != lastModified);
        }
        
        public File getFile()
        {
            return m_file;
        }
    }
}
