/*
 * Concrete checked exception for instruction processing failures, passing a message and optional
 * cause to TmInstructionException.
 */
package com.minezo.datahandlers.java.classfile;

public class InstructionProcessingException extends TmInstructionException {
    public InstructionProcessingException(String msg) {
        super(msg);
    }
    public InstructionProcessingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
