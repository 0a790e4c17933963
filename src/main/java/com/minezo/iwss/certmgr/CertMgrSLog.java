/*
 * Holds one static StaticLoggers for the package, named from the package name and its ".debug"
 * variant; the class cannot be instantiated.
 */
package com.minezo.iwss.certmgr;

import com.minezo.util.StaticLoggers;

public abstract class CertMgrSLog
{
	private static final String 	PKG = CertMgrSLog.class.getPackage().getName();
	public static final StaticLoggers	loggers = new StaticLoggers(PKG + ".debug", PKG, true);
	
	private CertMgrSLog()
	{
	}
}
