package com.minezo.util;

/**
 * An invalid static definition found while a class initializes.
 */
public class TmInitializationRuntimeException extends RuntimeException {
    /**
     * Unchecked, so it can escape static initializers, which cannot declare exceptions.
     */
    public TmInitializationRuntimeException(String msg) {
        super(msg);
    }
}
