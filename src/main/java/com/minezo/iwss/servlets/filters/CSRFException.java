/*
 * Unchecked SecurityException for CSRF token mismatches; the three-argument form appends both
 * tokens, so "bad" with tokens "a" and "b" gives "bad - (session:a, request:b)".
 */
package com.minezo.iwss.servlets.filters;

/**
 * 
 * An exception for CSRF token matching issues.
 *
 */
public final class CSRFException
    extends SecurityException
{
    
    public CSRFException(String msg)
    {
        super(msg);
    }
    
    public CSRFException(String msg, Exception e)
    {
        super(msg, e);
    }
    
    public CSRFException(String msg, String oToken, String nToken)
    {
        super(msg + " - (session:" + oToken + ", request:" + nToken + ")");
    }
    
}
