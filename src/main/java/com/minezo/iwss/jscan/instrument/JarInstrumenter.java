package com.minezo.iwss.jscan.instrument;

import com.minezo.datahandlers.java.classfile.TmInstructionException;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.instrument.ClassInstrumenter;
import com.minezo.datahandlers.java.instrument.ClassInstrumenterContext;
import com.minezo.datahandlers.java.instrument.InstrumentException;
import com.minezo.datahandlers.java.jarfile.TmJarEntry;
import com.minezo.datahandlers.java.jarfile.TmJarException;
import com.minezo.datahandlers.java.jarfile.TmJarFile;
import com.minezo.datahandlers.java.jarfile.TmJarUtil;
import com.minezo.util.FileDataCache;
import com.minezo.util.Matcher;
import com.minezo.util.io.TmInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;


/**
 * Main class for instrumenting files in a Jar file.
 *
 */
public class JarInstrumenter {
  private final Matcher                   m_classMatcher = TmJarUtil.MATCH_CLASS.make();
  private final JarInstrumentationActionReporter m_reporter;
  private final FileDataCache             m_classCache;
  private final ClassInstrumenterContext  m_ciCtx;

  //{{{ CONSTRUCTION

  /**
   * Factory method.
   * @param reporter passed directly to the private constructor.
   * @param classCache passed directly to the private constructor.
   * @param ciCtx passed directly to the private constructor.
   * @return the new <CODE>JarInstrumenter</CODE> object.
   */
  public static JarInstrumenter make(JarInstrumentationActionReporter reporter, FileDataCache classCache, ClassInstrumenterContext ciCtx) {
    return new JarInstrumenter(reporter, classCache, ciCtx);
  }

  /**
   * Constructor.
   */
  private JarInstrumenter(JarInstrumentationActionReporter reporter, FileDataCache classCache, ClassInstrumenterContext ciCtx) {
    m_reporter = reporter;
    m_classCache = classCache;
    m_ciCtx = ciCtx;
  }

  //}}}

  //{{{ ACCESSORS

  /**
   * Add or replace, under the runtime package path, every class held in the
   * class cache as an entry of the rebuilder's Jar file.
   * @param rebuilder gives access to the Jar file to which the classes are added.
   * @param classCache cache of runtime classes to add.
   * @throws TmJarException when an entry cannot be added or replaced.
   */
  private static void addRuntimeClasses(JarRebuilder rebuilder, FileDataCache classCache) throws TmJarException {
    Set<Map.Entry<String, byte[]>> entries = classCache.entrySet();
    for (Map.Entry<String, byte[]> ent : entries) {
      addRuntimeClass(rebuilder, ent.getKey(), ent.getValue());
    }
  }
  
  private static void addRuntimeClass(JarRebuilder rebuilder, String name, byte[] classData) throws TmJarException {
    // Every cached class is placed under this fixed package path, so a cache key such as
    // "Foo.class" becomes "com/minezo/iwss/jscan/runtime/Foo.class"; an existing entry of that name
    // is overwritten.
    rebuilder.addOrReplaceEntry("com/minezo/iwss/jscan/runtime/" + name, classData);
  }

