/*
 * Static helpers that open an authenticated SSH session and an SFTP channel to a remote host, run
 * commands on it and turn failures into tagged OperationException. Callers get an Ssh from getSsh
 * first, then use it for getSftp or for command runs. Each RemoteCommandResult then goes through
 * checkCommandResult. runRemoteCmds and copyFileFromRemote throw their own failures directly, and
 * both print progress and output to standard output.
 */
package com.minezo.iwss.gui.servlet.util;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SFTPv3FileAttributes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RemoteCmdUtil {
	private RemoteCmdUtil() {
	}

	/**
	 * Refuses hosts without stored credentials before touching the network. Any connect or auth
	 * failure is rethrown as SshConnectionException: auth failures keep SSH_AUTH_FAILED, and
	 * everything else becomes SSH_CONNECT_FAILED with the original cause dropped.
	 */
	public static Ssh getSsh(RemoteHostInfo host, int ssh_port) throws OperationException {
		if (!host.loginEnabled()) {
			throw new OperationException(RequestConstants.ErrorTag.INCOMPLETE_DEVICE_INFORMATION_IN_DB,
					"host userid and/or password is not set in database for device " + host.getIp());
		}

		Ssh ssh = null;
		Connection sshConn = null;

		try {
			sshConn = Ssh.doConnect(host.getIp(), ssh_port);
			if (!Ssh.doAuth(sshConn, host.getUser(), host.getPw())) {
				throw new SshConnectionException(RequestConstants.ErrorTag.SSH_AUTH_FAILED,
						"Failed to auth SSH connection to " + host.getIp() + " as " + host.getUser());
			}

			ssh = Ssh.make(sshConn, host.getIp(), host.getUser());
		} catch (SshConnectionException e) {
			// The auth failure thrown just above lands in this catch, so its tag is checked to let
			// it through unchanged rather than relabelled as a connect failure.
			if (e.getTag() == RequestConstants.ErrorTag.SSH_AUTH_FAILED)
				throw e;

			throw new SshConnectionException(RequestConstants.ErrorTag.SSH_CONNECT_FAILED,
					"Failed to establish SSH connection to " + host.getIp());
		} catch (Exception e) {
			throw new SshConnectionException(RequestConstants.ErrorTag.SSH_CONNECT_FAILED,
					"Failed to establish SSH connection to " + host.getIp());
		}

		// Covers Ssh.make returning null without throwing.
		if (null == ssh)
			throw new SshConnectionException(RequestConstants.ErrorTag.SSH_CONNECT_FAILED,
					"Failed to establish SSH connection to " + host.getIp() + " as " + host.getUser());

		return ssh;
	}

	/**
	 * Opens SFTP over an existing Ssh. A null from Sftp.make and an IOException both give
	 * SSH_CONNECTION_FAILED, and only the IOException is kept as the cause.
	 */
	public static Sftp getSftp(Ssh ssh) throws OperationException {
		try {
			Sftp sftp = Sftp.make(ssh);
			if (null == sftp)
				throw new SshConnectionException(RequestConstants.ErrorTag.SSH_CONNECTION_FAILED,
						"Failed to establish SFTP connection to " + ssh.getIp() + " as " + ssh.getUser());

			return sftp;
		} catch (IOException ex) {
			throw new SshConnectionException(RequestConstants.ErrorTag.SSH_CONNECTION_FAILED,
					"Failed to establish SFTP connection to " + ssh.getIp() + " as " + ssh.getUser(), ex);
		}
	}

	/**
	 * A result holding an exception means the command never completed, so it is reported as
	 * REMOTE_CMD_FAILURE with that exception as the cause.
	 */
	public static void checkCommandException(Ssh ssh, RemoteCommandResult result) throws OperationException {
		if (result.hasException()) {
			throw new OperationException(RequestConstants.ErrorTag.REMOTE_CMD_FAILURE,
					"SSH connection failed execution of command on host " + ssh.getIp(), result.getEx());
		}
	}

	public static void checkCommandReturnCode(Ssh ssh, RemoteCommandResult result) throws OperationException {
		if (0 != result.getRc()) {
			throw new RemoteCmdExecException(RequestConstants.ErrorTag.REMOTE_CMD_EXEC_FAILED, ssh.getIp(), result);
		}
	}

	/**
	 * Order matters: exception results carry rc -1 and null stderr, so checking the return code
	 * first would pass a null stderr into RemoteCmdExecException.
	 */
	public static void checkCommandResult(Ssh ssh, RemoteCommandResult result) throws OperationException {
		checkCommandException(ssh, result);
		checkCommandReturnCode(ssh, result);
	}

	/**
	 * Sends several commands through Ssh.runRemoteShellCmds with both timeouts, capturing stdout
	 * and stderr. Unlike RemoteCommand, it throws instead of returning a result: a non-zero rc or
	 * an IOException becomes REMOTE_DEVICE_COMMUNICATION_PROBLEM.
	 */
	public static void runRemoteCmds(Ssh ssh, String[] cmds, int cmdTimeoutSecs, int exitTimeoutSecs)
			throws OperationException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();

			int rc = ssh.runRemoteShellCmds(cmds, out, err, cmdTimeoutSecs, exitTimeoutSecs);

			System.out.println("RemotsCmdUtil.runRemoteCmds: -- return code: " + rc + ", command output [" + out.toString() + "]");
			System.out.println("RemotsCmdUtil.runRemoteCmds: -- Command error [" + err.toString() + "]");

			if (0 != rc) {
				// Captured stderr text is appended only when there is some.
				final String errOutput = 0 < err.size() ? ": error output [" + err.toString() + "]" : "";
				throw new OperationException(RequestConstants.ErrorTag.REMOTE_DEVICE_COMMUNICATION_PROBLEM,
						"Remote execution of command on host " + ssh.getIp() + " returned " + rc + errOutput);
			}

		} catch (IOException ex) {
			System.out.println("IOException running command on remote host" + ex.toString());
			throw new OperationException(RequestConstants.ErrorTag.REMOTE_DEVICE_COMMUNICATION_PROBLEM,
					"SSH connection failed execution of command on host " + ssh.getIp(), ex);
		}
	}

	/**
	 * Stats the remote file first so that a null stat gets its own "does not exist" message, then
	 * copies it. A -1 byte count from remoteToLocal or any IOException becomes
	 * REMOTE_DEVICE_COMMUNICATION_PROBLEM.
	 */
	public static void copyFileFromRemote(Sftp sftp, String fromFile, File toFile) throws OperationException {
		System.out.println(
				"RemotsCmdUtil.copyFileFromRemote: -- copying remote [" + fromFile + "] to local [" + toFile + "]");

		try {
			SFTPv3FileAttributes info = sftp.remoteStat(fromFile);
			if (null == info) {
				throw new OperationException(RequestConstants.ErrorTag.REMOTE_DEVICE_COMMUNICATION_PROBLEM,
						"Remote file " + fromFile + " does not exist on " + sftp.getIp());
			}

			System.out.println("RemotsCmdUtil.copyFileFromRemote: -- remote file length: " + info.size);

			long read = sftp.remoteToLocal(fromFile, toFile);

			if (-1 == read) {
				throw new OperationException(RequestConstants.ErrorTag.REMOTE_DEVICE_COMMUNICATION_PROBLEM,
						"Failed to read remote file " + fromFile + " on " + sftp.getIp());
			}

			System.out.println("RemotsCmdUtil.copyFileFromRemote: -- COMPLETE: " + read + " bytes transferred");
		} catch (IOException ex) {
			throw new OperationException(RequestConstants.ErrorTag.REMOTE_DEVICE_COMMUNICATION_PROBLEM,
					"Failed to copy file to " + sftp.getIp(), ex);
		}
	}

	private static void closit(InputStream is) {
		try {
			is.close();
		} catch (IOException ex) {
		}
	}

	/**
	 * Joins the parts with "/" and adds no leading or trailing slash; for example, ("tmp",
	 * "a.log") gives "tmp/a.log", and a single part comes back as it is.
	 */
	public static String genPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		String sep = "";

		for (String part : parts) {
			sb.append(sep).append(part);
			sep = "/";
		}

		return sb.toString();
	}
}
