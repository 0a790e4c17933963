package com.minezo.datahandlers.java.classfile.jparser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Component of a class file; any attribute representing an element of the class file (any
 * such element at least needs to be reached through an array-valued field in the
 * containing ClassFile class).
 */
public interface ClassFileComponent extends ClassFileObject
	{
	/**
	 * Checks the component's cpool references; throws when they are inconsistent.
	 */
	void selfTest(ConstantPool cpool) throws MalformedClassFileException;
	
	/** Base factory (only constructor). */
	public static abstract class Factory<T extends ClassFileComponent>
		{
		protected Factory() {}
		/**
		 * Reads one component from the current stream position.
		 */
		public abstract T make(ConstantPool cpool, InputStream input) throws IOException, MalformedClassFileException;
		}
	}
