package com.minezo.framework.keeper;

import com.minezo.framework.msgs.Msgs;
import com.minezo.util.logger.TmLogger;

/**
 * A Keeper that also takes notes for the user in the site language: userMsgs.log(msg, params)
 * records the localized text of msg as a user note.
 */
public class MsgKeeper extends Keeper {
    /** Records localized user notes. */
    public final class UserMsgs {
        private UserMsgs() {
        }

        public void log(Msgs.Msg msg, Object... params) {
            // Without Msgs, the message's default text is used.
            String text = (null != m_msgs) ? m_msgs.getMessage(m_warn, msg) : msg.getDefault();
            // The localized text is a pattern filled with params.
            record(Kind.USER_NOTE, TmLogger.format(text, params));
        }
    }

    public final UserMsgs userMsgs = new UserMsgs();

    private final Msgs m_msgs;
    private final TmLogger m_warn;
    private int m_problemMark;

    /** A MsgKeeper that records into the wrapped keeper, so whoever holds that one sees it all. */
    public static MsgKeeper make(Keeper wrapped, Msgs msgs, TmLogger warn) {
        return new MsgKeeper(wrapped, msgs, warn);
    }

    public MsgKeeper(String name, Msgs msgs, TmLogger warn) {
        super(name);
        m_msgs = msgs;
        m_warn = warn;
        // The mark starts at the current count, so problems already in a wrapped keeper are not
        // new.
        m_problemMark = problems();
    }

    private MsgKeeper(Keeper wrapped, Msgs msgs, TmLogger warn) {
        super(wrapped);
        m_msgs = msgs;
        m_warn = warn;
        m_problemMark = problems();
    }

    /** Whether problems were recorded since this keeper was made or resetNewProblems was called. */
    public boolean hasNewProblems() {
        // Counts problems from every keeper sharing the store, not only this one.
        return problems() > m_problemMark;
    }

    public void resetNewProblems() {
        m_problemMark = problems();
    }
}
