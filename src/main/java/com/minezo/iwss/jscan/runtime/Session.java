/*
 * Keeps one process-wide instance that holds the state the policy runtimes share: the registered
 * applets, the policy properties and messages, session-wide keys, and the dialogs, windows and
 * threads the applets open, so these can later be disposed or stopped. The static
 * setAppletInstance is the entry point. Only a call that finds no properties yet loads them from
 * its string, and messages are loaded the same way, so later calls only add applets. The
 * collection methods synchronize on m_stateLock. When stop() returns, stopCurrentThread parks the
 * caller forever on a separate monitor.
 */
package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton holding the state shared by the policy runtimes: the tracked
 * applets, the policy properties and messages, and the windows, dialogs
 * and threads started by the applets, so that they can be closed or
 * stopped when a policy is violated.
 */
public class Session {
	/**
	 * These three constants name the static setAppletInstance by class in slash notation, by
	 * method name, and by its JVM descriptor (Object, String, String) returning void.
	 */
	public static final String FULLNAME =
	  PolicyRuntime.classNameSlashNotation(Session.class);
	public static final String METH_SETAPPLETINSTANCE="setAppletInstance";
	public static final String PARAMDEF_SETAPPLETINSTANCE =
	 "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V";
	
	/**
	 * Values held by m_status; a new session starts in RUN.
	 */
	static final int RUN = 0, STOP = 1;

	/**
	 * Created eagerly when the class loads; get() and setAppletInstance both work on this one
	 * object.
	 */
	private static final Session ms_session = new Session();

	/**
	 * Only stopCurrentThread waits on this monitor, and nothing in this class notifies it.
	 */
	private final Object      m_waitForever   = new Object();
	private final Object      m_stateLock     = new Object();
	/**
	 * Each of these three tables maps an object to itself, so elements() yields the applets and
	 * contains() behaves like containsKey().
	 */
	private final Hashtable   m_applets       = new Hashtable();
	private final Hashtable   m_stoppedApplets  = new Hashtable();
	private final Hashtable   m_stoppedThreads   = new Hashtable();
	private final Hashtable   m_sessionKeys   = new Hashtable();
	private final Vector      m_openDialogs   = new Vector();
	private final Vector      m_activeWindows = new Vector();
	private final Vector      m_activeThreads = new Vector();

	/**
	 * Starts with no properties; setApplet replaces it once, on the first call that finds
	 * hasProps() false.
	 */
	private PolicyProps         m_props         = new PolicyProps();
	private int               m_offenseCount  = 0;
	private int               m_status 		  = RUN;
	private Msgs 			   m_msgs		   = new LocalMsgs();

	/**
	 *  registers an applet together with its policy properties and
	 *  messages; objects that are not applets are ignored
	 */
	public static synchronized void setAppletInstance(final Object app,
		final String props, final String msgs) {
		// A null app passes this check, so properties and messages can be installed before any
		// applet is registered; non-null objects that are not applets are dropped entirely.
		if (null != app && !(app instanceof Applet))
			return;

		ms_session.setApplet((Applet) app, props, msgs);
	}

	/**
	 * Synchronized on the class, the same lock as setAppletInstance.
	 */
	synchronized static Session get() { return ms_session; }

	private Session() {}

	// logical session status, RUN or STOP
	int getStatus() { return m_status; }

	/**
	 *  the policy properties of the session
	 */
	PolicyProps getProperties() { return m_props; }

	/**
	 *  number of offenses counted so far
	 */
	int getOffenceCount() { return m_offenseCount;  }

	/**
	 * Returns the same object as getProperties.
	 */
	PolicyProps getProps() { return m_props; }

	/**
	 *  session wide objects, shared between applets
	 */
	Object getKey(final Object key) { return m_sessionKeys.get(key); }

	Msgs getMsgs() { return m_msgs; }

	/**
	 *  retrieve a message text for display to the user
	 */
	String getMsg(final String key) { return getMsgs().getMsg(key); }

	/**
	 *  was it issued a stop command previously?
	 */
	boolean  isStoppedApplet(final Applet applet) {
		synchronized(m_stateLock) {
			return m_stoppedApplets.contains(applet);
		}
	}

