/*
 * Loads a private key and its X.509 certificate chain from a keystore file, keeps them for
 * signing, and can write them back out as a PKCS#12 keystore. The static factories check the file
 * first. The private loader then sniffs the keystore type from the first four bytes, opens the
 * store, and either reads a named alias or scans every alias and keeps the most specific key
 * entry. Failures are reported through the MsgKeeper and end in a null or false result. After
 * loading, the chain, key and alias stay fixed, and certificate handles are built from the chain
 * on first use.
 */
package com.minezo.iwss.certmgr;

import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.SignerCert;
import com.minezo.iwss.certutil.TmCertUtil;
import com.minezo.util.BasicCrypto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

public class TmSignerCert extends TmCertUtil implements SignerCert {

   /**
    * User-facing messages looked up under the "signercert" group. Each pairs a key with default
    * text, which some reports below also reuse as the log text through getDefault().
    */
   private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("signercert");
   private static final Msgs.Msg MSG_MAKE_NO_KEY_IN_FILE = ms_msgMgr.makeMsg("m001", "No key/certificate pairs found in KeyStore");
   private static final Msgs.Msg MSG_WRITE_FAIL = ms_msgMgr.makeMsg("m002", "Failed to store key/certificate pair - see log");
   private static final Msgs.Msg MSG_LOAD_FAIL = ms_msgMgr.makeMsg("m003", "Failed to load key/certificate pair - see log");
   private static final Msgs.Msg MSG_LOADPFXKS_FILE_INACCESSIBLE = ms_msgMgr.makeMsg("m004", "Failed to load key/certificate pair: KeyStore file is not accessible");
   private static final Msgs.Msg MSG_LOADSTORE_BAD_PFX_FILE_READ = ms_msgMgr.makeMsg("m005", "Failed to load key/certificate pair: Problem encountered reading the specified file - see log");
   private static final Msgs.Msg MSG_LOADSTORE_BAD_FILE_NOT_ASN1 = ms_msgMgr.makeMsg("m006", "Failed to load key/certificate pair: The file specified is not PKCS#12 formatted");
   private static final Msgs.Msg MSG_LOADSTORE_BAD_FILE_NOT_PFX = ms_msgMgr.makeMsg("m007", "Failed to load key/certificate pair: The file specified is in an unsupported format");
   private static final Msgs.Msg MSG_LOADSTORE_BAD_PFX_PASSWORD = ms_msgMgr.makeMsg("m008", "Failed to load key/certificate pair: Could not decrypt file - password wrong or file corrupt");
   private static final Msgs.Msg MSG_LOADKEY_ALIAS_NOT_PRIVATE_KEY = ms_msgMgr.makeMsg("m009", "Failed to load key/certificate pair: Alias \"{0}\" in KeyStore does not contain a private key");
   private static final Msgs.Msg MSG_LOADKEY_BAD_PASSWORD = ms_msgMgr.makeMsg("m010", "Failed to load key/certificate pair: KeyStore key decrypt failed: bad password?");
   private static final Msgs.Msg MSG_LOADCERTS_NO_SUCH_ALIAS = ms_msgMgr.makeMsg("m011", "Failed to load key/certificate pair: KeyStore does not contain alias {0}");
   private static final Msgs.Msg MSG_LOADCERTS_NO_CERTS_FOR_ALIAS = ms_msgMgr.makeMsg("m012", "Failed to load key/certificate pair: No certificates loaded for alias {0}");
   private static final Msgs.Msg MSG_LOADCERTS_EMPTY_FILE = ms_msgMgr.makeMsg("m013", "Failed to load key/certificate pair: Specified file does not exist or is empty");
   private static final Msgs.Msg MSG_LOADCERTS_NO_ENDCERT_ALIAS = ms_msgMgr.makeMsg("m014", "Failed to load key/certificate pair: No private key/end certificate pairs found in KeyStore");

   /**
    * Certificate handle for one entry of the loaded chain. The signer it returns is the handle of
    * the next certificate in the chain, or null for the last one.
    */
   private static class Handle extends TmCertHandle {

      private final Handle m_signer;

      private Handle(X509Certificate cert, Handle signer) {
         super(cert, CertHandle.CERT_SOURCE_SIGNERCERT, true);
         m_signer = signer;
      }

      @Override
      public CertHandle findSigner() {
         return m_signer;
      }
   }

