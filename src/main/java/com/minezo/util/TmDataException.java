package com.minezo.util;

/**
 * Data that cannot be decoded or is otherwise malformed.
 */
public class TmDataException extends TmBaseException {
    /**
     * Takes only a message; no cause can be attached.
     */
    public TmDataException(String msg) {
        super(msg);
    }
}