	/**
	 *  the applets that the Session is currently tracking
	 */
	Enumeration getApplets() {
		synchronized(m_stateLock) {
			// The lock covers only the creation of the enumeration, not the caller's iteration
			// over the live table.
			return m_applets.elements();
		}
	}

	void incrOffenceCount() {
		synchronized(m_stateLock) {
			++m_offenseCount;
		}
	}

	void setStatus(final int status) {
		synchronized(m_stateLock) {
			m_status = status;
		}
	}

	void setKey(final Object key, final Object val) {
		synchronized(m_stateLock) {
			m_sessionKeys.put(key, val);
		}
	}

	void setMsgs(final Msgs msgs) {
		synchronized(m_stateLock) {
			m_msgs = msgs;
		}
	}

	void addOpenDialog(final Dialog d) {
		synchronized(m_stateLock) {
			// Duplicates are skipped, so a window or dialog shown twice is held once; the same
			// rule applies to windows and threads below.
			if (!m_openDialogs.contains(d)) {
				m_openDialogs.addElement(d);
			}
		}
	}

	void removeOpenDialog(final Dialog d) {
		synchronized(m_stateLock) {
			m_openDialogs.removeElement(d);
		}
	}

	void closeAllOpenDialogs() {
		synchronized(m_stateLock) {
			// Each dialog is disposed first, and the list is cleared only after every dialog has
			// been disposed.
			int cnt = m_openDialogs.size();

			for(int i = 0; i < cnt; i++) {
				((Dialog) m_openDialogs.elementAt(i)).dispose();
			}

			m_openDialogs.removeAllElements();
		}
	}

	void addActiveWindow(final Window w) {
		synchronized(m_stateLock) {
			if (!m_activeWindows.contains(w)) {
				m_activeWindows.addElement(w);
			}
		}
	}

	void removeActiveWindow(final Window w) {
		synchronized(m_stateLock) {
			m_activeWindows.removeElement(w);
		}
	}

	void closeAllActiveWindows() {
		synchronized(m_stateLock) {
			int cnt = m_activeWindows.size();

			for(int i = 0; i < cnt; i++) {
				Window w = (Window) m_activeWindows.elementAt(i);

				w.dispose();
			}

			m_activeWindows.removeAllElements();
		}
	}

	int getActiveWindowsCount() {
		synchronized(m_stateLock) {
			return m_activeWindows.size();
		}
	}

	void addActiveThread(final Thread thr) {
		synchronized(m_stateLock) {
			if (!m_activeThreads.contains(thr)) {
				m_activeThreads.addElement(thr);
			}
		}
	}

	int getActiveThreadsCount() {
		synchronized(m_stateLock) {
			// Removes dead threads in place. The index advances only when a thread is kept,
			// because a removal shifts the later elements down. For example, with [dead, live],
			// the live thread moves to index 0 and is checked next.
			for(int i = 0 ; i < m_activeThreads.size(); ) {
				Thread thr = (Thread) m_activeThreads.elementAt(i);

				if (!thr.isAlive())  {
					m_activeThreads.removeElementAt(i);
				}
				else {  i++; }
			}

			return m_activeThreads.size();
		}
	}

	void stopAllActiveThreads() {
		// The calling thread is skipped so it does not stop itself partway through the loop; it is
		// still dropped from the list below.
		final Thread curThr = Thread.currentThread();

		synchronized(m_stateLock) {
			for(int i=0; i<m_activeThreads.size(); i++) {
				try {
					Thread thr = (Thread) m_activeThreads.elementAt(i);

						if ( thr != curThr ) {
							boolean ok= true;
							syserr("--Stopping Thread " + thr.getName() + "...");
							try {
								thr.stop();
								// Each thread that was stopped is recorded, so wasStopped()
								// returns true when that thread later asks.
								m_stoppedThreads.put(thr, thr);
							}
							catch(Exception ex) {
								syserr("...FAILED: " + ex);
								ok = false;
							}

							if (ok)
								syserr("...DONE");
						}
				}
				catch(Exception ex) {
					// ignored
				}
			}

			// Clears every entry, including the current thread and any thread whose stop() failed.
			m_activeThreads.removeAllElements();
		}
	}

