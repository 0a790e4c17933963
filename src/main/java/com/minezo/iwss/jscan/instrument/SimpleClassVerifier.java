package com.minezo.iwss.jscan.instrument;

import com.minezo.datahandlers.java.classfile.TmInstructionException;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.jarfile.TmJarEntry;
import com.minezo.datahandlers.java.jarfile.TmJarException;
import com.minezo.util.FileDataCache;
import com.minezo.util.FileUtil;
import com.minezo.util.UnicodeUtil;
import com.minezo.util.io.TmInputStream;
import com.minezo.util.logger.TmLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Perform a simple verification of instrumented <code>ClassFile</code>s.  If no exceptions are thrown, 
 *  the class is just assumed to be okay.
 */

public class SimpleClassVerifier implements ClassVerifier
{
    private File m_tempDir = null ;
    private boolean m_dumpAllInstrumented = false ;
    private boolean m_dumpVerifyFailures = true ;

    /**
     * Runs the verification without a rebuilder, runtime cache or result lists.
     * 
     * @param logger
     * @param className
     * @param instrumentedBytes
     * @param originalBytes
     */
    public void runVerification(
        TmLogger logger, 
        String className, 
        byte[] instrumentedBytes, 
        byte[] originalBytes)
    {
        // With null lists nothing is recorded, and without a rebuilder or runtime cache only
        // "java." classes and the given bytes are available to the test loader.
        runVerification(logger, className, instrumentedBytes, originalBytes, null, null, null, null) ;
    }

    /**
     * A <code>ClassVerifier</code> that uses <code>moreVerification</code> to make additional 
     * verification attempts.
     * 
     * @param logger Handles logging for instrumentation library calls
     * @param className The class being verified (slash notation)
     * @param instrumentedBytes Bytes to be used for the instrumented class
     * @param originalBytes Bytes for the original (uninstrumented) class
     * @param rebuilder A <code>JarRebuilder</code> that can be used for accessing runtime classes 
     * @param runtimeCache A <code>FileDataCache</code> that can be used for accessing the original 
     *    in-memory bytes of classes from the target runtime
     * @param passedList Verification results - one element is added to the list for each class that clearly passed.
     * @param failedList Verification results - one element is added to the list for each class that clearly FAILED.
     * 
     * When the instrumented class shows errors, exactly one of <code>passedList</code> and <code>failedList</code> 
     *   will have a new element added.  It is up to the client to maintain the lists elsewhere and do whatever with them.
     */
    public void runVerification(
        TmLogger logger, 
        String className, 
            /* slash notation */
        byte[] instrumentedBytes, 
        byte[] originalBytes, 
        JarRebuilder rebuilder, 
        FileDataCache runtimeCache, 
        List<String> passedList, 
        List<String> failedList)
    {
        logger.log("   - SimpleClassVerifier: running byte-code verification on {0}", className) ;
        
        StringBuffer instrumentedErrors = new StringBuffer() ;
        StringBuffer msgs = new StringBuffer() ;
        try
        {
            boolean fail = false ;
            // The instrumented class is checked first. It gets the "msgs" buffer as the
            // extra-message sink, so any warnings from moreVerification go there. The original is
            // checked only when the instrumented class reports errors.
            boolean good = verifyClass(logger, "INST", false, rebuilder, runtimeCache, className, instrumentedBytes, instrumentedErrors, msgs) ;
            if (good)
            {
                logger.log("      - Verification result: GOOD - no errors for instrumented class") ;
            }
            else
            {
                StringBuffer originalErrors = new StringBuffer() ;
                // The original is verified with flushPrevious set and no extra-message buffer. Its
                // output matters only for comparison with the instrumented errors, never on its
                // own.
                good = verifyClass(logger, "ORIG", true, rebuilder, runtimeCache, className, originalBytes, originalErrors, null) ;
                if (good)
                {
                    logger.log("      - Verification result: FAIL - errors reported for instrumented class - original class good) ****") ;
                    logger.log(instrumentedErrors.toString()) ;
                    fail = true ;
                    pushName(failedList, className) ;
                }
                else if (instrumentedErrors.toString().equals(originalErrors.toString()))
                {
                    logger.log("      - Verification result: PASS - identical errors reported for both instrumented and original") ;
                    logger.log("--------------- from instrumented class ------------------") ;
                    logger.log(instrumentedErrors.toString()) ;
                    pushName(passedList, className) ;
                }
                else
                {
                    logger.log("      - Verification result: FAIL - different errors reported for instrumented and original") ;
                    logger.log("--------------- from original class ------------------") ;
                    logger.log(originalErrors.toString()) ;
                    logger.log("--------------- from instrumented class ------------------") ;
                    logger.log(instrumentedErrors.toString()) ;
                    // Warnings are logged only when the errors differ. The branch where the
                    // instrumented class failed but the original was good does not print them.
                    if (0 < msgs.length())
                    {
                        logger.log("\n----- Warnings from instrumented class:") ;
                        logger.log(msgs.toString()) ;
                    }
                    fail = true ;
                    pushName(failedList, className) ;
                }
            }
            
            // Non-short-circuit operators combine plain booleans here. The original is dumped when
            // every class is to be dumped, or when this class failed and failure dumps are on. The
            // instrumented class is dumped only on failure.
            dumpClassToFile(logger, "original",     originalBytes, m_tempDir,   m_dumpAllInstrumented  | (fail & m_dumpVerifyFailures)) ;
            dumpClassToFile(logger, "instrumented", instrumentedBytes, m_tempDir, fail                  & m_dumpVerifyFailures) ;
        }
        catch (Exception ex)
        {
            logger.log("      *** Exception while doing instrumentation bytecode verification", ex) ;
            ex.printStackTrace() ;
        }
    }
    
