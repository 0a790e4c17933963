package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.datahandlers.java.classfile.TmInstructionException;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.classfile.jparser.Field;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.attribute.ConstantValueAttribute;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfo;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoString;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.ProcessException;
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.FileHandlerBase;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.iwss.jscan.instrument.InstrumentationConfig;
import com.minezo.iwss.jscan.processorimpl.BlockedResponseMsgFormatter;
import com.minezo.iwss.jscan.processorimpl.JscanProcessorConfig;
import com.minezo.util.FileDataCache;

/**
 * Base class for FileType-specific Applet FileHandlers.
 *
 */
public abstract class AppletFileHandlerBase extends FileHandlerBase {

    protected static final String CLASSNAME_APPLET = "java/applet/Applet";
    protected static final String CLASSNAME_JAPPLET = "javax/swing/JApplet";

    public static final String TESTDESC_ACTION_BLOCK_STUBOUT             = "ACTION: " + Action.BLOCK_STUBOUT;
    public static final String TESTDESC_ACTION_INSTRUMENT                = "ACTION: " + Action.INSTRUMENT;
    public static final String TESTDESC_ACTION_INSTRUMENT_RESIGN         = "ACTION: " + Action.INSTRUMENT_RESIGN;

    private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("appletfilehandlerbase");

    /**
     * \m3\ Signature required for applets
     */
    public static final Msgs.Msg MSG_DESC_SIGNATURE_REQUIRED =
        ms_msgMgr.makeMsg("d001", "Signature required for applets");

    /**
     * \m3\ Instrumentation not required
     */
    public static final Msgs.Msg MSG_DESC_NO_INSTRUMENTATION_REQUIRED =
        ms_msgMgr.makeMsg("d002", "Instrumentation not required");

    /**
     * \m3\ Problem processing Class data
     */
    public static final Msgs.Msg MSG_DESC_PROCESS_PROBLEM_CLASS_DATA =
    ms_msgMgr.makeMsg("d003", "Problem processing Class data");

    /**
     * \m3\ Problem instrumenting Class data
     */
    public static final Msgs.Msg MSG_DESC_INSTRUMENT_PROBLEM_CLASS_DATA =
    ms_msgMgr.makeMsg("d004", "Problem instrumenting Class data");

    /**
     * \m3\ Applet instrumented
     */
    public static final Msgs.Msg MSG_DESC_INSTRUMENTED =
        ms_msgMgr.makeMsg("d005", "Applet instrumented");

    /**
     * \m3\ Class file instrumentation not required
     */
    public static final Msgs.Msg MSG_DESC_NOT_INSTRUMENTED =
        ms_msgMgr.makeMsg("d006", "Class file instrumentation not required");

    /**
     * \m3\ Applet blocked: replaced with stub class
     */
    public static final Msgs.Msg MSG_DESC_BLOCKED_STUBBED_OUT =
        ms_msgMgr.makeMsg("d007", "Applet blocked: replaced with stub class");

    /**
     * \m3\ Applet blocked
     */
    public static final Msgs.Msg MSG_DESC_BLOCKED =
        ms_msgMgr.makeMsg("d008", "Applet blocked");

    /**
     * \m3\ [JSCAN] All applets blocked
     */
    public static final Msgs.Msg MSG_REASON_ALL_BLOCKED =
        ms_msgMgr.makeMsg("r001", "[JSCAN] All applets blocked");

