package com.minezo.iwss.jscan.runtime;

/**
 * A very simple subclass of Error, for deliberate abnormal applet
 * termination.  It is thrown to force a thread to terminate.
 */
public class AppletTrapStopError extends Error 
{
    /**
     * Thrown as an Error rather than an Exception so ordinary catch (Exception) blocks in applet
     * code do not swallow it.
     */
    AppletTrapStopError(String msg)
    {
        super(msg);
    }
}
