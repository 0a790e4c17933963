package com.minezo.datahandlers.java.instrument;

/**
 * Names the hook class and its construction details. Subclasses supply the per-type methods that
 * set the result, fetch the next value and add an argument.
 */
public abstract class MethodInvocationHookInfo {

	private final String m_fullClassName;
	private final String m_constructorParamDef;
	private final String m_filterArgDef;
	private final MethodInfo m_constructorInfo;
	private final MethodInfo m_setTargetInfo;

	protected MethodInvocationHookInfo (String fullClassName,
		String constructorParamDef, String filterArgDef,
		MethodInfo constructorInfo, MethodInfo setTargetInfo) {
		m_fullClassName = fullClassName;
		m_constructorParamDef = constructorParamDef;
		m_filterArgDef = filterArgDef;
		m_constructorInfo = constructorInfo;
		m_setTargetInfo = setTargetInfo;
	}
	
	/**
	 * Makes a MethodInfo object to set the result value in
	 * the MethodInvocationHook object for the given result type.
	 * 
	 * @param resultType The FieldDescriptor of this result.
	 * @return A MethodInfo object for the result setting function.
	 */
	public abstract MethodInfo makeSetResultInfo (FieldDescriptor resultType)
		throws InvalidDescriptorException;
		
	public abstract MethodInfo makeGetNextInfo (FieldDescriptor valueType)
		throws InvalidDescriptorException;
	
	public abstract MethodInfo makeAddArgInfo (FieldDescriptor argType)
		throws InvalidDescriptorException;
	

	/**
	 * Returns the packed Java class name of this method invocation hook
	 * in the form, "<code>My/Java/Class/Name</code>".
	 * 
	 * @return packed Java class name of this method invocation hook
	 */
	public String getFullClassName () {
		return m_fullClassName;
	}
	
	/**
	 * These strings are returned exactly as given to the constructor.
	 */
	public String getConstructorParamDef () {
		return m_constructorParamDef;
	}
	
	public String getFilterArgDef () {
		return m_filterArgDef;
	}
	
	public MethodInfo getSetTargetInfo () {
		return m_setTargetInfo;
	}
	
	public MethodInfo getConstructorInfo () {
		return m_constructorInfo;
	}
	
}
