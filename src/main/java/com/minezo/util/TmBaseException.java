package com.minezo.util;

/**
 * Base of the checked exceptions of this code base.
 */
public class TmBaseException extends Exception {
    public TmBaseException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so its stack trace is reported too.
     */
    public TmBaseException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
