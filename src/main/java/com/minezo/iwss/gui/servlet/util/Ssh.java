/*
 * Wraps a Trilead SSH-2 connection to run remote commands and collect their output. A caller gets
 * an authenticated instance from connect or make, which open the transport through doConnect and
 * log in through doAuth, returning null if either step fails. Each runRemoteCmd or
 * runRemoteShellCmds call opens its own Sess channel on the shared Connection, copies stdout and
 * stderr into the caller's streams through Sess.drain, then waits for an exit, closing the channel
 * in a finally block. Sess keeps the condition bits from its latest wait, and its query methods
 * read those stored bits, not live channel state.
 */
package com.minezo.iwss.gui.servlet.util;

import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionInfo;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Ssh
{
    /**
     * Size of the buffer Sess.drain allocates, so each read from stdout or stderr moves at most
     * 8192 bytes.
     */
    private static final int MAX_SSH_BUFFSIZE = 8192;
    /**
     * Used by the two-argument doConnect, where 10 seconds becomes a 10000 ms connect timeout.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_SECS = 10;

    private final Connection m_conn;
    private final String m_ip;
    private final String m_user;
    /**
     * Set by the first close so that later calls do not close the connection again.
     */
    private boolean m_closed = false;

    private Ssh(Connection conn, String ip, String user)
    {
        m_conn = conn;
        m_ip = ip;
        m_user = user;
    }

    /**
     * Returns null after logging when either the connection or the password login fails; a failed
     * login closes the already opened connection before returning.
     */
    public static Ssh connect(String ipAddr,int ssh_port,
                              String sshUser,String sshPw)
    {
        //Open ssh connection
        Connection sshConn = doConnect(ipAddr,ssh_port);
        if( null == sshConn )
        {
            System.out.println("Ssh.connect: ssh connect failed to "+ipAddr+":"+ssh_port);
            return null;
        }

        if( ! doAuth(sshConn,sshUser,sshPw) )
        {
            sshConn.close();
            System.out.println("Ssh.connect: ssh auth failed to "+ipAddr);
            return null;
        }

        return make(sshConn,ipAddr,sshUser);
    }

    /**
     * Wraps a Connection that is already connected and authenticated; no checks are made here.
     */
    public static Ssh make(Connection sshConn,String ip,String user)
    {
        return new Ssh(sshConn,ip,user);
    }

    public static Connection doConnect(String ip,int ssh_port)
    {
        return doConnect(ip,ssh_port,DEFAULT_CONNECT_TIMEOUT_SECS);
    }

    public static Connection doConnect(String ip,int ssh_port,
                                       int timeoutSecs)
    {
        // Zero or negative seconds give 0 ms, which Trilead treats as no connect timeout; 5
        // seconds gives 5000 ms.
        final int timeoutMs = (0 >= timeoutSecs) ? 0 : (1000*timeoutSecs);

        //Open ssh connection
        System.out.println("Ssh.doConnect:  Opening SSH Connection to "
                           +ip+":"+ssh_port);
        Connection sshConn = new Connection(ip,ssh_port);

        ConnectionInfo ci;
        try
        {
            ci = sshConn.connect(null,timeoutMs,0);
        }
        catch(IOException ex)
        {
            System.out.println("Ssh.doConnect: SSH Connect failed: "+ex);
            sshConn.close();
            return null;
        }

        // A null ConnectionInfo counts as a failure, so the connection is closed and null is
        // returned.
        if( null != ci )
        {
            return sshConn;
        }
        
        System.out.println("----** Connect failed");
        sshConn.close();
        return null;
    }

    /**
     * Returns false both when the server rejects the password and when the exchange throws,
     * logging the exception and its cause; the caller must close the connection itself.
     */
    public static boolean doAuth(Connection sshConn,String user,String pw)
    {
        System.out.println("Ssh.doAuth: Authenticating SSH Connection as "+user);
        try
        {
            if( sshConn.authenticateWithPassword(user,pw) )
            {
                return true;
            }
        }
        catch(IOException ex)
        {
            System.out.println("Ssh.doAuth: SSH Auth failed: "+ex.toString());
            Throwable cause = ex.getCause();
            if( null != cause )
            {
                System.out.println("Full cause:"+cause.toString());
            }

            return false;
        }

        System.out.println("Ssh.doAuth: SSH Auth failed");
        return false;
    }

    /**
     * Same steps as connect, but failures return null without the log lines that connect prints.
     */
    public static Ssh make(String ip,int ssh_port,
                           String user,String pw)
    {
        //Open ssh connection
        Connection sshConn = doConnect(ip,ssh_port);
	if( null == sshConn ) return null;

        if( ! doAuth(sshConn,user,pw) )
        {
            sshConn.close();
            return null;
        }

        return new Ssh(sshConn,ip,user);
    }

    public String getIp()
    {
        return m_ip;
    }

    public String getUser()
    {
        return m_user;
    }

    public void close()
    {
        if( m_closed ) return;
        m_closed = true;
        
        m_conn.close();
    }

    public boolean isClosed()
    {
        return m_closed;
    }

    /**
     * Each call builds a separate SFTP client over this instance's connection.
     */
    public SFTPv3Client makeSftp()
        throws IOException
    {
        return new SFTPv3Client(m_conn);
    }

    /**
     * Returns the remote exit status, or -1 if no session could be opened or the command ended by
     * signal. A drain timeout is tolerated, but waitForExit throws IOException if no exit arrives
     * within timeoutSecs; the session is closed in every case.
     */
    public int runRemoteCmd(String cmd,
                            OutputStream out,
                            OutputStream err,
                            int timeoutSecs)
        throws IOException
    {
        final Sess sess = openSession();
        if( null == sess ) return -1;
        
        try
        {
            sess.execCmd(cmd);
            sess.drain(out,err,timeoutSecs,MAX_SSH_BUFFSIZE,true);
            return sess.waitForExit(timeoutSecs);
        }
        finally
        {
            sess.close();
        }
    }

    /**
     * Before each command it reads whatever the shell has printed so far, quietly accepting a
     * cmdTimeoutSecs timeout, then writes the command and a newline. After the last command a
     * strict drain throws if output stops with no EOF or exit, so unless the commands make the
     * shell exit, the call ends in a timeout IOException.
     */
    public int runRemoteShellCmds(String[] cmds,
                                  OutputStream out,
                                  OutputStream err,
                                  int cmdTimeoutSecs,
                                  int exitTimeoutSecs)
        throws IOException
    {
        final Sess sess = openSession();
        if( null == sess ) return -1;
        
        try
        {
            final Shell shell = sess.openShell();
            try
            {
                for(String cmd: cmds)
                {
                    shell.read(out,err,cmdTimeoutSecs);
                    shell.write(cmd+"\n");
                }
                
                shell.drain(out,err,exitTimeoutSecs);
                return shell.waitForExit(exitTimeoutSecs);
            }
            finally
            {
                shell.close();
            }
        }
        finally
        {
            sess.close();
        }
    }

    public Sess openSession()
        throws IOException
    {
        final Session session = m_conn.openSession();
        if( null == session ) return null;

        return new Sess(session);
    }

    /**
     * Thin view over a Sess started as an interactive shell; every call forwards to that Sess.
     */
    public class Shell
    {
        private final Sess m_sess;
        
        Shell(Sess sess)
        {
            m_sess = sess;
        }

        public void close()
        {
            m_sess.close();
        }

        public void write(String data)
            throws IOException
        {
            // getBytes uses the platform default charset to encode the command text.
            final OutputStream os = m_sess.getStdin();
            os.write(data.getBytes());
        }

        /**
         * Tolerant drain: a timeout with no output returns quietly.
         */
        public void read(OutputStream outSink,OutputStream errSink,
                         int timeoutSecs)
            throws IOException
        {
            m_sess.drain(outSink,errSink,timeoutSecs,MAX_SSH_BUFFSIZE,true);
        }

        /**
         * Strict drain: throws IOException when a wait times out while the stored bits show no
         * EOF, exit or close.
         */
        public void drain(OutputStream outSink,OutputStream errSink,
                          int timeoutSecs)
            throws IOException
        {
            m_sess.drain(outSink,errSink,timeoutSecs,MAX_SSH_BUFFSIZE,false);
        }

        public int waitForExit(int timeoutSecs)
            throws IOException
        {
            return m_sess.waitForExit(timeoutSecs);
        }
    }

    /**
     * Wraps one Trilead Session channel. m_lastConditions records the mask returned by the latest
     * waitForCondition, and the timeout, eof, closed and exit queries all test that stored mask.
     */
    public class Sess
    {
        /**
         * Wake-up set for drain: new data on either stream, or any sign that the channel is
         * ending.
         */
        private static final int SSH_WAIT_CONDITIONS =
            ChannelCondition.CLOSED       |
            ChannelCondition.STDOUT_DATA  | ChannelCondition.STDERR_DATA |
            ChannelCondition.EXIT_STATUS  |
            ChannelCondition.EXIT_SIGNAL  | ChannelCondition.EOF;

        private final Session m_sess;

        private int m_lastConditions = 0;
        
        Sess(Session sess)
        {
            m_sess = sess;
        }

        public void close()
        {
            m_sess.close();
        }

        public OutputStream getStdin()
        {
            return m_sess.getStdin();
        }

        public void execCmd(String cmd)
            throws IOException
        {
            m_sess.execCommand(cmd);
        }

        /**
         * The PTY request has to come before startShell, because a terminal can only be requested
         * before the shell starts.
         */
        public Shell openShell()
            throws IOException
        {
            m_sess.requestDumbPTY();
            m_sess.startShell();
            return new Shell(this);
        }

        public boolean timeout()
        {
            return checkCondition(ChannelCondition.TIMEOUT);
        }

        public boolean eof()
        {
            return checkCondition(ChannelCondition.EOF);
        }

        public boolean closed()
        {
            return checkCondition(ChannelCondition.CLOSED);
        }

        public boolean exited()
        {
            return checkCondition(ChannelCondition.EXIT_STATUS|ChannelCondition.EXIT_SIGNAL);
        }

        public boolean exitStatus()
        {
            return checkCondition(ChannelCondition.EXIT_STATUS);
        }

        public boolean exitSignal()
        {
            return checkCondition(ChannelCondition.EXIT_SIGNAL);
        }

        /**
         * Loops until the stored mask shows a timeout, an exit status or an exit signal; any other
         * returned bit, such as EOF alone, starts another wait of up to timeoutSecs. Returns the
         * remote status, or -1 when the process ended by signal.
         */
        public int waitForExit(int timeoutSecs)
            throws IOException
        {
            while( true )
            {
                doWait(ChannelCondition.EXIT_STATUS|ChannelCondition.EXIT_SIGNAL,
                       timeoutSecs);

                if( timeout() )
                {
                    System.out.println("Ssh.waitForExit: TIMEOUT received after "
                                       +timeoutSecs+" secs");
                    throw new IOException("Timeout while waiting for session exit.");
                }

                if( exitStatus() )
                {
                    System.out.println("Ssh.waitForExit: EXIT_STATUS received");
                    return m_sess.getExitStatus();
                }

                if( exitSignal() )
                {
                    System.out.println("Ssh.waitForExit: EXIT_SIGNAL received");
                    return -1;
                }
                
                //any other condition: keep waiting for the exit
            }
        }
        
        /**
         * Converts seconds to milliseconds, so 3 becomes 3000, and 0 becomes 0, which Trilead
         * treats as no limit. The stored mask is replaced, not merged.
         */
        private void doWait(int conditions,int timeoutSecs)
        {
            m_lastConditions =
                m_sess.waitForCondition(conditions,timeoutSecs*1000);
        }
        
        /**
         * Reads stderr, then stdout, until EOF or an exit appears in the stored mask or a wait
         * times out. When bytes are already available it reads them without waiting, so the mask
         * still holds bits from the previous wait and an earlier EOF can end the loop.
         */
        private void drain(OutputStream outSink,OutputStream errSink,
                           int timeoutSecs,int buffSize,boolean tolerateTimeout)
            throws IOException
        {
            final InputStream stdout = m_sess.getStdout();
            final InputStream stderr = m_sess.getStderr();
            final byte[] buffer = new byte[buffSize];

            /*
             * We're either going to read every available byte from our read
             *  sources, and return to the caller,
             * Or, we'll wait for output to be available and, after that,
             *  we'll do as above.
             * After processing available data, if the session has not
             *  indicated something really bad has happened, we'll return
             *  to the caller; it has to check the session state itself.
             */
            while( true )
            {
                boolean dataAvailable =
                    (stdout.available() > 0) || (stderr.available() > 0);
                // Clears a TIMEOUT left by an earlier wait, so it cannot end a pass that read data
                // without waiting.
                m_lastConditions &= ~ChannelCondition.TIMEOUT;
                
                if( ! dataAvailable )
                {
                    doWait(SSH_WAIT_CONDITIONS,timeoutSecs);
                    dataAvailable = checkCondition(ChannelCondition.STDOUT_DATA |
                                                   ChannelCondition.STDERR_DATA);
                }

                /*
                 *  Drain stderr before stdout
                 */
                if( dataAvailable )
                {
                    Ssh.readAvailable(stderr,errSink,buffer);
                    Ssh.readAvailable(stdout,outSink,buffer);
                }
                
                if( timeout() )
                {
                    // A timeout with a termination bit set is only logged and never throws, even
                    // when tolerateTimeout is false.
                    if( closed() || exited() || eof() )
                    {
                        System.out.println("Ssh.drainSession: TIMEOUT with termination status set");
                    }
                    else if( ! tolerateTimeout )
                    {
                        throw new IOException("Timeout while waiting for data from peer.");
                    }
                    
                    return;
                }
                
                if( eof() || exited() )
                {
                    System.out.println("Ssh.drainSession: EOF, EXIT_STATUS, or EXIT_SIGNAL");
                    return;
                }
            }
        }

        /**
         * True when any bit of val is in the stored mask, so exited matches either exit bit.
         */
        private boolean checkCondition(int val)
        {
            return (m_lastConditions & val) != 0;
        }

    }

    /**
     * Copies bytes while available reports more, up to buffer.length per read; a null sink
     * discards them, and a read returning -1 writes nothing.
     */
    private static void readAvailable(InputStream source,OutputStream sink,byte[] buffer)
        throws IOException
    {
        while( source.available() > 0 )
        {
            final int len = source.read(buffer);
            if( (null != sink) && (len > 0) ) sink.write(buffer,0,len);
        }
    }
    
}
