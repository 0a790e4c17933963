/*
 * Flags windowing calls using the window runtime's matcher set. A match yields the shared action
 * whose pre and post hooks are the runtime's preFilter and postFilter. Settings are read under the
 * "window" prefix.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.iwss.jscan.runtime.WindowPolicyRuntime;
import com.minezo.util.Props;

public class WindowPolicy extends SecurityPolicy {
	public static final MethodInfo RUNTIME_PREFILTER_MI =
							new MethodInfo(WindowPolicyRuntime.FULLCLASSPATH,
										   "preFilter",
										   WindowPolicyRuntime.PARAMDEF_PREFILTER);
	public static final MethodInfo RUNTIME_POSTFILTER_MI =
							new MethodInfo(WindowPolicyRuntime.FULLCLASSPATH,
										   "postFilter",
										   WindowPolicyRuntime.PARAMDEF_POSTFILTER);
	/**
	 * Static, so every WindowPolicy instance returns the identical action object from getAction.
	 */
	public static final InstrActionFilter INSTR_ACTION_FILTER =
							new InstrActionFilter(RUNTIME_PREFILTER_MI, RUNTIME_POSTFILTER_MI);

	public WindowPolicy(Props props, TmLoggerSet loggers) {
		super("Window", "window", INSTR_ACTION_FILTER, props, loggers);
	}

	public boolean match(RuntimeClassRef method) {
		return WindowPolicyRuntime.MATCHERS.match(method);
	}
}
