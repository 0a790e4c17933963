/*
 * Distinct OperationException type for SSH connection failures; each constructor forwards its tag,
 * message and optional argument or cause to the superclass.
 */
package com.minezo.iwss.gui.servlet.util;

public class SshConnectionException extends OperationException
{
    public SshConnectionException(RequestConstants.ErrorTag tag,String msg)
    {
        super(tag,msg);
    }

    public SshConnectionException(RequestConstants.ErrorTag tag,String msg,String arg)
    {
        super(tag,msg,arg);
    }

    public SshConnectionException(RequestConstants.ErrorTag tag,String msg,Throwable th)
    {
        super(tag,msg,th);
    }
}
