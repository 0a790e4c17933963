/*
 * Chooses the InstrAction for a method-reference call found in a class being instrumented, and
 * supplies a Props set through getRuntimeProperties.
 */
package com.minezo.datahandlers.java.instrument;

import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.util.Props;

public interface InstrumentationPolicy {

	public abstract InstrAction getAction (ClassInstrumenterContext cctx,
			String className, int invtype, ConstInfoMethodRef mref, int targIdx,
			Method method);

	public Props getRuntimeProperties ();

}
