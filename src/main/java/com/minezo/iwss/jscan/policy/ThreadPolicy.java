/*
 * Flags thread operations through the thread runtime's matcher set. Every matching call site gets
 * the shared filter action built from that runtime's preFilter and postFilter descriptions.
 * Settings are read under the "thread" prefix.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.iwss.jscan.runtime.ThreadPolicyRuntime;
import com.minezo.util.Props;

public class ThreadPolicy extends SecurityPolicy {
	public static final MethodInfo RUNTIME_PREFILTER_MI =
							new MethodInfo(ThreadPolicyRuntime.FULLCLASSPATH,
										   "preFilter",
										   ThreadPolicyRuntime.PARAMDEF_PREFILTER);
	public static final MethodInfo RUNTIME_POSTFILTER_MI =
							new MethodInfo(ThreadPolicyRuntime.FULLCLASSPATH,
										   "postFilter",
										   ThreadPolicyRuntime.PARAMDEF_POSTFILTER);
	public static final InstrActionFilter INSTR_ACTION_FILTER =
							new InstrActionFilter(RUNTIME_PREFILTER_MI, RUNTIME_POSTFILTER_MI);

	public ThreadPolicy(Props props, TmLoggerSet loggers) {
		super("Thread", "thread", INSTR_ACTION_FILTER, props, loggers);
	}

	/**
	 * The adaptor passed in wraps a constant-pool method reference, so matching sees the owner
	 * class name, member name and descriptor.
	 */
	public boolean match(RuntimeClassRef method) {
		return ThreadPolicyRuntime.MATCHERS.match(method);
	}
}
