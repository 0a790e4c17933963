/*
 * Thrown by FieldDescriptor and MethodDescriptor when a descriptor string cannot be parsed.
 */
package com.minezo.datahandlers.java.instrument;

import com.minezo.datahandlers.java.classfile.TmInstructionException;

public class InvalidDescriptorException extends TmInstructionException {
	public InvalidDescriptorException (String msg) {
		super(msg);
	}
}
