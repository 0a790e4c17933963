/*
 * Flags miscellaneous sensitive calls by delegating match to the misc runtime's matcher set. Every
 * match gets the same filter action, which pairs that runtime's preFilter and postFilter. Settings
 * are read under the "misc" prefix.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.MiscPolicyRuntime;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.util.Props;

public class MiscPolicy extends SecurityPolicy {
    public static final MethodInfo RUNTIME_PREFILTER_MI =
        new MethodInfo(MiscPolicyRuntime.FULLCLASSPATH,
            "preFilter",
            MiscPolicyRuntime.PARAMDEF_PREFILTER);

    public static final MethodInfo RUNTIME_POSTFILTER_MI =
        new MethodInfo(MiscPolicyRuntime.FULLCLASSPATH,
            "postFilter",
            MiscPolicyRuntime.PARAMDEF_POSTFILTER);

    /**
     * Built once and shared: SecurityPolicy.getAction returns this same object for every matched
     * call site.
     */
    public static final InstrActionFilter INSTR_ACTION_FILTER =
        new InstrActionFilter(RUNTIME_PREFILTER_MI, RUNTIME_POSTFILTER_MI);

    public MiscPolicy(Props props, TmLoggerSet loggers) {
        super("Misc", "misc", INSTR_ACTION_FILTER, props, loggers);
    }

    public boolean match(RuntimeClassRef method) {
        return MiscPolicyRuntime.MATCHERS.match(method);
    }
}
