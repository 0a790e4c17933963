/*
 * Starts a TCP command daemon and keeps it running. startDaemon builds logging and a validated
 * config from the arguments, binds a listen channel and starts a non-daemon dispatcher thread that
 * runs run(). run() accepts connections while holding ms_daemonLock and wraps each in a
 * DaemonCommandHandler for the thread manager; a fair semaphore shared by every handler caps
 * concurrent workers. When the loop ends it may restart on the same config, and reconfig() halts
 * the daemon and restarts it on new config. Static counters under COUNT_LOCK track dispatcher and
 * worker threads plus a pending-restart flag, and run() and reconfig() call System.exit(0) only
 * once okToExit() reports all of them idle.
 */
package com.minezo.iwss.daemonimpl;

import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLogLevel;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CmdSocket;
import com.minezo.iwss.daemon.Daemon;
import com.minezo.iwss.daemon.DaemonCommandHandler;
import com.minezo.iwss.daemon.DaemonReconfigCallBack;
import com.minezo.iwss.daemon.HaltableThread;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * Jscan Daemon.
 *
 */
public final class TmDaemon extends Daemon implements Runnable
    {
    /**
     * Start result.
     */
    public static enum StartResult
        {
        /** Started O.K. */
        GOOD,

        /** General failure. */
        ERROR,

        /** Configuration error(s). */
        BAD_CONFIG,

        /** The listen port was in use. */
        BINDFAILURE_INUSE,
        };

    /**
     * Main.
     * @param args the arguments.
     */
    public static void main(String[] args)
        {
        // startDaemon returns as soon as the dispatcher thread is running, so on GOOD main simply
        // returns and the non-daemon dispatcher keeps the JVM alive.
        StartResult result = startDaemon(args);
        if (StartResult.GOOD == result)
            {
            return;
            }

        // The exit status is the enum ordinal, so ERROR exits with 1, BAD_CONFIG with 2 and
        // BINDFAILURE_INUSE with 3; GOOD (0) never reaches this line.
        System.exit(result.ordinal());
        }

    /**
     * Start daemon.
     * Note: on failure exceptions are caught inside, and the start fails.
     * @param args arguments.
     * @return start result.
     */
    public static StartResult startDaemon(String[] args)
        {
        // The keeper collects every configuration problem found during startup, from both
        // log-directory resolution and full config building, for the single check below.
        Keeper keeper = new Keeper("TmDaemon Init");
        // Logging is set up outside the try so that the catch blocks below always have loggers to
        // report through.
        TmLoggerSet loggers = initLogFile(keeper, args);

        // Defaults to ERROR so that any Throwable caught below leaves a failure result without
        // further assignment.
        StartResult result = StartResult.ERROR;
        try
            {
            loggers.info.log("Daemon initializing:", new Object[0]);
            loggers.info.log("    Current directory is {0}", new Object[] {(new File(".")).getAbsolutePath()});
            loggers.info.log("    Java JRE version is {0} from {1}", new Object[] {System.getProperty("java.version"), System.getProperty("java.vendor")});
            loggers.info.log("    JAVA_HOME is " + System.getProperty("java.home"), new Object[0]);
            TimeZone tz = TimeZone.getDefault();
            loggers.info.log("    Local TimeZone is {0}", new Object[] {tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT)});
            // maxMemory is in bytes, and dividing by 1048576 gives whole megabytes, e.g.
            // 2147483648 bytes logs as 2048MB.
            loggers.info.log("    Maximum memory limit is {0}MB", new Object[] {Runtime.getRuntime().maxMemory() / (1024 * 1024)});

            TmDaemonConfig basicCfg = TmDaemonConfig.make(keeper, args, loggers);

            // A single problem recorded anywhere in startup, including during initLogFile, blocks
            // the start and yields BAD_CONFIG.
            if (0 >= keeper.problems())
                {
                // The first start passes a null dispatch context; reconfig() passes the new
                // config's session context instead.
                result = startDaemon(null, basicCfg, loggers);
                }
            else
                {
                loggers.error.log("DAEMON CONFIGURATION PROBLEMS:\n{0}", new Object[] {keeper.toString()});
                result = StartResult.BAD_CONFIG;
                }
            }
        catch (ThreadDeath td)
            {
            // ThreadDeath is rethrown so the thread really stops, after a best-effort close of the
            // log that may not throw.
            try { SysLog.close(); } catch (Throwable th) { }
            throw td;
            }
        catch (Error err)
            {
            reportThrowable(loggers, err);
            }
        catch (Exception ex)
            {
            reportThrowable(loggers, ex);
            }

        // The log is closed only on failure; on success the dispatcher thread keeps using it.
        if (StartResult.GOOD != result)
            {
            SysLog.close();
            }

        return result;
        }

    /**
     * Applies the logging settings, opens and binds the listen channel, then starts the
     * dispatcher. Besides the first start, run() calls this for a restart on the same config and
     * reconfig() calls it with new config, so it takes no keeper and reports failure only through
     * its result.
     */
    private static StartResult startDaemon(Ctx dispatchCtx, TmDaemonConfig basicCfg, TmLoggerSet loggers)
        {
        Level logLvl = basicCfg.getLoggingLevel();
        SysLog.setLevel(logLvl);
        loggers.always.log("Logging Level set to {0}", new Object[] { logLvl.getName() });

        int fileSizeMaxMB = basicCfg.getLogFileSizeMaxMB();
        SysLog.setLogFileSizeLimit(fileSizeMaxMB);

        loggers.info.log("Using base directory   {0}", new Object[] {basicCfg.getBaseDir().getAbsolutePath()});
        loggers.info.log("Using log directory    {0}", new Object[] {basicCfg.getLogDir().getAbsolutePath()});
        loggers.info.log("Using temp directory   {0}", new Object[] {basicCfg.getTempDir().getAbsolutePath()});
        loggers.info.log("Max delegation queue   {0}", new Object[] {basicCfg.getDelegationQueueMax()});
        loggers.info.log("Max concurrent workers {0}", new Object[] {basicCfg.getDelegationConcurrentWorkers()});
        loggers.info.log("Daemon starting up.", new Object[0]);

        // The factory may be null; it is still handed to every DaemonCommandHandler created by
        // dispatch().
        if (null != basicCfg.getProcessorFactory())
            {
            loggers.info.log("NOTE: Processor factory configured - processing will be enabled", new Object[0]);
            }
        else
            {
            loggers.info.log("NOTE: Current configuration does not define a processor factory - processing is disabled", new Object[0]);
            }

        ServerSocketChannel listenSocket;
        try
            {
            // The channel is opened unbound; bindSocket binds it to the configured address.
            listenSocket = ServerSocketChannel.open();
            }
        catch (IOException ex)
            {
            loggers.error.log("Failed to acquire base unbound listen ServerSocketChannel", new Object[0]);
            ex.printStackTrace();
            return StartResult.ERROR;
            }

        String host = basicCfg.getHostIPAddr();
        int port = basicCfg.getListenPort();

        StartResult ret = bindSocket (listenSocket, loggers, host, port);
        if (StartResult.GOOD != ret)
            {
            // The unbound channel is closed on failure so no channel is left open when the start
            // fails.
            try { listenSocket.close(); } catch (Exception e) { }
            return ret;
            }

        // GOOD is returned once the thread is started; anything that goes wrong inside run() later
        // is handled there, not reported here.
        startDaemon(loggers, DAEMON_THREADGROUP, dispatchCtx, basicCfg, listenSocket);
        return StartResult.GOOD;
        }


    private static void startDaemon(TmLoggerSet loggers, ThreadGroup tg,
                                    Ctx dispatchCtx, TmDaemonConfig basicCfg, ServerSocketChannel listenSocket)
        {
        // A daemon thread group is destroyed automatically when its last thread ends; this does
        // not make the threads in it daemon threads.
        tg.setDaemon(true);
        TmDaemon daemon = new TmDaemon (loggers, dispatchCtx, basicCfg, listenSocket);
        HaltableThread daemonThread = new HaltableThread (tg, daemon, "TmDaemon Dispatcher");
        // The daemon needs its own thread before start, since run() polls isHaltingNow() on it and
        // reconfig() joins it.
        daemon.setDaemonThread(daemonThread);
        // Non-daemon, so the JVM stays up after main returns while this thread runs.
        daemonThread.setDaemon (false);
        daemonThread.start ();
        }

    private static StartResult bindSocket (ServerSocketChannel listenSocket, TmLoggerSet loggers, String host, int port)
        {
        loggers.debug.log ("Acquiring Master listen socket {0}:{1}", new Object[] { host, "" + port });
        InetSocketAddress address;
        try
            {
            // UnknownHostException is an IOException, so an unresolvable host is reported through
            // the catch below as ERROR.
            InetAddress hostInetAddr = InetAddress.getByName(host);
            address = new InetSocketAddress(hostInetAddr, port);
            }
        catch (IOException ex)
            {
            loggers.error.log("Failed to acquire Master listen socket: {0}:{1}", new Object[] { host, "" + port });
            ex.printStackTrace();
            return StartResult.ERROR;
            }

        loggers.debug.log ("Binding Master listen socket to {0}:{1}", new Object[] { host, "" + port });
        try
            {
            // The backlog of 1000 sets how many pending connections may queue before accept()
            // takes them.
            listenSocket.socket().bind(address, SERVER_SOCKET_BACKLOG);
            }
        catch (IOException ex)
            {
            StartResult ret;
            // An address in use is recognised only by this exact message text; any other bind
            // failure text maps to ERROR.
            if (ALREADY_BOUND_MSG.equals(ex.getMessage()))
                {
                loggers.error.log("Failed to bind Master listen socket: {0}:{1} - already in use", new Object[] { host, "" + port });
                ret = StartResult.BINDFAILURE_INUSE;
                }
            else
                {
                loggers.error.log("Failed to bind Master listen socket: {0}:{1}", new Object[] { host, "" + port });
                ex.printStackTrace();
                ret = StartResult.ERROR;
                }
            return ret;
            }

        try
            {
            // Querying socket options can fail only after the bind has succeeded, so such a
            // failure just loses this log line and the result stays GOOD.
            ServerSocket sok = listenSocket.socket();
            loggers.info.log("Master socket settings:\n"
                + "    bound to : {0}\n"
                + "    receive buffer size: {1}\n"
                + "    SO_TIMEOUT: {2}\n"
                + "    Backlog: {3}",
                new Object[] { sok.getLocalSocketAddress(),
                        sok.getReceiveBufferSize(),
                        sok.getSoTimeout(),
                        SERVER_SOCKET_BACKLOG });
            }
        catch (IOException ex)
            {
            // Ignored
            }

        return StartResult.GOOD;
        }


    /**
     * Logging options are read straight from the arguments here because the full config is not
     * built until after logging exists.
     */
    private static TmLoggerSet initLogFile(Keeper keeper, String[] args)
        {
        File logDirFile = getLogDir(keeper, args);
        if (null == logDirFile)
            {
            // With no usable log directory the emergency logger is used; the problems that caused
            // this stay in the keeper, so the check in startDaemon rejects the start.
            return SysLog.initEmergency();
            }

        // Falls back to INFO when the argument is absent; parseLevel is given MIN_LOGGING_LEVEL as
        // its second argument.
        String logLvl = TmDaemonConfig.CFG_JSCAN_LOG_LOGGING_LVL.getFrom(args, "INFO");
        Level lvl = TmLogLevel.parseLevel(logLvl, TmDaemonConfig.MIN_LOGGING_LEVEL);

        // Bad values here are recorded on keeper.dataProblem and count toward the startup problem
        // check.
        boolean retainConsole = TmDaemonConfig.CFG_JSCAN_LOG_RETAIN_CONSOLE.getValue(keeper.dataProblem, args);
        boolean captureSystem = TmDaemonConfig.CFG_JSCAN_LOG_CAPTURE_SYSTEM.getValue(keeper.dataProblem, args);
        int fileSizeMaxMB = TmDaemonConfig.CFG_JSCAN_LOG_MAX_FILE_SIZE.getValue(keeper.dataProblem, args);

        SysLog.init(logDirFile, lvl,
            "jscan.log", LOGGER_NAME, retainConsole, captureSystem, true, fileSizeMaxMB);
        TmLoggerSet loggers = SysLog.getLoggerSet();
        loggers.info.log("\n====< JAVASCAN LOG START >================================================================\n", new Object[0]);

        return loggers;
        }


    /**
     * Resolves the log directory: the base directory comes first because the default log directory
     * is base/log and an explicit log directory is resolved against the base.
     */
    private static File getLogDir (Keeper keeper, String[] args)
        {
        // Need baseDirFile to establish dfltLogDir, then use it to determine the base log value.
        File baseDirFile = TmDaemonConfig.CFG_JSCAN_BASE_DIR.getValue(keeper.dataProblem, args, null);
        // Stops before building any path on a base directory that failed to resolve.
        if (keeper.hasProblems())
            {
            return null;
            }

        // For example, a base of /opt/jscan gives a default of /opt/jscan/log.
        File dfltLogDir = new File (baseDirFile, "log");
        File logDirFile = TmDaemonConfig.CFG_JSCAN_LOG_DIR.getValue(keeper.dataProblem, args, baseDirFile);
        if (null == logDirFile)
            {
            // Not specified - validate the default log dir and use it.
            TmDaemonConfig.CFG_JSCAN_LOG_DIR.validate(keeper.dataProblem, dfltLogDir, ConfigUtil.DIR_WRITABLE);
            // The default is used only after it has been validated as a writable directory.
            logDirFile = dfltLogDir;
            }

        // A problem from any lookup above returns null, which switches initLogFile to emergency
        // logging.
        return (!keeper.hasProblems()) ? logDirFile : null;
        }


    /**
     * Any failure while logging is swallowed so that a top-level catch block in startDaemon cannot
     * throw again.
     */
    private static void reportThrowable(TmLoggerSet loggers, Throwable th)
        {
        String type = (th instanceof Exception) ? "EXCEPTION" : "ERROR";
        try
            {
            loggers.error.log("TmDaemon.main(): unhandled {0} at top level", new Object[] { type, th });
            }
        catch (Error err) { /* ignored */ }
        catch (Exception ex) { /* ignored */ }
        }


    // ###################################   Daemon-specific aspects   ###################################

    private static final ThreadGroup DAEMON_THREADGROUP = new ThreadGroup("TmDaemon Master TG");


    public static final String LOGGER_NAME = "iwss.jscan";

    /**
     * Passed as the accept backlog to bind and shown in the socket settings log.
     */
    public static final int SERVER_SOCKET_BACKLOG = 1000;

    // Locks serializing the listen loop and reconfiguration
    private static final Object ms_daemonLock = new Object();
    /**
     * run() holds ms_daemonLock for its whole loop and cleanup, and reconfig() holds
     * ms_configLock, so two reconfigurations never overlap.
     */
    private static final Object ms_configLock = new Object();

    /**
     * Compared exactly against the bind exception message in bindSocket.
     */
    private static final String ALREADY_BOUND_MSG = "Address already in use";

    /**
     * Guards the three counters below; every writer holds it, but activeThreads() reads without
     * it.
     */
    private static final Object COUNT_LOCK = new Object();

    /**
     * ms_activeThreads counts workers, ms_masterThreadCount counts dispatchers inside run(), and
     * ms_doingReconfig marks a restart in progress so that exit is deferred.
     */
    private static int ms_activeThreads = 0;
    private static int ms_masterThreadCount = 0;
    private static boolean ms_doingReconfig = false;

    /**
     * Set before workers are halted for a restart, so okToExit() stays false until a replacement
     * dispatcher has counted itself.
     */
    private static void setDoingRestart()
        {
        synchronized (COUNT_LOCK)
            {
            ms_doingReconfig = true;
            }
        }

    private static void clearDoingRestart()
        {
        synchronized (COUNT_LOCK)
            {
            ms_doingReconfig = false;
            }
        }

    /**
     * Counting a new dispatcher also clears the restart flag, since the gap the flag was bridging
     * is now closed.
     */
    private static void incrMasterThread()
        {
        synchronized (COUNT_LOCK)
            {
            ms_masterThreadCount++;
            ms_doingReconfig = false;
            }
        }

    /**
     * Decrement and test happen under one lock hold, so no other counter change can fall between
     * them.
     */
    private static boolean decrMasterThread()
        {
        synchronized (COUNT_LOCK)
            {
            ms_masterThreadCount--;
            return okToExit();
            }
        }

    /**
     * Calling this from decrMasterThread or threadFinished re-enters COUNT_LOCK, which is allowed
     * because Java monitors are reentrant.
     */
    static boolean okToExit()
        {
        synchronized (COUNT_LOCK)
            {
            return (0 == ms_masterThreadCount) && (0 == ms_activeThreads) && !ms_doingReconfig;
            }
        }

    /**
     * Paired with threadFinished(), which returns whether the process may now exit.
     */
    static void threadStarting()
        {
        synchronized (COUNT_LOCK)
            {
            ms_activeThreads++;
            }
        }

    static boolean threadFinished()
        {
        synchronized (COUNT_LOCK)
            {
            ms_activeThreads--;
            return okToExit();
            }
        }

    /**
     * Read without COUNT_LOCK, so the value can be stale.
     */
    public static int activeThreads()
        {
        return ms_activeThreads;
        }

    private final ServerSocketChannel m_listenSocket;

    private final DaemonThreadImpl.Mgr m_threadMgr;
    private TmDaemonConfig m_basicCfg;
    /**
     * Shared by every command handler this daemon creates, so the worker cap applies across all
     * connections.
     */
    private final Semaphore m_workerControl;

    /**
     * Created only by the static startDaemon, which starts the thread after setting it on the
     * instance.
     */
    private TmDaemon (TmLoggerSet loggers, Ctx dispatchCtx, TmDaemonConfig basicCfg, ServerSocketChannel listenSocket)
        {
        super(loggers, dispatchCtx);

        m_basicCfg = basicCfg;
        m_listenSocket = listenSocket;
        m_threadMgr = DaemonThreadImpl.Mgr.make(m_loggers, DAEMON_THREADGROUP, this, 25);
        // Permits equal the configured concurrent worker count, and fairness grants them in
        // request order.
        m_workerControl = new Semaphore(basicCfg.getDelegationConcurrentWorkers(), true);
        }


    // ###################################   Listen loop   ###################################

    public void run()
        {
        boolean okToExit;

        // Counted before the lock is taken, so a replacement dispatcher that is blocked waiting
        // for ms_daemonLock already keeps okToExit() false.
        incrMasterThread();

        // A restart started from inside this block spawns a new dispatcher that blocks here until
        // this thread has closed the listen channel and left the block.
        synchronized (ms_daemonLock)
            {
            Throwable problem = null;
            boolean tryRestart = false;
            SocketChannel socket = null;
            try
                {
                m_loggers.info.log("----- Entering listen loop -----", new Object[0]);
                while (true)
                    {
                    // Halting is checked both before and after accept() because accept() blocks
                    // and a halt may arrive while it waits.
                    if (getDaemonThread().isHaltingNow()) break;
                    m_loggers.debug.log("Waiting...", new Object[0]);
                    socket = listen();

                    m_loggers.debug.log("--- socket accept with m_haltRequested {0} --- [{1}]",
                        new Object[] { getDaemonThread().isHaltingNow(), getDaemonThread().getName() });

                    if (getDaemonThread().isHaltingNow()) break;

                    if (null != socket)
                        {
                        dispatch (socket);
                        // Cleared after handing off, so the finally block does not close a
                        // connection now owned by the handler.
                        socket = null;
                        }
                    else
                        {
                        // A null result without a halt means accept was interrupted; a closed
                        // channel then triggers a restart, otherwise the loop waits again.
                        if (!m_listenSocket.isOpen())
                            {
                            tryRestart = true;
                            break;
                            }
                        }
                    }
                }
            catch (ClosedByInterruptException ex)
                {
                problem = ex;
                tryRestart = true;
                }
            catch (IOException ex)
                {
                problem = ex;
                tryRestart = true;
                }
            catch (ThreadDeath ex)
                {
                // ThreadDeath is rethrown; the finally block still closes the channels, but
                // nothing after this block runs.
                throw ex;
                }
            catch (OutOfMemoryError ex)
                {
                // IO failures and OutOfMemoryError lead to a restart attempt, while any other
                // Throwable only ends the loop.
                problem = ex;
                tryRestart = true;
                }
            catch (Throwable ex)
                {
                problem = ex;
                }
            finally
                {
                try { m_loggers.info.log("Closing master listen socket", new Object[0]); } catch (Throwable ex) { }
                // The listen channel is closed on every exit path from the loop.
                try { m_listenSocket.close(); } catch (Throwable ex) { }
                try
                    {
                    if ((null != socket) && socket.isOpen())
                        {
                        socket.close();
                        }
                    }
                catch (Throwable ex)
                    {
                    // Ignored
                    }
                }

            try
                {
                if (null != problem)
                    {
                    m_loggers.error.log("Listen loop exited: unhandled Throwable: {0}", new Object[] { problem.getMessage() });
                    problem.printStackTrace();
                    }
                if (getDaemonThread().isHaltingNow())
                    {
                    m_loggers.info.log("----- Jscan Daemon terminating - haltNow requested -----", new Object[0]);
                    }
                else
                    {
                    if (tryRestart)
                        {
                        // The flag is set before the workers are halted, so none of them finishing
                        // can make okToExit() true while no replacement dispatcher is counted yet.
                        setDoingRestart();
                        haltAllThreads(false);
                        m_loggers.info.log("----- Jscan Daemon terminating - Attempting restart -----", new Object[0]);
                        // The restart reuses the current config and dispatch context; if it fails,
                        // the flag is cleared so the exit check below can succeed.
                        if (StartResult.GOOD != startDaemon (getDispatchCtx(), m_basicCfg, m_loggers))
                            {
                            clearDoingRestart();
                            }
                        }
                    else
                        {
                        // With no restart wanted, all worker threads are halted before this
                        // dispatcher finishes.
                        haltAllThreads(false);
                        m_loggers.info.log("----- Jscan terminating -----", new Object[0]);
                        }
                    }
                }
            catch (Throwable ex)
                {
                // Ignored
                }
            }

        // If workers or another dispatcher remain, this thread just returns and leaves the exit to
        // them; for example, with one worker still active, decrMasterThread returns false.
        okToExit = decrMasterThread();
        if (!okToExit)
            {
            return;
            }
        try
            {
            m_loggers.info.log("--Master thread done, no workers left - Daemon exiting", new Object[0]);
            }
        catch (Throwable th)
            {
            // ignored
            }
        // Reached only when no dispatchers, no workers and no restart remain, and ends the whole
        // JVM with status 0.
        System.exit(0);
        }

    // ###################################   Dynamic reconfiguration   ###################################

    /**
     * Reconfigure the daemon.
     * @param keeper keeper supplied by the entity posting the new config.
     * @param propStr the new configuration data.
     * @param callback callback for posting the outcome.
     * @return true if the configuration is unchanged or the daemon was restarted with the new configuration.
     * If the new config data is bad, the **current** Daemon remains running.
     */
    @Override
    public boolean reconfig (final Keeper keeper, String propStr, DaemonReconfigCallBack callback)
        {
        synchronized (ms_configLock)
            {
            m_loggers.info.log ("New configuration data received - validating ...", new Object[0]);

            // Identical properties invoke the callback and return true without a restart.
            if (!m_basicCfg.propsAreDifferent(propStr))
                {
                m_loggers.info.log ("... New configuration data is same as current - doing nothing", new Object[0]);
                callback.reconfigCallback(keeper);
                return true;
                }

            // Problems already in the caller's keeper are counted so that only problems added by
            // this config reject it; for example, 2 before and 2 after accepts, while 3 after
            // rejects.
            int keeperState = keeper.problems();

            final String rejectStr1 = "... Invalid configuration data - rejecting";
            final String rejectStr2 = "... Failure processing configuration data - rejecting";
            // The first message is used unless building the config threw, in which case the second
            // one is used.
            String rejectStr = rejectStr1;

            TmDaemonConfig basicCfg = null;
            try
                {
                basicCfg = TmDaemonConfig.make(keeper, propStr, m_loggers);
                }
            catch (Exception ex)
                {
                keeper.processProblem.log("Unhandled Exception during configuration processing", new Object[] { ex });
                rejectStr = rejectStr2;
                }
            catch (ThreadDeath err)
                {
                throw err;
                }
            catch (OutOfMemoryError err)
                {
                keeper.processProblem.log("OutOfMemoryError thrown during configuration processing", new Object[] { err });
                rejectStr = rejectStr2;
                }
            catch (Error err)
                {
                keeper.processProblem.log("Error thrown during configuration processing", new Object[] { err });
                rejectStr = rejectStr2;
                }

            if (keeper.problems() <= keeperState)
                {
                // The poster hears acceptance through the callback before the running daemon is
                // taken down.
                setReconfigInProgress();
                callback.reconfigCallback(keeper);

                m_loggers.info.log ("----- New configuration accepted - halting current Jscan daemon -----", new Object[0]);
                // With the flag set, the old dispatcher's decrMasterThread returns false after the
                // halt, so it returns instead of exiting the JVM.
                setDoingRestart();
                haltAll(false);
                try
                    {
                    // Joining waits until the old run() has closed its listen channel and left
                    // ms_daemonLock before the new one binds.
                    getDaemonThread().join ();
                    }
                catch (InterruptedException ex)
                    {
                    // ignored
                    }

                m_loggers.info.log ("----- Restarting Jscan daemon with new configuration -----", new Object[0]);
                // Set again right before the start, so the flag holds until the new dispatcher's
                // incrMasterThread clears it.
                setDoingRestart();
                // The new dispatcher gets its dispatch context from the new config's session
                // context.
                StartResult result = startDaemon(basicCfg.getSessionCtx(), basicCfg, m_loggers);
                if (StartResult.GOOD != result)
                    {
                    clearDoingRestart();
                    // A failed start leaves no dispatcher; if no workers remain either, the
                    // process exits because nothing is left to serve.
                    if (okToExit())
                        {
                        System.exit(0);
                        }
                    }
                return StartResult.GOOD == result;
                }
            else
                {
                // On rejection the current daemon keeps running unchanged and the caller's keeper
                // carries the problems.
                m_loggers.warn.log (rejectStr, new Object[0]);
                callback.reconfigCallback(keeper);
                return false;
                }
            }
        }

    // ###################################   Socket management   ###################################

    private void dispatch(SocketChannel socket)
        throws IOException
        {
        // Each accepted connection gets its own handler that shares the daemon-wide worker
        // semaphore and takes its queue limit and GC threshold percentage from the current config.
        CmdSocket cmdSocket = makeCmdSocket(socket);
        DaemonCommandHandler cmdHandler = new DaemonCommandHandler (m_loggers, this, m_basicCfg.getProcessorFactory(),
                cmdSocket, m_workerControl, m_basicCfg.getDelegationQueueMax(), m_basicCfg.getGCThresholdPct());
        // The handler runs on a thread from the manager, so the listen loop goes straight back to
        // accept().
        m_threadMgr.dispatch(cmdHandler);
        }

    private CmdSocket makeCmdSocket(SocketChannel socket)
        throws IOException
        {
        Socket sok = socket.socket();
        try
            {
            // TCP_NODELAY turns off Nagle batching so that small replies are sent at once; failing
            // to set it only logs a warning.
            sok.setTcpNoDelay(true);
            }
        catch (SocketException ex)
            {
            m_loggers.warn.log("Failed to set option on socket", new Object[] { ex });
            }
        // Switched to non-blocking mode before wrapping; for an already accepted, connected
        // channel finishConnect returns true right away.
        socket.configureBlocking(false);
        socket.finishConnect();
        logOpts (sok);
        return new CmdSocketImpl (socket, m_loggers);
        }

    private void logOpts(Socket sok)
        {
        // Socket options are queried only when debug logging would show them.
        if (!m_loggers.debug.isLogging())
            {
            return;
            }

        try
            {
            m_loggers.debug.log("Command socket:\n"
                + "    receive buffer size: {0}\n"
                + "    send buffer size:    {1}\n"
                + "    SO_TIMEOUT:  {2}\n"
                + "    SO_LINGER:   {3}\n"
                + "    TCP_NODELAY: {4}",
                new Object[] { sok.getReceiveBufferSize(),
                    sok.getSendBufferSize(),
                    sok.getSoTimeout(),
                    sok.getSoLinger(),
                    sok.getTcpNoDelay() });
            }
        catch (SocketException ex)
            {
            // Ignored
            }
        }

    /**
     * accept() blocks because the channel is never switched to non-blocking mode; an interrupt
     * closes the channel and yields null, and any other IOException reaches run(), which attempts
     * a restart.
     */
    private SocketChannel listen()
        throws IOException
        {
        try
            {
            return m_listenSocket.accept();
            }
        catch (ClosedByInterruptException ex)
            {
            // good - shutting down.
            m_loggers.debug.log("Socket listen interrupted - socket closed.", new Object[0]);
            return null;
            }
        }
    }
