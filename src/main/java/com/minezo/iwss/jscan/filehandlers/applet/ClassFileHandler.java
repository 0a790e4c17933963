/*
 * Handles a single Java class file, recognised by the class-file magic number 0xCAFEBABE. The
 * whole file is read into memory and the session's applet policy decides among accepting without
 * verification, blocking (optionally replacing the class with a stub), passing, and instrumenting.
 * Any replacement or instrumented bytes are collected in an in-memory buffer. That buffer is
 * written back over the original file only when the result code is MODIFY or REJECT_STUBOUT. A
 * bare class file has no signature, so it is always handled under the unsigned-applet action.
 * Test-log markers are emitted at each decision.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.datahandlers.java.classfile.TmInstructionException;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.instrument.ClassInstrumenter;
import com.minezo.datahandlers.java.instrument.ClassInstrumenterContext;
import com.minezo.datahandlers.java.instrument.InstrumentException;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.iwss.core.FileHandler;
import com.minezo.iwss.core.FileHandlerBase;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.iwss.jscan.instrument.ClassVerifier;
import com.minezo.iwss.jscan.instrument.InstrumentationConfig;
import com.minezo.iwss.jscan.policy.CombinedPolicy;
import com.minezo.util.io.TmByteArrayOutputStream;
import com.minezo.util.io.TmInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Instrument files containing a Java Class file.
 *
 */
public class ClassFileHandler extends AppletFileHandlerBase {
    /** Factory for ClassFileHandler.  */
    public static final Factory FACT = new Factory();

    /**
     * Markers written to the test logger so each processing step and its outcome can be matched in
     * test output.
     */
    public static final String TESTDESC_PROCESSING_CLASSFILE = "PROCESSING: CLASSFILE";
    public static final String TESTDESC_RESULT_CLASSREWRITTEN = "RESULT: CLASS FILE REWRITTEN";
    public static final String TESTDESC_RESULT_CLASSINSTRUMENTED = "RESULT: CLASS INSTRUMENTED";

    /**
     * Create a class file handler that can process ".class" files.
     */
    public ClassFileHandler( Ctx sessionCtx, TmLoggerSet loggers, CommandHandler ch, IWSSSessionInfo sessionInfo ) {
        super( sessionCtx, loggers, ch, sessionInfo );
    }

    /** Read file contents, process the Java class, and return the processing result. */
    public IWSSProcessingResult processFile( File dataFile ) throws IOException {
        // The class is read whole into memory; the output buffer below is pre-sized to the same
        // length, since instrumented or stub output is usually of similar size.
        byte[] classData = readFile( dataFile );

        TmByteArrayOutputStream out = new TmByteArrayOutputStream( (int) dataFile.length() );
        IWSSProcessingResult pr = processClassFile( classData, out );
        // For any other result code the file on disk is left untouched, even if some bytes were
        // written to the buffer.
        if ( ( IWSSCommandHandler.RESULT_MODIFY == pr.retCode ) || ( IWSSCommandHandler.RESULT_REJECT_STUBOUT == pr.retCode ) ) {
            writeFile( dataFile, out );
        }

        return pr;
    }

