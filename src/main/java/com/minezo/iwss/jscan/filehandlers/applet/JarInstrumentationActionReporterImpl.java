/*
 * Logging reporter for jar instrumentation. It writes debug lines when a jar or an instrumented
 * entry finishes. When class validation is on, it also logs the verification failure and warning
 * counts from the base class, then the class names in each list.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.instrument.ClassVerifier;
import com.minezo.iwss.jscan.instrument.JarInstrumentationActionReporter;
import com.minezo.util.logger.TmLogger;

import java.util.List;

public class JarInstrumentationActionReporterImpl extends JarInstrumentationActionReporter {

   JarInstrumentationActionReporterImpl(
           TmLoggerSet loggers,
           ClassVerifier cv) {
      super(loggers, cv);
   }

   public void jarProcessEnd(String jarName, boolean wasInstrumented) {
        if (wasInstrumented) {
                m_loggers.debug.log("--- Jar file {0} instrumented",
                                  jarName);
        }
        else {
                m_loggers.debug.log("--- Jar file {0} did not need instrumentation",
                                  jarName);
        }
    }

   /**
    * Entries that were not instrumented produce no log line.
    */
   public void entryProcessEnd(String entryName, boolean wasInstrumented) {
        if (!wasInstrumented) {
            return;
        }
        m_loggers.debug.log("   - entry {0} instrumented",
                                    entryName);
    }


   /**
    * Does nothing unless the base class is validating classes.
    */
   public void reportVerificationResults() {

        if (!validatingClasses()) {
            return;
        }

        m_loggers.debug.log("--- Verification results: Failed {0}, Warnings {1}",
                new Object[] {getVerificationFailureCount(),
                   getVerificationWarningCount()});

        listNames(
                m_loggers.debug, getVerificationFailureList(),
                "    - Failed classes:",
                "   -    ");

        listNames(
                m_loggers.debug, getVerificationWarningList(),
                "    - Classes where original and instrumented versions had identical errors:",
                "   -    ");
    }

    /**
     * An empty list logs nothing, not even its heading; otherwise the heading is logged, then each
     * name with the prefix.
     */
    private static void listNames(TmLogger logger, List<String> lst, String desc, String prefix) {

        if (0 == lst.size()) {
            return;
        }

        logger.log(desc);

        for (String nm : lst) {
            logger.log(prefix + nm);
        }
    }

}
