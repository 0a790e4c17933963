/*
 * Serves one client socket session for the daemon: reads one command code per message, runs
 * daemon-management commands (halt, quiesce, wakeup, state query, reconfig) inline, and hands
 * every other code to a handler built by the factory. Control runs from beginProcessing through
 * commandLoop, which uses waitReadable, then either a DaemonCmd's exec or checkReject followed by
 * delegate and invokeHandler. A semaphore shared with other handlers bounds concurrent delegated
 * work. After each delegated command, tryGC may start a background collection before the permit is
 * released. The GC flags are static, so they are shared by every handler in the JVM.
 * setWorkerThread must be called before beginProcessing, because commandLoop and waitReadable
 * dereference m_workerThread. Reconfig replies are sent later through reconfigCallback.
 */
package com.minezo.iwss.daemon;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CmdAbortedException;
import com.minezo.iwss.commandhandler.CmdException;
import com.minezo.iwss.commandhandler.CmdSocket;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.CommandHandlerFactory;
import com.minezo.iwss.commandhandler.Op;
import com.minezo.util.TempFileMgr;
import com.minezo.util.logger.TmLogger;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Daemon server command handler for daemon management.
 */
public class DaemonCommandHandler
        extends CommandHandler
        implements DaemonReconfigCallBack
{
    /**
     * All custom Daemon commands inherit from this class.
     */
    public static abstract class DaemonCmd
            extends Op.Cmd
    {
        //
        // Atoms automatically register themselves in a global map of all
        // and resolve() can be used to map from values to canonical 
        // atoms via a simple map search.
        //
        private static final Map<Integer, DaemonCmd> ms_cmds = new HashMap<Integer, DaemonCmd>(10);

        /**
         * Factory method for resolving values to their corresponding atoms, 
         * or null if no atom matches the value.
         * @param value the value to resolve
         * @return the canonical atom corresponding to the given value, or null 
         * if no atom matches the value.
         */
        static DaemonCmd resolve(int value)
        {
            // A plain map lookup. For example, 100 resolves to CMD_HALT, while an unregistered
            // code such as 5 gives null, and commandLoop then treats that code as work to
            // delegate.
            return ms_cmds.get(value);
        }

        /**
         * Each instance registers itself as it is built, so the static constants below fill the
         * map when the class initializes. A second atom with the same code would replace the
         * earlier map entry.
         */
        private DaemonCmd(int value, String descr)
        {
            super(SYSTEM_OPS, value, descr);
            // Keys the registry by the inherited val field, so resolve finds this atom by that
            // code.
            ms_cmds.put(val, this);
        }
        
        /**
         * Execute the command.
         * @param cmds the server command handler which invoked the command
         * @return true if subsequent work should be handled - depends on the
         * command
         * @exception CmdException when the command fails
         */
        abstract boolean exec(DaemonCommandHandler cmds)
        throws CmdException;
    }

    /**
     * Session halt command.
     */
    public static final DaemonCmd CMD_HALT = new DaemonCmd(100, "HALT")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            // Each exec forwards to one private cmd method on the handler. The boolean it returns
            // becomes doMore in commandLoop, so false ends the session after the reply is sent.
            return cmds.cmdRequestHalt();
        }
    };

    /**
     * Forced session halt command.
     */
    public static final DaemonCmd CMD_FORCEHALT = new DaemonCmd(110, "FORCEHALT")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            // Returns false, like every halt variant, so the session closes once the reply is
            // sent.
            return cmds.cmdForceHalt();
        }
    };

    /**
     * Halt all command.
     */
    public static final DaemonCmd CMD_HALTALL = new DaemonCmd(120, "HALTALL")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            return cmds.cmdRequestHaltAll();
        }
    };

    /**
     * Forced halt all command.
     */
    public static final DaemonCmd CMD_FORCEHALTALL = new DaemonCmd(130, "FORCEHALTALL")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            return cmds.cmdForceHaltAll();
        }
    };

    /**
     * Soft halt command.
     */
    public static final DaemonCmd CMD_SOFTHALT = new DaemonCmd(140, "SOFTHALT")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            return cmds.cmdRequestSoftHalt();
        }
    };

    /**
     * Configuration data update command.
     */
    public static final DaemonCmd CMD_GLOBAL_CONFIG = new DaemonCmd(200, "GLOBAL_CONFIG")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            // Returns false even though the reconfig outcome is only reported later through
            // reconfigCallback.
            return cmds.cmdConfigData();
        }
    };

    /**
     * Quiesce command.
     */
    public static final DaemonCmd CMD_QUIESCE = new DaemonCmd(300, "QUIESCE")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            return cmds.cmdQuiesce();
        }
    };

    /**
     * Wakeup command.
     */
    public static final DaemonCmd CMD_WAKEUP = new DaemonCmd(310, "WAKEUP")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            // Wakeup and getstate are the only daemon commands here that return true and keep the
            // session reading further commands.
            return cmds.cmdWakeup();
        }
    };

    /**
     * Get daemon state command.
     */
    public static final DaemonCmd CMD_GETSTATE = new DaemonCmd(320, "GETSTATE")
    {
        boolean exec(DaemonCommandHandler cmds)
        throws CmdException
        {
            return cmds.cmdGetState();
        }
    };

    /** Custom result atom signalling daemon is quiesced */
    public static final Op.Rslt RESULT_QUIESCED = new Op.Rslt(SYSTEM_RSLTS, -40, "QUIESCED", "Daemon quiesced");
    /** Custom result atom signalling daemon is halting */
    public static final Op.Rslt RESULT_HALTING = new Op.Rslt(SYSTEM_RSLTS, -50, "HALTING", "Daemon halting");
    /** Custom result atom signalling daemon is waiting for configuration data */
    public static final Op.Rslt RESULT_NEEDSCONFIG = new Op.Rslt(SYSTEM_RSLTS, -60, "NEEDSCONFIG", "Daemon waiting for configuration data");
    /** Custom result atom signalling daemon is in the process of reconfiguration */
    public static final Op.Rslt RESULT_DOINGRECONFIG = new Op.Rslt(SYSTEM_RSLTS, -70, "DOINGRECONFIG", "Daemon reconfiguration in progress");
    /** Custom result atom signalling daemon overflow */
    public static final Op.Rslt RESULT_BUSY_TRY_AGAIN = new Op.Rslt(SYSTEM_RSLTS, -80, "BUSYTRYAGAIN", "Daemon pending work queue length exceeded - try again");

    /**
     * Divisor used by logGCStats; integer division truncates, so 3,500,000 bytes is logged as 3MB.
     */
    private static final int MB = 1024 * 1024;
    
    private final Daemon m_masterThread;
    private final CommandHandlerFactory m_handlerFactory;
    /**
     * Shared among handlers; its permits bound how many delegated commands run at once, and its
     * queue length counts the threads waiting for a permit.
     */
    private final Semaphore m_workerControl;
    /**
     * Most waiting threads tolerated before new delegated work is rejected with
     * RESULT_BUSY_TRY_AGAIN; the comparison is strict.
     */
    private final int m_maxDelegationQueue;
    /**
     * Percentage of max heap; when free heap is at or below this share a GC is started. Zero
     * disables threshold-based GC, leaving only the forced GC after an OutOfMemoryError.
     */
    private final int m_gcThresholdPct;
    /**
     * Null until setWorkerThread is called; halt state and the dispatched flag are read and
     * written through it.
     */
    private DaemonThread m_workerThread = null;

    /** 
     * Create new command handler for a client socket. The command handler
     * may use the provided thread-based worker pool to hand off client
     * requests to workers, which must obviously be synchronized.
     * @param loggers TmLogger set.
     * @param masterThread daemon server thread
     * @param cmdSocket command socket.
     * @param workerControl worker count control mechanism
     */
    public DaemonCommandHandler(TmLoggerSet loggers,
                                Daemon masterThread,
                                CommandHandlerFactory handlerFactory,
                                CmdSocket cmdSocket,
                                Semaphore workerControl,
                                int maxDelegationQueue,
                                int gcThresholdPct)
    {
        super(loggers, cmdSocket);
        m_masterThread = masterThread;
        m_handlerFactory = handlerFactory;
        m_workerControl = workerControl;
        m_maxDelegationQueue = maxDelegationQueue;
        m_gcThresholdPct = gcThresholdPct;
    }

    /** No temp file manager: always returns null. */
    public TempFileMgr getTempFileMgr()
    {
        // invokeHandler purges the temp file manager of the delegated handler, not this one.
        return null;
    }

    /** 
     * For SoftHalt: set reference to the worker thread.
     * @param workerThread command handler's worker thread
     */
    public void setWorkerThread(DaemonThread workerThread)
    {
        m_workerThread = workerThread;
    }

    /** 
     * Begins processing.
     * <p>
     * This method is invoked following creation of the command handler.
     * After processing is complete, the handler's associated CmdSocket is
     * shutdown and the socket closed.
     */
    public void beginProcessing()
    {
        try
        {
            // Exceptions from the loop are mapped to a response below; OutOfMemoryError is caught
            // before VirtualMachineError, so it is only reported and never passed to
            // handleVMError.
            commandLoop();
        }
        catch (IOException ex)
        {
            sendErrorResponse("IOEXCEPTION", ex);
        }
        catch (CmdAbortedException ex)
        {
            // No response is attempted, since the peer has already dropped the connection.
            m_loggers.info.log("CLIENT CONNECTION DROPPED ({0}): {1}", new Object[] { m_cmdSocket.getSourceDesc(), ex.getMessage() });
        }
        catch (CmdException ex)
        {
            warn(ex.formatMsg(), ex);
            // Sends the exception's own return code and message to the client, without letting a
            // send failure escape.
            sendResponseSafe(ex.getRetCode(), ex.formatMsg());
        }
        catch (Exception ex)
        {
            sendErrorResponse("UNCAUGHT EXCEPTION", ex);
        }
        catch (OutOfMemoryError oome)
        {
            sendErrorResponse("PROCESSING ERROR", oome);
        }
        catch (VirtualMachineError vme)
        {
            sendErrorResponse("PROCESSING ERROR", vme);
            // Reports the error to the client first, then lets the daemon react to the VM error.
            m_masterThread.handleVMError(vme);
        }
        catch (ThreadDeath err)
        {
            // Rethrown so a thread stopped by forceHalt actually ends; the finally still shuts
            // down the socket.
            throw err;
        }
        catch (Error err)
        {
            sendErrorResponse("PROCESSING ERROR", err);
        }
        finally
        {
            // always shut down the socket, however processing exited
            try { m_cmdSocket.shutdown(); } catch (Throwable th) {}
        }
    }

    private void commandLoop()
    throws Exception
    {
        boolean doMore = true;
        while (doMore)
        {
            // Clears per-command socket state before waiting for the next message.
            m_cmdSocket.reset();
            // A false result (halting, woken with no data, or no int available) ends the session
            // quietly.
            if (!waitReadable())
                break;

            m_loggers.debugFiner.log("Reading command...");
            CmdSocket.RecvBuffer recvBuff = m_cmdSocket.getRecvBuffer();
            recvBuff.recv();
            // Every message starts with an int command code, and any payload follows in the same
            // buffer.
            int cmd = recvBuff.dequeueInt();
            
            // Checked after the read and before the command is acted on, so a halt that arrived
            // while reading stops the session before any work starts.
            if (m_workerThread.isHaltingNow())
            {
                abortSessionSafe(RESULT_HALTING, "Jscan Daemon is halting");
                break;
            }
            
            // handle or delegate work
            DaemonCmd newCmd = DaemonCmd.resolve(cmd);
            // Logs "??" for codes that are not daemon commands, which are about to be delegated.
            m_loggers.debug.log("COMMAND RECEIVED: [{0}] {1}", new Object[] { cmd, (null != newCmd? newCmd : "??") });
            // Daemon commands run inline even while the daemon is quiesced or reconfiguring; only
            // delegated work goes through checkReject.
            if (null != newCmd)
                doMore = newCmd.exec(this);
            else
            {
                // A rejection has already been sent to the client, so the session ends. delegate's
                // own result is not used, and the loop goes on to the next waitReadable check.
                if (checkReject())
                    doMore = false;
                else
                    delegate(cmd, m_handlerFactory);
            }
        }
    }

    // handle SoftHalt when waiting for input
    private boolean waitReadable()
    throws CmdException
    {
        // Clears dispatched under the halt lock, so a halter that checks the flag under the same
        // lock sees this thread as idle and may interrupt it out of the wait.
        synchronized (m_workerThread.getHaltLock())
        {
            m_workerThread.setDispatched(false);
            if (m_workerThread.isHaltingNow())
                return false;
        }

        // Blocks outside the lock so halt requests can take the lock while this thread waits for
        // input.
        m_cmdSocket.waitReadable();

        synchronized (m_workerThread.getHaltLock())
        {
            if (m_workerThread.isHaltingNow())
                return false;
            // Readiness may end without data, for example after an interrupt, and that ends the
            // session.
            if (!m_cmdSocket.isReadable())  // woken without readable data
                return false;
            // Marked dispatched before the command is read, so a non-forcing halt that checks the
            // flag lets the command finish.
            m_workerThread.setDispatched(true);
        }

        // The session continues only if a full command int can be read.
        return m_cmdSocket.checkIntAvailable();
    }

    /**
     * The checks run in a fixed priority order: reconfig, then quiesced, then unconfigured, then
     * busy. With m_maxDelegationQueue 10, eleven waiting threads cause a rejection, while ten are
     * still accepted.
     */
    private boolean checkReject()
    throws CmdException
    {
        Op.Rslt rejectResult = null;
        String rejectDesc = null;
        if (m_masterThread.isReconfigInProgress())
        {
            rejectResult = RESULT_DOINGRECONFIG;
            rejectDesc = "Jscan Daemon reconfig in progress";
        }
        else if (m_masterThread.isQuiesced())
        {
            rejectResult = RESULT_QUIESCED;
            rejectDesc = "Jscan Daemon is quiesced";
        }
        else if (null == m_handlerFactory)
        {
            rejectResult = RESULT_NEEDSCONFIG;
            rejectDesc = "Jscan Daemon is not configured - no command handler";
        }
        else if (m_maxDelegationQueue < m_workerControl.getQueueLength())
        {
            rejectResult = RESULT_BUSY_TRY_AGAIN;
            rejectDesc = "Pending work queue length exceeded - try again later";
        }

        if (null == rejectResult)
            return false;
        // May throw CmdException if the send fails; beginProcessing then reports it.
        abortSession(rejectResult, rejectDesc);

        return true;
    }

    private boolean delegate(int cmd, CommandHandlerFactory handlerFactory)
    throws CmdException
    {
        m_loggers.diag.log("Delegation work queue length: {0}", new Object[] { m_workerControl.getQueueLength() });

        // Start time of the whole delegation, used to log the wait and total times.
        final long strtms = System.currentTimeMillis();

        // Loops only so that an interrupt which is not a forced halt retries the acquire.
        while (true)
        {
            // Wait for a free worker slot; it is released again below once
            // the work is done.
            boolean oomeThrown = false;
            try
            {
                // Blocks until a worker permit is free; the permit is returned only in the finally
                // below.
                m_workerControl.acquire();
            }
            catch (InterruptedException ex)
            {
                if (m_workerThread.isHaltingNowForced())
                {
                    m_loggers.diag.log("Halting: Aborting delegation wait after {0}ms wait", new Object[] { (System.currentTimeMillis() - strtms) });
                    abortSessionSafe(RESULT_HALTING, "Jscan Daemon is halting");
                    return false;
                }
                // No permit was taken on this path, so nothing is released; the acquire is simply
                // retried.
                continue;
            }

            try
            {
                // Checked again after acquiring, since the wait for a permit may have spanned a
                // forced halt.
                if (m_workerThread.isHaltingNowForced())
                {
                    m_loggers.diag.log("Halting before delegation");
                    abortSessionSafe(RESULT_HALTING, "Jscan Daemon is halting");
                    // Returning here still runs the finally, which releases the acquired permit.
                    return false;
                }
                invokeHandler(cmd, handlerFactory, strtms);
                return true;
            }
            catch (OutOfMemoryError err)
            {
                // Forces a GC attempt in the finally regardless of the heap threshold, then
                // rethrows to beginProcessing.
                oomeThrown = true;
                throw err;
            }
            finally
            {
                try
                {
                    // NOTE: this must happen prior to releasing the worker
                    // control semaphore else the acquiring thread will start
                    // work while GC is underway.
                    tryGC(m_loggers.diag, oomeThrown);
                }
                finally
                {
                    // Inner finally, so the permit is returned even if tryGC throws.
                    m_workerControl.release();
                }
            }
        }
    }

    /**
     * Used on halting paths where a failed send must not interrupt the shutdown.
     */
    private void abortSessionSafe(Op.Rslt rejectResult, String rejectDesc)
    {
        try
        {
            abortSession(rejectResult, rejectDesc);
        }
        catch (Exception ignore)
        {}
    }

    private void abortSession(Op.Rslt rejectResult, String rejectDesc)
    throws CmdException
    {
        sendResponse(rejectResult, rejectDesc);
    }

    private boolean cmdQuiesce()
    throws CmdException
    {
        m_loggers.info.log("CMD: Quiescing Daemon");
        m_masterThread.quiesce();
        sendResponse(RESULT_OK, "Jscan server quiesced");
        // The session ends after quiescing; later delegated work is rejected by checkReject.
        return false;
    }

    private boolean cmdWakeup()
    throws CmdException
    {
        m_loggers.info.log("CMD: Waking up Daemon");
        // wakeup returns false when the daemon has no configuration, and the client then gets
        // RESULT_BAD.
        if (m_masterThread.wakeup())
            sendResponse(RESULT_OK, "Jscan server wakeup");
        else
            sendResponse(RESULT_BAD, "Jscan server still quiesced - not configured");
        return true;
    }

    private boolean cmdGetState()
    throws CmdException
    {
        m_loggers.debug.log("CMD: Get Daemon State");

        // Precedence is halting, then reconfig, then quiesced, then ready. A quiesced daemon that
        // is not configured reports NEEDSCONFIG rather than QUIESCED.
        Op.Rslt result;
        String desc;
        if (m_masterThread.isHalting())
        {
            result = RESULT_HALTING;
            desc = "Halting";
        }
        else if (m_masterThread.isReconfigInProgress())
        {
            result = RESULT_DOINGRECONFIG;
            desc = "Reconfig in progress";
        }
        else if (m_masterThread.isQuiesced())
        {
            if (!m_masterThread.isConfigured())
            {
                result = RESULT_NEEDSCONFIG;
                desc = "Waiting for configuration data";
            }
            else
            {
                result = RESULT_QUIESCED;
                desc = "Quiesced";
            }
        }
        else
        {
            result = RESULT_OK;
            desc = "Ready";
        }

        sendResponse(result, "Jscan server state: "+desc);
        return true;
    }

    private boolean cmdRequestHalt()
    throws CmdException
    {
        m_loggers.info.log("CMD: Requesting Daemon halt");
        // Halts the master's daemon thread, not just this session's worker thread.
        m_masterThread.getDaemonThread().haltNow();
        sendResponse(RESULT_OK, "Jscan server halt requested");
        return false;
    }

    private boolean cmdForceHalt()
    throws CmdException
    {
        m_loggers.info.log("CMD: Forcing Daemon halt");
        // Passes 200 as the maximum milliseconds to wait for the thread to end before forcing it.
        m_masterThread.getDaemonThread().forceHalt(200);
        sendResponse(RESULT_OK, "Jscan server halt forced");
        return false;
    }

    private boolean cmdRequestSoftHalt()
    throws CmdException
    {
        m_loggers.info.log("CMD: Requesting Daemon soft halt");
        m_masterThread.softHalt();
        sendResponse(RESULT_OK, "Jscan server soft halt requested");
        return false;
    }

    private boolean cmdRequestHaltAll()
    throws CmdException
    {
        m_loggers.info.log("CMD: Requesting Daemon halt");
        // false requests a halt of everything, while cmdForceHaltAll passes true to force it.
        m_masterThread.haltAll(false);
        sendResponse(RESULT_OK, "Jscan server haltAll requested");
        return false;
    }

    private boolean cmdForceHaltAll()
    throws CmdException
    {
        m_loggers.info.log("CMD: Forcing Daemon halt");
        m_masterThread.haltAll(true);
        sendResponse(RESULT_OK, "Jscan server haltAll forced");
        return false;
    }

    private boolean cmdConfigData()
    throws CmdException
    {
        m_loggers.info.log("CMD: Reloading global TmDaemon configuration");
        // The properties text follows the command code in the same receive buffer.
        String newProps = m_cmdSocket.getRecvBuffer().dequeueString();
        // The Keeper gathers any problems found in the new configuration. Passing this as the
        // callback lets the master report the result to this client.
        Keeper keeper = new Keeper("Server Reconfig");
        cmdReconfig(keeper, newProps);
        return false;
    }

    // Update Daemon global configuration
    private boolean cmdReconfig(Keeper keeper, String propStr)
    {
        // The result of reconfig is not used by cmdConfigData, which always returns false.
        return m_masterThread.reconfig(keeper, propStr, this);
    }

    /**
     * Callback from Daemon reconfig completion thread - notify the client
     * of completion status.
     */
    public void reconfigCallback(Keeper keeper)
    {
        try
        {
            // Rejected configurations are logged at warn level and sent back as RESULT_BAD with
            // the keeper's problem text.
            if (keeper.hasProblems())
            {
                String problems = keeper.toString();
                m_loggers.warn.log("NEW CONFIGURATION REJECTED:");
                m_loggers.warn.log(problems);
                sendResponse(RESULT_BAD, problems);
            }
            else
            {
                sendResponse(RESULT_OK, "Reconfig accepted");
            }
        }
        catch (CmdException ex)
        {
            // Only {0} appears in the pattern, so only ex.toString() is shown in the message.
            m_loggers.warn.log("FAILED TO SEND CALLBACK RESPONSE: {0}", new Object[] { ex.toString(), ex });
        }
    }

    // Invokes delegated routine
    // NOTE: this runs in the dispatching thread context
    private void invokeHandler(int cmd, CommandHandlerFactory handlerFactory, final long strtms)
    throws CmdException
    {
        // Timestamps bracket the wait, the work and the cleanup. With wait start 1000, work start
        // 1300, cleanup 1800 and end 1850, the log shows 550ms working, 850ms including wait and
        // 50ms cleanup.
        final long workstrtms = System.currentTimeMillis();
        m_loggers.diag.log("Starting work after {0}ms wait - work queue now {1}", new Object[] { (workstrtms-strtms), m_workerControl.getQueueLength() });

        // Falls back to a fresh root context when the master provides none.
        Ctx dispatchCtx = m_masterThread.getDispatchCtx();
        if (null == dispatchCtx)
            dispatchCtx = Ctx.makeRoot();

        // The delegated handler shares this socket and reads the rest of the request from it.
        CommandHandler handler = handlerFactory.newCommandHandler(dispatchCtx, m_cmdSocket, cmd);
        // Fetched before processing so the finally can purge temp files even when processing
        // throws.
        TempFileMgr sessTempFileMgr = handler.getTempFileMgr();

        long cleanupstrtms;
        try
        {
            handler.beginProcessing();
        }
        finally
        {
            cleanupstrtms = System.currentTimeMillis();
            sessTempFileMgr.purge();
        }

        final long now = System.currentTimeMillis();
        m_loggers.diag.log("Work complete: {0}ms total working time; {1}ms time including wait; {2}ms temp file cleanup time", 
                new Object[] { (now-workstrtms),
                               (now-strtms),
                               (now-cleanupstrtms) });
    }

    // Background GC thread
    private static final Object ms_gcLock = new Object();
    /**
     * Count of GC runs, incremented by GC threads and shown only in the log.
     */
    private static int ms_gcCount = 0;
    /**
     * Set under ms_gcLock by doGC and cleared by the GC thread when its collection finishes; doGC
     * starts no new thread while it is true.
     */
    private static boolean ms_doingGC = false;
    /**
     * Runs the collection off the handler's thread, so releasing the worker permit need not wait
     * for it.
     */
    private static class GCThread extends Thread
    {
        private final TmLogger m_diagLogger;

        private GCThread(TmLogger diagLogger)
        {
            m_diagLogger = diagLogger;
        }

        /**
         * The flag is cleared in a finally, so a failed GC still allows later requests, and stats
         * are logged only after the flag is cleared.
         */
        public void run()
        {
            try
            {
                doGC();
            }
            catch (Exception ignore)
            {}
            catch (OutOfMemoryError err)
            {
                // ignore
            }
            finally
            {
                ms_doingGC = false;
            }

            try
            {
                logGCStats(m_diagLogger);
            }
            catch (Exception ignore)
            {}
            catch (OutOfMemoryError err)
            {
                // ignore
            }
        }

        private void doGC()
        {
            m_diagLogger.log("INVOKING GC ...");
            final long strtms = System.currentTimeMillis();
            // Finalization runs first, then two gc calls separated by yields.
            System.runFinalization();
            System.gc();
            Thread.yield();
            System.gc();
            Thread.yield();
            ms_gcCount++;
            m_diagLogger.log("... GC INVOKED (count {0}): {1}ms elapsed time", new Object[] { ms_gcCount, (System.currentTimeMillis()-strtms) });
        }
    }

    /**
     * An OutOfMemoryError while trying to start the GC skips the stats logging.
     */
    private void tryGC(TmLogger diagLogger, boolean force)
    {
        try
        {
            doGC(diagLogger, force);
        }
        catch (Exception ignore)
        {}
        catch (OutOfMemoryError err)
        {
            // ignore
            return;
        }

        try
        {
            logGCStats(diagLogger);
        }
        catch (Exception ignore)
        {}
        catch (OutOfMemoryError err)
        {
            // ignore
        }
    }

    private void doGC(TmLogger diagLogger, boolean force)
    {
        // The lock makes checking and setting ms_doingGC atomic across all handlers.
        synchronized (ms_gcLock)
        {
            if (ms_doingGC)
                return;

            if (!force)
            {
                // Zero disables threshold-based GC; a forced GC skips this check.
                if (0 == m_gcThresholdPct)
                    return;
                            
                MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
                MemoryUsage heapMemUsage = memBean.getHeapMemoryUsage();

                double heapMax = heapMemUsage.getMax();
                double memFree = heapMax - heapMemUsage.getUsed();
                // With a 1000MB max and 20 percent, the threshold is 200MB: 150MB free starts a
                // GC, 300MB free skips it, and exactly 200MB free still starts one.
                double threshold = heapMax * (m_gcThresholdPct/100.0);
                if (threshold < memFree)
                    return;
            }

            ms_doingGC = true;
        }
        
        // Started outside the lock; the flag set above keeps other handlers from starting another
        // thread.
        new GCThread(diagLogger).start();
    }
    
    private static void logGCStats(TmLogger diagLogger)
    {
        // Skips the memory queries when diagnostic logging is off.
        if (!diagLogger.isLogging())
            return;

        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heapMemUsage = memBean.getHeapMemoryUsage();
        MemoryUsage nonheapMemUsage = memBean.getNonHeapMemoryUsage();
        // Free is committed minus used, not max minus used.
        diagLogger.log("Memory usage: heap [{0}MB committed, {1}MB free]; non-heap [{2}MB committed, {3}MB free]",
                        new Object[] { (heapMemUsage.getCommitted()/MB),
                                       ((heapMemUsage.getCommitted()-heapMemUsage.getUsed())/MB),
                                       (nonheapMemUsage.getCommitted()/MB),
                                       ((nonheapMemUsage.getCommitted()-nonheapMemUsage.getUsed())/MB) });
    }

    /**
     * Swallows logging failures so error reporting never throws.
     */
    private void warn(String str, Throwable th)
    {
        try
        {
            m_loggers.warn.log(str+": {0}", new Object[] { th });
        }
        catch (Throwable ignore)
        {}
    }

    private void sendErrorResponse(String desc, Throwable th)
    {
        warn(desc, th);
        try
        {
            // The client gets RESULT_INTERNAL_ERR with the description and the throwable's text; a
            // send failure is only logged.
            sendResponse(RESULT_INTERNAL_ERR, desc+": "+th.toString());
        }
        catch (Throwable th2)
        {
            warn("Failed to send internal error response", th2);
        }
    }
}
