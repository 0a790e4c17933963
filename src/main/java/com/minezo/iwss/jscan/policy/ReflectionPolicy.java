/*
 * Flags reflective calls by asking the reflection runtime's matcher set whether a referenced
 * class, member name and descriptor are listed. Matched call sites all receive one shared action
 * pairing the runtime's preFilter and postFilter. Properties live under the "reflection" prefix.
 * CombinedPolicy consults this policy last, so it only decides references that no earlier category
 * matched.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.ReflectionPolicyRuntime;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.util.Props;

public class ReflectionPolicy extends SecurityPolicy {
	public static final MethodInfo RUNTIME_PREFILTER_MI =
							new MethodInfo(ReflectionPolicyRuntime.FULLCLASSPATH,
										   "preFilter",
										   ReflectionPolicyRuntime.PARAMDEF_PREFILTER);
	public static final MethodInfo RUNTIME_POSTFILTER_MI =
							new MethodInfo(ReflectionPolicyRuntime.FULLCLASSPATH,
										   "postFilter",
										   ReflectionPolicyRuntime.PARAMDEF_POSTFILTER);
	public static final InstrActionFilter INSTR_ACTION_FILTER =
							new InstrActionFilter(RUNTIME_PREFILTER_MI, RUNTIME_POSTFILTER_MI);

	public ReflectionPolicy(Props props, TmLoggerSet loggers) {
		super("Reflection", "reflection", INSTR_ACTION_FILTER, props, loggers);
	}

	public boolean match(RuntimeClassRef method) {
		return ReflectionPolicyRuntime.MATCHERS.match(method);
	}
}
