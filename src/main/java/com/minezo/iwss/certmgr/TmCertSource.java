/*
 * Builds an in-memory set of X.509 certificates, split between an active and an inactive manager,
 * and hands out handles for certificate chains met at runtime. The static make methods check the
 * certificates directories and read a status store. They then load installed certificates from a
 * directory, a DER cert DB file and a KeyStore, then the dynamic directory, and only then
 * construct the instance, which registers itself with both managers through setFactory. At runtime
 * getHandles looks up each certificate in the active manager, then the inactive one, records
 * unknown ones as inactive scavenged certificates and notifies import listeners. addCert and
 * storeCert write certificates to the dynamic directory, while the status store records active
 * state and origin URL.
 */
package com.minezo.iwss.certmgr;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.der.DERDecoder;
import com.minezo.datahandlers.x500.X509Cert;
import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertMgr;
import com.minezo.iwss.certutil.CertSource;
import com.minezo.iwss.certutil.SignerCert;
import com.minezo.iwss.certutil.TmCertUtil;
import com.minezo.util.BasicCrypto;
import com.minezo.util.ImportListener;
import com.minezo.util.ImportMonitor;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.Props;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 *  TmCertSource is responsible for collecting certificates from various
 *  sources.
 *  <p>
 *  NB: this class does not detect changes to the collection of installed
 *  certificates. Its content is fixed in-memory once it has been created;
 *  a new instance must be created to provide a new snapshot.
 *
 *  Certificates come from several sources:
 *
 *      (a) pre-installed certificates: the base installed directory, the
 *              certificate DB file and the certificate KeyStore in it.
 *
 *      (b) Dynamic: certificates stored in the dynamic certs directory, and
 *              certificates encountered at runtime that are not yet known.
 */
public class TmCertSource extends TmCertUtil implements CertSource, ImportMonitor {

    private static final ConfigItemMgr ms_cfgMgr = ConfigItemMgr.make(ConfigItemMgr.ROOT_CFGMGR, "TmCertSource", "certs.");
    /**
     * Config items are created under the "certs." prefix beneath the root config manager;
     * resign_enable defaults to true and is only one of two conditions for resigning, the other
     * being a loaded signer certificate.
     */
    public static final BoolConfigItem CFG_JSCAN_RESIGN_ENABLE = ms_cfgMgr.makeBool("resign_enable", true);


    /**
     *  Static factory method. Attempts to construct the certificate store.
     *  <p>
     *  Returns null IFF unable to construct for some reason. Failure reason
     *  must be logged as appropriate by this method.
     */
    public static TmCertSource make(MsgKeeper keeper, TmLoggerSet loggers, Props serverProps, File baseDir) {
        // The problem count is snapshotted so that a problem reported by the config read below,
        // which returns a value rather than a failure flag, can still abort construction.
        int prevErrs = keeper.problems();

        File certsDir = new File(baseDir, "certificates");
        // The certificates directory must exist and be writable; on failure checkDir reports
        // through keeper.dataProblem and null is returned at once.
        if (!ConfigUtil.checkDir(keeper.dataProblem, certsDir, ConfigUtil.DIR_MUST_EXIST_WRITABLE, "TmCertSource", "IWSS Certificates Directory"))
            return null;

        // Any problem getValue reports through keeper.dataProblem raises keeper.problems() above
        // the snapshot, which the next check turns into a null return.
        boolean enableResiging = CFG_JSCAN_RESIGN_ENABLE.getValue(keeper.dataProblem, serverProps);
        if (keeper.problems() > prevErrs)
            return null;

        // Status is loaded before any certificate because installCert consults it for each one to
        // pick the manager and to copy whitelist, blacklist and URL onto the handle.
        TmCertStatus certStatus = TmCertStatus.make(keeper, certsDir, loggers);
        certStatus.cleanUpScavengedCertsList(keeper);

        return make(keeper, loggers, certsDir, certStatus, enableResiging);
    }

