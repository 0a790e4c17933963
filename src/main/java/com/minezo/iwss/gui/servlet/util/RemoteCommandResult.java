/*
 * Immutable outcome of one remote command. It holds either a finished run, with a return code and
 * captured stdout and stderr, or a failure carrying the exception, in which case rc is -1 and both
 * outputs are null.
 */
package com.minezo.iwss.gui.servlet.util;

public class RemoteCommandResult {
    private final String m_cmd;
    private final int m_rc;
    private final String m_stdOut;
    private final String m_stdErr;
    private final Exception m_ex;

    public RemoteCommandResult(String cmd, int rc, String stdOut, String stdErr) {
        m_cmd = cmd;
        m_rc = rc;
        m_stdOut = stdOut;
        m_stdErr = stdErr;
        m_ex = null;
    }

    public RemoteCommandResult(String cmd, Exception ex) {
        m_cmd = cmd;
        m_rc = -1;
        m_stdOut = null;
        m_stdErr = null;
        m_ex = ex;
    }

    public String getCmd() {
        return m_cmd;
    }

    public int getRc() {
        return m_rc;
    }

    public String getStdOut() {
        return m_stdOut;
    }

    public String getStdErr() {
        return m_stdErr;
    }

    public Exception getEx() {
        return m_ex;
    }

    /**
     * Use this rather than the return code to tell the two kinds of result apart.
     */
    public boolean hasException() {
        return null != m_ex;
    }
}
