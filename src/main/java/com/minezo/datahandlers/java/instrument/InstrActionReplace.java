/*
 * Instrumentation action that carries one replacement MethodInfo, given directly or built from
 * class, method and descriptor strings.
 */
package com.minezo.datahandlers.java.instrument;

public class InstrActionReplace extends InstrAction {

	private final MethodInfo m_repFunc;
	
	public InstrActionReplace (MethodInfo repFunc) {
		m_repFunc = repFunc;
	}

	public InstrActionReplace (String c, String m, String d) {
		m_repFunc = new MethodInfo(c,m,d);
	}
	
	public MethodInfo getRepFunc () {
		return m_repFunc;
	}

}
