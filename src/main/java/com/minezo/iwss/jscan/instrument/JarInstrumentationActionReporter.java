/*
 * Base reporter for processing jars: the jar and entry lifecycle callbacks do nothing here. It
 * holds an optional ClassVerifier and two lists that collect class names with verification
 * warnings and failures. verifyInstrumentedClass hands both lists to the verifier, the count and
 * list getters read them back, and initVerification clears them before a new round.
 */
package com.minezo.iwss.jscan.instrument;

import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.util.FileDataCache;

import java.util.ArrayList;
import java.util.List;

public class JarInstrumentationActionReporter
{
    protected final List<String> m_verifiedWithWarnings = new ArrayList<>();
    protected final List<String> m_failedVerification = new ArrayList<>();
    protected final TmLoggerSet m_loggers;
    /**
     * May be null. In that case verification is skipped entirely.
     */
    protected final ClassVerifier m_cv;

    protected JarInstrumentationActionReporter(TmLoggerSet loggers,
                                     ClassVerifier cv) {
        m_loggers = loggers;
        m_cv = cv;
    }

    public void jarProcessStart(String jarName) {}

    public void jarProcessEnd(String jarName, boolean wasInstrumented) {
    }

    public void entryProcessStart(String entryName) { }

    public void entryProcessEnd(String entryName, boolean wasInstrumented) {}

    /**
     * Returns true only when a verifier was supplied.
     */
    public boolean validatingClasses() { return null != m_cv; }

    public void initVerification() { // Resets values
        m_verifiedWithWarnings.clear();
        m_failedVerification.clear();
    }

    public int getVerificationFailureCount() { return m_failedVerification.size(); }

    /**
     * Returns the live field, not a copy, so a later initVerification also empties the list that
     * was returned.
     */
    public List<String> getVerificationFailureList() { return m_failedVerification; }

    public int getVerificationWarningCount() { return m_verifiedWithWarnings.size(); }

    public List<String> getVerificationWarningList() { return m_verifiedWithWarnings; }

    public void reportVerificationResults(){
    }

    public void verifyInstrumentedClass(String className,
                                        byte[] bUninstrumented,
                                        byte[] modifiedClass,
                                        JarRebuilder rebuilder,
                                        FileDataCache runtimeClassCache
                                        ) {
        // With no verifier the call returns immediately and both lists stay unchanged.
        if (null == m_cv) return;
        // Verification output goes to the debug logger. The verifier receives this reporter's own
        // lists, so its results show up in the counts.
        m_cv.runVerification(m_loggers.debug,
                             className,
                             bUninstrumented,
                             modifiedClass,
                             rebuilder,
                             runtimeClassCache,
                             m_verifiedWithWarnings,
                             m_failedVerification);
    }
}