    private IWSSProcessingResult processClassFile( byte[] classData, OutputStream out ) throws IOException {
        m_loggers.test.log( TESTDESC_PROCESSING_CLASSFILE );

        // A standalone class file cannot carry a signature, so it is always reported as unsigned.
        m_loggers.test.log( "STATUS: UNSIGNED" );

        AppletPolicyActionConfig actConfig = AppletPolicyActionConfig.in( m_sessionCtx );
        
        // If policy allows everything or all actions pass, the class is accepted without verification.
        if ( actConfig.allowAll() || actConfig.allActionsPass() ) {
            m_loggers.test.log( "{0}{1}", "STATUS: ", CertChainVerifier.DESC_NOT_VERIFIED.status.getShortDesc() );
            m_loggers.test.log( "{0}{1}", "ACTION: ", Action.PASS );

            IWSSProcessingResult pr = makeResult(false, IWSSCommandHandler.RESULT_ACCEPT, CertChainVerifier.DESC_NOT_VERIFIED.status.desc, CertChainVerifier.DESC_NOT_VERIFIED.reason );

            m_loggers.debug.log( "processJarFile() returning result: {0}", pr.toString() );

            return pr;
        }

        // If policy is set to block all applets, we can check for stubbing out now, before we
        // do the instrumentation.
        if ( actConfig.blockAll() ) {
            if ( stubOutApplet( actConfig, classData, out, "StubBlockedApplet", RESULT_ALL_BLOCKED_STUBBED_OUT ) ) {
                m_loggers.test.log( TESTDESC_ACTION_BLOCK_STUBOUT );

                return RESULT_ALL_BLOCKED_STUBBED_OUT;
            }

            // No stubbing out was done, so all applets get blocked, with no substitution
            m_loggers.test.log( "ACTION: BLOCK" );

            return RESULT_ALL_BLOCKED;
        }

        // Now try the action given when no signature is detected on the file
        final Action action = actConfig.getActionUnsigned();

        if ( Action.BLOCK == action ) {
            // This path mirrors the block-all case, but with the signature-required results, so
            // the reason reported says a signature was missing rather than that all applets are
            // blocked.
            if ( stubOutApplet( actConfig, classData, out, "StubBlockedApplet", RESULT_SIGNATURE_REQUIRED_STUBBED_OUT ) ) {
                m_loggers.test.log( TESTDESC_ACTION_BLOCK_STUBOUT );

                return RESULT_SIGNATURE_REQUIRED_STUBBED_OUT;
            }

            // No stubbing out was done, so the applet gets blocked, with no substitution
            m_loggers.test.log( "ACTION: BLOCK" );

            return RESULT_SIGNATURE_REQUIRED;
        }

        if ( Action.PASS == action ) {
            m_loggers.test.log( "ACTION: PASS" );

            return RESULT_NO_INSTRUMENTATION;

        }

        // Any other action instruments the class
        m_loggers.test.log( TESTDESC_ACTION_INSTRUMENT );

        return doInstrument( classData, out );
    }

    /**
     * Parses the bytes into a ClassFile and runs the instrumenter with the session's combined
     * policy and runtime messages. When code was changed, it verifies the result and serialises
     * the modified class to output. Parse or instrumentation exceptions become a RESULT_FAIL with
     * instrumented=false, and nothing is written to output in that case.
     */
    private IWSSProcessingResult doInstrument( byte[] classData, OutputStream output ) throws IOException {
        // create classfile from data
        ClassFile cfile = null;
        try {
            cfile = ClassFile.make( classData );
        } catch ( TmInstructionException ex ) {
            reportWarn( "FAILURE", "Exception thrown generating class file fron data", ex );

            return new IWSSProcessingResult( IWSSCommandHandler.RESULT_FAIL, MSG_DESC_PROCESS_PROBLEM_CLASS_DATA, MSG_REASON_INTERNAL_ERROR, false );
        }
        m_loggers.debug.log( "Class name: {0}", cfile.getClassName() );

        InstrumentationConfig iConfig = InstrumentationConfig.in( m_sessionCtx );
        String localizedMessages = iConfig.getRuntimeMessages();

        ClassVerifier cv = iConfig.getClassVerifier();

        // setup instrumentation context
        ClassInstrumenterContext ciCtx = new ClassInstrumenterContextImpl( m_loggers, CombinedPolicy.in( m_sessionCtx ), localizedMessages, null );
        ClassInstrumenter istr = new ClassInstrumenter( cfile, ciCtx );

        // instrument the class file
        boolean instrumented = false;
        try {
            instrumented = istr.instrument();
        } catch ( TmInstructionException ex ) {
            reportWarn( "FAILURE", "Exception thrown instrumenting class file", ex );

            return new IWSSProcessingResult( IWSSCommandHandler.RESULT_FAIL, MSG_DESC_INSTRUMENT_PROBLEM_CLASS_DATA, MSG_REASON_INTERNAL_ERROR, false );
        } catch ( InstrumentException ex ) {
            reportWarn( "FAILURE", "Exception thrown instrumenting class file", ex );

            return new IWSSProcessingResult( IWSSCommandHandler.RESULT_FAIL, MSG_DESC_INSTRUMENT_PROBLEM_CLASS_DATA, MSG_REASON_INTERNAL_ERROR, false );
        }

        // Verification runs before the bytes are written, and it is skipped when no verifier is
        // configured. If the class was not instrumented, the output stays empty and the original
        // file is kept.
        if ( instrumented ) {
            // verify instrumented code
            verifyInstrumentedClass( cv, cfile, classData );

            // write to file output stream
            reportDbg( TESTDESC_RESULT_CLASSINSTRUMENTED, "Class file instrumented..." );

            cfile.writeObject( output );

            reportDbg( TESTDESC_RESULT_CLASSREWRITTEN, "...and rewritten" );

            return RESULT_INSTRUMENTED;
        } else {
            // pass unmodified files
            reportDbg( "ACTION: PASS", "Class file was not instrumented" );

            return RESULT_NOT_INSTRUMENTED;
        }
    }

