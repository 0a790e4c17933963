/*
 * Pools worker threads that each run one command handler at a time. Mgr either reuses a parked
 * worker or starts a new one, tracks it as dispatched, and when it finishes either parks it again
 * or terminates it. Each worker blocks on its own lock until it is given a handler or told to
 * stop, runs the handler, then hands itself back to Mgr. When TmDaemon.threadFinished() returns
 * true after a run, the worker ends the whole process.
 */
package com.minezo.iwss.daemonimpl;

import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.daemon.Daemon;
import com.minezo.iwss.daemon.DaemonCommandHandler;
import com.minezo.iwss.daemon.DaemonThread;
import com.minezo.iwss.daemon.HaltableThread;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DaemonThreadImpl extends HaltableThread implements DaemonThread {
   
	public static class Mgr {
	        
	        private final Object m_lock = new Object();
	        /**
	         * Idle workers waiting for a handler. dispatch takes from the front and deallocate
	         * adds at the back, so the worker that has been idle longest is reused first.
	         */
	        private final List<DaemonThreadImpl> m_implsAvailable = new LinkedList<DaemonThreadImpl>();
	        private final Set<DaemonThreadImpl> m_implsDispatched = new HashSet<DaemonThreadImpl>();
	        private final TmLoggerSet m_loggers;
	        private final ThreadGroup m_tg;
	        private final Daemon m_daemon;
	        /**
	         * Count of worker threads made and not discarded. It goes up in makeImpl and down in
	         * discardImpl.
	         */
	        private int m_created = 0;
	        private final int  m_maxSavedImpls;

	        public static Mgr make(TmLoggerSet loggers, ThreadGroup tg, Daemon daemon, int maxSavedImpls) 
	            { return new Mgr(loggers, tg, daemon, maxSavedImpls); }
	        
	        private Mgr(TmLoggerSet loggers, ThreadGroup tg, Daemon daemon,int maxSavedImpls) { m_loggers = loggers; m_tg = tg; m_daemon = daemon; m_maxSavedImpls=maxSavedImpls;}

	        public DaemonThreadImpl dispatch(DaemonCommandHandler cmdHandler) {
	            synchronized (m_lock) {
	                DaemonThreadImpl worker;
	                if (0 == m_implsAvailable.size()) { worker = makeImpl(); }
	                else                              { worker = m_implsAvailable.remove(0); }
	                m_implsDispatched.add(worker);
	                worker.dispatch(cmdHandler);
	                return worker;
	            }
	        }
	        
	        public void deallocate(DaemonThreadImpl impl) {
	            synchronized (m_lock) {
	                m_implsDispatched.remove(impl);
	                
	                // Keeps at most m_maxSavedImpls idle workers. For example, with a limit of 2
	                // and two already parked, a third returning worker is terminated and its
	                // thread ends.
	                if(m_maxSavedImpls>m_implsAvailable.size())
	                	m_implsAvailable.add(impl);
	                else
	                	discardImpl(impl);
	            }
	        }
	        
	        private DaemonThreadImpl makeImpl() {
	            DaemonThreadImpl impl = new DaemonThreadImpl(m_loggers, m_tg, this);
	            ++m_created;
	            
	            impl.setDaemon(false);
	            // The thread starts right away, but run() blocks on m_lock until dispatch supplies
	            // a handler, so dispatch can safely follow start.
	            impl.start();
	            
	            return impl;
	        }
	        
	        private void discardImpl(DaemonThreadImpl impl) {
	        	impl.setTerminated();
	            --m_created;
	        }
	    }

	public DaemonThreadImpl(TmLoggerSet loggers, ThreadGroup tg, Mgr mgr) { super(tg, "TmDaemon Worker"); m_loggers = loggers; m_mgr = mgr; }
	
	void dispatch(DaemonCommandHandler cmdHandler) {
	    synchronized (m_lock) {
	        m_cmdHandler = cmdHandler; // Must not be null
	        m_cmdHandler.setWorkerThread(this);
	        // Wakes the run loop, which sees a non-null handler and leaves its wait.
	        m_lock.notify(); // Get started!
	    }
	}
	public void setTerminated() { synchronized (m_lock) { m_terminated=true; m_lock.notify(); } }

	public void run() {
	    while (true) {
	        synchronized (m_lock) {
	            while (true) {
	            	
	            	// define this way so that we can discard threads when we want to change the number of saved threads
	            	if(m_terminated)
	            		return;
	            	
	                if (null != m_cmdHandler) { break; }
	                // After an interrupt or a wakeup with nothing to do, the loop checks both
	                // conditions again.
	                try { m_lock.wait(); }
	                catch (InterruptedException e) { }
	            }
	        }
	        doWork();
	    }
	}
	private void doWork() {

	    TmDaemon.threadStarting();
	    
	    m_loggers.dispatch.log("{0} [{1}] Dispatched: {2} threads now active", 
	        new Object[] { getId(), getName(), TmDaemon.activeThreads() });
	    
	    long time = System.currentTimeMillis();
	    boolean doExit;
	    try {
	        m_cmdHandler.beginProcessing(); // Meat goes here...
	    }
	    catch (RuntimeException e) {
	        m_loggers.info.log("{0} [{1}] Command processing failed: {2}", 
	            new Object[] { getId(), getName(), e });
	    }
	    finally {
	        // This is in the finally block so it runs even when the handler fails. Without it,
	        // run() would run the same handler again instead of waiting.
	        m_cmdHandler = null;
	        
	        doExit = TmDaemon.threadFinished();
	        
	        final double latency = (System.currentTimeMillis() - time) / 1000.;
	        m_loggers.dispatch.log("{0} [{1}] Finished: after {2} seconds - {3} threads remain active", 
	            new Object[] { getId(), getName(), latency, TmDaemon.activeThreads() });
	        
	        // Hands this worker back for reuse or discard only after the handler is cleared.
	        m_mgr.deallocate(this);
	    }
	    if (! doExit) return;
	    m_loggers.info.log("All worker threads done, no master thread - Daemon exiting", new Object[0]);
	    // Status 0 ends the JVM, including any threads that are not daemon threads, such as these
	    // workers.
	    System.exit(0);
	}
	
	private final Object     m_lock = new Object();
	private final TmLoggerSet m_loggers;
	private final Mgr        m_mgr;
	private DaemonCommandHandler m_cmdHandler = null;
	private boolean			m_terminated=false;
}
