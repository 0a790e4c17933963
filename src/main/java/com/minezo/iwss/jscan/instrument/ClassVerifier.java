/*
 * Describes the contract for checking an instrumented class against its uninstrumented bytes. One
 * form only logs. The other also gets the jar rebuilder, the runtime class cache and two
 * caller-owned result lists. The setters configure where temporary data goes and what gets dumped.
 */
package com.minezo.iwss.jscan.instrument;

import com.minezo.util.FileDataCache;
import com.minezo.util.logger.TmLogger;

import java.io.File;
import java.util.List;

public interface ClassVerifier {
    void runVerification(TmLogger vlog,
                         String className,
                         byte[] instrClass,
                         byte[] origClass);

    /**
     * JarInstrumentationActionReporter passes its own warning and failure lists here and later
     * reads their sizes as the verification counts.
     */
    void runVerification(TmLogger m_vlog,
                         String className,
                         byte[] rawClass,
                         byte[] instrumentedClass,
                         JarRebuilder rebuilder,
                         FileDataCache runtimeClassCache,
                         List<String> verifiedWithWarnings,
                         List<String> failedVerification);

    void setTempDir(File tempDir);
    void setDumpVerifyFailures(boolean dumpVerifyFailures);
    void setDumpAllInstrumented(boolean dumpAllInstrumented);
}
