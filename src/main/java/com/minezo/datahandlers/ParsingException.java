package com.minezo.datahandlers;

import com.minezo.util.TmBaseException;

/**
 * Subclass will be thrown when parsing failed.
 */
public abstract class ParsingException
    extends TmBaseException
{
    /**
     * Both constructors are protected, so only concrete subclasses can be thrown; the second keeps
     * the underlying cause.
     */
    protected ParsingException( final String msg) {
        super(msg);
    }
    
    protected ParsingException( final String msg, final Throwable th) {
        super(msg, th);
    }
}