    /**
     * Does nothing if <code>lst</code> is <code>null</code>
     * 
     * @param lst
     * @param name
     */
    private static void pushName(List<String> lst, String name)
    {
        // The lists are optional, so a null list simply skips recording.
        if (null == lst)
            return ;
        
        lst.add(name) ;
    }
    
    /**
     * A hook for subclasses to include additional verification steps AFTER the simple define / link 
     * of the class byte code. For example, it might be used to load a class and check for the presence of some method.  
     * 
     * It is highly unlikely that a client would ever need to override this.
     * 
     * @param logger
     * @param clazz
     * @param className
     * @param classData
     * @param flushPrevious
     * @param msgs
     * @param moreMsgs
     * @return <code>true</code> if everything is okay
     */
    protected boolean moreVerification(
        TmLogger logger, 
        Class<?> clazz, 
        String className, 
        byte[] classData, 
        boolean flushPrevious, 
        StringBuffer msgs, 
        StringBuffer moreMsgs) 
    {
        return true ;
    }
    
    public static void dumpClass(TmLogger logger, byte[] classData)
    {
        try 
        {
            // This parses the bytes and logs the class structure as text. Parse errors are logged,
            // not thrown.
            ClassFile cf = ClassFile.make(classData) ;
            String text = cf.toString() ;
            logger.log(text) ;
        }
        catch (TmInstructionException ex) 
        {
            logger.log("      *** Exception while parsing class file data", ex) ;
        }
    }
    
    public void setTempDir(File tempDir)
    {
        m_tempDir = tempDir ;
    }
    
    public void setDumpVerifyFailures(boolean tf)
    {
        m_dumpVerifyFailures = tf ;
    }
    
