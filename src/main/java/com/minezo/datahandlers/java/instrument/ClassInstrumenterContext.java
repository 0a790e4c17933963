/*
 * Bundles what a ClassInstrumenter needs from its caller: the instrumentation policy, the policy
 * and localized message strings placed in the class, the applet hook method and the method
 * invocation hook description. Subclasses receive reports of instrumented applets and policy
 * matches.
 */
package com.minezo.datahandlers.java.instrument;

import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;

public abstract class  ClassInstrumenterContext {
    private final String m_policyData;
    private final String m_localizedMsgs;
    private final MethodInfo m_appletHookInfo;
    private final InstrumentationPolicy m_policy;
    private final MethodInvocationHookInfo m_methodInvocationHookInfo;
    
    public ClassInstrumenterContext(InstrumentationPolicy policy, String policyData, String localizedMsgs,
                        MethodInfo appletHookInfo,
                        MethodInvocationHookInfo methodInvocationHookInfo) {
        m_policy = policy;
        m_policyData = policyData;
        m_localizedMsgs = localizedMsgs;
        m_appletHookInfo = appletHookInfo;
        m_methodInvocationHookInfo = methodInvocationHookInfo;
    }
    
    public abstract void reportAppletInstrumented(String className, int propsConstIndex, int msgsConstIndex, 
            boolean isConstructor, boolean inStaticContext);

    public abstract void reportPolicyMatch(String className, String policyName, int opcode,
            ConstInfoMethodRef mref, int instrIdx, Method met);

    public String getAppletPolicy() {
        return m_policyData;
    }

    public String getAppletMsgs() {
        return m_localizedMsgs;
    }
    
    /**
     * Passes this context to the policy along with the call site, so the policy can call back into
     * the context, for example to reportPolicyMatch.
     */
    public InstrAction getAction(String className, int opcode, ConstInfoMethodRef mref, int instrIdx, Method md){ 
        return m_policy.getAction(this, className, opcode, mref, instrIdx, md);
    }

    public MethodInfo getAppletHookInfo() {
        return m_appletHookInfo;
    }
    
    public MethodInvocationHookInfo getMethodInvocationHookInfo() {
        return m_methodInvocationHookInfo;
    }
}