  /**
   * Instrument the classes in the Jar file wrapped by the argument.
   * Entries whose names match the class file name pattern are instrumented,
   * and the data of each instrumented entry is replaced.
   * When any entry was instrumented, the cached runtime classes are added.
   * @param rebuilder contains the input Jar file object and methods for modifying it.
   * @return true if any entry of the Jar file was instrumented, else false.
   * @throws TmJarException when Jar file functions fail
   */
  public boolean instrument(JarRebuilder rebuilder) throws TmJarException {
    TmJarFile jarFile = rebuilder.getJar();
    m_reporter.jarProcessStart(jarFile.getName());
    m_reporter.initVerification();
    // One buffer is shared by every entry read and by instrumentEntry, so entries are processed
    // strictly one at a time.
    byte[] buff = new byte[jarFile.getEntryProcessingBufferSize()];
    Set<Map.Entry<String, TmJarEntry>> set = rebuilder.getNormalEntrySet();
    boolean entryInstrumented = false;
    for (Map.Entry<String, TmJarEntry> ent: set) {
      String name = ent.getKey();
      if (!m_classMatcher.matchAtEnd(name)) {
        continue;
      }
      TmJarEntry jarEntry = ent.getValue();
      boolean instrumented = instrumentEntry(jarEntry, rebuilder, buff);
      if (instrumented) {
        entryInstrumented = true;
      }
      // Gives other work a chance to run between class entries; it is reached only for entries
      // matching the class pattern.
      jarFile.doYield();
    }
    // Runtime classes are added only after the loop, so they are never themselves matched and
    // instrumented, and a Jar with no instrumented entry is left without them.
    if (entryInstrumented) {
      // Add the runtime classes referenced by instrumented code.
      addRuntimeClasses(rebuilder, m_classCache);
    }
    // The end report names the Jar again through the rebuilder, and verification results are
    // reported after all entries, including ones added as runtime classes.
    m_reporter.jarProcessEnd(rebuilder.getJar().getName(), entryInstrumented);
    m_reporter.reportVerificationResults();
    return entryInstrumented;
  }

  private boolean instrumentEntry(TmJarEntry jarEntry, JarRebuilder rebuilder, byte[] buff) throws TmJarException {
    // A null class file means the entry data could not be parsed as a class; the entry is skipped,
    // with no start or end report.
    ClassFile cfile = jarEntry.produceClassFileFromData(buff);
    if (null == cfile) {
      return false;
    }
    m_reporter.entryProcessStart(jarEntry.getName());
    ClassInstrumenter istr = new ClassInstrumenter(cfile, m_ciCtx);
    byte[] originalClassBytes = null;
    // The original bytes must be read before instrument() changes the parsed class, since only
    // they can be compared with the instrumented result.
    if (m_reporter.validatingClasses()) {
      originalClassBytes = getClassBytes(jarEntry, buff);
    }
    boolean entryInstrumented;
    try {
      entryInstrumented = istr.instrument();
    } catch (InstrumentException ex) {
      throw new TmJarException("Failure instrumenting Jar file entry " + jarEntry.getName(), ex);
    } catch (TmInstructionException ex) {
      throw new TmJarException("Failure instrumenting Jar file entry " + jarEntry.getName(), ex);
    }
    if (entryInstrumented) {
      ByteArrayOutputStream byteout = new ByteArrayOutputStream();
      getClassBytes(cfile, byteout);
      // The instrumented bytes replace the entry before verification, so a verification result
      // does not undo the replacement.
      rebuilder.replaceEntry(jarEntry, byteout.toByteArray());
      if (m_reporter.validatingClasses()) {
        m_reporter.verifyInstrumentedClass(cfile.getClassName(), byteout.toByteArray(), originalClassBytes, rebuilder, m_classCache);
      }
    } else {
      // Data of an unchanged entry is released so it is not kept in memory for the remaining
      // entries.
      jarEntry.releaseData();
    }
    m_reporter.entryProcessEnd(jarEntry.getName(), entryInstrumented);
    return entryInstrumented;
  }

  /**
   * Reads the whole entry data through the shared buffer; the stream is closed whether or not
   * reading fails.
   */
  private static byte[] getClassBytes(TmJarEntry jarEntry, byte[] buff) throws TmJarException {
    TmInputStream entryIS = new TmInputStream(jarEntry.getDataInputStream(buff));
    try {
      return entryIS.readAll();
    } catch (IOException ex) {
      throw new TmJarException("Failed to get byte array from Jar file entry data", ex);
    } finally {
      entryIS.closeit();
    }
  }

  private static void getClassBytes(ClassFile cfile, ByteArrayOutputStream byteout) throws TmJarException {
    try {
      cfile.writeObject(byteout);
    } catch (IOException ex) {
      throw new TmJarException("Failed to get bytes for instrumented class", ex);
    }
  }
  
  //}}}

}
