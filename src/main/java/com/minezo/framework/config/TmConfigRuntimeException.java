package com.minezo.framework.config;

/**
 * A configuration that cannot be used at all.
 */
public class TmConfigRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked. Thrown when arguments or properties text cannot be parsed at all.
     */
    public TmConfigRuntimeException(String msg) {
        super(msg);
    }
}