    /**
     * Builds the instance from an already loaded TmCertStatus; the resign flag passed in is
     * combined with whether a signer certificate loads.
     */
    public static TmCertSource make(MsgKeeper keeper, TmLoggerSet loggers, File certsDir, TmCertStatus certStatus, boolean enableResiging) {

        File trustedCertDir = new File(certsDir, "base_installed");
        File trustedCertDBFile = new File(trustedCertDir, "cert.db");
        File trustedCertKeyStore = new File(trustedCertDir, "cacerts.ks");
        File dynamicCertDir = new File(certsDir, "dynamic");
        // resetNewProblems sets a baseline, so each hasNewProblems check below aborts on any
        // problem reported after it, including ones from these two directory checks, whose return
        // values are not tested.
        keeper.resetNewProblems();
        ConfigUtil.checkDir(keeper.dataProblem, trustedCertDir, ConfigUtil.DIR_MUST_EXIST_WRITABLE, "TmCertSource", "Installed root certificate directory");
        ConfigUtil.checkDir(keeper.dataProblem, dynamicCertDir, ConfigUtil.DIR_MUST_EXIST_WRITABLE, "TmCertSource", "Dynamic certificate directory");
        if (keeper.hasNewProblems())
            return null;

        // Load installed certs first, then the dynamically downloaded certs.
        TmCertMgr activeCertMgr = TmCertMgr.make(true, loggers);
        // Both managers are filled from the same sources, with installCert routing each handle by
        // its status.
        TmCertMgr inactiveCertMgr = TmCertMgr.make(false, loggers);
        // A missing cert DB or KeyStore is only logged at info level, so loading fails here only
        // on reported problems such as an unreadable directory or file.
        loadInstalledCerts(keeper, loggers, activeCertMgr, inactiveCertMgr, certStatus, trustedCertDir, trustedCertDBFile, trustedCertKeyStore);
        if (keeper.hasNewProblems())
            return null;

        loadDynamicCerts(keeper, loggers, certStatus, activeCertMgr, inactiveCertMgr, dynamicCertDir);
        if (keeper.hasNewProblems())
            return null;

        // Both managers are reset only after every startup source has loaded, so the reset covers
        // all installed and dynamic certificates added above.
        activeCertMgr.resetNew();
        inactiveCertMgr.resetNew();

        SignerCert signerCert = TmSignerCert.load(keeper, loggers, certsDir, certStatus);
        // Resigning needs both a signer certificate and the config flag; for example,
        // TmSignerCert.load returning null with resign_enable true still yields false.
        boolean resigningEnabled = (null != signerCert) && enableResiging;

        return new TmCertSource(loggers, certsDir, certStatus, activeCertMgr, inactiveCertMgr, dynamicCertDir, signerCert, resigningEnabled);
    }

    /*
     *  Private constructor; use the static factory methods.
     */
    private TmCertSource(TmLoggerSet loggers, File certsDir, TmCertStatus certStatus, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, File dynamicCertDir, SignerCert signerCert, boolean resigningEnabled) {

        super(loggers);

        m_certsDir = certsDir;
        m_certStatus = certStatus;
        m_activeCertMgr = activeCertMgr;
        m_dynamicCertDir = dynamicCertDir;
        m_inactiveCertMgr = inactiveCertMgr;

        m_resigningCert = signerCert;
        m_resigningEnabled = resigningEnabled;

        // factory is set only once all certs have been loaded
        m_activeCertMgr.setFactory(this);
        m_inactiveCertMgr.setFactory(this);

        m_loggers.info.log("{0} active certificates loaded", m_activeCertMgr.count());
        m_loggers.info.log("{0} inactive certificates loaded", m_inactiveCertMgr.count());

        if (null != m_resigningCert)
            m_loggers.info.log("Resigning certificate loaded - resigning is ENABLED");
        else
            m_loggers.info.log("Resigning certificate not loaded - resigning is DISABLED");
    }

    public boolean resyncNeeded() {
        // Delegates entirely to the status store supplied at construction.
        return (m_certStatus.resyncNeeded());

    }

    @Override
    public CertMgr getActiveCertMgr() {
        return m_activeCertMgr;
    }

    @Override
    public CertMgr getInactiveCertMgr() {
        return m_inactiveCertMgr;
    }

    @Override
    public SignerCert getResigningCert() {
        return m_resigningCert;
    }

    public boolean isResigningEnabled() {
        return m_resigningEnabled;
    }

    /**
     *  Generate the set of *active* TrustAnchors in this PKI.
     */
    @Override
    public Set<TrustAnchor> getTrustAnchors() {
        // Only the active manager contributes, so certificates held as inactive, including
        // scavenged ones, are not returned as trust anchors by this method.
        return (m_activeCertMgr.generateTrustAnchors());
    }

    /**
     * Notify listeners that a new certificate has been imported.
     */
    public void notifyListeners(String[] params) {
        // Listeners are called in insertion order; an exception from one is logged at warn level
        // and does not stop the rest. addCertificate passes origin URL, subject, serial number in
        // hex and issuer as params.
        for (ImportListener il : m_importListeners) {
            try {
                il.importPerformed(params);
            } catch (Exception ex) {
                m_loggers.warn.log("Exception notifying listener", ex);
            }
        }
    }

    /**
     *  Copies any new certificates to perm storage.
     */
    public int storeNewCerts() {
        // Delegates to the inactive manager with a null keeper and the dynamic directory as
        // destination, returning the manager's count; the active manager is not consulted.
        return (m_inactiveCertMgr.storeNewCerts(null, m_dynamicCertDir));
    }

    /**
     * Add listener items for when new certificates are imported.
     */
    @Override
    public void addImportListener(ImportListener l) {
        // Listeners equal to one already registered are ignored; the list is a plain ArrayList
        // with no locking here.
        if (!m_importListeners.contains(l))
            m_importListeners.add(l);
    }

