/*
 * Abstract checked base for instruction exceptions; subclasses forward a message and optional
 * cause to Exception.
 */
package com.minezo.datahandlers.java.classfile;

public abstract class TmInstructionException extends Exception {
    protected TmInstructionException(String msg) {
        super(msg);
    }
    protected TmInstructionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
