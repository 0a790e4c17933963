/*
 * Checked exception raised when a pc or instruction has no mapping in an instruction sequence, or
 * when resolving instruction references fails.
 */
package com.minezo.datahandlers.java.classfile.jasm;

import com.minezo.datahandlers.java.classfile.TmInstructionException;

public class InstructionMappingException extends TmInstructionException {
    public InstructionMappingException( String s ) {
        super( s );
    }
    public InstructionMappingException( String msg, Throwable cause ) {
        super( msg, cause );
    }
}
