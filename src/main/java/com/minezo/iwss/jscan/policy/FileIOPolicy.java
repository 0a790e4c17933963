/*
 * Instruments file I/O call sites. A reference matches when the file runtime assigns it a category
 * other than the do-not-instrument one. Matched calls get a shared action naming that runtime's
 * preFilter and postFilter. Properties are read under the "file" prefix.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.FileIOPolicyRuntime;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.util.Props;

class FileIOPolicy extends SecurityPolicy{
	public static final MethodInfo RUNTIME_PREFILTER_MI =
							new MethodInfo(FileIOPolicyRuntime.FULLCLASSPATH,
										   "preFilter",
										   FileIOPolicyRuntime.PARAMDEF_PREFILTER);

	public static final MethodInfo RUNTIME_POSTFILTER_MI =
							new MethodInfo(FileIOPolicyRuntime.FULLCLASSPATH,
										   "postFilter",
										   FileIOPolicyRuntime.PARAMDEF_POSTFILTER);
						
	public static final InstrActionFilter INSTR_ACTION_FILTER =
							new InstrActionFilter(RUNTIME_PREFILTER_MI, RUNTIME_POSTFILTER_MI);

	public FileIOPolicy(Props props, TmLoggerSet loggers) {
		super("FileIO", "file", INSTR_ACTION_FILTER, props, loggers);
	}

	public boolean match(RuntimeClassRef method) {
		FileIOPolicyRuntime.Category category =
				FileIOPolicyRuntime.getCategory(method.getClassName(),
												method.getRefName(),
												method.getRefDesc());
		// A reference the runtime does not categorize yields null and is left alone, as is one
		// categorized as not to be instrumented.
		return (null != category) && (FileIOPolicyRuntime.CATEGORY_DONT_INSTRUMENT != category);
	}
}
