package com.minezo.iwss.daemon;

/**
 * Interruptable thread. Threads of this class may be safely interrupted and
 * halted via sync locks. A halt method provides a means of forcefully
 * interrupting the thread while allowing calling threads to safely halt
 * immediately following a call to the halt method.
 */
public class HaltableThread
			extends Thread
			implements Haltable
{
	private final Object m_haltLock = new Object();
	private boolean m_dispatched = false;
	private boolean m_haltingNow = false;
	private boolean m_force = false;

	/** Allocate a new HaltableThread with the given name. */
	public HaltableThread(String name) {
		super(name);
		// The thread id is added to the name so threads sharing a base name can be told apart, for
		// example "worker-42". getId is valid here because super() has already run.
		setName(makeThreadName(name, getId()));
	}

	/** Allocate a new HaltableThread with the given name and within the given group. */
	public HaltableThread(ThreadGroup group, String name) {
		super(group, name);
		setName(makeThreadName(name, getId()));
	}

	/** Allocate a new HaltableThread with the given name for the specified runnable object. */
	public HaltableThread(Runnable runnable, String name) {
		super(runnable, name);
		setName(makeThreadName(name, getId()));
	}

	/** Allocate a new HaltableThread with the given name and within the given group 
	 * for the specified runnable object. */
	public HaltableThread(ThreadGroup group, Runnable runnable, String name) {
		super(group, runnable, name);
		setName(makeThreadName(name, getId()));
	}

	/**
	 * Query halting state of thread.
	 * @return true if the thread is halting.
	 */
	public boolean isHaltingNow() {
		// This read is not synchronized, unlike isHaltingNowForced; callers that need a consistent
		// view hold getHaltLock themselves.
		return m_haltingNow;
	}

	/**
	 * Query halting state of thread and forcibly abort any inline operations
	 * if halting.
	 * @return true if the thread is halting.
	 */
	public boolean isHaltingNowForced() {
		synchronized (m_haltLock) {
			return m_haltingNow && m_force;
		}
	}

	/**
	 * Get synchronization lock on halt status.
	 * @return halt status lock.
	 */
	public Object getHaltLock() {
		return m_haltLock;
	}

	/**
	 * Query delegation state of thread.
	 * @return true if a request has been delegated to the worker for 
	 * processing, or any work has been performed during the current socket
	 * session.
	 */
	public boolean isDispatched() {
		return m_dispatched;
	}

	/**
	 * Set delegation state.
	 * @param onoff true if a request was delegated to the worker for 
	 * processing, or false to reset for the next socket session.
	 */
	public void setDispatched(boolean onoff) {
		m_dispatched = onoff;
	}

	/**
	 * Request the worker to halt in a safe state after having completed any 
	 * inline processing.
	 */
	public void haltNow() {
		haltNow(false);
	}

	/**
	 * Request the worker to halt. If the worker is halting in a safe state 
	 * after having completed any inline processing, its thread is optionally 
	 * interrupted.
	 * @param interrupt true to interrupt the worker thread if the thread is 
	 * to wakeup from a wait or is not dispatched, or false to let the worker 
	 * halt on its own.
	 */
	public void haltNow(boolean interrupt) {
		synchronized (m_haltLock) {
			m_haltingNow = true;
			// Without interrupt, only the flag is set, and the worker notices it at its next
			// check.
			if (!interrupt)
			return;
			// A dispatched worker is not interrupted unless a forced halt is in progress, so work
			// in progress is left to finish.
			if (!m_force && m_dispatched)
			return;
			interrupt();
		}
	}

	/**
	 * Force an immediate halt of the worker. If the worker thread is delegated,
	 * it is forcibly killed. If any inline processing is occurring, the worker
	 * is asked to halt - thus this method should only be used in severe cases
	 * where an immediate halt is required.
	 * @param msToWait max milliseconds to wait for the thread to terminate
	 * before stopping it.
	 */
	public void forceHalt(int msToWait) {
		// The halt lock is released before the join, so the worker can reach its own halt checks
		// and end while this waits up to msToWait.
		synchronized (m_haltLock) {
			if (!isAlive())
			return;
			// m_force is set before haltNow(true), so the interrupt reaches the thread even when
			// it is dispatched.
			m_force = true;
			haltNow(true);
		}
		try {
			join(msToWait);
		} catch (InterruptedException ignore) {}
		// After the wait has expired, a thread still alive is stopped with Thread.stop.
		if (isAlive())
		stop();
	}

	private static String makeThreadName(String name, long threadID) {
		return name + "-" + threadID;
	}
}
