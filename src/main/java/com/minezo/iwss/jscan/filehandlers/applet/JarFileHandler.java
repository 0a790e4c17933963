/*
 * Decides what happens to a Jar file that passes through the applet scan. processFile reads the
 * jar, verifying signatures on load when the config allows it, and turns the signature status plus
 * the session's action config into an Action and a SigDesc. It then blocks the jar, stubs out its
 * applet classes, passes it, or instruments it and may re-sign it. Changes are written through a
 * JarRebuilder built over the current TmSignedJarFile, which a finally block closes. The private
 * helpers wrap TmJarException in ProcessException so callers only deal with one exception type.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.jarfile.TmJarEntry;
import com.minezo.datahandlers.java.jarfile.TmJarException;
import com.minezo.datahandlers.java.jarfile.TmJarFile;
import com.minezo.datahandlers.java.jarfile.TmSignedJarFile;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.certutil.CertSource;
import com.minezo.iwss.certutil.SignerCert;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.Op;
import com.minezo.iwss.commandhandler.ProcessException;
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.iwss.core.FileHandler;
import com.minezo.iwss.core.FileHandlerBase;
import com.minezo.iwss.core.IWSSCertSourceService;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.iwss.core.SigStatusDesc;
import com.minezo.iwss.jscan.instrument.InstrumentationConfig;
import com.minezo.iwss.jscan.instrument.JarInstrumentationActionReporter;
import com.minezo.iwss.jscan.instrument.JarInstrumenter;
import com.minezo.iwss.jscan.instrument.JarRebuilder;
import com.minezo.iwss.jscan.policy.CombinedPolicy;
import com.minezo.iwss.jscan.policy.SecurityPolicy;
import com.minezo.util.FileDataCache;
import com.minezo.util.TempFileMgr;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class JarFileHandler extends AppletFileHandlerBase {

   /**
    * Shared factory instance; the Factory constructor is protected, so code outside this package
    * and its subclasses gets handlers through FACT.
    */
   public static final JarFileHandler.Factory FACT = new JarFileHandler.Factory();

   public static class Factory extends FileHandlerBase.Factory {
      protected Factory() { super("Java Applet Jar file"); }
      /**
       * Any input whose first four bytes form the zip signature is accepted; nothing jar-specific
       * is checked at this stage.
       */
      public boolean canProcess(int magic) {
         // Zip local file header signature "PK\3\4"
         return (0x504B0304 == magic);
      }

      public FileHandler getProcessor(
          Ctx sessionCtx,
          TmLoggerSet loggers,
          IWSSCommandHandler ch,
          IWSSSessionInfo sessionInfo) {
         return new JarFileHandler(sessionCtx, loggers, ch, sessionInfo);
      }
   }


   /**
    * Marker strings for the test logger, written when processing starts and when the jar is
    * rewritten, instrumented or re-signed.
    */
   public static final String TESTDESC_PROCESSING_JARSFILE = "PROCESSING: JARFILE";

   public static final String TESTDESC_RESULT_JARREWRITTEN = "RESULT: JAR FILE REWRITTEN";

   public static final String TESTDESC_RESULT_JARINSTRUMENTED = "RESULT: JAR INSTRUMENTED";

   public static final String TESTDESC_RESULT_JARRESIGNED = "RESULT: JAR RESIGNED";

    /**
     * Immutable record of the signature decision for one jar. processFile reads stripSig and
     * wasSigned from it, and finishJarFile reads all five flags to decide whether to re-sign and
     * which reason to log. stripSig means the existing signature will not survive a rewrite.
     * stripAll means stripping comes from the global strip-all setting. statusKnown separates a
     * confirmed bad signature from one that is only being dropped.
     */
    private static class SigDesc {
        private final boolean wasSigned;
        private final boolean sigGood;
        private final boolean stripSig;
        private final boolean stripAll;
        private final boolean statusKnown;

        private SigDesc(boolean p_wasSigned,
                        boolean p_sigGood,
                        boolean p_stripSig,
                        boolean p_stripAll,
                        boolean p_statusKnown) {
            wasSigned = p_wasSigned;
            sigGood = p_sigGood;
            stripSig = p_stripSig;
            stripAll = p_stripAll;
            statusKnown = p_statusKnown;
        }
    }

   /**
    * Only SIGDESC_GOOD has sigGood true with stripSig false, so it is the only value finishJarFile
    * can re-sign. SIGDESC_STRIP_BAD and SIGDESC_STRIP differ only in statusKnown. That flag makes
    * finishJarFile log "Signature was bad" for the first and "Signature stripped" for the second.
    * SIGDESC_UNKNOWN has wasSigned false, so it is logged as "Jar file was not signed".
    */
   private static final SigDesc SIGDESC_UNKNOWN =
            new SigDesc(false, false, false, false, false);
   private static final SigDesc SIGDESC_UNSIGNED =
            new SigDesc(false, false, false, false, true);
   private static final SigDesc SIGDESC_STRIP_ALL =
            new SigDesc(true, false, true, true, false);
   private static final SigDesc SIGDESC_STRIP_BAD =
            new SigDesc(true, false, true, false, true);
   private static final SigDesc SIGDESC_STRIP =
            new SigDesc(true, false, true, false, false);
   private static final SigDesc SIGDESC_GOOD =
            new SigDesc(true, true, false, false, true);

   public JarFileHandler(
       Ctx sessionCtx,
       TmLoggerSet loggers,
       CommandHandler ch,
       IWSSSessionInfo sessionInfo) {

      super(sessionCtx, loggers, ch, sessionInfo);
   }

    /**
     * Returns the accept, reject, stub-out or modify result for one input jar. It throws
     * ProcessException if the jar cannot be read, verified, instrumented, rewritten or re-signed.
     */
    public IWSSProcessingResult processFile(File inputFile)
       throws ProcessException {

       m_loggers.test.log(TESTDESC_PROCESSING_JARSFILE);

       AppletPolicyActionConfig actConfig = AppletPolicyActionConfig.in(m_sessionCtx);
       AppletSigVerificationConfig verConfig = AppletSigVerificationConfig.in(m_sessionCtx);
       TmJarFile.TmJarFilePerformanceValues jarPerfVals = makeJarPerformanceValuse(verConfig);

       // Short cut: the jar is never opened, and the result reports the not-verified status with
       // ACCEPT.
       if (actConfig.allowAll() || actConfig.allActionsPass()) {

           // If everything gets passed, simply return an appropriate
           //    result message with confirmation messages.

            m_loggers.test.log("{0}{1}", "STATUS: ", CertChainVerifier.DESC_NOT_VERIFIED.status.getShortDesc());
            m_loggers.test.log("{0}{1}", "ACTION: ", Action.PASS);
            IWSSProcessingResult pr =
               makeResult(false,
                          IWSSCommandHandler.RESULT_ACCEPT,
                          CertChainVerifier.DESC_NOT_VERIFIED.status.desc,
                          CertChainVerifier.DESC_NOT_VERIFIED.reason);

            m_loggers.debug.log("processJarFile() returning result: {0}",
                        pr.toString());
            return pr;
        }

       // Verify signatures when the Jar file is read, unless all applets
       //    are blocked or all signatures are being stripped.

       boolean autoVerify = !actConfig.blockAll() && !verConfig.stripAllSigs();
       TmSignedJarFile tmjar = makeJarFile(inputFile, m_tempFileMgr, jarPerfVals, autoVerify);

       try {

           // The keeper collects problems found during validation; they are only logged at debug
           // level and do not change the result.
           Keeper keeper = new Keeper("processJarFile");

           JarVerifier ver = JarVerifier.make(tmjar, m_loggers);

           // The origin URL from the base class is handed to validation here; the self-check in
           // testVerifySignature passes null instead.
           SigStatusDesc statusDesc = verifyJar(m_sessionCtx, keeper, ver, m_originURL);

           if (keeper.hasProblems()) {
              m_loggers.debug.log("Problems recorded verifying jar file:\n{0}",
                  keeper.toString());
           }
           tmjar.logCurrentEntrySpaceUsage(m_loggers.diag,
                   "after signature verification");

           m_loggers.test.log("{0}{1}", "STATUS: ", statusDesc.status.getShortDesc());


           Msgs.Msg reason = statusDesc.reason;
           Msgs.Msg descMsg = statusDesc.status.desc;
           Action action;
           SigDesc sigDesc;

           // The order of these branches sets precedence. A status of contents-not-subject passes
           // even when everything is blocked. Block-all comes before the unsigned check, so an
           // unsigned jar under block-all gets BLOCK with MSG_REASON_ALL_BLOCKED. The unsigned
           // check comes before strip-all, so unsigned jars keep their own status message.
           if (CertChainVerifier.RESULT_CONTENTS_NOT_SUBJECT == statusDesc.status) {
               // If signed but not to be scanned, pass it.
               action = Action.PASS;
               sigDesc = SIGDESC_UNSIGNED;
           }
           else if (actConfig.blockAll()) {
               reason = MSG_REASON_ALL_BLOCKED;
               descMsg = MSG_DESC_BLOCKED;
               action = Action.BLOCK;
               sigDesc = SIGDESC_UNKNOWN;
           }

           else if(CertChainVerifier.RESULT_NOT_SIGNED == statusDesc.status) {
               action = actConfig.getActionUnsigned();
               sigDesc = SIGDESC_UNSIGNED;
           }

           else if (verConfig.stripAllSigs()) {
               // The status is swapped for the strip-all description, so the reported reason and
               // description match the stripping. The jar then gets the unsigned action. No
               // re-read is needed because autoVerify was already false when strip-all is set.
               statusDesc = CertChainVerifier.DESC_STRIP_ALL_SIGNATURES;
               reason = statusDesc.reason;
               descMsg = statusDesc.status.desc;
               action = actConfig.getActionUnsigned();
               sigDesc = SIGDESC_STRIP_ALL;
           }
           else if (CertChainVerifier.RESULT_STRIP_SIGNATURE == statusDesc.status) {
               // The jar is read again without verification so it can be rebuilt without its
               // signature; remakeJarFileUnverified closes the old instance first.
               tmjar = remakeJarFileUnverified(tmjar, inputFile, m_tempFileMgr);
               action = actConfig.getActionUnsigned();
               sigDesc = SIGDESC_STRIP;
           }
           else if (CertChainVerifier.RESULT_INVALID_SIGNATURE == statusDesc.status) {
               tmjar = remakeJarFileUnverified(tmjar, inputFile, m_tempFileMgr);
               action = actConfig.getActionSigInvalid();
               sigDesc = SIGDESC_STRIP_BAD;
           }

           else {
              // Blacklisted and trusted verified jars take their configured actions with
              // SIGDESC_GOOD. Every other status falls through to INSTRUMENT with SIGDESC_UNKNOWN,
              // which finishJarFile will never re-sign.
              if (CertChainVerifier.RESULT_BLACKLISTED_VERIFIED == statusDesc.status) {
                  action = actConfig.getActionSigValidBlacklisted();
                  sigDesc = SIGDESC_GOOD;
              }

              else if (CertChainVerifier.RESULT_TRUSTED_VERIFIED == statusDesc.status) {
                  action = actConfig.getActionSigValidTrusted();
                  sigDesc = SIGDESC_GOOD;
              }

              else {
                  action = Action.INSTRUMENT;
                  sigDesc = SIGDESC_UNKNOWN;
              }
           }

           // A BLOCK becomes BLOCK_STUBOUT when stubbing is configured, so the ACTION line logged
           // below shows the final action.
           if (Action.BLOCK == action) {
               action = actConfig.stubOutBlockedApplets() ?
                           Action.BLOCK_STUBOUT :
                           action;
           }


           m_loggers.test.log("{0}{1}", "ACTION: ", action);

           boolean blocked = false;
           // The rebuilder wraps whatever tmjar points to now, which is the re-read unverified jar
           // after either strip branch above.
           JarRebuilder rebuilder = JarRebuilder.make(tmjar, m_tempFileMgr, m_loggers);

           Op.Rslt returnValue;

           if (Action.BLOCK == action) {
               blocked = true;
               returnValue = IWSSCommandHandler.RESULT_REJECT;
           }


           else if (Action.BLOCK_STUBOUT == action) {
               blocked = true;
               // This result object is only handed to stubOutAppletClasses; the result actually
               // returned is built later by makeResult.
               IWSSProcessingResult pr = new IWSSProcessingResult(IWSSCommandHandler.RESULT_REJECT_STUBOUT,
                       MSG_DESC_BLOCKED, reason, true);
               boolean ok = stubOutAppletClasses(rebuilder, "StubBlockedApplet", pr,
                                                 jarPerfVals.m_bufferSize);


               // If no applet class was replaced, or any step failed, the handler falls back to a
               // plain REJECT and writes nothing.
               if (ok) {
                   rebuilder.finishUnsigned();
                   returnValue = IWSSCommandHandler.RESULT_REJECT_STUBOUT;
               } else {
                   returnValue = IWSSCommandHandler.RESULT_REJECT;
               }

           }


           else if (Action.PASS == action) {
               // A passed jar whose signature is to be stripped (the STRIP, STRIP_ALL or STRIP_BAD
               // cases) is rebuilt unsigned and reported as MODIFY. A jar with nothing to strip is
               // returned untouched.
               if (sigDesc.stripSig) {
                  rebuilder.finishUnsigned();
                  returnValue = IWSSCommandHandler.RESULT_MODIFY;
               } else {
                  // If not modified, then ACCEPT.
                  returnValue = IWSSCommandHandler.RESULT_ACCEPT;            }
           }

           else {
               // Every other action goes through instrumentation. When instrumentation changes
               // nothing, finishJarFile is not called and the jar is accepted as it is.
               if (instrumentJarFile(m_sessionCtx, rebuilder)) {
                  finishJarFile(m_sessionCtx, rebuilder, sigDesc, action);
                  returnValue = IWSSCommandHandler.RESULT_MODIFY;
               }
               else {
                  // If not modified, then ACCEPT.
                  returnValue = IWSSCommandHandler.RESULT_ACCEPT;
               }
           }

           // Output is written only for MODIFY and REJECT_STUBOUT, and always after finishUnsigned
           // or finishAndSign has run on the rebuilder.
           if (IWSSCommandHandler.RESULT_MODIFY == returnValue ||
                   IWSSCommandHandler.RESULT_REJECT_STUBOUT == returnValue) {


                rewriteJarFile(rebuilder);
                // This check runs only for jars that were signed and only when finest debug
                // logging is on. It re-reads inputFile with verification and logs the outcome; it
                // never affects the result.
                if (sigDesc.wasSigned) {

                    if (m_loggers.debugFinest.isLogging()) {

                        // Optionally check to see that the resigned the jar file is valid.
                        testVerifySignature(m_sessionCtx, m_tempFileMgr, inputFile, jarPerfVals);
                    }
                }
           }

           IWSSProcessingResult pr = makeResult(blocked, returnValue, descMsg, reason);

           m_loggers.debug.log("processJarFile() returning result: {0}", pr.toString());
           return pr;


       }

       finally {
          // This closes whichever jar tmjar refers to at this point, including one re-read by
          // remakeJarFileUnverified.
          tmjar.closeIt();
       }
    }

    /**
     * Copies the verification config's memory limits, buffer size and caching/yield switches into
     * the performance values used for every jar read in this handler.
     */
    private static TmJarFile.TmJarFilePerformanceValues makeJarPerformanceValuse(AppletSigVerificationConfig verConfig) {
        return new TmJarFile.TmJarFilePerformanceValues(verConfig.getJarFileMemoryTotalMax(),
                                         verConfig.getJarFileMemoryMax(),
                                         verConfig.getJarEntryInMemoryDataThreshold(),
                                         verConfig.getJarIOBufferSize(),
                                         verConfig.isCacheDuringClassAnalysis(),
                                         verConfig.isCacheDuringSigVerify(),
                                         verConfig.isYieldDuringEntryProcessing());
    }


    /**
     * Diagnostic only: every failure is logged as a warning and swallowed. Unlike processFile, it
     * also warns when the keeper holds user notes, not only problems.
     */
    private void testVerifySignature(Ctx sessionCtx, TempFileMgr tempFileMgr,
                                     File inputFile, TmJarFile.TmJarFilePerformanceValues perfVals) {
        TmSignedJarFile tmjar;
        try {
            tmjar = makeJarFile(inputFile, tempFileMgr, perfVals, true);
        } catch (ProcessException ex) {
            m_loggers.warn.log("Exception while making TmJarFile from resigned file", ex);
            return;
        }
        SigStatusDesc statusDesc;

        Keeper keeper = new Keeper("processJarFile");
        try {
            JarVerifier ver = JarVerifier.make(tmjar, m_loggers);
            statusDesc = verifyJar(sessionCtx, keeper, ver, null);
        } catch (ProcessException ex) {
            m_loggers.warn.log("Exception while verifying resigned file", ex);
            return;
        } finally {
            tmjar.closeIt();
        }
        if (keeper.hasProblems() || keeper.hasUserNotes()) {
            m_loggers.warn.log("Problems recorded verifying resigned file:\n{0}",
                    keeper.toString());
        }
        m_loggers.debugFinest.log("Resigned Jar file verification result: " + statusDesc.toString());
    }

    /**
     * Runs JarVerifier validation and turns a TmJarException into a ProcessException.
     */
    private static SigStatusDesc verifyJar(Ctx sessionCtx, Keeper keeper, JarVerifier ver, String originURI)
            throws ProcessException {
        try {
            return ver.validate(sessionCtx, keeper, originURI);
        } catch (TmJarException ex) {
            throw new ProcessException("Failure verifying Jar file signature", ex);
        }
    }

    /**
     * Opens the jar as a signed jar with the given performance values, logging to the debugFiner
     * logger; read failures become ProcessException.
     */
    private TmSignedJarFile makeJarFile(File dataFile, TempFileMgr tempFileMgr,
                                    TmJarFile.TmJarFilePerformanceValues perfVals, boolean autoVerify)
           throws ProcessException {
       try {
           return TmSignedJarFile.makeSigned(tempFileMgr, dataFile, perfVals, autoVerify,
                   m_loggers.debugFiner);
       } catch (TmJarException ex) {
           throw new ProcessException("Failure reading in jar file", ex);
       }
    }

    /**
     * If the jar was already opened without verification, it is returned as is. Otherwise it is
     * closed and reopened unverified with the same performance values. Callers must replace their
     * reference with the return value.
     */
    private TmSignedJarFile remakeJarFileUnverified(TmSignedJarFile oldJar,
                          File dataFile,
                          TempFileMgr tempFileMgr)
                          throws ProcessException {
       if (!oldJar.autoVerify()) {
          return oldJar;
       }
       oldJar.closeIt();
       return makeJarFile(dataFile, tempFileMgr, oldJar.getPerformanceValues(), false);
    }


    /**
     * Returns true only if at least one applet class was replaced and no error occurred. Entries
     * that are not class files (null ClassFile) and classes that stubOutApplet rejects (null) are
     * skipped. An empty byte array, or any exception, aborts with false. Replacements already made
     * stay in the rebuilder, but the caller then neither finishes nor rewrites it.
     */
    private boolean stubOutAppletClasses(JarRebuilder rebuilder,
                                         String newClass,
                                         IWSSProcessingResult pr,
                                         int jarIOBufferSize) {

        m_loggers.debug.log("   -- Stubbing out Applet classes");


        byte[] replacementData = getReplacementClassBytes(newClass, pr);

        if (null == replacementData) {
            return false;
        }

        boolean classReplaced = false;

        // One scratch buffer, sized from the jar I/O buffer setting, is reused for every entry.
        byte[] buff = new byte[jarIOBufferSize];

        Set<Map.Entry<String,TmJarEntry> > set = rebuilder.getNormalEntrySet();

        for (Map.Entry<String, TmJarEntry> ent : set) {
            TmJarEntry je = ent.getValue();

            ClassFile cfile;
            try {
               cfile = getClassFileFromJarEntry(je, buff);
            }
            catch (ProcessException ex) {
               m_loggers.warn.log("Problem processing jar entry", ex);
               return false;
            }

            if (null == cfile) {
                continue;
            }
            byte[] classBytes = stubOutApplet(cfile, replacementData);
            if (null == classBytes) {
                continue;
            }
            else if (0 == classBytes.length) {
                return false;
            }
            m_loggers.debug.log("       -- Stubbing out Applet class {0} with {1}",
                                cfile.getClassName(), newClass);
            classReplaced = true;
            try {
               rebuilder.replaceEntry(je, classBytes);
            }
            catch (TmJarException ex) {
               m_loggers.warn.log("Problem processing jar entry", ex);
               return false;
            }
        }
      

       return classReplaced;
    }

    private static ClassFile getClassFileFromJarEntry(TmJarEntry je, byte[] buff)
            throws ProcessException {
        try {
           return je.produceClassFileFromData(buff);
        }
        catch (TmJarException ex) {
           throw new ProcessException("Exception processing jar entry", ex);
        }
    }

    private boolean instrumentJarFile(Ctx sessionCtx, JarRebuilder rebuilder)
            throws ProcessException {


        // Builds the reporter, instrumentation context and runtime class cache from the session
        // config. It returns false when JarInstrumenter reports that nothing was instrumented.
        SecurityPolicy policy = CombinedPolicy.in(sessionCtx);

        InstrumentationConfig iConfig = InstrumentationConfig
                .in(sessionCtx);



        FileDataCache classCache = iConfig.getRuntimeClassCache();

        String localizedMessages = iConfig.getRuntimeMessages();

        JarInstrumentationActionReporter reporter = new JarInstrumentationActionReporterImpl(m_loggers,
                     iConfig.getClassVerifier());
        ClassInstrumenterContextImpl ciCtx =
                new ClassInstrumenterContextImpl(
                        m_loggers,
                        policy,
                        localizedMessages,
                        null);
        
        JarInstrumenter instr =
                JarInstrumenter.make(reporter, classCache, ciCtx);

        try {


           if (!instr.instrument(rebuilder)) {
              return false;
           }

           m_loggers.test.log(TESTDESC_RESULT_JARINSTRUMENTED);

           return true;

        }
        catch (TmJarException ex) {
           throw new ProcessException("Failure instrumenting jar file", ex);
        }
    }

    /**
     * Both TmJarException and IOException from the rewrite are reported as the same
     * ProcessException.
     */
    private void rewriteJarFile(JarRebuilder rebuilder) throws ProcessException {

       try {
          rebuilder.rewriteJarFile();
          m_loggers.test.log(TESTDESC_RESULT_JARREWRITTEN);
       }
       catch (TmJarException ex) {
          throw new ProcessException("Failure rewriting jar file", ex);
       }
       catch (IOException ex) {
          throw new ProcessException("Failure rewriting jar file", ex);
       }
    }

    /**
     * Re-signs only when all of these hold: the signature is good and not stripped (SIGDESC_GOOD),
     * the action is INSTRUMENT_RESIGN, resigning is enabled, and a resigning cert exists.
     * Otherwise the jar is finished unsigned and a reason is logged. The reason checks run in
     * priority order. For example, SIGDESC_GOOD with action INSTRUMENT logs "Action is not
     * INSTRUMENT_RESIGN", and SIGDESC_UNKNOWN logs "Jar file was not signed".
     */
    private void finishJarFile(Ctx sessionCtx,
                               JarRebuilder rebuilder, SigDesc sigDesc,
                               Action action)
            throws ProcessException {

        CertSource cs = IWSSCertSourceService.in(sessionCtx);

        boolean resigningEnabled = cs.isResigningEnabled();
        SignerCert resigner = cs.getResigningCert();

        if (sigDesc.stripSig
                || !sigDesc.sigGood
                || action != Action.INSTRUMENT_RESIGN
                || !resigningEnabled
                || null == resigner) {

            String reason = !sigDesc.wasSigned
                    ? "Jar file was not signed"
                    : sigDesc.stripAll
                            ? "All signatures are being stripped"
                            : !sigDesc.sigGood && sigDesc.statusKnown
                                    ? "Signature was bad"
                                        : sigDesc.stripSig
                                                ? "Signature stripped"
                                                : action != Action.INSTRUMENT_RESIGN
                                                    ? "Action is not INSTRUMENT_RESIGN"
                                                        : !resigningEnabled
                                                            ? "Resigning is not enabled"
                                                            : "Resigning key not configured";

            m_loggers.test.log("NOT RESIGNING: {0}", reason);
            m_loggers.diag.log("NOT RESIGNING: {0}", reason);
            rebuilder.finishUnsigned();
            return;
        }



        try {
            // Signs the rebuilt jar with the configured private key and its X.509 certificate
            // chain.
            rebuilder.finishAndSign(
                                resigner.getKey(),
                                resigner.getX509CertificateChain());

           m_loggers.test.log(TESTDESC_RESULT_JARRESIGNED);
        }
        catch (TmJarException ex) {
            throw new ProcessException("Failure resigning jar file", ex);
        }

    }


}
