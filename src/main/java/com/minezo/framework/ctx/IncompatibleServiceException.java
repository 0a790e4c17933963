package com.minezo.framework.ctx;

/**
 * A service object does not have the type its token names.
 */
public class IncompatibleServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked. Service.make also throws it for a null object.
     */
    public IncompatibleServiceException(String msg) { super(msg); }
}