   /**
    * These four fields stay null until set() runs. Only make() hands out an instance, and only
    * after a successful load, so callers always see a chain with at least one certificate.
    */
   private X509Certificate[] m_jcertChain = null;
   private PrivateKey m_privateKey = null;
   private String m_aliasLoaded = null;
   /**
    * Built lazily by getSignerCertHandle() and then reused, so it always reflects the chain as it
    * was at first call.
    */
   private Handle[] m_handles = null;

   /**
    * Returns null without reporting anything when no resigning password is configured or
    * resignKS.pfx is absent from certsDir. Otherwise it delegates to make() with a null alias, so
    * the best key entry in the store is chosen.
    */
   static SignerCert load(MsgKeeper keeper, TmLoggerSet loggers, File certsDir, TmCertStatus certStatus) {
      String rpw = certStatus.getResigningKeyPW();
      if (null == rpw) {

         return null;

      }

      File resignCertKS = new File(certsDir, "resignKS.pfx");
      if (!resignCertKS.exists()) {

         return null;

      }

      return make(keeper, loggers, resignCertKS, rpw, null);
   }

   /**
    * If last param is non-null it is used for the alias to read from the
    * keystore. Otherwise we look for a valid private key/end cert pair, and use
    * the alias from that
    */
   public static SignerCert make(MsgKeeper keeper, TmLoggerSet loggers, File ksFile, String pw, String alias) {
      // length() yields 0 for a missing file. The existence check runs before the size check, so a
      // missing file is reported as inaccessible rather than as empty.
      long flen = ksFile.length();
      loggers.info.log("SignerCert.make: loading key/certificate pair from file {0}: {1} bytes", new Object[]{ksFile.getAbsolutePath(), "" + flen});
      if (!ksFile.exists()) {

         reportProblem(keeper, loggers, MSG_LOADPFXKS_FILE_INACCESSIBLE, "Key/certificate pair file does not exist: {0}", ksFile.getAbsolutePath());
         return null;

      }
      if (!ksFile.canRead()) {

         reportProblem(keeper, loggers, MSG_LOADPFXKS_FILE_INACCESSIBLE, "Key/certificate pair file is not readable: {0}", ksFile.getAbsolutePath());
         return null;

      }
      if (0L >= flen) {

         reportProblem(keeper, loggers, MSG_LOADCERTS_EMPTY_FILE, "Uploaded file did not exist or was empty");
         return null;

      }
      TmSignerCert sc = new TmSignerCert(loggers);
      if (!sc.loadFromPfxKeyStore(keeper, ksFile, pw, alias)) {

         // Adds the generic no-key message only when nothing more specific was reported. For
         // example, an explicit alias that is absent or is not a key entry fails silently lower
         // down, and this message is then the only report.
         if (!keeper.hasProblems()) {

            reportProblem(keeper, loggers, MSG_MAKE_NO_KEY_IN_FILE, "No key/certificate pairs found in KeyStore: {0}", ksFile.getAbsolutePath());

         }
         return null;

      }
      return sc;
   }

   private TmSignerCert(TmLoggerSet loggers) {
      super(loggers);
   }

   @Override
   public X509Certificate getX509Certificate() {
      // Index 0 is the certificate paired with the private key, because
      // KeyStore.getCertificateChain orders the user's certificate first.
      return m_jcertChain[0];
   }

   @Override
   public X509Certificate[] getX509CertificateChain() {
      return m_jcertChain;
   }

   @Override
   public PrivateKey getKey() {
      return m_privateKey;
   }

   @Override
   public String getAliasLoaded() {
      return m_aliasLoaded;
   }

   @Override
   public CertHandle getSignerCertHandle() {
      // Handles are built once and cached. Index 0 corresponds to the key's own certificate.
      if (null == m_handles) {

         m_handles = makeCertHandles();

      }
      return m_handles[0];
   }