    public void setDumpAllInstrumented(boolean tf)
    {
        m_dumpAllInstrumented = tf ;
    }
            
    
    /**
     * This is the main heart of the verification attempt.  
     * 
     * @param logger
     * @param tag
     * @param flushPrevious
     * @param rebuilder
     * @param runtimeCache
     * @param className
     * @param classData
     * @param msgs
     * @param moreMsgs
     * @return <code>true</code> if the class defined and resolved without errors
     */
    private boolean verifyClass(
            TmLogger logger, 
            String tag, 
            boolean flushPrevious, 
            JarRebuilder rebuilder, 
            FileDataCache runtimeCache, 
            String className, 
            byte[] classData, 
            StringBuffer msgs, 
            StringBuffer moreMsgs) 
    {
        // This check uses slash notation. A user class loader is not allowed to define classes in
        // the "java" package, so such classes are reported as good without any test.
        if (className.startsWith("java/"))
        {
            logger.log("      --- Cannot verify system class: {0} - skipping", className) ;
            return true ;
        }

        // A fresh loader is made for every verifyClass call. The instrumented and original bytes
        // share one class name, and a single loader can define a given name only once. Reusing a
        // loader would hand back the first definition.
        TestClassLoader tcl = new TestClassLoader(tag, logger, rebuilder, runtimeCache, true) ;
        
        Class<?> tclass = doJREDefine(tcl, className, classData, msgs) ;
        if (null == tclass)
            return false ;
        
        if (!doJREMakeReady(tcl, tclass, className, msgs))
            return false ;
                
        // This is reached only when define and resolve both succeeded. With the base
        // implementation it always returns true.
        return moreVerification(logger, tclass, className, classData, flushPrevious, msgs, moreMsgs) ;
    }
    
    
    /**
     * If <code>doIt</code> is <code>false</code>, does nothing.
     * 
     * @param logger
     * @param desc
     * @param classData
     * @param tempDir
     * @param doIt
     */
    private void dumpClassToFile(TmLogger logger, String desc, byte[] classData, File tempDir, boolean doIt)
    {
        if (!doIt)
            return ;
        
        // No dump is written, and nothing is logged, when there is no temp directory or it cannot
        // be written.
        if ((null == tempDir) || !tempDir.canWrite())
            return ;

        String suff = (null != desc) ? "_" + desc : "" ;
        try 
        {
            ClassFile cfOriginal = ClassFile.make(classData) ;
            String cn = simpleClassName(cfOriginal.getClassName()) ;
            // The file name is the simple class name plus the suffix. For "com/x/Foo" and desc
            // "original" this gives "Foo_original.txt", holding the parsed class structure as
            // ASCII text.
            File fl = FileUtil.writeFile(tempDir, cn + suff, ".txt", cfOriginal.toString(), UnicodeUtil.Encoding.ASCII) ;
            logger.log("      - Class file dumped to file {0}", fl) ;
        }
        catch (MalformedClassFileException ex)
        {
            logger.log("      *** Exception while parsing class file data: {0}", ex.toString(), ex) ;
        }
        catch (IOException ex)
        {
            logger.log("      *** Exception while writing class file structure to file: {0}", ex.toString(), ex) ;
        }
    }
    
    /**
     * A very simple utilty routine that strips off all the package information from <code>cn</code>. 
     * So, given the name 
     * <pre>
     *    com/minezo/util/UnicodeUtil
     * </pre>
     * this will return the name 
     * <pre>
     *    UnicodeUtil
     * </pre>
     * 
     * @param cn A class name in slash notation
     * @return The class name without any package names - just the last component of the name.
     */
    private static String simpleClassName(String cn)
    {
        // For "com/minezo/util/UnicodeUtil" the last slash is at index 14, so the substring from 15
        // is "UnicodeUtil". A name with no slash is returned unchanged.
        int idx = cn.lastIndexOf('/') ;
        if (-1 == idx)
            return cn ;
        
        return cn.substring(idx+1) ;
    }

    /**
     *  Handles the 'define' phase of JRE processing.
     * 
     * @param tcl
     * @param className
     * @param classData
     * @param msgs
     * @return The defined class, or <code>null</code> if defining failed
     */
    private static Class<?> doJREDefine(TestClassLoader tcl, String className, byte[] classData, StringBuffer msgs)
    {
        Class<?> tclass = null ;
        try
        {
            tclass = tcl.defineClass(className, classData) ;
            return tclass ;
        }
        catch (Throwable th)
        {
            th.printStackTrace() ;
            // The message ends in a newline so that several errors collected in one buffer stay
            // one per line and compare line for line.
            msgs.append("      *** [define] Instrumented class ").append(className).append(" failed test loading: ").append(th.toString()).append('\n') ;
            return null ;
        }
    }
    
    /**
     *  Handles the 'resolve' phase of JRE processing.
     * 
     * @param tcl
     * @param tclass
     * @param className
     * @param msgs
     * @return <code>true</code> if resolving succeeded
     */
    private static boolean doJREMakeReady(TestClassLoader tcl, Class<?> tclass, String className, StringBuffer msgs)
    {
        try
        {
            tcl.makeReady(tclass) ;
            return true ;
        }
        catch (Throwable th)
        {
            // The format matches the define message except for the "[resolve]" phase tag. The same
            // failure in both classes therefore produces identical text.
            msgs.append("      *** [resolve] Instrumented class ").append(className).append(" failed test loading: ").append(th.toString()).append('\n') ;
            return false ;
        }
    }
    
    /**
     * Used when, after instrumentation, an attempt is being made to confirm that the changes
     *   have not broken anything obvious (such as format, or basic loading under the running JRE).
     * 
     * Provides a way to load only selected class definitions, so, if all is good, one can be reasonably sure that 
     *   the new classes can load and "run" (in a very weak, limited sense of the word).
     */
    public static class TestClassLoader extends ClassLoader 
    {
        public static final String SFX_CLASS = ".class" ;
        
