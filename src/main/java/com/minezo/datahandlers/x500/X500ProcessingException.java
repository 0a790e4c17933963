/*
 * Processing error for the x500 package, a ProcessingException built from a message and optionally
 * an underlying cause.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ProcessingException;

public class X500ProcessingException
    extends ProcessingException
{

    public X500ProcessingException(String msg)
    { super(msg); }

    public X500ProcessingException(  String msg
                                , Throwable th)
    { super(msg, th); }

}
