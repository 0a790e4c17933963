/*
 * Tracks visible top-level windows of AWT and Swing frame, dialog and window classes, and can cap
 * their number. The pre-filter runs on show() or setVisible(true) and stops the action when
 * num_limited is set and the active count already reaches num_max. The post-filter adds the target
 * window to the Session on show, and removes it on dispose() or setVisible(false).
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Window;

public final class WindowPolicyRuntime extends PolicyRuntime {
	public static final String FULLCLASSPATH =
	 classNameSlashNotation(WindowPolicyRuntime.class);

    public static final String NAME = "Window";
    public static final String PROP_PREFIX = "window";

    public static final WindowPolicyRuntime.Factory FACT =
    	new WindowPolicyRuntime.Factory(NAME);

    public static final String CFG_WINDOW_NUM_LIMITED_BOOL =
    	"num_limited";
    public static final String CFG_WINDOW_NUM_MAX_INT      =
    	"num_max";

    private static final String[] CLASSES =
    	new String[] {
			"java/awt/Frame",			"java/awt/Dialog",			"java/awt/Window",
			"javax/swing/JFrame", "javax/swing/JDialog",		"javax/swing/JWindow"
    	};
    /**
     * The parent set, with separate child sets for show-like and dispose-like calls.
     */
    public static final MethodRefMatcher.Set MATCHERS= new MethodRefMatcher.Set();

    private static final MethodRefMatcher.Set MATCHERS_SHOW =
    	MATCHERS.makeSet();
    private static final MethodRefMatcher MATCH_SHOW =
    	MATCHERS_SHOW.make(CLASSES, "show");
    private static final MethodRefMatcher MATCH_SETVISIBLE =
    	MATCHERS_SHOW.make(CLASSES, "setVisible");

    private static final MethodRefMatcher.Set MATCHERS_DISPOSE =
    	MATCHERS.makeSet();
    private static final MethodRefMatcher MATCH_DISPOSE =
    	MATCHERS_DISPOSE.make(CLASSES, "dispose");

    private boolean m_isLimited = getBoolPolicyProp(CFG_WINDOW_NUM_LIMITED_BOOL, false);
    private int m_maxWindows = getIntPolicyProp(CFG_WINDOW_NUM_MAX_INT, 0);

    WindowPolicyRuntime(Session ses) { super(NAME, PROP_PREFIX, ses); }

    public static void preFilter(final CallContext ctx) {
    	preFilter(ctx, FACT);
    }

    public static void postFilter(final CallContext ctx) {
    	postFilter(ctx, FACT);
    }

    void _preFilter(final CallContext ctx) {
		if (!matchShow(ctx)) return;

		int active = m_ses.getActiveWindowsCount();

		// Example: with num_max 2 and two active windows, a third show is stopped with "2". The
		// target is not checked, so re-showing a window that is already counted is stopped as
		// well.
		if (m_isLimited && m_maxWindows <= active) {
			stopAction("instr.msg.window.limit", "" + m_maxWindows);
		}
    }

    void _postFilter(final CallContext ctx) {
    	// setVisible is matched by both helpers, but with opposite argument values, so at most one
    	// branch applies.
    	if (matchDispose(ctx)) {
    		m_ses.removeActiveWindow((Window) ctx.getTarget());
    	}
    	else if (matchShow(ctx)) {
    		// The cast holds for every class listed in CLASSES, since each is a Window subclass.
    		m_ses.addActiveWindow((Window) ctx.getTarget());
    	}
    }

    private boolean matchShow(final CallContext ctx) {
		if (MATCH_SHOW.match(ctx)) return true;

		if(!MATCH_SETVISIBLE.match(ctx)) return false;

		// Argument 0 is the boolean passed to setVisible. If that RuntimeValue does not hold a
		// boolean, getBooleanValue returns false.
		return ctx.getArg(0).getBooleanValue();
    }

    private boolean matchDispose(final CallContext ctx) {
		// Matches against the whole dispose set, whose only member is MATCH_DISPOSE.
		if (MATCHERS_DISPOSE.match(ctx)) return true;

		if(!MATCH_SETVISIBLE.match(ctx)) return false;

		return !ctx.getArg(0).getBooleanValue();
    }

    static class Factory extends PolicyRuntime.Factory {
		Factory(final String ctxKey) { super(ctxKey); }

		PolicyRuntime make(final Session ses) {
			return new WindowPolicyRuntime(ses);
		}
    }
}
