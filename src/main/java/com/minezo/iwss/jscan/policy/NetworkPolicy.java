/*
 * Flags network calls: match defers to the network runtime's matcher set. Each matched call site
 * receives the shared filter action, which names the runtime's preFilter and postFilter methods
 * with their parameter definitions. Settings use the "net" prefix.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.NetworkPolicyRuntime;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.util.Props;

public class NetworkPolicy extends SecurityPolicy {
	public static final MethodInfo RUNTIME_PREFILTER_MI =
							new MethodInfo(NetworkPolicyRuntime.FULLCLASSPATH,
										   "preFilter",
										   NetworkPolicyRuntime.PARAMDEF_PREFILTER);
	public static final MethodInfo RUNTIME_POSTFILTER_MI =
							new MethodInfo(NetworkPolicyRuntime.FULLCLASSPATH,
										   "postFilter",
										   NetworkPolicyRuntime.PARAMDEF_POSTFILTER);
	/**
	 * The pre and post method descriptions are paired into one action that
	 * SecurityPolicy.getAction returns for every matched call.
	 */
	public static final InstrActionFilter INSTR_ACTION_FILTER =
							new InstrActionFilter(RUNTIME_PREFILTER_MI, RUNTIME_POSTFILTER_MI);

	public NetworkPolicy(Props props, TmLoggerSet loggers) {
		super("Network", "net", INSTR_ACTION_FILTER, props, loggers);
	}

	public boolean match(RuntimeClassRef method) {
		return NetworkPolicyRuntime.MATCHERS.match(method);
	}
}
