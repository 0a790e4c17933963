/*
 * Checked exception declared by the instruction-parsing paths, such as reading an opcode and its
 * operands from a stream.
 */
package com.minezo.datahandlers.java.classfile.jasm;

import com.minezo.datahandlers.java.classfile.TmInstructionException;

public class InvalidInstructionException extends TmInstructionException {
    public InvalidInstructionException( String s ) {
        super( s );
    }
    public InvalidInstructionException( String msg, Throwable cause ) {
        super( msg, cause );
    }
}