    // results
    public static final IWSSProcessingResult RESULT_ALL_BLOCKED = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_REJECT, MSG_DESC_BLOCKED, MSG_REASON_ALL_BLOCKED, true);
    /**
     * The stub-out variants differ from the plain results only in the reject code, keeping the
     * same description and reason.
     */
    public static final IWSSProcessingResult RESULT_ALL_BLOCKED_STUBBED_OUT = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_REJECT_STUBOUT, MSG_DESC_BLOCKED, MSG_REASON_ALL_BLOCKED, true);
    public static final IWSSProcessingResult RESULT_SIGNATURE_REQUIRED = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_REJECT, MSG_DESC_SIGNATURE_REQUIRED, MSG_REASON_UNSIGNED, true);
    public static final IWSSProcessingResult RESULT_SIGNATURE_REQUIRED_STUBBED_OUT = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_REJECT_STUBOUT, MSG_DESC_SIGNATURE_REQUIRED, MSG_REASON_UNSIGNED, true);

    /**
     * Accept and modify results pass false as the last argument, while every reject result passes
     * true.
     */
    public static final IWSSProcessingResult RESULT_NO_INSTRUMENTATION = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_ACCEPT, MSG_DESC_NO_INSTRUMENTATION_REQUIRED, MSG_REASON_BY_POLICY, false);
    public static final IWSSProcessingResult RESULT_INSTRUMENTED       = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_MODIFY, MSG_DESC_INSTRUMENTED, MSG_REASON_BY_POLICY, false);
    public static final IWSSProcessingResult RESULT_NOT_INSTRUMENTED   = new IWSSProcessingResult(
            IWSSCommandHandler.RESULT_ACCEPT, MSG_DESC_NOT_INSTRUMENTED, MSG_REASON_BY_POLICY, false);

    private final BlockedResponseMsgFormatter m_responseFmt;

    /**
     * Construct a new AppletFileHandlerBase.
     */
    protected AppletFileHandlerBase(final Ctx sessionCtx, final TmLoggerSet loggers,
            final CommandHandler ch, final IWSSSessionInfo sessionInfo)
    {
        super(sessionCtx, loggers, ch, sessionInfo);

        // The formatter is fetched once at construction; it is used only when a replacement class
        // is built.
        m_responseFmt = JscanProcessorConfig.in(m_sessionCtx).getResponseMsgFormatter();
    }

    /**
     * Determine if the ClassFile represents an Applet.
     * @param cfile The ClassFile to check.
     * @return <code>true</code> if the ClassFile represent an Applet.
     */
    protected static boolean isAppletSubclass(final ClassFile cfile) {
        // Only direct subclasses of Applet or JApplet match; a class that extends an intermediate
        // applet subclass is not detected here.
        String scName = cfile.getSuperClassName();
        return (CLASSNAME_APPLET.equals(scName)) || (CLASSNAME_JAPPLET.equals(scName));
    }

    /**
     * If an Applet class is detected, stub it out.
     * @param cfile The <code>ClassFile</code> representing the class.
     * @param myClassData The data to replace the <code>ClassFile</code> with.
     * @return the stubbed out class if an Applet class was detected,
     * otherwise <code>null</code>.
     */
    protected byte[] stubOutApplet(final ClassFile cfile, final byte[] myClassData)
    {
        // Non-applet classes are left alone and signal that with null, so callers can tell "not an
        // applet" apart from "stubbing failed".
        if (false == isAppletSubclass(cfile)) {
            return null;
        }

        try {
            // The replacement data is parsed fresh for every call, so the cached stub bytes are
            // never modified by renaming.
            return replaceClassFileData(cfile, myClassData);
        } catch (final ProcessException e) {
            m_loggers.warn.log("Failure replacing ClassFile data", new Object[] { e });
        }

        // An empty array, not null, means an applet was found but the stub could not be built;
        // callers must treat it as a failure rather than as "no applet".
        return new byte[0];
    } // stubOutApplet()

    /**
     * Get data to replace the subject class with.
     *
     * @param newClass The name of the class to use.
     * @param result The result to be reflected in the class.
     *
     * @return the class data or <code>null</code> if an error occurs.
     */
    protected byte[] getReplacementClassBytes(final String newClass, final IWSSProcessingResult result)
    {
        final byte[] originalClassBytes = getRuntimeClassBytes(
                m_sessionCtx, newClass);

        // A missing stub in the runtime class cache is logged and yields null; the caller then has
        // no replacement class to send.
        if (null == originalClassBytes) {
            m_loggers.warn.log("Runtime class is not in cache: {0}", new Object[] { newClass });
            return null;
        }

        ClassFile cf = null;

        // parse the contents of the original replacement class
        try {
            // Each call parses its own copy of the cached stub, so setting MSG below changes only
            // this response and not later ones.
            cf = ClassFile.make(originalClassBytes);
        }
        catch (final TmInstructionException e) {
            m_loggers.debug.log(
                    "Failed to parse stub applet class {0}: {1}",
                    new Object[] { newClass, e });
            return null;
        }

        // format the block response message
        final String msg = m_responseFmt.format(m_loggers.warn, m_sessionInfo, result, true);

        // set field containing message
        if (false == replaceStaticFieldValue(cf, newClass, "MSG", msg)) return null;

        // return the modified class data
        return cf.getBytes();
    }

    /**
     * Replace the value of a static field deemed to be of {@link String}
     * constant type.
     *
     * @param cf Contains the static field.
     * @param clsName The name of the class
     * @param name Name of the field.
     * @param value The new value.
     *
     * @return <code>true</code> if successful replacement
     */
    private boolean replaceStaticFieldValue(final ClassFile cf,
                                            final String clsName,
                                            final String name,
                                            final String value) {
       // find the field
       final Field fld = cf.getField(name);
       if (null == fld) {
           m_loggers.debug.log("{0} field not found in stub applet class {1}",
                               new Object[] { name, clsName });
           return false;
       }

       // find the attribute of the field
       final ConstantValueAttribute attr = 
           (ConstantValueAttribute)fld.getAttribute("ConstantValue");
       if (null == attr) {
           m_loggers.debug.log("{0} attribute of {1} field not found in stub applet class {2}",
                               new Object[] { "ConstantValue", name, clsName });
           return false;
       }


       // get to the constant value itself
       final ConstInfo ci = attr.getConstInfo();
       // Only a String constant-pool entry can take the new text; a numeric or other constant
       // makes the replacement fail instead of writing a mismatched value.
       if (!(ci instanceof ConstInfoString)) {
           m_loggers.debug.log("ConstInfo of {0} attribute of {1} field not found in stub applet class {2}",
                               new Object[] { "ConstantValue", name, clsName });
           return false;
       }

       try {
           // replace the message with the formatted msg
           ((ConstInfoString)ci).setValue(value);
       }
       catch (MalformedClassFileException ex) {
           m_loggers.debug.log("Failed to set value of {0} field in stub applet class {1}: {2}",
                               new Object[] { name, clsName , ex.toString()});
           return false;
       }

       return true;
    }

    /**
     * Get the Runtime class data for the specified type.
     * @param sessionCtx The session Context.
     * @param newClass The class to replace the original class with.
     * @return the raw class data, minus the header (start@ CAFEBAB by magic).
     * If an error occurs, then <code>null</code> will be returned.
     */
    private static byte[] getRuntimeClassBytes(final Ctx sessionCtx, final String newClass) {
        // The cache key is the class name with ".class" appended, for example "Stub" looks up
        // "Stub.class".
        return getCachedClassData(sessionCtx, newClass + ".class");
    }

    /**
     * Replace the raw class data represented by the ClassFile parameter.
     * @param cfile The ClassFile representing the class data to be replaced.
     * @param replacementData The data to replace the ClassFile with.  This is
     * raw class data without the header (starts @ CAFEBABE by magic).
     *
     * @return the new replacement data.
     *
     * @throws ProcessException if an error occurs.
     */
    private static byte[] replaceClassFileData(final ClassFile cfile, final byte[] replacementData) throws ProcessException {
        final String className = cfile.getClassName();

        ClassFile newClass;
        try {
            newClass = ClassFile.make(replacementData);
            // The stub takes over the original class name so that references to the blocked class
            // resolve to the replacement instead of failing to load.
            newClass.setClassName(className);
        } catch (TmInstructionException e) {
            throw new ProcessException("Problem processing ClassFile data", e);
        }

        return newClass.getBytes();
    } // replaceClassFileData()

    /**
     * Get class data of the cached Runtime classes.
     * @param sessionCtx The session Context.
     * @param classType The classname to get the data for.
     * @return The class data without header.  If an error occurs, then <code>null</code>
     * will be returned.
     */
    private static byte[] getCachedClassData(final Ctx sessionCtx, final String classType) {
        final FileDataCache cache = InstrumentationConfig.in(sessionCtx).getRuntimeClassCache();
        // The runtime class cache comes from the session's instrumentation config, so every
        // handler in a session shares the same stub classes.
        return cache.getDataFor(classType);
    } // getCachedClassData()

} // class AppletFileHandlerBase