   @Override
   public boolean storeTo(MsgKeeper keeper, File ksFile, String pw, String alias) {
      // A null password is passed on as a null char array to both the keystore and the key entry.
      char[] pwChars = null != pw ? getChars(pw) : null;
      FileOutputStream fos;
      try {
         // The output file is opened, and truncated if it exists, before any keystore work. A
         // failure to open therefore returns false without touching the crypto provider.
         fos = new FileOutputStream(ksFile);
      } catch (FileNotFoundException ex) {

         reportProblem(keeper, MSG_WRITE_FAIL, "Cannot access {0} for write", ksFile.getAbsolutePath(), ex);
         return false;
      }
      String ksType = BasicCrypto.getPKCS12KeyStoreType();
      try {
         KeyStore ks = KeyStore.getInstance(ksType);
         // Loading from a null stream initialises a new, empty keystore, so the written file holds
         // only this one entry under the given alias.
         ks.load(null, pwChars);
         ks.setKeyEntry(alias, m_privateKey, pwChars, m_jcertChain);
         ks.store(fos, pwChars);
      } catch (KeyStoreException ex) {

         reportProblem(keeper, MSG_WRITE_FAIL, "Failure writing {0} KeyStore {1}", ksType, ksFile.getAbsolutePath(), ex);
         return false;
      } catch (NoSuchAlgorithmException ex) {

         reportProblem(keeper, MSG_WRITE_FAIL, "Crypto provider problem: KeyStore format {0} not available", ksType, ex);
         return false;
      } catch (IOException ex) {

         reportProblem(keeper, MSG_WRITE_FAIL, "IOException writing {0} KeyStore {1}", ksType, ksFile.getAbsolutePath(), ex);
         return false;
      } catch (CertificateException ex) {

         reportProblem(keeper, MSG_WRITE_FAIL, "CertificateException writing {0} KeyStore {1}", ksType, ksFile.getAbsolutePath(), ex);
         return false;
      } finally {

         // Close runs on both success and failure. A close error is ignored and does not change
         // the result.
         try {
            fos.close();
         } catch (IOException ex) {
         }

      }
      return true;
   }

   /**
    * Walks the chain from last to first so that each handle can be given the already-built handle
    * of the certificate after it. For a chain of 3: ret[2] has signer null, ret[1] has signer
    * ret[2], and ret[0] has signer ret[1].
    */
   private Handle[] makeCertHandles() {
      Handle[] ret = new Handle[m_jcertChain.length];
      Handle prev = null;
      for (int ii = ret.length - 1; ii >= 0; --ii) {

         ret[ii] = new Handle(m_jcertChain[ii], prev);
         prev = ret[ii];

      }
      return ret;
   }

   private boolean loadFromPfxKeyStore(MsgKeeper keeper, File ksFile, String pw, String ksalias) {
      char[] pwChars = getChars(pw);
      KeyStore ks = loadKeyStore(keeper, ksFile, pwChars);
      if (null == ks) {

         return false;

      }
      // A caller-supplied alias is read with reporting on, so its failures reach the keeper.
      // Without an alias, every entry is scanned quietly and the best one is kept.
      if (null != ksalias) {

         return setFromAlias(keeper, ks, pwChars, ksalias, true);

      }
      return loadBestCertEntry(keeper, ks, pwChars);
   }

   private KeyStore loadKeyStore(MsgKeeper keeper, File ksFile, char[] pwChars) {
      InputStream in;
      try {
         in = new FileInputStream(ksFile);
      } catch (FileNotFoundException ex) {

         reportProblem(keeper, MSG_LOADPFXKS_FILE_INACCESSIBLE, "KeyStore file is not accessible: {0}", ksFile.getAbsolutePath());
         return null;
      }
      in = new BufferedInputStream(in);
      String ksType = getkeystoreType(in);
      try {
         // The sniffed type may be null when the header could not be read. It is passed through as
         // is, and any resulting exception lands in the catch-all of the stream overload.
         return loadKeyStore(keeper, in, pwChars, ksType);
      } finally {

         try {
            in.close();
         } catch (IOException unused) {
         }

      }
   }

   private static final byte[] SIG_KEYSTORE_JKS = {-2, -19, -2, -19};
   private static final byte[] SIG_KEYSTORE_JCEKS = {-50, -50, -50, -50};
   public static final String IOEX_MSG_NOT_PFX = "stream does not represent a PKCS12 key store";
   public static final String IOEX_MSG_BAD_MAC = "error constructing MAC";
   public static final String IOEX_MSG_BAD_DATA = "wrong password or corrupted file";
   public static final String IOEX_MSG_BAD_PADDING = "BadPaddingException";
   public static final String IOEX_MSG_BAD_DER_1 = "toDerInputStream rejects tag";
   public static final String IOEX_MSG_BAD_PW = "Keystore was tampered with, or password was incorrect";
   public static final String IOEX_MSG_BAD_KS_FORMAT = "Invalid keystore format";