    /**
     * Writes the marker to the test log and the detail to the debug log.
     */
    private void reportDbg( String testMsg, String dbgMsg ) {
        m_loggers.test.log( testMsg );
        m_loggers.debug.log( dbgMsg );
    }

    private void reportWarn( String testMsg, String warnMsg, Throwable th ) {
        m_loggers.test.log( testMsg );
        m_loggers.warn.log( warnMsg, th );
    }

    /**
     * Passes both the instrumented bytes and the original bytes so the verifier can compare them;
     * the outcome is only logged through the debug logger.
     */
    private void verifyInstrumentedClass( ClassVerifier cv, ClassFile cFile, byte[] originalBytes ) {
        if ( null == cv ) {
            return;
        }

        cv.runVerification( m_loggers.debug, cFile.getClassName(), cFile.getBytes(), originalBytes );
    }

    /**
     * Tries to replace the class with the stub named newClass. Each step returns false on failure:
     * stubbing disabled, no replacement bytes, unparsable input, empty result, or a write error. A
     * false return makes the caller fall back to a plain block with no substitution.
     */
    private boolean stubOutApplet( AppletPolicyActionConfig actConfig, byte[] data, OutputStream output, String newClass, IWSSProcessingResult prDone ) {
        if ( ! actConfig.stubOutBlockedApplets() ) {
            return false;
        }

        m_loggers.debug.log( "Stubbing out Applet class" );

        byte[] replacementData = getReplacementClassBytes( newClass, prDone );
        if ( null == replacementData ) {
            return false;
        }

        ClassFile cfile = makeClassFile( data );
        if ( null == cfile ) {
            return false;
        }

        byte[] newBytes = stubOutApplet( cfile, replacementData );
        // A null or zero-length result is treated as a failed stub, so an empty class is never
        // written back.
        if ( ( null == newBytes ) || ( 0 == newBytes.length ) ) {
            return false;
        }

        try {
            output.write( newBytes );
        } catch ( IOException ex ) {
            m_loggers.warn.log( "Problem stubbing out Applet class", ex );

            return false;
        }

        return true;
    }

    /**
     * Returns null instead of throwing, so a malformed class only disables stubbing and does not
     * fail the whole request.
     */
    private ClassFile makeClassFile( byte[] data ) {
        try {
            return ClassFile.make( data );
        } catch ( TmInstructionException ex ) {
            m_loggers.warn.log( "Failed to create ClassFile from input data", ex );

            return null;
        }
    }

    /**
     * Reads the file fully into memory; the stream is closed in finally even when the transfer
     * throws.
     */
    private static byte[] readFile( File dataFile ) throws IOException {
        FileInputStream fis = new FileInputStream( dataFile );
        TmInputStream tin = new TmInputStream( fis );
        TmByteArrayOutputStream dataBytes = new TmByteArrayOutputStream( (int) dataFile.length() );

        try {
            tin.transferAll( dataBytes );
        } finally {
            tin.closeit();
        }

        return dataBytes.toByteArrayDirectReset();
    }

    /**
     * Overwrites the file with the buffered bytes. An error on close is ignored, but an error
     * during the write itself is still thrown to the caller.
     */
    private static void writeFile( File dataFile, TmByteArrayOutputStream dataBytes ) throws IOException {
        FileOutputStream fos = new FileOutputStream( dataFile );

        try {
            dataBytes.writeTo( fos );
        } finally {
            try {
                fos.close();
            } catch ( IOException ignore ) { }
        }
    }

    /** Factory for ClassFileHandler  */
    public static class Factory extends FileHandlerBase.Factory {
        protected Factory() {
            super( "Java Applet class file" );
        }

        /**
         * 0xCAFEBABE is the magic number at the start of every Java class file, so only class
         * files are claimed by this factory.
         */
        public boolean canProcess( int magicNum ) {
            return 0xcafebabe == magicNum;
        }

        public FileHandler getProcessor( Ctx sessionCtx, TmLoggerSet loggers, IWSSCommandHandler ch, IWSSSessionInfo sessionInfo ) {
            return new ClassFileHandler( sessionCtx, loggers, ch, sessionInfo );
        }
    }
}
