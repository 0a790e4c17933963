/*
 * Tracks a background service's lifecycle flags (configured, quiesced, halting, reconfiguring,
 * unrecoverable error) and stops the service's own HaltableThread together with the other
 * HaltableThread workers in its thread group. Whether a dispatch context exists decides
 * configuration: without one the daemon starts quiesced, and wakeup refuses to clear that state.
 * setDaemonThread must be called before softHalt, haltAll or handleVMError, since all of them act
 * through that thread and its halt lock. Subclasses supply reconfig.
 */
package com.minezo.iwss.daemon;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;

public abstract class Daemon
{
    protected final TmLoggerSet		m_loggers;
    
    private Ctx                         m_dispatchCtx       = null;

    private boolean                     m_quiesced          = false;        // Quiesced while no dispatch context is set
    private boolean                     m_halting           = false;
    private boolean                     m_unrecoverableError= false;
    private boolean                     m_reconfigInProgress= false;
    private HaltableThread              m_myThread          = null;
    
    protected Daemon(TmLoggerSet loggers, Ctx dispatchCtx)
    {
    	m_loggers = loggers;
        m_dispatchCtx       = dispatchCtx;
    
        if( null == dispatchCtx )
        {
            m_quiesced = true;
        }
    }

    public Ctx getDispatchCtx()	{   return m_dispatchCtx;	}
    public boolean isConfigured()
    {   return (null != m_dispatchCtx); }
    public boolean isQuiesced()
    {   return m_quiesced;      }
    public boolean isHalting()
    {   return m_halting;       }
    public boolean isReconfigInProgress()
    {   return m_reconfigInProgress;   }
    public  HaltableThread      getDaemonThread()
    {   return m_myThread;      }
    public  boolean             unrecoverableErrorEncountered() 
    {   return m_unrecoverableError;    }
    
    public  void                setDaemonThread(HaltableThread myThread)
    {   m_myThread = myThread;      }
    public  void                setHaltRequested()
    {   m_halting = true;       }
    public  void                quiesce()
    {   m_quiesced = true;      }
    public  void                setReconfigInProgress()
    {   m_reconfigInProgress = true; m_quiesced = true; }
    
    public  boolean             wakeup()
    {
        if( null == m_dispatchCtx )
        {
            return false;
        }

        // Clearing both flags ends a reconfiguration begun by setReconfigInProgress, which had
        // also quiesced the daemon.
        m_quiesced = false;     m_reconfigInProgress = false;     return true;
    }
    
    public abstract boolean     reconfig(Keeper newConfig, String filename, DaemonReconfigCallBack callBack);

    // ------------------------------------------------------------------------

    public void     softHalt()
    {
        setHaltRequested(); m_myThread.haltNow(true);
    }

    public void     haltAll(boolean force)
    {
        // handleVMError takes this same lock before checking isHalting; Java monitors are
        // reentrant, so the nested acquisition when called from there does not block.
        synchronized(getDaemonThread().getHaltLock() )
        {
            setHaltRequested();
            // Workers are stopped before the daemon thread itself: with force each gets
            // forceHalt(200), otherwise haltNow(true).
            haltAllThreads(force);

            if( force )
            {
                m_myThread.forceHalt(200);
            }

            else
            {
                m_myThread.haltNow();
            }

            // Interrupting wakes the daemon thread from any blocking wait, sleep or join.
            m_myThread.interrupt();
        }
    }

    public void     handleVMError(VirtualMachineError vmErr)
    {
        try
        {
            m_loggers.error.log("Daemon: VirtualMachineError reported [{0}]", vmErr.getMessage());

            vmErr.printStackTrace();
        }

        catch(Throwable th) {}

        // Any failure while logging is ignored so this halt attempt still runs.
        try
        {
            synchronized(getDaemonThread().getHaltLock() )
            {
                if( ! isHalting() )
                {
                    haltAll(false);
                }

                // Set whether or not a halt was already under way, so
                // unrecoverableErrorEncountered reports it either way.
                m_unrecoverableError	= true;
            }
        }

        catch(ThreadDeath td)
        {
            // ThreadDeath is rethrown so a stopped thread still terminates; every other Throwable
            // is dropped.
            throw td;
        }

        catch(Throwable th) {}
    }

    protected void  haltAllThreads(boolean force)
    {
        ThreadGroup tg		= m_myThread.getThreadGroup();

        if( null == tg )
        {
            m_loggers.warn.log(
                    "Daemon.haltAllThreads: null ThreadGroup - cannot iterate to halt worker Threads" );
            return;
        }

        int active          = tg.activeCount();
        Thread[] thds	        = new Thread[active];
        // activeCount is only an estimate, so enumerate's return value, not the array length,
        // bounds the loop, and threads beyond the array size are skipped.
        active              = tg.enumerate(thds);
        m_loggers.debugFiner.log(" ----- HALTALL - ITERATING THREADS IN {0}", tg.getName() );

        for( int ii=0; ii<active; ++ii )
        {
            // The daemon thread is skipped because the caller halts it separately.
            if( m_myThread == thds[ii] || ! (thds[ii] instanceof HaltableThread) )
            {
                continue;	// IGNORE
            }

            m_loggers.debugFiner.log("-----    HALTING {0}", thds[ii].getName() );

            // A worker calling this on itself gets the plain haltNow(), never forceHalt, whatever
            // force is.
            if( Thread.currentThread() == thds[ii] )
            {
                ((HaltableThread) thds[ii]).haltNow();
            }

            else if( force )
            {
                ((HaltableThread) thds[ii]).forceHalt(200);
            }

            else
            {
                ((HaltableThread) thds[ii]).haltNow(true);
            }
        }
    }
}
