/*
 * Administers the certificates kept under a base directory. A static factory checks the messages
 * and certificates directories, loads localized messages, initializes crypto, and builds the
 * certificate status store and certificate source; it returns null if the certificates directory
 * is inaccessible or setup reported problems. Lookups search the active manager before the
 * inactive one. Blacklist, whitelist, activation and deletion actions update the handles, the
 * managers and the shared status store, and the multi-handle variants save the store once after
 * their loop. Resigning support installs a signer keystore through a temporary file under a fresh
 * random password and records that password in the status store.
 */
package com.minezo.iwss.certadmin;

import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.SimpleFormatter;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.logging.TmSysLog;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.certmgr.TmCertSource;
import com.minezo.iwss.certmgr.TmCertStatus;
import com.minezo.iwss.certmgr.TmSignerCert;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertMgr;
import com.minezo.iwss.certutil.CertSource;
import com.minezo.iwss.certutil.SignerCert;
import com.minezo.iwss.certutil.TmCertUtil;
import com.minezo.iwss.common.IWSSInitCrypto;
import com.minezo.util.Base64;
import com.minezo.util.BasicCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

    /**
     * Top-level class with no static imports, so reportProblem, m_loggers and the MSG_ constants
     * used below come from its supertypes; the logger set passed to the superclass constructor is
     * the one the methods reach as m_loggers.
     */
    public class TmCertAdmin
        extends TmCertUtil
        implements CertAdmin
    {
        /**
         * string to use for the alias for storage of the signing cert
         * entry in a file.
         */
        private static final String RESIGN_CERT_KEYSTORE_ALIAS = "jscanResignKey";

        /**
         * Directory within the base directory where the localized
         * messages can be found.
         */
        private static final String MESSAGES_DIR = "messages";

        /**
         * temporary file-name to use for the Resigning Cert KeyStore file
         * while it is being newly-installed.
         */
        private static final String RESIGN_TEMP_KS    = "resignKS_temp.pfx";


        /* instance variables */
        /**
         * Messages for this instance
         */
        private final Msgs            m_msgs;


        /**
         * Keeps track of the states of certificates.  Used, for instance,
         * to check if a certificate is whitelisted or blacklisted.
         */
        private final TmCertStatus    m_certStatus;


        /**
         * Source of certificates.
         */
        private final CertSource      m_certSource;


        /**
         * The directory where the certs are to be kept.
         */
        private final File            m_certsDir;

        /**
         * The CertMgr which tracks the active certs.
         */
        private final CertMgr         m_activeCertMgr;

        /**
         * The CertMgr which tracks the inactive certs.
         */
        private final CertMgr         m_inactiveCertMgr;

        /** resigning SignerCert - null if none is present. */
        private SignerCert  m_resigningCert;
        /** flag whether the resigning function is enabled */
        private boolean     m_resigningEnabled;


        /** number of bytes of random data for the password for the key-store */
        private static final int PW_RANDOM_BYTES_LEN = 20;


        /**
         * Builds and returns a new TmCertAdmin.
         */
        public static TmCertAdmin make(NoteKeeper noteKeeper,
                                       File baseDir, String siteLanguage,
                                       boolean enableResiging)
        {
            // Until localized messages exist, problems go to the raw keeper's dataProblem channel;
            // once messages are loaded, later checks go through a message keeper built on the same
            // keeper.
            Keeper keeper           = noteKeeper.getKeeper();
            // The logger set built here is passed to every component made below and to the new
            // instance, so they all log through the same admin log.
            TmSysLog adminLog       = makeSystemLog(Level.INFO);
            TmLoggerSet loggers     = new TmLoggerSet(adminLog, null);
            loggers.info.log("Using base directory {0}", new Object[]{baseDir.getAbsolutePath()});
            File messagesDir        = new File(baseDir, MESSAGES_DIR);
            // A missing or unreadable messages directory is reported but does not stop
            // construction; message loading is still attempted with the same directory.
            if(!ConfigUtil.checkDir(keeper.dataProblem, messagesDir,
                                     ConfigUtil.DIR_MUST_EXIST_READABLE,
                                     "TmCertAdmin",
                                     "localized messages directory"))
            {
                reportProblem(keeper, loggers,
                              MSG_MAKE_NO_MESSAGES_DIR.getDefault(),
                              messagesDir.getAbsolutePath());
            }
            // Messages must be loaded before the MsgKeeper is made, since the keeper formats every
            // later problem with them.
            Msgs msgs               = initializeMessages(keeper, loggers, messagesDir, siteLanguage);
            MsgKeeper msgKeeper     = MsgKeeper.make(keeper, msgs, loggers.warn);

            // The certificates directory must exist and be writable, because deletion and
            // resigning keystore installation write files there; if the check fails, no admin is
            // built and null is returned.
            File certsDir           = new File(baseDir, "certificates");
            if(!ConfigUtil.checkDir(msgKeeper.dataProblem, certsDir,
                                     ConfigUtil.DIR_MUST_EXIST_WRITABLE,
                                     "TmCertAdmin",
                                     "IWSS Certificates Directory"))
            {
                reportProblem(msgKeeper, loggers,
                              MSG_MAKE_NO_CERT_DIR,
                              "Configured certificate directory is inaccessible: {0}",
                              certsDir.getAbsolutePath());
                return null;
            }

            // Crypto is initialized before the status store and certificate source are built,
            // since both work with certificates from the directory.
            IWSSInitCrypto.init(keeper);
            TmCertStatus certStatus = TmCertStatus.make(msgKeeper, certsDir, loggers);

            CertSource certSource   = TmCertSource.make(msgKeeper,
                                                        loggers,
                                                        certsDir,
                                                        certStatus,
                                                        enableResiging);
            // If the message keeper reports any problem from the two make calls, null is returned
            // instead of a half-configured admin, and the problems stay with the keeper for the
            // caller.
            if(msgKeeper.hasProblems())
                return null;

            return new TmCertAdmin(loggers,
                                   msgs,
                                   certsDir, certStatus, certSource);
        }


        /**
         * Creates a new instance.
         */
        private TmCertAdmin(TmLoggerSet loggers,
                            Msgs msgs,
                            File certsDir,
                            TmCertStatus certStatus,
                            CertSource certSource)
        {
            // The superclass receives the logger set, which the instance methods later use as
            // m_loggers.
            super(loggers);
            m_msgs              = msgs;
            m_certStatus        = certStatus;
            m_certSource        = certSource;
            m_certsDir          = certsDir;
            // The two managers are fetched once and kept; toggleActive moves handles between these
            // same objects, so they must be the source's own managers.
            m_activeCertMgr     = m_certSource.getActiveCertMgr();
            m_inactiveCertMgr   = m_certSource.getInactiveCertMgr();
            
            // Resigning state is read from the cert source only here; after construction it
            // changes only through setResigningEnabled, deleteSignerCertificate and
            // newResigningCert.
            m_resigningCert     = m_certSource.getResigningCert();
            m_resigningEnabled  = m_certSource.isResigningEnabled();
        }


        /**
         * Returns the CertMgr which manages the active certificates.
         */
        public CertMgr getActiveCertMgr()
        {
            return m_activeCertMgr;
        }


        public CertMgr getInactiveCertMgr()
        {
            return m_inactiveCertMgr;
        }


        public Collection<CertHandle> getActiveOrdered(CertCompare comp)
        {
            return getOrdered(m_activeCertMgr, comp);
        }


        public Collection<CertHandle> getInactiveOrdered(CertCompare comp)
        {
            return getOrdered(m_inactiveCertMgr, comp);
        }


        public File getCertsDir()
        {
            return m_certsDir;
        }


        /**
         * Searches the certificate-managers for a handle with the given
         * ID.  The ID can refer to either an active or inactive
         * certificate.
         */
        public CertHandle findHandle(String isnHashName)
        {
            CertHandle handle;

            // The active manager is searched first, so an ID present in both managers resolves to
            // the active handle; null means neither manager knows the ID.
            handle = m_activeCertMgr.getHandle(isnHashName);
            if(null != handle)
            {
                return handle;
            }

            return m_inactiveCertMgr.getHandle(isnHashName);
        }


        /**
         * Returns a collection of cert handles in the same
         * order as the given collection of isnHashNames.
         */
        public Collection<CertHandle> findHandles(Collection<String> isnHashNames)
        {
            // Null input gives null and empty input an empty list; IDs with no handle are dropped
            // silently, so for IDs a, x, b with x unknown the result holds the handles of a and b
            // in that order.
            if(null == isnHashNames)
                return null;
            Collection<CertHandle> ret = new ArrayList<CertHandle>(isnHashNames.size());
            for(String isnHashName: isnHashNames)
            {
                CertHandle ch = findHandle(isnHashName);
                if(null == ch)
                    continue;
                ret.add(ch);
            }
            return ret;
        }


        /**
         * Returns the current resigning SignerCert, or null if no
         * resigning cert is present.
         */
        public SignerCert getResigningCert()
        {
            return m_resigningCert;
        }


        /**
         * convenience method;
         * @see getResigningCert()
         * @return null iff the resigning cert is null.
         */
        public CertHandle getResigningCertHandle()
        {
            return (null != m_resigningCert) ? m_resigningCert.getSignerCertHandle() : null;
        }


        /**
         * Returns whether the resigning function has been enabled.
         */
        public boolean isResigningEnabled()
        {
            return m_resigningEnabled;
        }


        // ----------------------------------------------------------------
        // Certificate Administration Actions.
        // ----------------------------------------------------------------

        public boolean setBlacklist(NoteKeeper noteKeeper, String isnHashName, boolean blacklisted)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            if(null == isnHashName)
            {
                reportProblem(msgKeeper, MSG_NO_ID_PARAM,
                              "Bad parameter - ID of certificate to blacklist was not specified");
                return false;
            }

            // The lookup covers active and inactive certificates, so either kind can be
            // blacklisted by ID.
            CertHandle handle = findHandle(isnHashName);
            if(null == handle)
            {
                reportProblem(msgKeeper, MSG_CERT_NOT_FOUND,
                              "Certificate not found: {0}", isnHashName);
                return false;
            }
            // Asking for the state the handle already has returns false with no problem reported
            // and no save; otherwise the toggle flips the state and saves the status store at
            // once, returning the save result.
            if(blacklisted == handle.isBlacklisted())
                return false;
            return toggleBlacklist(msgKeeper, handle, true);
        }


        public boolean setBlacklist(NoteKeeper noteKeeper, CertHandle handle, boolean blacklisted)
        {
            // The handle must not be null, as its state is read before anything else; the message
            // keeper is only made when a change is needed.
            if(blacklisted == handle.isBlacklisted())
                return false;
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            return toggleBlacklist(msgKeeper, handle, true);
        }


        public boolean setBlacklist(NoteKeeper noteKeeper, Collection<CertHandle> handles, boolean blacklisted)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            // A null or empty selection is reported as no certificates selected and nothing is
            // saved.
            if((null == handles) || (0 == handles.size()))
            {
                reportProblem(msgKeeper, MSG_NO_CERTS_SELECTED,
                              "No certificates selected");
                return false;
            }
            boolean whitelistedFound    = false;
            boolean samestatus          = false;
            boolean changed             = false;
            // Handles already in the requested state, and whitelisted handles, are only flagged
            // and skipped; the rest are toggled with saving deferred so the store is written once
            // after the loop.
            for(CertHandle handle: handles)
            {
                if(blacklisted == handle.isBlacklisted())
                {
                    samestatus = true;
                    continue;
                }
                if(handle.isWhitelisted())
                {
                    whitelistedFound = true;
                    continue;
                }
                // The OR keeps changed true once any toggle succeeds, so a single change is enough
                // to trigger the final save.
                changed |= toggleBlacklist(msgKeeper, handle, false);
            }
            // For a request to blacklist three handles, one already blacklisted, one whitelisted
            // and one plain, only the plain handle is toggled, both the whitelist and
            // already-blacklisted problems are reported, and the store is saved once.
            if(whitelistedFound)
            {
                reportProblem(msgKeeper, MSG_SETBLACKLIST_CERT_ON_WHITELIST,
                              "One or more certificates selected are whitelisted and therefore cannot be blacklisted");
            }
            if(samestatus)
            {
                if(blacklisted)
                {
                    reportProblem(msgKeeper, MSG_SETBLACKLIST_CERT_IS_BLACKLISTED,
                                  "One or more certificates selected are already blacklisted");
                }
                else
                {
                    reportProblem(msgKeeper, MSG_SETBLACKLIST_CERT_NOT_BLACKLISTED,
                                  "One or more certificates selected were not on the blacklist");
                }
            }
            // Returns false when nothing changed even if problems were reported; otherwise the
            // result is that of the single save.
            if(!changed)
                return false;
            return m_certStatus.save(msgKeeper);
        }


        public boolean setWhitelist(NoteKeeper noteKeeper, String isnHashName, boolean whitelisted)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            if(null == isnHashName)
            {
                reportProblem(msgKeeper, MSG_NO_ID_PARAM,
                              "Bad parameter - ID of certificate to whitelist was not specified");
                return false;
            }

            // Mirrors the blacklist-by-ID path; a blacklisted handle is not filtered here, so the
            // conflict surfaces through toggleWhitelist's problem report.
            CertHandle handle = findHandle(isnHashName);
            if(null == handle)
            {
                reportProblem(msgKeeper, MSG_CERT_NOT_FOUND, "Certificate not found");
                return false;
            }
            // Same no-op rule as blacklisting: an unchanged state returns false without a save.
            if(whitelisted == handle.isWhitelisted())
                return false;
            return toggleWhitelist(msgKeeper, handle, true);
        }


        public boolean setWhitelist(NoteKeeper noteKeeper, CertHandle handle, boolean whitelisted)
        {
            // The handle must not be null; the message keeper is created only when the state
            // actually changes.
            if(whitelisted == handle.isWhitelisted())
                return false;
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            return toggleWhitelist(msgKeeper, handle, true);
        }


        public boolean setWhitelist(NoteKeeper noteKeeper, Collection<CertHandle> handles, boolean whitelisted)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            if((null == handles) || (0 == handles.size()))
            {
                reportProblem(msgKeeper, MSG_NO_CERTS_SELECTED,
                              "No certificates selected");
                return false;
            }
            boolean blacklistedFound    = false;
            boolean samestatus          = false;
            boolean changed             = false;
            // Mirror of the blacklist loop with the roles swapped: blacklisted handles are skipped
            // and flagged, and already-whitelisted handles count as same status when whitelisting.
            for(CertHandle handle: handles)
            {
                if(whitelisted == handle.isWhitelisted())
                {
                    samestatus = true;
                    continue;
                }
                if(handle.isBlacklisted())
                {
                    blacklistedFound = true;
                    continue;
                }
                changed |= toggleWhitelist(msgKeeper, handle, false);
            }
            if(blacklistedFound)
            {
                reportProblem(msgKeeper, MSG_SETWHITELIST_CERT_ON_BLACKLIST,
                              "One or more certificates selected are blacklisted and therefore cannot be whitelisted");
            }
            if(samestatus)
            {
                if(whitelisted)
                {
                    reportProblem(msgKeeper, MSG_SETWHITELIST_CERT_IS_WHITELISTED,
                                  "One or more certificates selected are already whitelisted");
                }
                else
                {
                    reportProblem(msgKeeper, MSG_SETWHITELIST_CERT_NOT_WHITELISTED,
                                  "One or more certificates selected were not on the whitelist");
                }
            }
            // As with blacklisting, the store is saved once and only if at least one handle
            // changed.
            if(!changed)
                return false;
            return m_certStatus.save(msgKeeper);
        }


        public boolean toggleActive(NoteKeeper noteKeeper, String isnHashName)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            if(null == isnHashName)
            {
                reportProblem(msgKeeper, MSG_NO_ID_PARAM,
                              "Bad parameter - ID of certificate to activate was not specified");
                return false;
            }

            // Inactive handles are found too, so the same call both activates and deactivates
            // depending on the current state.
            CertHandle handle = findHandle(isnHashName);
            if(null == handle)
            {
                reportProblem(msgKeeper, MSG_CERT_NOT_FOUND, "Certificate not found");
                return false;
            }
            // Saves the status store immediately, since this is a single-handle change.
            return toggleActive(msgKeeper, handle, true);
        }


        public boolean toggleActive(NoteKeeper noteKeeper, CertHandle handle)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            // A null handle reaches the private toggle, which returns false without reporting
            // anything.
            return toggleActive(msgKeeper, handle, true);
        }


        public boolean toggleActive(NoteKeeper noteKeeper, Collection<CertHandle> handles)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            if((null == handles) || (0 == handles.size()))
            {
                reportProblem(msgKeeper, MSG_NO_CERTS_SELECTED,
                              "No certificates selected");
                return false;
            }
            // No state filtering here: every handle is flipped, so a mixed selection swaps its
            // active and inactive members; null entries return false and do not count as changes.
            boolean changed = false;
            for(CertHandle handle: handles)
            {
                changed |= toggleActive(msgKeeper, handle, false);
            }
            if(!changed)
                return false;
            return m_certStatus.save(msgKeeper);
        }


        public boolean deleteCerts(NoteKeeper noteKeeper, Collection<CertHandle> handles)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            if((null == handles) || (0 == handles.size()))
            {
                reportProblem(msgKeeper, MSG_NO_CERTS_SELECTED,
                              "No certificates selected");
                return false;
            }
            boolean nonDeletablesFound  = false;
            boolean changed = false;
            for(CertHandle handle: handles)
            {
                // Null entries are skipped without a problem report.
                if(null == handle)
                    continue;
                // Non-deletable handles are skipped and reported once after the loop, so deletable
                // ones in the same selection are still removed.
                if(!handle.isDeleteable())
                {
                    nonDeletablesFound = true;
                    continue;
                }
                // The handle is removed from whichever manager owns it, its origin file is deleted
                // when one is set, and its status entry is dropped; the store is then saved once
                // after the loop.
                CertMgr mgr = handle.getMgr();
                mgr.removeCert(handle);
                if(null != handle.getOriginFile())
                    handle.getOriginFile().delete(); //just delete, no exception if not exists
                m_certStatus.remove(handle);
                changed = true;
            }
            if(nonDeletablesFound)
            {
                reportProblem(msgKeeper, MSG_DELETECERTS_CERT_UNDELETEABLE,
                              "One or more certificates selected are pre-installed and therefore not deletable");
            }
            // If every selected handle was null or non-deletable, nothing is saved and false is
            // returned.
            if(!changed)
                return false;
            return m_certStatus.save(msgKeeper);
        }


        public boolean addCert(NoteKeeper noteKeeper, String fileName, boolean addAsActive)
        {
            MsgKeeper msgKeeper     = makeMsgKeeper(noteKeeper);
            File certFile           = new File(fileName);
            // The file is parsed here so that an unreadable or non-certificate file is reported
            // before the certificate source sees it; the same file object is also handed to
            // addNewCert.
            X509Certificate cert    = readCert(msgKeeper, m_loggers, certFile);
            if(null == cert)
                return false;
            return m_certSource.addNewCert(msgKeeper, cert, addAsActive, certFile);
        }


        /**
         * Only the in-memory flag changes; nothing here persists it or touches the resigning
         * keystore file.
         */
        public void setResigningEnabled(boolean value)
        {
            m_resigningEnabled = value;
        }




        public boolean deleteSignerCertificate(NoteKeeper noteKeeper)
        {
            MsgKeeper msgKeeper             = makeMsgKeeper(noteKeeper);
            // now remove the existing one (if any exists)
            File resignCertKS = new File(m_certsDir, "resignKS.pfx");
            // resignKS.pfx is the same file name newResigningCert installs to; a missing file
            // counts as success, but an existing file that cannot be deleted stops the method with
            // the in-memory and stored resigning state unchanged.
            if (resignCertKS.exists() && ! resignCertKS.delete()) {
                reportProblem(msgKeeper, MSG_DELETESIGNERCERT_DELETE_FAILED,
                        "Failed to delete Resigning certificate file \"{0}\"",
                        resignCertKS.getAbsolutePath());
                return false;
            }

            // Resigning is cleared in memory and in the status store only after the keystore file
            // is gone.
            m_resigningCert             = null;     // clear it to indicate the cert is not available
            m_certStatus.clearResigning(msgKeeper); // clear the stored resigning status
            
            return true;
        }




        public boolean newResigningCert(NoteKeeper noteKeeper,
                                        String ksFileName, String pw) 
        {
            MsgKeeper msgKeeper             = makeMsgKeeper(noteKeeper);
            File ksFile = new File(ksFileName);
            
            // The existence and readability checks give a specific problem for each case before
            // the keystore is opened.
            if(!ksFile.exists()) {
                reportProblem(msgKeeper, MSG_MAKE_NO_RESIGNING_KEY_FILE,
                              "Resigning key file does not exist: {0}",
                              ksFile.getAbsolutePath());
                return false;
            } else if(!ksFile.canRead()) {
                reportProblem(msgKeeper, MSG_MAKE_RESIGNING_KEY_FILE_NOT_READABLE,
                              "Resigning key file is not readable: {0}",
                              ksFile.getAbsolutePath());
                return false;
            }
            
            // The caller's password is used here only to open the supplied keystore; the password
            // recorded later is a newly generated one.
            SignerCert signerCert   = TmSignerCert.make(msgKeeper, m_loggers,
                                                        ksFile, pw, null);

            // Installation proceeds only when the caller's note keeper holds no problems and a
            // signer cert was produced; any other case returns false with nothing written.
            if(!noteKeeper.hasProblems() && (null != signerCert)) {
                File resignCerTemptKS = new File(m_certsDir, RESIGN_TEMP_KS);
                // An existing temp file is deleted first because storeTo writes to this name; if
                // that delete fails, the current keystore is left untouched.
                if (resignCerTemptKS.exists() && ! resignCerTemptKS.delete()) {
                    reportProblem(msgKeeper, MSG_SETSIGNERCERT_FAIL,
                                  "Failed to delete temporary Resigning certificate file \"{0}\"",
                                  resignCerTemptKS.getAbsolutePath());
                    return false;
                }
                // Note. store in new keystore with random passwd
                String randomPw     = makeRandomPassword();
                // The new keystore is written in full to the temp file, under the random password
                // and the fixed alias, before the current keystore is touched, so a failed write
                // leaves the old resigning setup intact.
                if(!signerCert.storeTo(msgKeeper,  resignCerTemptKS, 
                                randomPw, RESIGN_CERT_KEYSTORE_ALIAS)) 
                    return false;

                File resignCertKS = new File(m_certsDir, "resignKS.pfx");
                // The old keystore is removed only after the new one has been written; if this
                // delete fails, the temp file stays and the resigning state is unchanged.
                if (resignCertKS.exists() && ! resignCertKS.delete()) {
                    reportProblem(msgKeeper, MSG_SETSIGNERCERT_FAIL,
                                  "Failed to delete old Resigning certificate file \"{0}\"",
                                  resignCertKS.getAbsolutePath());
                    return false;
                }

                // A failed rename leaves no keystore under the final name, since the old one is
                // already deleted, so resigning is cleared in memory and in the status store and
                // two problems are reported.
                if (!resignCerTemptKS.renameTo(resignCertKS)) {
                    reportProblem(msgKeeper, MSG_SETSIGNERCERT_FAIL,
                                  "Failed to rename Resigning certificate file from \"{0}\" to \"{1}\"", 
                                  resignCerTemptKS.getAbsolutePath(),
                                  resignCertKS.getAbsolutePath());
                    reportProblem(msgKeeper, MSG_SETSIGNERCERT_FAIL_DISABLED,
                                  "WARNING - Resigning deactivated - previous Resigning certificate file has been deleted");
                    m_resigningCert = null;
                    m_certStatus.clearResigning(msgKeeper);
                    return false;
                }

                // now, the password can be stored since we know we have the 
                // key store over-written. note: store the random password not the given one.
                m_resigningCert = signerCert;
                // The random password is recorded only after the rename succeeds, so the stored
                // password always matches the keystore file now on disk.
                m_certStatus.setResigning(msgKeeper, randomPw);
                return true;
            }
            return false;
        }


        public SignerCert loadKeyStoreFile(NoteKeeper noteKeeper,
                                           File ksFile, String pw)
        {
            MsgKeeper msgKeeper             = makeMsgKeeper(noteKeeper);
            
            if(!ksFile.exists()) {
                reportProblem(msgKeeper, MSG_NO_KEYSTORE_FILE,
                              "KeyStore file does not exist: {0}",
                              ksFile.getAbsolutePath());
                return null;
            } else if(!ksFile.canRead()) {
                reportProblem(msgKeeper, MSG_KEYSTORE_FILE_NOT_READABLE,
                              "KeyStore file is not readable: {0}",
                              ksFile.getAbsolutePath());
                return null;
            }
            
            // Does the same checks as newResigningCert, but only loads and returns the signer
            // cert, without installing it or changing any resigning state.
            return TmSignerCert.make(msgKeeper, m_loggers, ksFile, pw, null);
        }


        private static Collection<CertHandle> getOrdered(CertMgr mgr, CertCompare comp)
        {
            // The TreeSet orders handles by the comparator and keeps only one of any handles it
            // compares as equal, so the result can be smaller than the manager's handle list; it
            // is a new set, not a live view.
            Set<CertHandle> ret = new TreeSet<CertHandle>(comp);
            ret.addAll(mgr.getHandles());
            return ret;
        }


        private MsgKeeper makeMsgKeeper(NoteKeeper noteKeeper)
        {
            // Each call makes a new message keeper over the caller's underlying keeper, so
            // problems are recorded there but formatted with this instance's messages and logged
            // to its warn logger.
            return MsgKeeper.make(noteKeeper.getKeeper(), m_msgs, m_loggers.warn);
        }


        private static TmSysLog makeSystemLog(Level lvl)   {
            // The admin log uses a SimpleFormatter built with the -CERTADMIN- tag.
            return TmSysLog.make(lvl, new SimpleFormatter("-CERTADMIN-"));
        }


        private static Msgs initializeMessages(Keeper keeper,
                                               TmLoggerSet loggers,
                                               File messagesDir,
                                               String siteLanguage)
        {
            // The site language and the messages directory select the messages to load; load
            // problems go to the keeper's dataProblem channel.
            return Msgs.load(keeper.dataProblem,
                             loggers.info,
                             messagesDir,
                             siteLanguage);
        }

        private static String makeRandomPassword() 
        {
            // SecureRandom supplies the bytes because the result becomes the keystore password;
            // with standard Base64, the 20 bytes encode to a 28-character string.
            SecureRandom                sr      = new SecureRandom();
            byte[]                      ba      = new byte[PW_RANDOM_BYTES_LEN];
            sr.nextBytes(ba);
            return Base64.encode(ba);
        }

        private boolean toggleBlacklist(MsgKeeper keeper, CertHandle handle, boolean saveStatus)
        {
            // Null handles return false without a report; the multi-handle callers rely on this to
            // leave changed untouched.
            if(null == handle)  
                return false;
            // The current state is read from the status store, not from the handle, and the
            // flipped value is written back to the store first.
            boolean isBlacklisted = m_certStatus.isBlacklisted(handle);
            // A false from setBlacklisted is reported as a whitelist conflict and leaves the
            // handle's own flag unchanged.
            if(!m_certStatus.setBlacklisted(handle, !isBlacklisted))
            {
                reportProblem(keeper, MSG_TOGGLEBLACKLIST_WHITELISTED_CERT,
                              "Cannot blacklist a whitelisted certificate");
                return false;
            }
            // The handle's flag is updated only after the store accepts the change, so the handle
            // and the store stay in step.
            handle.setBlacklisted(!isBlacklisted);
            // With saveStatus false the caller must save the store itself; the multi-handle
            // methods do this once after their loop.
            if(!saveStatus)
                return true;    //caller will call m_certStatus.save()
            return m_certStatus.save(keeper);
        }


        private boolean toggleWhitelist(MsgKeeper keeper, CertHandle handle, boolean saveStatus)
        {
            if(null == handle)  
                return false;
            // Mirror of toggleBlacklist: the store's state is flipped, and a refusal is reported
            // as a blacklist conflict.
            boolean isWhitelisted = m_certStatus.isWhitelisted(handle);
            if(!m_certStatus.setWhitelisted(handle, !isWhitelisted))
            {
                reportProblem(keeper, MSG_TOGGLEWHITELIST_BLACKLISTED_CERT,
                              "Cannot whitelist a blacklisted certificate");
                return false;
            }
            // As with blacklisting, the handle follows the store only after the store has accepted
            // the change.
            handle.setWhitelisted(!isWhitelisted);
            if(!saveStatus)
                return true;    //caller will call m_certStatus.save()
            return m_certStatus.save(keeper);
        }


        private boolean toggleActive(MsgKeeper keeper, CertHandle handle, boolean saveStatus)
        {
            if(null == handle)
                return false;
            // The state comes from the status store and is flipped there before the handle moves,
            // so the store and the managers agree once this returns.
            boolean isActive = m_certStatus.isActive(handle);

            m_certStatus.setStatus(handle, !isActive);
            // An active handle leaves the active manager and joins the inactive one, and the
            // reverse for an inactive handle; the remove comes before the add so the handle is
            // never in both managers.
            if(isActive)
            {
                m_activeCertMgr.removeCert(handle);
                m_inactiveCertMgr.addCert(handle, false);
            }
            else
            {
                m_inactiveCertMgr.removeCert(handle);
                m_activeCertMgr.addCert(handle, false);
            }
            // Returning true without saving lets toggleActive over a collection batch all changes
            // into one save.
            if(!saveStatus)
                return true;    //caller will call m_certStatus.save()
            return m_certStatus.save(keeper);
        }


        private static X509Certificate readCert(MsgKeeper     keeper,
                                                TmLoggerSet   loggers,
                                                File          certFile)
        {
            // Uses the shared certificate factory from BasicCrypto and the non-config mode, so
            // every failure becomes a recorded problem rather than just a warning.
            CertificateFactory cf   = BasicCrypto.getCertificateFactory();
            return readCert(keeper, loggers, cf, certFile, false);
        }

        private static X509Certificate readCert(MsgKeeper        keeper,
                                                TmLoggerSet      loggers,
                                                CertificateFactory cf,
                                                File             certFile,
                                                boolean          duringConfig)
        {
            FileInputStream fin;

            try
            {
                // A file that cannot be opened returns null before any parsing; the exception is
                // passed as an extra argument to the log or to the problem report.
                fin = new FileInputStream(certFile);
            }
            catch(FileNotFoundException ex)
            {
                String fmt = "Cannot open file \"{0}\"";
                // duringConfig chooses a warning log over a recorded problem; the only caller here
                // passes false.
                if(duringConfig)
                {
                    loggers.warn.log(fmt, new Object[]{certFile.getAbsolutePath(), ex});
                }
                else
                {
                    reportProblem(keeper, loggers,
                                  MSG_READCERT_FAIL,
                                  fmt, certFile.getAbsolutePath(), ex);
                }
                return null;
            }

            try
            {
                X509Certificate cert;
                try
                {
                    // the certificate factory accepts both DER (X509
                    // binary format) and PEM encoded certificate files.
                    cert = (X509Certificate)cf.generateCertificate(fin);
                }
                catch(CertificateException ex)
                {
                    // A parse failure returns null through the finally block, so the open stream
                    // is still closed.
                    String fmt = "Certificate error processing file \"{0}\"";
                    if(duringConfig)
                    {
                        loggers.warn.log(fmt, new Object[]{certFile.getAbsolutePath(), ex});
                    }
                    else
                    {
                        reportProblem(keeper, loggers,
                                      MSG_NEWCERT_FAIL,
                                      fmt, certFile.getAbsolutePath(), ex);
                    }
                    return null;
                }

                // The debug output, including the subject DN and the extra testCert check, runs
                // only when debug logging is on, so the added work is skipped otherwise.
                if(loggers.debug.isLogging())
                {
                    loggers.debug.log("Cert loaded from file {0}: {1}",
                                      new Object[]{certFile.getName(), cert.getSubjectDN()});
                    TmCertSource.testCert(loggers, cf, cert);
                }

                return cert;
            }
            finally
            {
                // The stream is closed on every path once it has opened, and any failure while
                // closing is ignored so it cannot replace the result.
                try { fin.close(); } catch(IOException e){ ; }
            }
        }
    }