   private static String getkeystoreType(InputStream in) {
      // Marks the start so that reset() rewinds the stream, and KeyStore.load then sees the whole
      // file including these four bytes.
      in.mark(4);
      byte[] stuff = new byte[4];
      try {
         final int read = in.read(stuff);
         in.reset();
         // A short read, from a file under four bytes or a stream returning fewer bytes, gives a
         // null type instead of a guess.
         if (4 != read) {

            return null;

         }
      } catch (IOException ioex) {

         return null;

      }
      if (Arrays.equals(SIG_KEYSTORE_JKS, stuff)) {

         return BasicCrypto.getDefaultKeyStoreType();

      }
      if (Arrays.equals(SIG_KEYSTORE_JCEKS, stuff)) {

         return "JCEKS";

      }

      // Any header that matches neither signature falls back to PKCS#12. Non-keystore files are
      // therefore rejected later, by the PKCS#12 loader's own errors.
      return BasicCrypto.getPKCS12KeyStoreType();
   }

   private boolean loadBestCertEntry(MsgKeeper keeper, KeyStore ks, char[] pwChars) {
      Enumeration<String> it;
      KeyCertHolder bestKsh;
      try {
         it = ks.aliases();
         bestKsh = null;
      } catch (KeyStoreException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "KeyStore file read/decode failed", ex);
         return false;
      }
    // Every alias is visited. Entries that are not usable key/certificate pairs, or whose key
    // cannot be read with the password, yield null and are skipped without a user-facing report.
    loop:
      while (it.hasMoreElements()) {
         String alias = it.nextElement();
         m_loggers.info.log("SignerCert.loadFirstEndCertEntry(): examining " + alias, new Object[0]);
         KeyCertHolder ksh = loadKeyCert(keeper, ks, pwChars, alias, false);
         if (null == ksh) {

            continue loop;

         }

         // best() keeps the earlier holder on ties. With aliases enumerated as root, end1, end2,
         // the result goes root, then end1, then stays end1.
         bestKsh = ksh.best(bestKsh);

      }