    /**
     * Copies any listener(s) from the old CertSource to the new CertSource.
     *
     * @param oldSource The old CertSource to copy all listeners from.
     */
    public void copyImportListeners(TmCertSource oldSource) {
        // Unlike addImportListener, this does not skip listeners already present, so copying into
        // a source that already holds one of them registers it twice.
        m_importListeners.addAll(oldSource.m_importListeners);
    }

    /**
     * Removes listener items for imported certificates.
     */
    @Override
    public void removeImportListener(ImportListener l) {
        // ArrayList.remove drops only the first equal entry.
        m_importListeners.remove(l);
    }

    /**
     * Returns one handle per input certificate in input order, followed by any signers found by
     * walking up from the last input certificate; null or empty input gives an empty list.
     */
    @Override
    public List<CertHandle> getHandles(Certificate[] certs, String originUrl) {

        List<CertHandle> handles = new ArrayList<>();
        if (null == certs || 0 == certs.length)
            return handles;

        CertHandle ch = null;
        for (Certificate cert1 : certs) {
            // Every element must be an X509Certificate; any other type throws ClassCastException.
            X509Certificate cert = (X509Certificate) cert1;
            // Only a certificate found in neither manager reaches addCertificate, which may record
            // it as a new scavenged inactive certificate.
            ch = m_activeCertMgr.getHandle(cert);
            if (null != ch) {
                handles.add(ch);

            } else {
                ch = m_inactiveCertMgr.getHandle(cert);
                if (null != ch) {
                    handles.add(ch);

                } else {
                    ch = addCertificate(cert, originUrl);
                    handles.add(ch);
                }
            }
        }

        // ch holds the handle of the last array element, so the chain is extended from there. For
        // [leaf, intermediate] with a non-root intermediate, findSigner returns the root, it is
        // appended, and the loop ends because it is a root CA, giving [leaf, intermediate, root].
        // The walk also stops when neither manager has a signer.
        while (!ch.isRootCA()) {
            ch = findSigner(ch);
            if (null == ch)
                break;

            handles.add(ch);
        }

        return handles;
    }

    @Override
    public boolean addNewCert(MsgKeeper keeper, X509Certificate cert, boolean addAsActive, File certFile) {
        // Runtime-added certificates are always written to disk, tagged as dynamic and marked
        // deletable.
        return addCert(keeper, cert, addAsActive, true, certFile, CertHandle.CERT_SOURCE_DYNAMIC, true);
    }

    public boolean addCert(MsgKeeper keeper, X509Certificate cert, boolean addAsActive, boolean storeToDisk, File certFile, CertHandle.CertSourceEnum origin, boolean deletable) {

        // certFile must be non-null because its name becomes the handle's source name.
        CertHandle handle = TmCertHandle.make(cert, origin, certFile.getName(), certFile, deletable);

        TmCertMgr mgr;
        if (addAsActive)
            mgr = m_activeCertMgr;
        else
            mgr = m_inactiveCertMgr;

        // Status and URL are recorded before the certificate is added or written, so they reach
        // the status store even if writing fails.
        m_certStatus.setStatus(handle, addAsActive);
        m_certStatus.setURL(handle, handle.getAssociatedURL());

        boolean ok = true;
        // When storing to disk the manager receives false and the file is written at once;
        // otherwise it receives true, the same flag addCertificate passes for scavenged
        // certificates.
        if (storeToDisk) {
            mgr.addCert(handle, false);
            ok = storeNewCert(keeper, handle);

        } else {
            mgr.addCert(handle, true);
        }

        // The status store is saved whether or not the write succeeded; the result is false if
        // either step failed.
        ok &= m_certStatus.save(keeper);

        return (ok);
    }

    /**
     * Stores the certificate to permanent storage.
     */
    public boolean storeNewCert(MsgKeeper keeper, CertHandle ch) {
        // Always writes to the dynamic directory, not the top-level certificates directory.
        return storeCert(keeper, m_loggers, ch, m_dynamicCertDir);
    }

    static boolean storeCert(MsgKeeper keeper, TmLoggerSet loggers, CertHandle ch, File dir) {

        // The file name is the handle's ISN hash name plus .cer, so a hash name H gives H.cer in
        // dir. An existing file is never overwritten: the call reports
        // MSG_STORECERT_ALREADY_STORED and returns false.
        File certFile = makeCertFile(dir, ch);
        if (certFile.exists()) {
            reportProblem(keeper, loggers,
                    MSG_STORECERT_ALREADY_STORED,
                    "Certificate file with name \"{0}\" already exists", ch.getISNHashName());
            return (false);
        }

        FileOutputStream fos;
        try {
            fos = new java.io.FileOutputStream(certFile);

        } catch (java.io.FileNotFoundException ex) {
            reportProblem(keeper, loggers,
                    MSG_STORECERT_STORE_FAILED,
                    "Failure opening new Certificate file {0} for write", certFile.getAbsolutePath(), ex);
            return (false);
        }

        try {
            try {
                // The DER encoding is written, and the handle's origin file is set only after the
                // write succeeds, so a failed write leaves the handle's origin unchanged.
                fos.write(ch.getCert().getEncoded());
                ch.setOriginFile(certFile);

            } catch (IOException ex) {
                reportProblem(keeper, loggers,
                        MSG_STORECERT_STORE_FAILED,
                        "Failure writing new Certificate", ex);
                return (false);

            } catch (java.security.cert.CertificateEncodingException ex) {
                reportProblem(keeper, loggers,
                        MSG_STORECERT_STORE_FAILED,
                        "Failure writing new Certificate", ex);
                return (false);
            }
        } finally {
            try {
                // Close errors are ignored; the finally block closes the stream on every path
                // after it opened, including the early returns from the catch blocks.
                fos.close();
            } catch (IOException ex) {
            }
        }

        return (true);
    }

