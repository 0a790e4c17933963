/*
 * Holds package-wide static loggers made from this package's name and that name plus .debug; it
 * cannot be instantiated.
 */
package com.minezo.datahandlers.x500;

import com.minezo.util.StaticLoggers;

public abstract class X500SLog
{
    private static final String     PKG     = X500SLog.class.getPackage().getName();
    public static final StaticLoggers    loggers = new StaticLoggers(PKG + ".debug", PKG, true);


    private X500SLog()
    {}
}
