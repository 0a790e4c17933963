/*
 * Shared base for the runtime's modal alert dialogs: it fixes the title, size and border layout,
 * and shows the dialog on the AWT event thread while registering it with the session as open.
 * Subclasses call displayDialog, which refuses a dialog that is already disposed or one that
 * canDisplay rejects, then either shows it directly or hands it to the event thread and waits.
 * Disposal is guarded so it happens once, whether from a button or from the window's close
 * control.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;

/** 
 * This is the base class for all dialog classes needed by the 
 * runtime library.  It does little except guarantee a uniform
 * size and positioning, and display the dialog on the GUI thread.
 */
public class BaseDialog extends Dialog 
    implements WindowListener
{
    public static final int PANEL_WIDTH = 400;
    public static final int PANEL_HEIGHT = 150;
    private final Object disposeLock = new Object();

    private Session m_ses;
    private boolean m_disposed = false;

    public BaseDialog(Frame owner, Session ses)
    {
        // The final true makes the dialog modal, so show() blocks until the dialog is hidden or
        // disposed.
        super(owner, getMsg(ses, "instr.dialog.title.applet_alert"), true);
        m_owner = owner;
        m_ses = ses;
        addWindowListener(this);
        setSize(PANEL_WIDTH, PANEL_HEIGHT);
        setLayout(new BorderLayout(10,10));
    }

    /** may be overridden to add can't show circumstances */
    protected boolean canDisplay(){
        syserr("BaseDialog: owner frame is a " + m_owner.getClass().getName());
        return true;
    }

    protected String getMsg(String tag){
        return getMsg(m_ses, tag); 
    }

    protected static String getMsg(Session ses, String tag){
        if (null != ses){
            return ses.getMsg(tag);
        } 
        return Msgs.getDefaultMsg(tag);
    }

    /**
     * The session must be non-null here; when it has no active frame, a new, unshown Frame is used
     * as the owner.
     */
    protected static Frame getActiveFrame(Session ses){
        Frame fr = ses.getActiveFrame();
        if (null != fr){
            return fr;
        }
        return new Frame();
    }

    private void doDisplay(){
        if (null != m_ses){
            m_ses.addOpenDialog(this);
        }
        pack();
        StubAppletDisplay.setDialogPosition(this, this, PANEL_HEIGHT, PANEL_WIDTH);
        // Blocks until the dialog closes, so removeOpenDialog runs only after the user has
        // dismissed it.
        show();
        if (null != m_ses){
            m_ses.removeOpenDialog(this);
        }
    }

    protected void displayDialog(){
        if (m_disposed){
            syserr("BaseDialog: display() called for disposed dialog");
            return;
        }
        if(!canDisplay()){
            syserr("BaseDialog: not displaying: m_owner.isDisplayable() == " + m_owner.isDisplayable());
            return;
        }

        if (EventQueue.isDispatchThread()){
            doDisplay();
        } else {
	    // Off the event thread the work is handed over with invokeAndWait, which returns only
	    // after doDisplay, and so the modal show, has finished.
	    dispatch();
        }
    }

    private void dispatch(){
	Runnable act = new Runnable(){
            public void run(){
                doDisplay();
	    }
	};
	try {
	    EventQueue.invokeAndWait(act);
	} catch (InterruptedException e){
            // On interruption the wait ends early and the caller continues without waiting for the
            // dialog to close.
            syserr("BaseDialog: dispatch(): InterruptedException: " + e); 
	} catch (InvocationTargetException e){
	    syserr("BaseDialog: InvocationTargetException in displayDialog");
	    e.printStackTrace();
	}
    }
    
    /* The m_disposed flag, guarded by disposeLock, makes sure the
     * dialog is disposed only once even if dispose is called more
     * than once from different threads.
     */
    public void dispose(){
        synchronized(disposeLock){
            if (m_disposed){
                return;
            }
            m_disposed = true;
            super.dispose();
        }
    }

    protected static void syserr(String msg){
        System.err.println(msg);
    }

    private Frame m_owner;

    /**
     * Closing the window by its frame control disposes it the same way a button does.
     */
    public void windowClosing(WindowEvent e) {
        dispose();
    }
    public void windowClosed(WindowEvent e){}

    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
}
