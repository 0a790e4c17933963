/*
 * Identifies a method by its class name, method name and descriptor; equality and hashing both use
 * the joined text class#method#descriptor, so instances work as map keys.
 */
package com.minezo.datahandlers.java.instrument;

public class MethodInfo {

	private final String m_className;
	private final String m_methodName;
	private final String m_descriptor;
	
	public MethodInfo (String c, String m, String d) {
		m_className = c;
		m_methodName = m;
		m_descriptor = d;
	}
	
	public String getClassName() {	
		return m_className;
	}
	
	public String getMethod() {
		return m_methodName;
	}
	
	public String getDesc() {
		return m_descriptor;
	}

	@Override
	public String toString () {
		return m_className + '#' + m_methodName + '#' + m_descriptor;
	}
	
	@Override
	public boolean equals (Object o) {
		// Null and non-MethodInfo objects are never equal, since instanceof is false for null.
		if (!(o instanceof MethodInfo)) return false;
		return toString().equals(o.toString());
	}
	
	@Override
	public int hashCode () {
		return toString().hashCode();
	}
}
