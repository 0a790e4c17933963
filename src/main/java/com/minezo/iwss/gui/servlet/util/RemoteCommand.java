/*
 * Reusable command template with a timeout, run over an Ssh session. run fills MessageFormat
 * placeholders before sending. Every outcome, an IOException included, comes back as a
 * RemoteCommandResult rather than being thrown, so callers pass it to
 * RemoteCmdUtil.checkCommandResult.
 */
package com.minezo.iwss.gui.servlet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

public class RemoteCommand {
    private final String m_cmd;
    private final int m_timeoutSecs;

    public RemoteCommand(String cmd, int timeoutSecs) {
        m_cmd = cmd;
        m_timeoutSecs = timeoutSecs;
    }

    public String getCmd() {
        return m_cmd;
    }

    public int getTimeoutSecs() {
        return m_timeoutSecs;
    }

    /**
     * MessageFormat treats single quotes and braces specially, so a template that must contain
     * them literally has to quote them. For example, "ls {0}" with "/tmp" gives "ls /tmp".
     */
    public RemoteCommandResult run(Ssh ssh, Object... params) {
        String cmd = MessageFormat.format(m_cmd, params);
        return runIt(ssh, cmd, m_timeoutSecs);
    }

    /**
     * Sends the template text unformatted, so braces and quotes go through literally.
     */
    public RemoteCommandResult run(Ssh ssh) {
        return runIt(ssh, m_cmd, m_timeoutSecs);
    }

    /**
     * An IOException is folded into a result with rc -1 instead of propagating.
     */
    private static RemoteCommandResult runIt(Ssh ssh, String cmd, int timeoutSecs) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();

            System.out.println("RemoteCommand.runIt: -- Running command [" + cmd + "]");

            int rc = ssh.runRemoteCmd(cmd, out, err, timeoutSecs);
            final String stdOut = out.toString();
            final String stdErr = err.toString();

            System.out.println("RemoteCommand.runIt: -- Command return code: " + rc + " - output [" + stdOut + "]");
            System.out.println("RemoteCommand.runIt: -- Command error [" + err.toString() + "]");

            return new RemoteCommandResult(cmd, rc, stdOut, stdErr);
        } catch (IOException ex) {
            System.out.println("IOException running command on remote host :" + ex.toString());
            return new RemoteCommandResult(cmd, ex);
        }
    }
}