        private final String m_tag ;
        private final TmLogger m_logger ;
        private final JarRebuilder m_rebuilder ;
        private final FileDataCache m_runtimeCache ;
        private final boolean m_debugOn ;
        
        
        private final Map<String, byte[]> m_resourceData = new HashMap<String, byte[]>() ;
        private final Map<String, Class<?>> m_resourceClasses = new HashMap<String, Class<?>>() ;
        
        /**
         * This is intended for use when all you have is just a set of class bytes - no rebuilder or 
         *   runtime cache is available and debug logging is off.
         * 
         * It is expected that <code>defineClass</code> will be called to load the target class and any 
         *   other classes added manually.
         */
        public TestClassLoader(String tag)
        {
            this(tag, null, null, null, false) ;
        }

        /**
         * When <code>rebuilder</code> or <code>runtimeCache</code> is non-<code>null</code>, its contents are 
         *    made available for the <code>loadClass / findClass / getResourceAsStream</code> methods.
         *    
         * @param tag A tag for use with logging
         * @param logger (not required, if not needed; otherwise used for debug logging if <code>debugOn==true</code>)
         * @param rebuilder (not required, if not needed)
         * @param runtimeCache (not required, if not needed)
         * @param debugOn Set to <code>true</code> to get some logging messages
         */
        public TestClassLoader(String tag, TmLogger logger, JarRebuilder rebuilder, FileDataCache runtimeCache, boolean debugOn)
        {
            m_tag = tag ;
            m_logger = logger ;
            m_rebuilder = rebuilder ;
            m_runtimeCache = runtimeCache ;
            m_debugOn = debugOn ;
        }
        
        /**
         * For clients operating within a multi-test context where the same <code>TestClassLoader</code> is
         *   used for multiple test attempts, this allow forcing a reload of a particular class attempt. 
         * 
         * @param cname
         */
        public void flushClass(String cname)
        {
            // Only this loader's own maps are cleared. A Class already defined in the JVM for this
            // loader is still returned by findLoadedClass during lookup.
            String nm = dotNotation(getBaseName(cname)) ;
            m_resourceClasses.remove(nm) ;
            m_resourceData.remove(nm) ;
        }
        
        /**
         * Add a class explicitly with the stated name.  If a class with that name was already defined 
         *    by this loader, that definition is returned instead.
         * 
         * @param cname
         * @param classBytes
         * @return The <code>Class</code> instance from the define operation.
         */
        public Class<?> defineClass(String cname, byte[] classBytes)
        {
            String nm = dotNotation(getBaseName(cname)) ;
            if (isSystemClass(nm))
                throw new RuntimeException("System classes cannot be defined: \"" + nm + "\"") ;
            
            // A second define of the same name returns the first Class and ignores the new bytes.
            // The JVM would otherwise reject a duplicate definition in this loader.
            Class<?> cls = m_resourceClasses.get(nm) ;
            if (null != cls)
                return cls ;
            
            return defineClassInner(nm, classBytes) ;
        }

        /**
         * Takes care of "linking" the class.
         * 
         * Does nothing for system classes - i.e., those whose name starts with "java.".
         * 
         * @param cls
         */
        public void makeReady(Class<?> cls)
        {
            // Resolving is skipped for "java." classes, which always come from the system loader
            // and are already usable.
            if (isSystemClass(cls.getName()))
                return ;
            
            // Resolution is the second test step. A failure here is reported as a "[resolve]"
            // error rather than a "[define]" one.
            resolveClass(cls) ;
        }
        
        @Override
        public InputStream getResourceAsStream(String cname)
        {
            // Both slash and dot names, with or without ".class", are accepted. For example,
            // "a/b/C.class" becomes "a.b.C".
            String nm = dotNotation(getBaseName(cname)) ;
            
            // Bytes come from the local map, then "java." classes through the system loader, then
            // the rebuilder, then the runtime cache. Only when all of these miss is the parent's
            // lookup used.
            byte[] cdata = getResourceData(nm) ;
            if (null != cdata)
                return new ByteArrayInputStream(cdata) ;

            return super.getResourceAsStream(cname) ;
        }
        
