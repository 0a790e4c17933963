package com.minezo.util;

/**
 * A processing failure that should never happen, so it is not declared.
 */
public class TmProcessingRuntimeException extends RuntimeException {
    public TmProcessingRuntimeException(String msg) {
        super(msg);
    }

    /**
     * Keeps the wrapped cause so its stack trace is not lost.
     */
    public TmProcessingRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
