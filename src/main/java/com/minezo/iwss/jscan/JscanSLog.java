/*
 * Exposes one package-wide StaticLoggers built from this package's name and that name plus
 * ".debug"; the private constructor and abstract modifier prevent instances.
 */
package com.minezo.iwss.jscan;

import com.minezo.util.StaticLoggers;

public abstract class JscanSLog {

    private static final String   PKG     = JscanSLog.class.getPackage()
                                                                 .getName();
    public static final StaticLoggers loggers = new StaticLoggers(PKG + ".debug",
                                                                  PKG,
                                                                  true);

    private JscanSLog()
    {
    }
}
