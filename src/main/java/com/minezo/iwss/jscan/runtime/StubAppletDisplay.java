/*
 * Shows a blocked-applet message, either inside the applet's own container or in a modal dialog.
 * make builds the text area, the OK button and the dialog up front, and registers the new object
 * as listener on the button and the dialog. show() empties the container, then puts the text area
 * there if the container is at least 50 by 30 pixels; otherwise it opens the dialog. The OK button
 * and closing the window both dispose the dialog.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class StubAppletDisplay implements ActionListener, WindowListener {
	static final String PLACEHOLDER_DIALOG_TITLE="APPLET ALERT";
	static final String PLACEHOLDER_OK_BUTTON="OK";
	static final String PLACEHOLDER_MSG="The applet is identified to violate corporate security policy and is blocked";

	public static final int DIALOG_PANEL_WIDTH=400;
	public static final int DIALOG_PANEL_HEIGHT=150;
	public static final Dimension MINIMUM_APPLET_DISPLAY_AREA=
		new Dimension(50, 30);

	private Container     m_panel;
	private Dialog        m_dialog;
	private Button        m_ok;
	private TextArea      m_textArea;

	private StubAppletDisplay(Container     panel,
	                          Dialog        dialog,
	                          Button        ok,
	                          TextArea      textArea) {
		m_panel    = panel;
		m_dialog   = dialog;
		m_ok       = ok;
		m_textArea = textArea;
	}

	/**
	 * The text area is added to the dialog here. Because an AWT component has only one parent,
	 * placing it in the panel in show() takes it out of the dialog.
	 */
	public static StubAppletDisplay make(Container panel,
	                                     final String msg,
	                                     final String dialogTitle,
	                                     final String okButtonTag) {
		TextArea     textArea   = getTextArea(msg);
		Button       ok         = new Button(okButtonTag);
		Dialog       dialog     = makeDialog(panel, dialogTitle, textArea, ok);
		StubAppletDisplay aal = new StubAppletDisplay(panel, dialog, ok, textArea);

		ok.addActionListener(aal);
		dialog.addWindowListener(aal);
		return aal;
	}

	public void show() {
		// Removes the applet's existing components so only the message is left.
		m_panel.removeAll();
		m_panel.invalidate();
		m_panel.setLayout(new BorderLayout());

		if (useAppletArea(m_panel)) {
			m_panel.add("Center", m_textArea);
			m_panel.validate();
		} else {
			// The dialog is modal, so show() does not return until the dialog is hidden or
			// disposed.
			m_dialog.show();
		}
	}

	public void actionPerformed(ActionEvent ev) {
		Object src = ev.getSource();

		if (src == m_ok)  {
			m_dialog.dispose();
		}
	}

	public void windowOpened(WindowEvent e) {}

	public void windowClosing(WindowEvent e) { m_dialog.dispose(); }

	public void windowClosed(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowDeactivated(WindowEvent e) {}

	static TextArea getTextArea(final String msg) {
		TextArea ta = new TextArea(msg, 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
		ta.setForeground(Color.red);
		ta.setEditable(false);
		return ta;
	}

	static boolean useAppletArea(Container panel) {
		Dimension dim = panel.getSize();

		// The bounds are inclusive. A 100x40 panel passes because 40 ≥ 30 and 100 ≥ 50, while a
		// panel 20 pixels high falls back to the dialog.
		if (StubAppletDisplay.MINIMUM_APPLET_DISPLAY_AREA.height > dim.height) {
			return false;
		}

		if (StubAppletDisplay.MINIMUM_APPLET_DISPLAY_AREA.width > dim.width) {
			return false;
		}

		return true;
	}

	/**
	 * Center the dialog on the screen
	 */
	static void setDialogPosition(Container panel, Dialog dialog,
		int preferredHeight, int preferredWidth) {
		try {
			Toolkit tk   = panel.getToolkit();
			Dimension screenDim = tk.getScreenSize();
			Dimension dim    = dialog.getSize();

			int sht  = screenDim.height;
			int swi  = screenDim.width;
			// A zero size falls back to the preferred values. Example: on a 1024x768 screen with a
			// 400x150 dialog, x = 312 and y = 309. A dialog larger than the screen is clamped to
			// 0, and any exception leaves the default position.
			int ht   = 0 < dim.height ? dim.height : preferredHeight;
			int wi   = 0 < dim.width ? dim.width  : preferredWidth;
			int x    = (swi - wi) / 2;
			int y    = (sht - ht) / 2;

			x = x > 0 ? x : 0;
			y = y > 0 ? y : 0;
			dialog.setLocation(x, y);
		}
		catch(Exception ex) { }
	}

	private static Dialog makeDialog(Container panel, final String dialogTitle,
					  TextArea      ta,
					  Button        ok) {
		// The owner is a new Frame rather than the applet's frame. pack() below resizes the dialog
		// to its preferred size, so the position is computed from the packed size, not from
		// 400x150.
		Dialog d = new Dialog(new Frame(), dialogTitle, true);
		d.setSize(DIALOG_PANEL_WIDTH, DIALOG_PANEL_HEIGHT);
		d.setLayout(new BorderLayout(10, 10));
		d.setForeground(Color.red);
		d.add("Center", ta);
		Panel buttonPanel = new Panel();
		buttonPanel.add(ok);
		d.add("South", buttonPanel);
		d.pack();
		setDialogPosition(panel, d, DIALOG_PANEL_HEIGHT, DIALOG_PANEL_WIDTH);
		return d;
	}
}
