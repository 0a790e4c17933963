/*
 * Asks the user a yes/no question in a dialog owned by the session's active frame, showing the
 * caller's message above a localized text looked up by msgTag; display() shows it and returns the
 * answer that actionPerformed stored.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public
class OkDialog extends BaseDialog implements ActionListener {
    static
    OkDialog make(final String msg, final Session ses, final String msgTag, final boolean dflt) {
        final Frame owner = getActiveFrame(ses);
        return new OkDialog(owner, msg, ses, msgTag, dflt);
    }

    private
    OkDialog(final Frame owner, final String msg, final Session ses, final String msgTag, final boolean dflt) {
        super(owner, ses);
        // Seeds the answer with dflt, which display() returns unchanged if no button event reaches
        // actionPerformed.
        m_destroy = dflt;
        add("North", new Label(msg, Label.CENTER));
        add("Center", new Label(getMsg(msgTag), Label.CENTER));
        b_yes = new Button(getMsg("instr.button.YES"));
        b_no = new Button(getMsg("instr.button.NO"));
        Panel p = new Panel();
        p.add(b_yes);
        p.add(b_no);
        add("South", p);
        b_yes.addActionListener(this);
        b_no.addActionListener(this);
    }

    private final Button b_yes;
    private final Button b_no;
    private boolean m_destroy;

    public boolean display() {
        displayDialog();
        return m_destroy;
    }

    public void actionPerformed(final ActionEvent ev) {
        Object src = ev.getSource();
        // Events from any other source leave the stored answer untouched; YES stores true and NO
        // stores false, then the dialog is disposed.
        if (src == b_no) {
            m_destroy = false;
            dispose();
        } else if (src == b_yes) {
            m_destroy = true;
            dispose();
        }
    }
}
