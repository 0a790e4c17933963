/*
 * Holds one shared StaticLoggers instance for the package, named after the package, with a
 * matching ".debug" logger name.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.util.StaticLoggers;

/**
 * Static logging for this package.
 *
 */
public abstract class ASN1SLog {
    private static final String PKG = ASN1SLog.class.getPackage().getName();

    public static final StaticLoggers loggers =
        new StaticLoggers(PKG + ".debug", PKG, true);

    private ASN1SLog() { }    
}
