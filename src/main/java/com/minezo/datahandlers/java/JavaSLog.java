/*
 * Supplies one static StaticLoggers instance for this package, named from the package name.
 */
package com.minezo.datahandlers.java;

import com.minezo.util.StaticLoggers;

/** Static loggers for this package.
  *
  */
public abstract class JavaSLog {
    private static final String PKG = JavaSLog.class.getPackage().getName();

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private JavaSLog() {
    }

    public static final StaticLoggers loggers =
        new StaticLoggers(PKG + ".debug", PKG, true);

}
