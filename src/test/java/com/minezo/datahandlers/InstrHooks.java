/*
 * Static targets for ClassFileTest's instrumentation: filter keeps the last CallContext it
 * received in filtered, and valueOf returns a marked string.
 */
package com.minezo.datahandlers;

import com.minezo.iwss.jscan.runtime.CallContext;

/** Replacement and filter targets of ClassFileTest's instrumentation. */
public class InstrHooks {
    public static CallContext filtered;

    public static void filter(CallContext cc) {
        filtered = cc;
    }

    public static String valueOf(int i) {
        return "hooked ".concat(Integer.toString(i));
    }
}