      if (null == bestKsh) {

         reportProblem(keeper, MSG_LOADCERTS_NO_ENDCERT_ALIAS, "No private key/end certificate pairs in KeyStore");
         return false;

      }
      set(bestKsh);
      return true;
   }

   private boolean setFromAlias(MsgKeeper keeper, KeyStore ks, char[] pwChars, String alias, boolean report) {
      KeyCertHolder ksh = loadKeyCert(keeper, ks, pwChars, alias, report);
      if (null == ksh) {

         return false;

      }
      set(ksh);
      return true;
   }

   private void set(KeyCertHolder ksh) {
      // loadKeyCert only builds a holder with a non-empty chain, so the certs[0] reads below
      // cannot go out of bounds.
      m_jcertChain = ksh.certs;
      m_privateKey = ksh.pk;
      m_aliasLoaded = ksh.alias;
      m_loggers.info.log("SignerCert: Set from alias " + m_aliasLoaded, new Object[0]);
      m_loggers.info.log("    Type:    {0}", new Object[]{ksh.typeDesc()});
      m_loggers.info.log("    Subject: {0}", new Object[]{m_jcertChain[0].getSubjectDN()});
      m_loggers.info.log("    Issuer:  {0}", new Object[]{m_jcertChain[0].getIssuerDN()});
      m_loggers.info.log("    SN:      {0}", new Object[]{m_jcertChain[0].getSerialNumber().toString(16)});
   }

   private KeyCertHolder loadKeyCert(MsgKeeper keeper, KeyStore ks, char[] pwChars, String alias, boolean report) {
      // Non-key entries, such as trusted-certificate-only aliases or ones that raise
      // KeyStoreException, are rejected silently whatever the report flag.
      if (!isKeyEntry(ks, alias)) {

         return null;

      }
      PrivateKey pk = loadKeyFromKeyStore(keeper, ks, pwChars, alias, report);
      if (null == pk) {

         return null;

      }
      X509Certificate[] certs = loadCertsFromKeyStore(keeper, ks, alias, report);
      if ((null == certs) || (0 == certs.length)) {

         return null;

      }
      return new KeyCertHolder(alias, pk, certs);
   }

   private boolean isKeyEntry(KeyStore ks, String alias) {
      try {
         return ks.isKeyEntry(alias);
      } catch (KeyStoreException unused) {
         m_loggers.debug.log("KeyStoreException invoking isKeyEntry() on alias " + alias, new Object[0]);
         return false;
      }
   }

   /**
    * Returns the loaded store, or null after reporting exactly one message. Any exception type not
    * listed falls to the final catch.
    */
   private KeyStore loadKeyStore(MsgKeeper keeper, InputStream in, char[] pwChars, String ksType) {
      try {
         KeyStore ks = KeyStore.getInstance(ksType);
         ks.load(in, pwChars);
         return ks;
      } catch (KeyStoreException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "Crypto provider problem: KeyStore format {0} not available", ksType, ex);
      } catch (NoSuchAlgorithmException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "Crypto provider problem: unsupported encryption algorithm", ex);
      } catch (IOException ex) {

         // String.valueOf turns a null message into "null", which matches none of the checks below
         // and ends up as the generic file-read message.
         final String exMsg = String.valueOf(ex.getMessage());
         final Msgs.Msg msg;
         // Classifies the failure by substrings of the provider's message, and the first match
         // wins. For example, "Keystore was tampered with, or password was incorrect" reaches the
         // IOEX_MSG_BAD_PW test and is shown as a password problem.
         if (exMsg.contains(IOEX_MSG_BAD_DATA)) {
            msg = MSG_LOADSTORE_BAD_PFX_PASSWORD;
         } else if (exMsg.contains(IOEX_MSG_BAD_MAC)) {
            msg = MSG_LOADSTORE_BAD_PFX_PASSWORD;
         } else if (exMsg.contains(IOEX_MSG_BAD_PADDING)) {
            msg = MSG_LOADSTORE_BAD_PFX_PASSWORD;
         } else if (exMsg.contains(IOEX_MSG_NOT_PFX)) {
            msg = MSG_LOADSTORE_BAD_FILE_NOT_ASN1;
         } else if (exMsg.contains(IOEX_MSG_BAD_DER_1)) {
            msg = MSG_LOADSTORE_BAD_FILE_NOT_ASN1;
         } else if (exMsg.contains(IOEX_MSG_BAD_PW)) {
            msg = MSG_LOADSTORE_BAD_PFX_PASSWORD;
         } else if (exMsg.contains(IOEX_MSG_BAD_KS_FORMAT)) {
            msg = MSG_LOADSTORE_BAD_FILE_NOT_PFX;
         } else {
            msg = MSG_LOADSTORE_BAD_PFX_FILE_READ;
         }

         reportProblem(keeper, msg, msg.getDefault(), ex);
      } catch (CertificateException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "Failed to decode certificates in KeyStore file", ex);
      } catch (ClassCastException ex) {

         reportProblem(keeper, MSG_LOADSTORE_BAD_FILE_NOT_PFX, "The file specified is in an unsupported format", ex);
      } catch (Exception ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "Failure processing KeyStore - see log", ex);
      }
      return null;
   }

   private PrivateKey loadKeyFromKeyStore(MsgKeeper keeper, KeyStore ks, char[] pwChars, String alias, boolean report) {
      try {
         // A missing alias returns null with no report. make() then adds its generic no-key
         // message.
         if (!ks.containsAlias(alias)) {

            return null;
         }
         if (!ks.isKeyEntry(alias)) {

            reportProblem(keeper, MSG_LOADKEY_ALIAS_NOT_PRIVATE_KEY, "Alias \"{0}\" in KeyStore does not contain a private key", alias);
            return null;

         }
         // The cast assumes the key entry holds a private key. A ClassCastException is not caught
         // here.
         return (PrivateKey) ks.getKey(alias, pwChars);
      } catch (KeyStoreException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "KeyStore file read/decode failed", ex);
      } catch (NoSuchAlgorithmException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "Crypto provider problem: unsupported key encryption or private key algorithm", ex);
      } catch (UnrecoverableKeyException ex) {

         // With report off, as during the best-entry scan, a key that the keystore password cannot
         // decrypt is dropped quietly so that the other aliases can still be tried.
         if (report) {

            reportProblem(keeper, MSG_LOADKEY_BAD_PASSWORD, MSG_LOADKEY_BAD_PASSWORD.getDefault(), ex);

         }
      } catch (NullPointerException ex) {
         if (report) {

            if (null == pwChars) {

               // a missing password is reported as a bad password
               reportProblem(keeper, MSG_LOADKEY_BAD_PASSWORD, MSG_LOADKEY_BAD_PASSWORD.getDefault(), ex);
            } else {
               reportProblem(keeper, MSG_LOAD_FAIL, "NullPointerException loading alias " + alias, ex);

            }
         } else {
            m_loggers.warn.log("TmSignerCert.loadKeyFromKeyStore(): NullPointerException loading alias " + alias
                    + " with password " + ((null == pwChars) ? "null" : "not null"), new Object[]{ex});
         }
      }
      return null;
   }

   private X509Certificate[] loadCertsFromKeyStore(MsgKeeper keeper, KeyStore ks, String alias, boolean report) {
      Certificate[] certs;
      try {
         // A missing alias is logged to both the data-problem log and the user messages,
         // regardless of the report flag.
         if (!ks.containsAlias(alias)) {

            keeper.dataProblem.log(MSG_LOADCERTS_NO_SUCH_ALIAS.getDefault(), new Object[]{alias});
            keeper.userMsgs.log(MSG_LOADCERTS_NO_SUCH_ALIAS, new Object[]{alias});
            return null;

         }
         certs = ks.getCertificateChain(alias);
      } catch (KeyStoreException ex) {

         reportProblem(keeper, MSG_LOAD_FAIL, "KeyStore file read/decode failed", ex);
         return null;
      }

      if ((null == certs) || (0 == certs.length)) {

         if (report) {

            reportProblem(keeper, MSG_LOADCERTS_NO_CERTS_FOR_ALIAS, "No certificates loaded for alias {0}", alias);

         }
         return null;
      }
      X509Certificate[] xCerts = new X509Certificate[certs.length];
      // Declared outside the loop so the catch block can name the class of the certificate that
      // failed the cast.
      int ii = 0;
      try {
         for (ii = 0; ii < certs.length; ++ii) {
            xCerts[ii] = (X509Certificate) certs[ii];
         }
         return xCerts;
      } catch (ClassCastException ex) {

         if (report) {
            reportProblem(keeper, MSG_LOAD_FAIL, "Unexpected certificate type: {0}", certs[ii].getClass().getName(), ex);
         }
         return null;
      }
   }

   /**
    * Bundles one alias with its key and chain, and classifies the chain's first certificate so
    * that candidates from different aliases can be ranked.
    */
   private static class KeyCertHolder {

      private final String alias;
      private final PrivateKey pk;
      private final X509Certificate[] certs;
      private final TYPE type;

       enum TYPE {
         ROOT, INT, END
      }

      private KeyCertHolder(String p_alias, PrivateKey p_pk, X509Certificate[] p_certs) {
         alias = p_alias;
         pk = p_pk;
         certs = p_certs;
         type = getType(certs[0]);
      }

      private static TYPE getType(X509Certificate xcert) {
         // A certificate whose issuer DN equals its subject DN is treated as a root, before any
         // basic-constraints check.
         if (xcert.getIssuerDN().equals(xcert.getSubjectDN())) {

            return TYPE.ROOT;

         }

         // getBasicConstraints returns -1 unless the certificate is marked as a CA. Any CA that is
         // not self-issued is therefore ranked as an intermediate.
         if (-1 != xcert.getBasicConstraints()) {

            return TYPE.INT;

         }
         return TYPE.END;
      }

      private String typeDesc() {
         return (TYPE.END == type) ? "End-entity" : (TYPE.INT == type) ? "Intermediate CA" : "Root CA";
      }

      /**
       * Returns the more specific of 2: This, or other. If other is null, this
       * is returned.
       */
      private KeyCertHolder best(KeyCertHolder other) {
         if (null == other) {

            return this;

         }
         // Ranking is END over INT over ROOT. Because other is tested first at each level, a tie
         // keeps other. For example, INT.best(INT) returns other, and ROOT.best(ROOT) reaches the
         // final return.
         if (TYPE.END == other.type) {

            return other;

         }
         if (TYPE.END == type) {

            return this;

         }
         if (TYPE.INT == other.type) {

            return other;

         }
         if (TYPE.INT == type) {

            return this;

         }
         return other;
      }
   }
}
