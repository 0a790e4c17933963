package com.minezo.iwss.gui.servlet.util;

import com.trilead.ssh2.SFTPException;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.SFTPv3FileAttributes;
import com.trilead.ssh2.SFTPv3FileHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps an SFTP channel opened from an Ssh connection. close() shuts only this channel and leaves
 * the Ssh connection open.
 */
public class Sftp 
{
    /**
     * 32 * 1024 = 32768 bytes, used for each read or write call in both directions.
     */
    public static final int SFTP_MAX_READ_BUFFER_SIZE = 32 * 1024;

    private final Ssh m_ssh;
    private final SFTPv3Client m_sftp;

    private boolean m_closed = false;

    /**
     * The channel is opened before the constructor runs. If opening fails, the IOException
     * propagates and no Sftp is created.
     */
    public static Sftp make(Ssh ssh) throws IOException {
        SFTPv3Client sftp = ssh.makeSftp();
        return new Sftp(ssh, sftp);
    }

    private Sftp(Ssh ssh, SFTPv3Client sftp) {
        m_ssh = ssh;
        m_sftp = sftp;
    }

    /**
     * @return the ip of the host with which this sftp connection is communicating
     */
    public String getIp() {
        return m_ssh.getIp();
    }

    /**
     * @return the user which this sftp connection is communicating as
     */
    public String getUser() {
        return m_ssh.getUser();
    }

    /**
     * remoteExists() 
     * 
     * @param filePath  fully qualified file path
     * @return          true if the remote file exists
     * @throws IOException 
     */
    public boolean remoteExists(String filePath) throws IOException {
        // Returns false only for "no such file"; any other SFTP error is thrown.
        return (null == remoteStat(filePath)) ? false : true;
    }

    public SFTPv3FileAttributes remoteStat(String fname) throws IOException {
        try {
            return m_sftp.stat(fname);
        } catch (SFTPException ex) {
            // 2 is the SFTP "no such file" status code
            if (2 == ex.getServerErrorCode()) {
                return null;
            }
            throw ex;
        }
    }

    /**
     * remoteToLocal()
     * 
     * @param remoteFile    fully qualified remote file name
     * @param localFile     fully qualified local file name
     * @return              number of bytes received, -1 if no such
     *                      remote file
     * @throws IOException 
     */
    public long remoteToLocal(String remoteFile, File localFile) throws IOException {
        // The stat comes first so that a missing remote file returns -1 before any local file is
        // created or truncated.
        SFTPv3FileAttributes info = remoteStat(remoteFile);
        if (null == info) return -1L;

        SFTPv3FileHandle fh = m_sftp.openFileRO(remoteFile);
        long read = 0L;
        // Creates the local file, or truncates it if it already exists.
        OutputStream os = new FileOutputStream(localFile);
        try {
            byte [] buff = new byte[SFTP_MAX_READ_BUFFER_SIZE];

            while (true) {
                // The offset is the running byte count, and a negative length marks end of file. A
                // 70000-byte file reads 32768, 32768 and 4464 bytes, then -1, and returns 70000.
                int len = m_sftp.read(fh, read, buff, 0, buff.length);
                if (0 > len) break;
                read += len;
                os.write(buff, 0, len);
            }
            return read;

        } finally {
            // The local stream is closed first, and any error from that is swallowed, so the
            // remote handle is still closed.
            closeIt(os);
            m_sftp.closeFile(fh);
        }
    }

    /**
     * Transfer the given data to the host. The remote file is created,
     * or truncated if it already exists, before writing.
     * 
     * @param is           Data to be transferred to the remote SSH server.
     * @param remoteFile   filename to use on remote system
     * @return             number of bytes transferred
     * @throws IOException 
     */
    public long localToRemote(InputStream is, String remoteFile) throws IOException {
        m_sftp.closeFile(m_sftp.createFileTruncate(remoteFile));  // create and truncate file

        SFTPv3FileHandle fh = m_sftp.createFile(remoteFile);

        try {
            byte [] buff = new byte[SFTP_MAX_READ_BUFFER_SIZE];
            long read = 0L;

            while (true) {
                int len = is.read(buff, 0, buff.length);
                if (0 > len) break;
                // Writes at the offset before adding len. An empty stream writes nothing, returns
                // 0, and leaves an empty remote file.
                m_sftp.write(fh, read, buff, 0, len);
                read += len;
            }
            return read;

        } finally {
            // Only the remote handle is closed here; the input stream stays open for the caller to
            // close.
            m_sftp.closeFile(fh);
        }
    }

    public long localToRemote(File localFile, String remoteFile) throws IOException {
        // A missing local file returns -1 without creating or truncating anything on the remote
        // side.
        if (!localFile.exists()) return -1L;
        InputStream is = new FileInputStream(localFile);
        try {
            return localToRemote(is, remoteFile);
        } finally {
            // This overload opens its own stream, so it is also the one that closes it.
            closeIt(is);
        }
    }

    /**
     * remoteDeleteFile() Delete a plain file on the remote server. Does not
     * delete directories, character/block devices, symbolic links or 
     * anything at all exotic other than plain ordinary files.
     *
     * @param filePath Fully qualified path to the remote file.
     * @return true if the file no longer exists, false if it is not a regular
     *         file or could not be removed.
     */ 
    public boolean remoteDeleteFile(String filePath) {
        try {
            SFTPv3FileAttributes info = this.remoteStat(filePath);
            if (null == info) return true;  // file does not exist: happy!
            if (!info.isRegularFile()) return false;
            m_sftp.rm(filePath);
            return true;
        } catch (IOException ex) {
            // The failure is only printed to stdout; the caller sees nothing but false.
            System.out.println("IOException trying to remove remote file " + filePath + ex.toString());
        }
        return false;
    }

    /**
     * remoteDeleteDir() Delete a directory on the remote server. 
     *
     * @param dirPath Fully qualified path to the remote directory.
     * @return true if the directory no longer exists, false if it is not a
     *         directory or could not be removed.
     */ 
    public boolean remoteDeleteDir(String dirPath) {
        try {
            SFTPv3FileAttributes info = this.remoteStat(dirPath);
            if (null == info) return true;  // file does not exist: happy!
            if (!info.isDirectory()) return false;
            m_sftp.rmdir(dirPath);
            return true;
        } catch (IOException ex) {
            System.out.println("IOException trying to remove remote directory " + dirPath + ex.toString());
        }
        return false;
    }

    /**
     * remoteMkdir() 
     * @param dirPath           fully qualified name of the directory to be created.
     * @param posixPermissions  POSIX fine-grained permissions
     * @return                  true if the directory exists
     */
    public boolean remoteMkdir(String dirPath, int posixPermissions) {
        try {
            SFTPv3FileAttributes info = this.remoteStat(dirPath);
            if (null != info) {  // file exists: 
                // An existing non-directory is left alone and gives false.
                return info.isDirectory();  // happy if it's a directory
            }
            // The permissions apply only to a newly created directory; an existing one keeps its
            // own.
            m_sftp.mkdir(dirPath, posixPermissions);
            return true;
        } catch (IOException ex) {
            System.out.println("IOException trying to create remote directory " + dirPath + ex.toString());
        }
        return false;
    }

    public void close() {
        // A second close() does nothing. m_closed is set only after close() returns, so if close()
        // throws, the flag stays false.
        if (m_closed) return;
        m_sftp.close();
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    private static void closeIt(InputStream is) {
        try { is.close(); } catch (IOException ex) {}
    }

    private static void closeIt(OutputStream os) {
        try { os.close(); } catch (IOException ex) {}
    }
}
