/*
 * Holds the shared static loggers that this package's classes use for debug and warning output.
 */
package com.minezo.datahandlers.pkcs;

import com.minezo.util.StaticLoggers;

public abstract class PKCSSLog {
    private static final String PKG = PKCSSLog.class.getPackage().getName();
    /**
     * Logger names come from the package name, one of them with a ".debug" suffix added.
     */
    public static final StaticLoggers loggers = new StaticLoggers(PKG + ".debug", PKG, true);
    private PKCSSLog() { /* prevent instantiation */ }
}