    // Debug helpers
    private static final ASN1CoderFactory ms_cf = ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING);

    /**
     * Debug-only round-trip check: converts the certificate to the X509Cert model and logs it at
     * debugFiner, then at debugFinest renders it back to DER, regenerates it with cf and compares
     * bytes with the original encoding. It does nothing unless debugFiner is logging, and
     * exceptions are logged rather than thrown to the caller.
     */
    public static void testCert(TmLoggerSet loggers, CertificateFactory cf, X509Certificate cert) {

        if (!loggers.debugFiner.isLogging())
            return;

        byte[] encBefore;
        X509Cert xcert;
        try {
            encBefore = cert.getEncoded();
            xcert = X509Cert.FACT.convert(ms_cf, cert);
            PrefixedStringBuffer sb = new PrefixedStringBuffer();
            xcert.printTo(sb);
            loggers.debugFiner.log("--> X509Cert Cert:\n{0}", sb.toString());

        } catch (Exception ex) {
            loggers.warn.log("---> EXCEPTION parsing X509Certificate: <---", ex);
            return;
        }

        // The reconstruction stage needs debugFinest in addition to debugFiner.
        if (!loggers.debugFinest.isLogging())
            return;

        try {
            java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(xcert.render(ms_cf));
            X509Certificate cert2 = (X509Certificate) cf.generateCertificate(bais);
            byte[] encAfter = cert2.getEncoded();

            if (!Arrays.equals(encBefore, encAfter)) {
                loggers.warn.log("--> !! Reconstructed cert not identical to original !!");

                X509Cert xcert2 = X509Cert.FACT.parse(encAfter, ms_cf);
                PrefixedStringBuffer sb = new PrefixedStringBuffer();
                xcert2.printTo(sb);

                loggers.debugFinest.log(" -- Lengths " + ((encBefore.length == encAfter.length) ? "match" : "DO NOT MATCH"));
                // Only the common prefix is compared; bytes past the end of the shorter array are
                // not checked.
                int maxlen = Math.min(encBefore.length, encAfter.length);
                int mismatches = 0;
                for (int ii = 0; ii < maxlen; ii++) {
                    if (encBefore[ii] != encAfter[ii]) {
                        loggers.debugFinest.log(" -- Mismatch is at 0x" + Integer.toString(ii, 16));
                        // Offsets are logged in hex, and the loop breaks once the counter exceeds
                        // 20, so at most 21 offsets are logged; for example, 30 differing bytes
                        // produce 21 lines.
                        if (20 < ++mismatches)
                            break;
                    }
                }

                // Both encodings are dumped as DER trees so the differing structure can be
                // compared side by side.
                PrefixedStringBuffer psb = new PrefixedStringBuffer();
                DERDecoder.dumpDER(psb, encBefore);
                loggers.debugFinest.log("----------------------------------------------------------------------------");
                loggers.debugFinest.log("--> Original X509Certificate data:");
                loggers.debugFinest.log(psb.toString());
                loggers.debugFinest.log("----------------------------------------------------------------------------");

                psb.reset();
                DERDecoder.dumpDER(psb, encAfter);
                loggers.debugFinest.log("----------------------------------------------------------------------------");
                loggers.debugFinest.log("--> Reconstructed X509Certificate data:");
                loggers.debugFinest.log(psb.toString());
                loggers.debugFinest.log("----------------------------------------------------------------------------");

                return;
            }

            loggers.debugFinest.log("--> X509Cert rendering and X509Certificate reconstruction succeeded");

        } catch (Exception ex) {
            loggers.warn.log("---> EXCEPTION cnverting X509Cert back to X509Certificate: <---", ex);
            ex.printStackTrace();
        }
    }

    /**
     *  Attempt to find the signer for a given certificate.
     */
    CertHandle findSigner(CertHandle ch) {

        // Active certificates take precedence, so a signer present in both managers resolves to
        // the active one; null means neither manager had it.
        CertHandle signer = m_activeCertMgr.findSignerLocal(ch);
        if (null != signer) {
            return (signer);
        }
        return m_inactiveCertMgr.findSignerLocal(ch);
    }

    /**
     * Whether this cert is blacklisted.
     */
    boolean isBlacklisted(CertHandle handle) {
        // Answers from the status store, not from the flags copied onto the handle.
        return (m_certStatus.isBlacklisted(handle));
    }

    /**
     * Whether this cert is whitelisted.
     */
    boolean isWhitelisted(CertHandle handle) {
        // Answers from the status store, not from the flags copied onto the handle.
        return (m_certStatus.isWhitelisted(handle));
    }

    private boolean isManagedCert(CertHandle ch) {
        // A certificate counts as managed only when its .cer file exists under the top-level
        // certificates directory and the status store also marks it managed; the file check runs
        // first.
        if (!makeCertFile(ch).exists()) {

            return (false);
        }

        boolean managed = m_certStatus.isManaged(ch);

        return managed;
    }

    /**
     *  Add a single dynamic certificate.
     */
    private CertHandle addCertificate(X509Certificate cert, String originURL) {
        // Every certificate reaching here is treated as dynamic and deletable, with no origin
        // file.
        CertHandle handle = TmCertHandle.make(cert, CertHandle.CERT_SOURCE_DYNAMIC, true);
        handle.setAssociatedURL(originURL);

        if (isManagedCert(handle)) // was this somehow already added by an earlier request?
        {
            return handle;
        }

        if (!m_certStatus.addNewScavenged(handle)) // not newly recorded, so nothing more to do
        {
            return handle;
        }

        // otherwise, the newly found certificate is added as inactive
        m_inactiveCertMgr.addCert(handle, true);

        // then notify listeners of this new certificate
        String[] params = {originURL, cert.getSubjectX500Principal().toString(), cert.getSerialNumber().toString(16), cert.getIssuerX500Principal().toString()};
        // Listeners hear only about certificates that addNewScavenged newly recorded, so a
        // certificate seen again in a later request does not notify them a second time.
        notifyListeners(params);

        return handle;
    }

    /**
     *  Returns the Cert Store file for this certificate.
     */
    private File makeCertFile(CertHandle ch) {
        return (makeCertFile(m_certsDir, ch));
    }

    /**
     * The one naming rule shared by lookup and storage; only the directory differs between
     * isManagedCert and storeCert.
     */
    private static File makeCertFile(File dir, CertHandle ch) {
        return (new File(dir, ch.getISNHashName() + ".cer"));
    }

    /**
     *  Load the base installed certs. These come from all possible sources.
     *  Returns number of certs loaded.
     */
    private static int loadInstalledCerts(MsgKeeper keeper, TmLoggerSet loggers, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, TmCertStatus certStatus, File trustedCertDir, File trustedCertDBFile, File trustedCertKeyStore) {
        // Installed sources are read in the order directory, cert DB file, KeyStore, all tagged as
        // installed and not deletable. The sum counts handles from the directory plus certificates
        // installed from the other two.
        int installed = readAndInstallCerts(keeper, loggers, certStatus, activeCertMgr, inactiveCertMgr, trustedCertDir, CertHandle.CERT_SOURCE_INSTALLED, false);
        installed += readCertDB(keeper, loggers, certStatus, activeCertMgr, inactiveCertMgr, trustedCertDBFile, CertHandle.CERT_SOURCE_INSTALLED, false);
        installed += readCertKeyStore(keeper, loggers, certStatus, activeCertMgr, inactiveCertMgr, trustedCertKeyStore, CertHandle.CERT_SOURCE_INSTALLED, false);

        return (installed);
    }

    private static int readCertKeyStore(MsgKeeper keeper, TmLoggerSet loggers, TmCertStatus certStatus, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, File ksfile, CertHandle.CertSourceEnum origin, boolean deletable) {
        String fname = ksfile.getAbsolutePath();
        loggers.info.log("Attempting to load certificates from KeyStore {0} ...", fname);

        // openCertSourceFile returns null for a missing, unreadable, empty or unopenable file;
        // only the unreadable and unopenable cases report a problem.
        InputStream is = openCertSourceFile(keeper, loggers, ksfile, "certificate KeyStore");
        if (null == is) {
            return (0);
        }

        KeyStore ks;
        Enumeration<String> aliases;
        try {
            // Uses the platform default KeyStore type and loads it with no password.
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(is, null);
            aliases = ks.aliases();

        } catch (KeyStoreException ex) {
            reportProblem(keeper, loggers,
                    MSG_CONFIG_FAIL,
                    "Failed to generate in-memory KeyStore from \"{0}\"", fname, ex);
            return (0);

        } catch (NoSuchAlgorithmException ex) {
            reportProblem(keeper, loggers,
                    MSG_CONFIG_FAIL,
                    "Failed to load KeyStore file \"{0}\"", fname, ex);
            return (0);

        } catch (IOException ex) {
            reportProblem(keeper, loggers,
                    MSG_CONFIG_FAIL,
                    "Failure reading KeyStore file \"{0}\"", fname, ex);
            return (0);

        } catch (CertificateException ex) {
            reportProblem(keeper, loggers,
                    MSG_CONFIG_FAIL,
                    "Certificate error processing KeyStore file \"{0}\"", fname, ex);
            return (0);

        } finally {
            try {
                // Closing before iteration works because load has already read the whole store
                // into ks.
                is.close();
            } catch (IOException ex) {
            }
        }

        if (!aliases.hasMoreElements()) {
            loggers.info.log("KeyStore {0} is empty - no certificates loaded from this source", fname);
            return (0);
        }

        int loadedCount = 0;
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            X509Certificate cert;
            try {
                // Only trusted-certificate entries are taken; key entries and any others are
                // skipped without a warning.
                if (!ks.isCertificateEntry(alias)) {
                    continue;
                }

                cert = (X509Certificate) ks.getCertificate(alias);

            } catch (KeyStoreException ex) {
                loggers.warn.log("Failure accessing alias \"{0}\" in KeyStore \"{1}\"", alias, fname, ex);
                continue;
            }

            // The alias becomes the source name and no origin file is set, so these handles are
            // not tied to a file on disk.
            CertHandle handle = TmCertHandle.make(cert, origin, alias, null, deletable);
            installCert(loggers, activeCertMgr, inactiveCertMgr, handle, certStatus);
            loadedCount++;

            if (loggers.debug.isLogging()) {
                loggers.debug.log("Cert loaded: {0}", cert.getSubjectDN());
                testCert(loggers, BasicCrypto.getCertificateFactory(), cert);
            }

        }

        loggers.info.log(".. {0} certificates loaded from KeyStore {1}", "" + loadedCount, fname);

        return (loadedCount);
    }

    private static int readCertDB(MsgKeeper keeper, TmLoggerSet loggers, TmCertStatus certStatus, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, File dbfile, CertHandle.CertSourceEnum origin, boolean deletable) {
        String fname = dbfile.getAbsolutePath();
        loggers.info.log("Attempting to load certificates from certificate DB {0} ...", fname);

        InputStream is = openCertSourceFile(keeper, loggers, dbfile, "certificate DB");
        if (null == is) {
            return (0);
        }

        CertificateFactory cf = BasicCrypto.getCertificateFactory();

        ASN1Decoder in;
        try {
            // The file length is cast to int and read with a single read call; if that call
            // returns fewer bytes than the length, the whole DB is rejected, so a 4096-byte file
            // yielding 2048 bytes fails.
            int fsize = (int) dbfile.length();
            byte[] stuff = new byte[fsize];
            int read = is.read(stuff);
            if (read < fsize) {
                reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "Failed to read all of certificate DB file \"{0}\": {1} bytes of {2} read", fname, "" + read, "" + fsize);
                return (0);
            }

            in = ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING).makeDecoder(stuff);
            // An optional outer SET is unwrapped; after that the content must be a SEQUENCE whose
            // elements are each one DER certificate.
            if (in.checkTag(ASN1Tag.TAG_Set)) {
                in = in.unwrapSet();
            }

        } catch (IOException ex) {
            reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "Cannot read certificate DB file \"{0}\"", fname, ex);
            return (0);

        } catch (ParsingException ex) {
            reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "Cannot parse certificate DB file \"{0}\"", fname, ex);
            return (0);

        } finally {
            try {
                // Closing before parsing is possible because the whole file is already in the byte
                // array.
                is.close();
            } catch (IOException ex) {
            }
        }

        if (!in.checkTag(ASN1Tag.TAG_Sequence)) {
            reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "Unrecognized ASN1 structure for certificate DB file \"{0}\" - cannot process", fname);
            return (0);
        }

        String dbName = dbfile.getName();

        int loadedCount = 0;
        int certOrdinal = 0;
        while (in.hasMore()) {
            try {
                // Each element is unwrapped as a SEQUENCE and its encoding fed to the
                // CertificateFactory; a bad element is logged and skipped.
                ASN1Decoder p = in.unwrapSequence();

                X509Certificate cert = (X509Certificate) cf.generateCertificate(p.asInputStream());

                // Source names number the loaded certificates from 1, such as cert.db_1 and
                // cert.db_2; a skipped element does not use up a number.
                CertHandle handle = TmCertHandle.make(cert, origin, dbName + "_" + (loadedCount + 1), null, deletable);
                installCert(loggers, activeCertMgr, inactiveCertMgr, handle, certStatus);
                loadedCount++;

                if (loggers.debug.isLogging()) {
                    loggers.debug.log("Cert loaded: {0}", cert.getSubjectDN());
                    testCert(loggers, cf, cert);
                }

            } catch (ParsingException ex) {
                loggers.warn.log("Failure processing certificate {0} in DB file \"{1}\"", "" + certOrdinal, fname, ex);
                continue;

            } catch (CertificateException ex) {
                loggers.warn.log("Certificate error processing certificate {0} on DB file \"{1}\"", "" + certOrdinal, fname, ex);
                continue;
            }

            // Because the catch blocks continue past this increment, the ordinal in warnings
            // counts the certificates loaded before the failing one rather than its position in
            // the file.
            certOrdinal++;
        }

        loggers.info.log("... {0} certificates loaded from certificate DB {1}", "" + loadedCount, fname);
        return (loadedCount);
    }

    private static InputStream openCertSourceFile(MsgKeeper keeper, TmLoggerSet loggers, File dbfile, String desc) {
        String fname = dbfile.getAbsolutePath();
        loggers.info.log("Attempting to load certificates from {0} {1} ...", desc, fname);

        // ... don't bother trying to load if it doesn't look readable.
        if (!dbfile.exists()) {
            loggers.info.log("{0} {1} does not exist - no certificates loaded from this source", desc, fname);
            return (null);
        }

        if (!dbfile.canRead()) {
            reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "{0} {1} is not readable", desc, fname);
            return (null);
        }

        if (0L == dbfile.length()) {
            loggers.info.log("{0} {1} is empty - no certificates loaded from this source", desc, fname);
            return (null);
        }

        // The caller owns the returned stream and must close it.
        try {
            return (new java.io.FileInputStream(dbfile));

        } catch (java.io.FileNotFoundException ex) {
            reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "Failure opening {0} {1}", desc, fname, ex);
            return (null);
        }
    }

    /**
     *  Load the dynamic certs.
     */
    private static int loadDynamicCerts(MsgKeeper keeper, TmLoggerSet loggers, TmCertStatus certStatus, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, File dir) {
        // Dynamic certificates are marked deletable, unlike installed ones.
        return (readAndInstallCerts(keeper, loggers, certStatus, activeCertMgr, inactiveCertMgr, dir, CertHandle.CERT_SOURCE_DYNAMIC, true));
    }

    private static int readAndInstallCerts(MsgKeeper keeper, TmLoggerSet loggers, TmCertStatus certStatus, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, File dir, CertHandle.CertSourceEnum source, boolean deletable) {

        // A null list means the directory was unreadable or could not be listed, and counts as
        // zero certificates.
        List<CertHandle> certs = readCertFiles(keeper, loggers, dir, source, deletable);
        if (null == certs) {
            return (0);
        }
        for (CertHandle handle : certs) {
            installCert(loggers, activeCertMgr, inactiveCertMgr, handle, certStatus);
        }
        return (certs.size());
    }

    private static void installCert(TmLoggerSet loggers, TmCertMgr activeCertMgr, TmCertMgr inactiveCertMgr, CertHandle handle, TmCertStatus certStatus) {
        // Status-store flags and URL are copied onto the handle before it is added, so the manager
        // receives the final whitelist, blacklist and URL values.
        boolean whiteListed = certStatus.isWhitelisted(handle);
        boolean blackListed = certStatus.isBlacklisted(handle);
        String assocURL = certStatus.getOriginURL(handle);
        handle.setBlacklisted(blackListed);
        handle.setWhitelisted(whiteListed);
        handle.setAssociatedURL(assocURL);
        boolean isActive = isActiveStatus(certStatus, handle);

        // The status store alone decides active versus inactive; loaded certificates are added
        // with false, as addCert does when it writes to disk.
        TmCertMgr destMgr = isActive ? activeCertMgr : inactiveCertMgr;
        destMgr.addCert(handle, false);

        if (loggers.debugFiner.isLogging()) {
            loggers.debugFiner.log("Cert installed: {0} [{1}]-{2}", (isActive ? "ACTIVE" : "INACTIVE"), handle.getSourceName(), handle.getCert().getSubjectDN());
        }
    }

    private static boolean isActiveStatus(TmCertStatus certStatus, CertHandle handle) {
        return (certStatus.isActive(handle));
    }

    /**
     * Reads certificates from the certificate files in the passed directory.
     *
     * @return the certificate handles, or null if the directory could not be
     * read or listed.
     */
    private static List<CertHandle> readCertFiles(MsgKeeper keeper, TmLoggerSet loggers, File dir, CertHandle.CertSourceEnum origin, boolean deletable) {
        String fname = dir.getAbsolutePath();
        loggers.info.log("Attempting to load certificates from cert directory {0} ...", fname);

        // An unreadable directory is a reported problem, unlike a missing cert DB or KeyStore,
        // which is only logged.
        if (!dir.canRead()) {
            reportProblem(keeper, loggers, MSG_CONFIG_FAIL, "{0} is not accessible - no certificates loaded", fname);
            return (null);
        }

        FilenameFilter fnf = new CertFilenameFilter();
        // listFiles returns null when the path is not a directory or an I/O error occurs; an empty
        // directory gives an empty array and so an empty list, not null.
        File[] certFiles = dir.listFiles(fnf);
        if (null == certFiles) {
            loggers.info.log("{0} is contains no certificate files - no certificates loaded", fname);
            return (null);
        }

        CertificateFactory cf = BasicCrypto.getCertificateFactory();

        List<CertHandle> result = new ArrayList<>();
        // Files are handled in the order listFiles returns them, which it does not guarantee.
        for (File certFile : certFiles) {
            processCertsInFile(loggers, cf, certFile, origin, deletable, result);
        }

        // The logged count is handles created, which can be lower than the certificates parsed.
        loggers.info.log("... {0} certificates loaded from {1} directory", "" + result.size(), fname);

        return (result);
    }

    /**
     * Reads certificates from the passed file, processes them, and puts the
     * handles into certHandles.
     *
     * @return number of certs processed.
     */
    private static int processCertsInFile(TmLoggerSet loggers, CertificateFactory cf, File certFile, CertHandle.CertSourceEnum origin, boolean deletable, List<CertHandle> certHandles) {

        FileInputStream fin;
        try {
            fin = new FileInputStream(certFile);
        } catch (FileNotFoundException ex) {
            loggers.warn.log("Cannot open file \"{0}\"", certFile.getAbsolutePath(), ex);
            return (0);
        }

        Collection<? extends Certificate> newCerts;
        try {
            // generateCertificates can return several certificates from one file, such as a PEM
            // bundle; a parse error rejects the whole file.
            newCerts = cf.generateCertificates(fin);
        } catch (java.security.cert.CertificateException ex) {
            loggers.warn.log("Certificate error processing file \"{0}\"", certFile.getAbsolutePath(), ex);
            return (0);
        } finally {
            try {
                fin.close();
            } catch (IOException ex) {
            }
        }

        int certOrdinal = 0;
        String namePostfix = "";
        // The first handle uses the file name and later ones append _1, _2 and so on, so a file
        // a.pem with three certificates yields a.pem, a.pem_1 and a.pem_2. A null handle is
        // skipped without advancing the suffix.
        for (Certificate newCert : newCerts) {
            X509Certificate cert = (X509Certificate) newCert;

            if (loggers.debug.isLogging()) {
                loggers.debug.log("Cert {0} loaded from file {1}: {2}", "" + certOrdinal, certFile.getName(), cert.getSubjectDN());
                testCert(loggers, cf, cert);
            }

            CertHandle handle = TmCertHandle.make(cert, origin, certFile.getName() + namePostfix, certFile, deletable);
            if (null != handle) {
                certHandles.add(handle);
                certOrdinal++;
                namePostfix = "_" + certOrdinal;
            }
        }

        // Returns the number parsed, including any whose handle was null; readCertFiles ignores
        // this value.
        return (newCerts.size());
    }

    /**
     * Accepts names that end, ignoring case, in one of CERT_FILE_EXTENSIONS and are longer than
     * that extension; readCertFiles uses the no-argument form, where m_baseName is null.
     */
    private static class CertFilenameFilter implements FilenameFilter {

        private final String m_baseName;

        private CertFilenameFilter() {
            this(null);
        }

        private CertFilenameFilter(String baseName) {
            m_baseName = baseName;
        }

        @Override
        public boolean accept(File dir, String name) {
            int nl = name.length();
            if (null != m_baseName) {
                if (!m_baseName.startsWith(name)) {
                    return (false);
                }
            }

            int ii;
            // On exit ii is the index of the first matching extension, or
            // CERT_FILE_EXTENSIONS.length when none matched; a name exactly equal to an extension
            // is rejected because nl must exceed el.
            for (ii = 0; ii < CERT_FILE_EXTENSIONS.length; ii++) {
                int el = CERT_FILE_EXTENSIONS[ii].length();
                if (nl > el) {
                    String ext = name.substring(nl - el);
                    if (CERT_FILE_EXTENSIONS[ii].equalsIgnoreCase(ext)) {
                        break;
                    }
                }
            }

            if (ii == CERT_FILE_EXTENSIONS.length) {
                return (false);
            }
            if (null == m_baseName) {
                return (true);
            }

            return (name.equalsIgnoreCase(m_baseName + CERT_FILE_EXTENSIONS[ii]));
        }
    }

    /**
     * A new instance starts with an empty list, so copyImportListeners is the way to carry
     * listeners over to a fresh snapshot.
     */
    private final transient List<ImportListener> m_importListeners = new ArrayList<>();

    /**
     * Top-level certificates directory, used by isManagedCert; stored certificates go to
     * m_dynamicCertDir instead.
     */
    private final File m_certsDir;

    private final File m_dynamicCertDir;

    /**
     * Holds the active, whitelist, blacklist, managed and URL state, and is saved on each addCert.
     */
    private final TmCertStatus m_certStatus;

    private final TmCertMgr m_activeCertMgr;
    private final TmCertMgr m_inactiveCertMgr;

    /**
     * Null when no signer certificate loaded.
     */
    private final SignerCert m_resigningCert;

    private final boolean m_resigningEnabled;

}
