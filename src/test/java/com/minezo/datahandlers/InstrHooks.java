package com.minezo.datahandlers;

/** Replacement target of ClassFileTest's instrumentation. */
public class InstrHooks {
    public static String valueOf(int i) {
        return "hooked ".concat(Integer.toString(i));
    }
}
