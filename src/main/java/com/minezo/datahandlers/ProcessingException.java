package com.minezo.datahandlers;

import com.minezo.util.TmBaseException;

/**
 * Subclass will be thrown when internal data processing failed.
 */
abstract public class ProcessingException
    extends TmBaseException
{
    /**
     * Both constructors are protected, so only concrete subclasses can be thrown; the second keeps
     * the underlying cause.
     */
    protected ProcessingException( final String msg) {
        super(msg);
    }
    
    protected ProcessingException( final String msg, final Throwable th) {
        super(msg, th);
    }
}
