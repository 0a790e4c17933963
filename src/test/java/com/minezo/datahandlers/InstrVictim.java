package com.minezo.datahandlers;

/** Input of ClassFileTest: a class whose call to String.valueOf(int) gets replaced. */
public class InstrVictim {
    public static String run() {
        // The call the replace policy looks for; it must stay String.valueOf(int).
        return String.valueOf(42);
    }
}