        @Override
        protected Class<?> findClass(String cname) throws ClassNotFoundException
        {
            String nm = dotNotation(getBaseName(cname)) ;

            Class<?> cls = findClassInner(nm) ;
            if (null != cls)
                return cls ;
            
            throw new ClassNotFoundException(nm) ;
        }
        
        
        /**
         * Local sources are searched before the usual parent-first delegation. Classes from the
         * rebuilder or runtime cache therefore take precedence over same-named classes on the
         * application class path. Only names found nowhere locally fall through to the parent.
         */
        @Override
        public Class<?> loadClass (String nm) throws ClassNotFoundException 
        {
            Class<?> cls = findClassInner(nm) ;
            if (null != cls)
                return cls ;
            
            return super.loadClass(nm) ;
        }

        //---------------------------------------------------
        //  All heavy lifting is done by the "inner" methods over the remaining block of code
        //---------------------------------------------------
        
        
        public static boolean isSystemClass(String nm)
        {
            // This expects dot notation. A slash name such as "java/lang/Object" is not recognised
            // here.
            return nm.startsWith("java.") ;
        }
        
        /**
         * @param nm
         * @return Bytes for the desired resource if successful; <code>null</code> if not
         */
        private byte[] getResourceData(String nm)
        {
            // look for it in the local cache first
            byte[] cdata = getClassDataFromCache(nm) ;
            if (null != cdata)
                return cdata ;
            
            // hit the system classes that are loadable via the default resource loader
            cdata = getSystemResourceData(nm) ;
            if (null != cdata)
                return cdata ;

            // go to the rebuilder - maybe it will have it
            cdata = getClassDataFromRebuilder(nm) ;
            if (null != cdata)
                return cdata ;
            
            // finally, go to the runtime cache - is it there?
            cdata = getClassDataFromRuntimeCache(nm) ;
            return cdata ;
        }
        
        /**
         * @param nm
         * @return Bytes for the desired class if successful; <code>null</code> if not  (using the system class loader)
         */
        private byte[] getSystemResourceData(String nm)
        {
            if (!isSystemClass(nm))
                return null ;
            
            InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(nm) ;
            if (null == in)
                return null ;
            
            try 
            {
                byte[] cdata = new TmInputStream(in).readAll();
                return cdata ;
            }
            catch (IOException ex)
            {
                // A read failure for a system class is treated as not found, so the lookup moves
                // on to the remaining sources.
                logit(">> Failed to load system class {0}: {1}", nm, ex.toString()) ;
                ex.printStackTrace() ;
                return null ;
            }
        }
        
        /**
         * @param nm
         * @return Bytes for the desired class if successful; <code>null</code> if not  (from local cache)
         */
        private byte[] getClassDataFromCache(String nm)
        {
            byte[] cdata = m_resourceData.get(nm) ;
            return cdata ;
        }
        
        /**
         * @param nm
         * @return Bytes for the desired class if successful; <code>null</code> if not  (from rebuilder cache)
         */
        private byte[] getClassDataFromRebuilder(String nm)
        {
            if (null == m_rebuilder)
                return null ;
            
            // Rebuilder entries are keyed by the slash-notation path plus ".class", so "a.b.C" is
            // looked up as "a/b/C.class".
            TmJarEntry ent = m_rebuilder.getClassEntry(slashNotation(nm) + ".class") ;
            if (null == ent)
                return null ;
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
            try 
            {
                // This is a 100 KiB copy buffer for streaming the jar entry into memory. Entries
                // larger than that are still copied in full.
                byte[] buff = new byte[100*1024] ;
                ent.writeDataTo(baos, buff) ;
            }
            catch (TmJarException e) 
            {
                e.printStackTrace() ;
                return null ;
            }
            catch (IOException e) 
            {
                e.printStackTrace() ;
                return null ;
            }
            return baos.toByteArray();
        }
        
        /**
         * @param nm
         * @return Bytes for the desired class if successful; <code>null</code> if not  (from runtime cache)
         */
        private byte[] getClassDataFromRuntimeCache(String nm)
        {
            if (null == m_runtimeCache)
                return null ;
            
            byte[] cdata = m_runtimeCache.getDataFor(nm) ;
            return cdata ;
        }
        
