package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * This dialog class simply puts up a dialog with a String of 
 * content, and an OK button to dismiss the dialog.  No return
 * value is defined. 
 */
public class AlertDialog extends BaseDialog implements ActionListener
{ 
    private final Button b_ok;

    /**
     * Builds a modal alert owned by the session's active frame, or by a fresh Frame when the
     * session has none.
     */
    static AlertDialog make(Session ses, String msg, String msgTag){
        Frame owner = getActiveFrame(ses);
        return new AlertDialog(owner, ses, msg, msgTag);
    }

    private AlertDialog(Frame owner, Session ses, String msg, String msgTag)
    {
        super(owner, ses);
        setForeground(Color.red);
        add("North", new Label(getMsg(msgTag), Label.CENTER));
        add("Center", StubAppletDisplay.getTextArea(msg));
        Panel p = new Panel();
        b_ok = new Button(getMsg("instr.button.OK"));
        p.add(b_ok);
        add("South", p);
	b_ok.addActionListener(this);
    }

    public void display(){
        displayDialog();
    }

    /**
     * Only the OK button closes the dialog from here; closing the window is handled by
     * BaseDialog.windowClosing.
     */
    public void actionPerformed(ActionEvent ev){
        Object src = ev.getSource();
	if (src == b_ok){
	    dispose();
	}
    }      
}
