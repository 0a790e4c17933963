/*
 * Carries the aborted system result code, plus a flag telling whether a read failure caused the
 * abort.
 */
package com.minezo.iwss.commandhandler;

public class CmdAbortedException extends CmdException
{
    private final boolean m_readFailure;

    public CmdAbortedException(String msg, boolean readFailure)
    {
        super(CommandHandler.RESULT_ABORTED, msg);
        m_readFailure = readFailure;
    }

    public boolean isReadFailure()
    {
        return m_readFailure;
    }
}
