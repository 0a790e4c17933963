package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;

/**
  * Replacement applet for an applet that violates the policy; when
  * started it shows a message that the applet is blocked.
  */
public class StubBlockedApplet extends Applet {
	public static final String CLASS_STUB_BLOCKED_APPLET=
		"StubBlockedApplet";
	public static final String FIELD_DIALOG_TITLE=
		"DIALOG_TITLE";
	public static final String FIELD_OK_BUTTON=
		"OK_BUTTON";
	public static final String FIELD_MSG=
		"MSG";

	public static final String DIALOG_TITLE=
		"APPLET ALERT";
	public static final String OK_BUTTON=
		"OK";
	public static final String MSG=
		"The applet is identified to violate corporate security policy and is blocked";

	/**
	 * Built at construction with this applet as the panel. start shows the message each time the
	 * applet starts.
	 */
	private final StubAppletDisplay   m_dialogListener=
		StubAppletDisplay.make(this,
			StubBlockedApplet.MSG,
			StubBlockedApplet.DIALOG_TITLE,
			StubBlockedApplet.OK_BUTTON);

	/**
	 * The lifecycle methods are final and empty, so only start has an effect.
	 */
	public final void init() {}

	public final void start() {
		m_dialogListener.show();
	}

	public final void stop() {}

	public final void destroy() {}
}
