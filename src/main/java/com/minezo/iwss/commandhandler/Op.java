/*
 * Defines numbered protocol operations, commands and results, each bound at construction to a Mgr
 * that holds an inclusive value range and the set of values already taken. Constructing an Op with
 * an out-of-range or repeated value throws TmInitializationRuntimeException, so a bad static
 * definition fails while its holding class initializes. Rslt adds a message pattern used only for
 * logging.
 */
package com.minezo.iwss.commandhandler;

import com.minezo.util.TmInitializationRuntimeException;
import com.minezo.util.logger.TmLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Definitions of static Operations (Commands and Results).
 */
public abstract class Op
{
    public final String type;
    public final int val;
    public final String desc;

    /**
     * The check runs before any field is set, so a rejected value never produces an object.
     */
    Op(Mgr mgr, String p_type, int p_val, String p_desc)
    {
        mgr.check(p_val, p_desc);
        this.type = p_type;
        this.val = p_val;
        this.desc = p_desc;
    }

    public String toString()
    {
        return type + " " + desc + "[" + val + "]";
    }


    public static class Mgr
    {
        private final String m_type;
        private final int m_lower;
        private final int m_upper;
        /**
         * Collects every accepted value and is never cleared, so each value can be used once per
         * manager.
         */
        private final Set<Integer> m_cmds = new HashSet<>();

        public Mgr(String type, int lower, int upper)
        {
            m_type = type;
            m_lower = lower;
            m_upper = upper;
        }

        /**
         * Bounds are inclusive: with range 1-99, a value of 99 passes and 100 throws. A repeated
         * value throws even when it is in range, and a value is recorded only after both checks
         * pass.
         */
        void check(int val, String desc)
        {
            if (val < m_lower || val > m_upper) {
                throw new TmInitializationRuntimeException("Invalid static " + m_type + " definition for \"" +
                                                           desc + "\" - out of range (" + val + ", range " +
                                                           m_lower + "-" + m_upper + ")");
            }
            if (m_cmds.contains(val)) {
                throw new TmInitializationRuntimeException("Invalid static " + m_type + " definition for \"" +
                                                           desc + "\" - already defined");
            }
            m_cmds.add(val);
        }
    }


    public static class Cmd extends Op
    {
        public Cmd(Mgr mgr, int value, String descr)
        {
            super(mgr, "CMD", value, descr);
        }
    }


    public static class Rslt extends Op
    {
        private final String m_msgFmt;

        public Rslt(Mgr mgr, int value, String descr, String msgFmt)
        {
            super(mgr, "RSLT", value, descr);
            m_msgFmt = msgFmt;
        }

        /**
         * Passes the stored pattern and the given values straight to the logger.
         */
        public void log(TmLogger logger, Object... vals)
        {
            logger.log(m_msgFmt, vals);
        }
    }
}