	boolean wasStopped() {
		synchronized(m_stateLock) {
			return m_stoppedThreads.containsKey(Thread.currentThread());
		}
	}

	void stopCurrentThread() {
		final Thread curThr = Thread.currentThread();

		synchronized(m_stateLock) {
			// Recording the thread before stop() means a second call on the same thread skips
			// stop() and goes straight to waiting. The lines after this block run only when stop()
			// returns normally or the thread was already recorded.
			if (!m_stoppedThreads.containsKey(curThr)) {
				syserr("-->> Calling stop() for thread " + curThr);
				m_stoppedThreads.put(curThr, curThr);
				curThr.stop();
			}
		}

		syserr("-->> Stop() for thread " + curThr + " failed, doing wait") ;

		// The loop never exits; an interrupt or a spurious wake-up just starts a new wait.
		while(true)    {
		// if stop() did not end the thread, pause it indefinitely

			synchronized(m_waitForever) {
				try {
					m_waitForever.wait();
				} catch(InterruptedException e) {}
			}

			syserr("-->> Woke up from wait(): " + curThr + " - waiting again");
		}
	}

	void setAppletStopped(final Applet applet) {
		synchronized(m_stateLock) {
			m_stoppedApplets.put(applet, applet);
		}
	}

	/**
	 *  returns the first displayable Frame containing a non-stopped
	 *  applet, otherwise the last containing Frame found, or null
	 */
	public Frame getActiveFrame() {
		// Example: applet A is stopped, B sits in a Frame that is not displayable, and C in one
		// that is; if B is visited before C, the result is C. The visit order follows the
		// Hashtable and is not defined.
		Frame lastFrame = null;

		for(Enumeration it = m_applets.elements(); it.hasMoreElements(); ) {
			Applet app = (Applet) it.nextElement();

			if (m_stoppedApplets.containsKey(app)) continue;

			Frame fr = getContainingFrame(app);

			if (null == fr) continue;

			lastFrame = fr;

			if (lastFrame.isDisplayable()) break;
		}

		syserr("-->> returning Frame " +
		 (null == lastFrame ? "NULL"
		                    : lastFrame.getClass().getName() +
		                       " - Displayable " + lastFrame.isDisplayable()));

		return lastFrame;
	}

	public boolean isInitialized() {
		return m_props.hasProps();
	}

	private void syserr(final String msg) {
		System.err.println(msg);
		System.err.flush();
	}

	private void setApplet(final Applet applet,
	 final String prop, final String msgs) {
		synchronized (m_stateLock) {
			// the applet may be null, only properties and messages are set then
			if(null != applet) {
				syserr("-->> setting applet " + applet);
				m_applets.put(applet, applet);
			}

			// Only the first call after startup sets properties and messages; later strings are
			// ignored once these are initialized.
			if (!m_props.hasProps()) {
				m_props = makeProperties(prop);

				dbgDumpProps();
			}

			if (!m_msgs.isInitialized()) {
				m_msgs = LocalMsgs.make(msgs);
			}
		}
	}

	private static String isNull(final Object val) {
		return null != val ? "NOT null" : "null";
	}

	/**
	 * Walks up the parent chain recursively and returns the first Frame, or null when the top is
	 * reached without one.
	 */
	private static Frame getContainingFrame(final Container cont) {
		if (null == cont) return null;

		if (cont instanceof Frame) {
			return (Frame) cont;
		}

		return getContainingFrame(cont.getParent());
	}

	private PolicyProps makeProperties(final String propStr) {
		return PolicyProps.make(propStr);
	}

	/**
	 *  keeps only the low byte of each char
	 */
	public static byte[] getAsciiBytes(final String stuff) {
		if (null == stuff)                return new byte[0];
		if (0 == stuff.length()) return new byte[0];

		final int len = stuff.length();

		byte[] ret = new byte[stuff.length()];

		for(int ii = 0; ii < len; ii++) {
			ret[ii] = (byte) stuff.charAt(ii);
		}

		return ret;
	}

	private void dbgDumpProps() {
		m_props.dbgDumpProps();
	}
}
