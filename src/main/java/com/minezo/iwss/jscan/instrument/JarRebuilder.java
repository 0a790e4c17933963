package com.minezo.iwss.jscan.instrument;

import com.minezo.datahandlers.java.jarfile.TmJarEntry;
import com.minezo.datahandlers.java.jarfile.TmJarException;
import com.minezo.datahandlers.java.jarfile.TmJarFile;
import com.minezo.datahandlers.java.jarfile.TmSignedJarFile;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.util.TempFileMgr;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;


/**
 * Object that wraps a Jar file object to provide required methods.
 *
 */
public class JarRebuilder {

  //{{{ MEMBERS

  private final TmSignedJarFile m_jar;
  private final TempFileMgr m_tempFileMgr;
  private final TmLoggerSet m_loggers;

  //}}}

  //{{{ CONSTRUCTION

  /**
   * Factory method.
   * @param oldJar passed directly to the private constructor.
   * @param tempFileMgr passed directly to the private constructor.
   * @param loggers passed directly to the private constructor.
   * @return the new <CODE>JarRebuilder</CODE> object.
   */
  public static JarRebuilder make(TmSignedJarFile oldJar, TempFileMgr tempFileMgr, TmLoggerSet loggers) {
    return new JarRebuilder(oldJar, tempFileMgr, loggers);
  }

  /**
   * Constructor.
   */
  private JarRebuilder(TmSignedJarFile oldJar, TempFileMgr tempFileMgr, TmLoggerSet loggers) {
    m_jar = oldJar;
    m_tempFileMgr = tempFileMgr;
    m_loggers = loggers;
  }

  //}}}

  //{{{ ACCESSORS

  /**
   * @return the Jar file wrapped.
   */
  public TmJarFile getJar() {
    return m_jar;
  }

  /**
   * @return the set of normal Jar entries in the Jar file.
   */
  public Set<Map.Entry<String, TmJarEntry>> getNormalEntrySet() {
    return m_jar.getNormalEntries().entrySet();
  }

  /**
   * @param name name of a jar entry
   * @return the wrapped Jar file's entry for the name.
   */
  public TmJarEntry getClassEntry(String name) {
    // Looks the name up among all entries, not only normal ones, and returns null when there is
    // none.
    return m_jar.getAllEntries().get(name);
  }

  /**
   * Add an entry, or replace the data of the existing entry of the same name.
   * @param name the name of the entry.
   * @param data the new data.
   * @throws TmJarException when the entry cannot be added or replaced.
   */
  public void addOrReplaceEntry(String name, byte[] data) throws TmJarException {
    // Lookup by name decides between add and replace, so addEntry's duplicate failure cannot be
    // raised from here.
    TmJarEntry ent = m_jar.getTmJarEntry(name);
    if (null == ent) {
      addEntry(name, data);
    } else {
      replaceEntry(ent, data);
    }
  }

  /**
   * Add an entry in the rebuilder.
   * @param name the name of the entry.
   * @param data the new data.
   * @throws TmJarException when the entry already exists.
   */
  public void addEntry(String name, byte[] data) throws TmJarException {
    TmJarEntry newEnt = m_jar.addEntry(name, data);
    // The wrapped Jar signals a name clash by returning null rather than throwing.
    if (null == newEnt) {
      throw new TmJarException("Entry \"" + name + "\" already exists");
    }
  }

  /**
   * Replace an entry's data.
   * @param oldEnt the entry whose data is replaced.
   * @param newData the new data.
   * @throws TmJarException when the entry does not exist.
   */
  public void replaceEntry(TmJarEntry oldEnt, byte[] newData) throws TmJarException {
    // A false result means the entry is no longer part of the Jar, reported as a failure instead
    // of being silently ignored.
    if (!m_jar.replaceEntry(oldEnt, newData)) {
      throw new TmJarException("Entry \"" + oldEnt.getName() + "\" does not exist");
    }
  }

  /**
   * Remove Jar file signatures.
   */
  public void finishUnsigned() {
    m_jar.removeSignatures();
  }

