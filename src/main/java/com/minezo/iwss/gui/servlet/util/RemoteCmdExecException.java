/*
 * Operation failure for a remote command that ran and returned a result; RemoteCmdUtil raises it
 * for a non-zero return code. It keeps the host, command text, return code and stderr for callers
 * and builds its message from them. The second constructor re-tags an existing instance without
 * keeping it as the cause.
 */
package com.minezo.iwss.gui.servlet.util;

public class RemoteCmdExecException extends OperationException {
    private final String m_remoteIp;
    private final String m_cmd;
    private final int m_returnCode;
    private final String m_errOutput;

    /**
     * The result must hold a non-null stderr, because genMsg calls its length. Results built from
     * an exception hold null stderr.
     */
    public RemoteCmdExecException(RequestConstants.ErrorTag tag, String remoteIp, RemoteCommandResult result) {
        super(tag, genMsg(remoteIp, result.getCmd(), result.getRc(), result.getStdErr()));

        m_remoteIp = remoteIp;
        m_cmd = result.getCmd();
        m_returnCode = result.getRc();
        m_errOutput = result.getStdErr();
    }

    public RemoteCmdExecException(RequestConstants.ErrorTag tag, RemoteCmdExecException ex) {
        super(tag, genMsg(ex.getRemoteIp(), ex.getCmd(), ex.getReturnCode(), ex.getErrOutput()));
        m_remoteIp = ex.getRemoteIp();
        m_cmd = ex.getCmd();
        m_returnCode = ex.getReturnCode();
        m_errOutput = ex.getErrOutput();
    }

    public int getReturnCode() {
        return m_returnCode;
    }

    public String getErrOutput() {
        return m_errOutput;
    }

    public String getRemoteIp() {
        return m_remoteIp;
    }

    public String getCmd() {
        return m_cmd;
    }

    private static String genMsg(String remoteIp, String cmd, int returnCode, String errOutput) {
        // The stderr suffix is added only when output is non-empty; for example, rc 2 with stderr
        // "x" ends the message with ": error output [x]".
        final String errOut = 0 < errOutput.length() ? ": error output [" + errOutput + "]" : "";
        return "Remote execution of command " + cmd +
                " on host " + remoteIp + " returned " + returnCode + errOut;
    }
}
