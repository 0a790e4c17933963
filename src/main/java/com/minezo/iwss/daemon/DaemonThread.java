package com.minezo.iwss.daemon;

/** Daemon worker thread interface. */
public interface DaemonThread
{
    /**
     * Query halting state of thread.
     * @return true if the thread is halting.
     */
    public boolean isHaltingNow();

    /**
     * Query halting state of thread and forcibly abort any inline operations
     * if halting.
     * @return true if the thread is halting.
     */
    public boolean isHaltingNowForced();

    /**
     * Get synchronization lock on halt status.
     * @return halt status lock.
     */
    public Object getHaltLock();

    /**
     * Query delegation state of thread.
     * @return true if a request has been delegated to the worker for 
     * processing, or any work has been performed during the current socket
     * session.
     */
    public boolean isDispatched();

    /**
     * Set delegation state.
     * @param onoff true if a request was delegated to the worker for 
     * processing, or false to reset for the next socket session.
     */
    public void setDispatched(boolean onoff);
}