  /**
   * Sign the Jar file with the argument signing key and certificate
   * chain.
   * @param signingKey signing key to use.
   * @param certs certificate chain to use.
   * @throws TmJarException when signature functions fail
   */
  public void finishAndSign(PrivateKey signingKey, Certificate[] certs) throws TmJarException {
    // Signing replaces any existing signatures with one made from the given key and chain; the
    // certificate chain is passed unchanged.
    m_loggers.debug.log("Preparing to resign Jar file ...", new Object[0]);
    m_jar.sign(signingKey, certs);
    m_loggers.debug.log("... Jar file {0} resigned", new Object[]{m_jar.getName()});
  }

  /**
   * Enforce the deferred data processing for all entries.
   * This is required where the entire Jar file is to be rewritten in place.
   * @throws TmJarException when Jar file functions fail.
   * @throws SecurityException when data processing cannot be done.
   */
  public void forceEntryDataProcessing() throws TmJarException, SecurityException {
    m_jar.forceDataProcessing();
  }

  /**
   * Write to disk the Jar file stored in the argument object.
   * @param dest the file to replace with the Jar file data.
   * @throws TmJarException when Jar file functions fail
   * @throws IOException when writing fails
   */
  public void writeJarTo(File dest) throws TmJarException, IOException {
    m_jar.writeTo(dest);
    m_jar.logProcessingTime(m_loggers.diag);
  }

  /**
   * Close the Jar file.
   */
  public void closeJar() {
    m_jar.closeIt();
  }

  /**
   * Rewrite the current Jar file.
   * This method wraps one of two possible implementations.
   * <P>When entry data is cached, entry data processing is forced, then the Jar
   * is closed and rewritten to the original file in place.
   * <P>Otherwise, the Jar is written to a temporary file and closed; the temporary
   * file then replaces the original file and is unmanaged by the TempFileMgr.
   * @throws TmJarException when Jar file functions fail.
   * @throws IOException when file system operations fail.
   */
  public void rewriteJarFile() throws TmJarException, IOException {
    // The choice follows the Jar's performance setting: cached data allows the source file to be
    // overwritten directly, otherwise a temporary copy is written first.
    if (m_jar.getPerformanceValues().m_cacheData) {
      rewriteJarFileInPlace();
    } else {
      rewriteJarFileBySwapping();
    }
  }

  private void rewriteJarFileInPlace() throws TmJarException, IOException {
    try {
      // All deferred entry data must be processed while the original file is still open, because
      // the file is closed and overwritten below.
      forceEntryDataProcessing();
    } catch (SecurityException ex) {
      throw new TmJarException("Unexpected SecurityException while forcing processing of non-class Jar entries", ex);
    }
    m_jar.logCurrentEntrySpaceUsage(m_loggers.diag, "before rewrite-in-place");
    m_loggers.debug.log("Rewriting Jar file ...", new Object[0]);
    // The Jar is closed before its base file is written, so the order here must not change; a
    // write failure after this point leaves the original file partly rewritten.
    closeJar();
    writeJarTo(m_jar.getBaseFile());
  }

  private void rewriteJarFileBySwapping() throws TmJarException, IOException {
    m_jar.logCurrentEntrySpaceUsage(m_loggers.diag, "before rewrite-by-swap");
    // Writing to a temporary file first leaves the original untouched if writing fails; the Jar is
    // closed only after the full write.
    File newFile = m_tempFileMgr.create("TmJarFile");
    m_loggers.debug.log("Rewriting Jar file to {0} ...", new Object[]{newFile.getAbsolutePath()});
    writeJarTo(newFile);
    closeJar();
    // When the swap fails, the temporary file stays managed, so the temp file manager can still
    // clean it up.
    if (!m_tempFileMgr.safeReplace(m_jar.getBaseFile(), newFile, "TmJarFile", m_loggers.warn)) {
      throw new TmJarException(
          "Failed to rename new jar file [" + newFile.getAbsolutePath() +
          "] to original name [" + m_jar.getName() + ']');
    }
    // After a successful swap the file is now the real Jar, so it must no longer be deleted as a
    // temporary file.
    m_tempFileMgr.unmanage(newFile);
  }

  //}}}

}