        /**
         * Find based on the class name <code>nm</code>
         * 
         * @param nm
         * @return The <code>Class</code> if found anywhere; <code>null</code> if not
         */
        private Class<?> findClassInner(String nm)
        {
            // The search order is this loader's map, then classes already defined by it, then
            // "java." classes from the system loader, then the rebuilder, then the runtime cache.
            // The first hit wins.
            Class<?> cls = findClassFromCache(nm) ;
            if (null != cls)
                return cls ;
                        
            cls = findLoadedClass(nm) ;
            if (null != cls)
                return cls ;
            
            // Only "java." names are taken from the system loader here. Other application classes
            // must come from the rebuilder, the runtime cache or explicit defines, or from the
            // parent in loadClass.
            cls = findClassFromSystem(nm) ;
            if (null != cls)
                return cls ;
            
            cls = getClassFromRebuilder(nm) ;
            if (null != cls)
                return cls ;
            
            cls = getClassFromRuntimeCache(nm) ;
            if (null != cls)
                return cls ;
                        
            return null ;
        }
        
        /**
         * @param nm
         * @return <code>Class</code> object for the desired class if successful; <code>null</code> if not  
         * (from the system)
         */
        private Class<?> findClassFromSystem(String nm)
        {
            if (!isSystemClass(nm))
                return null ;
            
            try {
                Class<?> cls = ClassLoader.getSystemClassLoader().loadClass(nm);
                return cls ;
            } catch (ClassNotFoundException e) {
                return null ;
            }
        }
        
        /**
         * @param nm
         * @return <code>Class</code> object for the desired class if successful; <code>null</code> if not  (from the local cache)
         */
        private Class<?> findClassFromCache(String nm)
        {
            Class<?> cls = m_resourceClasses.get(nm) ;
            return cls ;
        }
        
        /**
         * @param cname
         * @return <code>Class</code> object for the desired class if successful; <code>null</code> if not  (from the rebuilder)
         */
        private Class<?> getClassFromRebuilder(String cname)
        {
            if (null == m_rebuilder)
                return null ;

            byte[] cdata = getClassDataFromRebuilder(cname) ;
            if (null == cdata)
                return null ;
            
            return defineClassInner(cname, cdata) ;
        }

        /**
         * @param cname
         * @return <code>Class</code> object for the desired class if successful; <code>null</code> if not  (from the runtime cache)
         */
        
        private Class<?> getClassFromRuntimeCache(String cname)
        {
            if (null == m_runtimeCache)
                return null ;

            // The runtime cache is queried here with the slash form of the name, for example
            // "a/b/C" for "a.b.C".
            byte[] cdata = getClassDataFromRuntimeCache(slashNotation(cname)) ;
            if (null == cdata)
                return null ;
            
            return defineClassInner(cname, cdata) ;
        }
        
        /**
         * Define a class with the stated name and remember both its bytes and its definition.
         * 
         * @param nm
         * @param classBytes
         * @return The <code>Class</code> definition
         */
        private Class<?> defineClassInner(String nm, byte[] classBytes)
        {
            // The bytes are recorded under the dot name before the define call.
            // getResourceAsStream can then return exactly the bytes this loader used for the
            // class.
            m_resourceData.put(nm, classBytes) ;

            // This throws, for example ClassFormatError or LinkageError, on bad bytes. doJREDefine
            // catches that and turns it into a "[define]" error line.
            Class<?> cls = super.defineClass(nm, classBytes, 0, classBytes.length) ;
            
            if (null != cls)
                m_resourceClasses.put(nm, cls) ;

            return cls ;
        }
        
        private String getBaseName(String cname)
        {
            if (!cname.endsWith(SFX_CLASS))
                return cname ;
            
            // Only a trailing ".class" is removed. For "a/b/C.class" this gives "a/b/C".
            return cname.substring(0, cname.length() - SFX_CLASS.length()) ;
        }
        
        /**
         * Debug-only logging
         * 
         * @param fmt
         * @param args
         */
        private void logit(String fmt, Object... args)
        {
            // Output is produced only when debugging is on and a logger was given. The
            // single-argument constructor never logs.
            if (!m_debugOn)
                return ;
            
            if (null == m_logger)
                return ;
            
            // The tag identifies the loader. With tag "INST" the message reads "      >>> INST: "
            // followed by the formatted text.
            String fmt2 = "      >>> " + m_tag + ": " + fmt ;
            m_logger.log(fmt2, args) ;
        }
        
        private static String dotNotation(String clName)
        {
            return clName.replace('/', '.') ;
        }
        
        private static String slashNotation(String clName)
        {
            return clName.replace('.', '/') ;
        }
        
    }
}
