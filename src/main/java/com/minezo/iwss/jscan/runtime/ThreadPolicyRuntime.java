/*
 * Enforces thread policy on intercepted calls. Before Thread.start, it stops the action when the
 * live threads tracked by the Session already reach thread_num_max; before a ThreadGroup
 * constructor, it stops the action unless threadgroup_create is set. After a start, it registers
 * the started thread with the Session. The static filters delegate to PolicyRuntime with FACT,
 * whose make creates the runtime for a Session.
 */
package com.minezo.iwss.jscan.runtime;

public final class ThreadPolicyRuntime extends PolicyRuntime {
	public static final String FULLCLASSPATH =
	 classNameSlashNotation(ThreadPolicyRuntime.class);

    public static final String NAME         = "Thread";
    public static final String PROP_PREFIX   = "thread";

    public static final ThreadPolicyRuntime.Factory FACT =
    	new ThreadPolicyRuntime.Factory(NAME);

    public static final String CFG_THREAD_THREAD_NUM_LIMITED_BOOL =
    	"thread_num_limited";
    public static final String CFG_THREAD_THREAD_NUM_MAX_INT      =
    	"thread_num_max";
    public static final String CFG_THREAD_THREADGROUP_CREATE_BOOL =
    	"threadgroup_create";

    public static final MethodRefMatcher.Set MATCHERS =
    	new MethodRefMatcher.Set("java/lang/");
    public static final MethodRefMatcher MATCH_THREAD_START =
    	MATCHERS.make("java/lang/Thread", "start");
    public static final MethodRefMatcher MATCH_THREAD_GROUP_INIT =
        MATCHERS.make("java/lang/ThreadGroup", "<init>");
    public static final MethodRefMatcher MATCH_THREAD_RESUME =
        MATCHERS.make("java/lang/Thread", "interrupt");

    private boolean              m_threadsLimited    =
    	getBoolPolicyProp(CFG_THREAD_THREAD_NUM_LIMITED_BOOL, false);
    /**
     * When threadgroup_create is absent it defaults to false, so creating a group is restricted
     * unless explicitly allowed.
     */
    private boolean              m_threadGrpRestricted =
    	!(getBoolPolicyProp(CFG_THREAD_THREADGROUP_CREATE_BOOL, false));
    private int                  m_maxThreads        =
    	getIntPolicyProp(CFG_THREAD_THREAD_NUM_MAX_INT, 0);

	ThreadPolicyRuntime(Session ses) {
		super(NAME, PROP_PREFIX, ses);
	}

    public static void preFilter(final CallContext ctx) {
    	preFilter(ctx, FACT);
    }

    public static void postFilter(final CallContext ctx) {
    	postFilter(ctx, FACT);
    }

    void _preFilter(final CallContext ctx) {
       if (m_threadsLimited && MATCH_THREAD_START.match(ctx)) {
           // The count first drops dead threads. Example: with a max of 3 and three live tracked
           // threads, the fourth start is stopped with the argument "3". With the default max of
           // 0, every start is stopped once limiting is on.
           if (m_maxThreads <= m_ses.getActiveThreadsCount()) {
               stopAction("instr.msg.thread.limit", "" + m_maxThreads);
           }
       }
       else if (m_threadGrpRestricted &&
           MATCH_THREAD_GROUP_INIT.match(ctx)) {
           stopAction("instr.msg.thread.group_limit");
       }
    }

    void _postFilter(final CallContext ctx) {
        // Every started thread is registered whether or not limiting is on, so the count is
        // already correct if limits apply.
        if (MATCH_THREAD_START.match(ctx)) {
            m_ses.addActiveThread((Thread) ctx.getTarget());
        }
    }

    static class Factory extends PolicyRuntime.Factory {
		Factory(final String ctxKey) { super(ctxKey); }

		PolicyRuntime make(final Session ses) {
		    return new ThreadPolicyRuntime(ses);
		}
    }

}
