/*
 * Supplies the class instrumenter with what it needs: the policy, the policy data serialised from
 * runtime properties, the localized messages, the Session.setAppletInstance applet hook and the
 * call-context method-invocation hook. It also reports instrumentation progress to the debug log.
 * A per-class header line is printed whenever the reported class name differs from the last one
 * seen, so consecutive reports for one class are grouped under a single header.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.instrument.ClassInstrumenterContext;
import com.minezo.datahandlers.java.instrument.InstrumentationPolicy;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.datahandlers.java.instrument.MethodInvocationHookInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.instrument.CallContextAcc;
import com.minezo.iwss.jscan.runtime.Session;
import com.minezo.util.Props;

/**
 * Concrete ClassInstrumenterContext
 *
 */
public class ClassInstrumenterContextImpl extends ClassInstrumenterContext {

    /**
     * The hook target takes an Object and two Strings and returns void.
     */
    private static final MethodInfo APPLET_HOOK_INFO = new MethodInfo( Session.FULLNAME, "setAppletInstance", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V" );
    private static final MethodInvocationHookInfo METHOD_INVOKE_HOOK_INFO = new CallContextAcc();

    private final TmLoggerSet m_loggers;
    private String m_lastMatch = "";

    public ClassInstrumenterContextImpl( TmLoggerSet loggers, InstrumentationPolicy policy, String localizedMsgs, Props addtlProps ) {
        super( policy, makePolicyData( policy, addtlProps ), localizedMsgs, APPLET_HOOK_INFO, METHOD_INVOKE_HOOK_INFO );
        m_loggers = loggers;
    }

    public void reportAppletInstrumented( String className, int propsStringConstIdx, int msgsStringConstIdx, boolean isConstructor, boolean inStaticContext ) {
        checkLastMatch( className );

        // Constructor wins over static context when both flags are set; neither flag gives "other
        // context".
        String type = ( isConstructor ? "Applet subclass constructor" : inStaticContext ? "static initializer (<clinit>)" : "other context" );
        m_loggers.debug.log( "   - Policy init inserted in {0} - propsIdx {1} msgsIdx {2}: {3}", type, propsStringConstIdx, msgsStringConstIdx, className );
    }

    public void reportPolicyMatch( String className, String policyName, int opcode, ConstInfoMethodRef method, int pc, Method md ) {
        // Returns early when debug logging is off, so no string formatting or header tracking is
        // done.
        if ( ! m_loggers.debug.isLogging() ) {
            return;
        }

        // Only matches with a positive opcode are reported
        if ( 0 >= opcode ) {
            return;
        }

        checkLastMatch( className );
        m_loggers.debug.log( "   - {0} Policy match in {1}{2}[#{3}] for {4}", policyName, md.getName(), md.getDesc(), pc, method.toSimpleString() );
    }

    /**
     * Only the most recent class name is remembered, so reports that alternate between classes
     * reprint the header each time the class changes.
     */
    private void checkLastMatch( String className ) {
        if ( className.equals( m_lastMatch ) ) {
            return;
        }

        m_lastMatch = className;

        m_loggers.debug.log( "\n--- Instrumenting {0}", m_lastMatch );
    }

    /**
     * Properties from addtlProps are added after the policy's, so a key present in both takes the
     * additional value. When both sources are null or empty, null is returned instead of an empty
     * serialisation.
     */
    private static String makePolicyData( InstrumentationPolicy policy, Props addtlProps ) {
        Props combined = new Props();

        Props props = policy.getRuntimeProperties();
        if ( null != props ) {
            combined.putAll( props );
        }

        if ( null != addtlProps ) {
            combined.putAll( addtlProps );
        }

        if ( combined.isEmpty() ) {
            return null;
        }

        return combined.serialize();
    }
}
