/*
 * Asks the user in a modal dialog whether an applet operation may proceed and returns ALLOW,
 * DISALLOW or DESTROY. The button handler writes the choice into m_act and disposes the dialog,
 * which ends the blocking wait in display, which then reads m_act.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * This is the dialog that asks the user whether an applet operation
 * may proceed.  It returns one of three actions: ALLOW, DISALLOW
 * or DESTROY
 */
public class AllowDialog extends BaseDialog implements ActionListener { 
    public static final int ALLOW=0;
    public static final int DISALLOW=1;
    public static final int DESTROY=2;

    private Button b_allow, b_disallow, b_stop;
    /**
     * Holds the default passed to make until a button overwrites it, so closing the window by its
     * frame control leaves the default in place.
     */
    private int m_act;

    static AllowDialog make(String msg, Session ses, int dflt){
        Frame owner = getActiveFrame(ses);
        return new AllowDialog(owner, msg, ses, dflt);
    }

    private AllowDialog(Frame owner, String msg, Session ses, int dflt)
    {
        super(owner, ses);
        m_act = dflt;
        Label lbl = new Label(msg, Label.CENTER);
        lbl.setForeground(Color.red);
        add("Center", lbl);
        b_allow = new Button(getMsg("instr.button.allow"));
        b_disallow = new Button(getMsg("instr.button.disallow"));
        b_stop = new Button(getMsg("instr.button.stop_applet"));
        Panel p = new Panel();
        p.add(b_allow);
        p.add(b_disallow);
        p.add(b_stop);
        add("South", p);
	b_allow.addActionListener(this);
	b_disallow.addActionListener(this);
	b_stop.addActionListener(this);
    }

    public int display(){
        displayDialog();
        // Read only after displayDialog returns; for example, with dflt DISALLOW and the window
        // closed without a button press, the result is DISALLOW.
        return m_act;
    }

    public void actionPerformed(ActionEvent ev){
        Object src = ev.getSource();
	if (src == b_allow){
	    m_act = ALLOW;
	    dispose();
	} else if (src == b_disallow){
	    m_act = DISALLOW;
	    dispose();
	} else if (src == b_stop){
	    m_act = DESTROY;
	    dispose();
	} 
    }
}
