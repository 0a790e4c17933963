/*
 * Instrumentation action that carries two MethodInfo values, a pre filter and a post filter, for
 * later reading.
 */
package com.minezo.datahandlers.java.instrument;

public class InstrActionFilter extends InstrAction {

	private final MethodInfo m_preFilter;
	private final MethodInfo m_postFilter;
	
	public InstrActionFilter (MethodInfo pre, MethodInfo post) {
		m_preFilter = pre;
		m_postFilter = post;
	}
	
	public MethodInfo getPreFilter () {
		return m_preFilter;
	}
	
	public MethodInfo getPostFilter () {
		return m_postFilter;
	}

}
