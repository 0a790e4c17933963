package com.minezo.iwss.daemon;

/** Thread halt interface. */
public interface Haltable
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
     * Request the worker to halt in a safe state after having completed any 
     * inline processing.
     */
    public void haltNow();

    /**
     * Request the worker to halt. If the worker is halting in a safe state 
     * after having completed any inline processing, its thread is optionally 
     * interrupted.
     * @param interrupt true to interrupt the worker thread if the thread is 
     * to wakeup from a wait or is not dispatched, or false to let the worker 
     * halt on its own.
     */
    public void haltNow(boolean interrupt);

    /**
     * Force an immediate halt of the worker. If the worker thread is delegated,
     * it is forcibly killed. If any inline processing is occurring, the worker
     * is asked to halt immediately which could result in a lockup - thus this
     * method should only be used in severe cases where an immediate halt is
     * required.
     * @param msToWait max milliseconds to wait for the worker to die.
     */
    public void forceHalt(int msToWait);

    /**
     * Set delegation state. 
     * @param onoff true if a request was delegated to the worker for 
     * processing, or false to reset for the next socket session.
     */
    public void setDispatched(boolean onoff);
}
