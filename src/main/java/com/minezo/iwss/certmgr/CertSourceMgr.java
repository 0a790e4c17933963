/*
 * Owns the current root TmCertSource and replaces it with a freshly built one whenever the
 * existing source reports that a resync is needed. make builds the first source through a
 * MsgKeeper and attaches the new-certificate listener. getCertSource checks resyncNeeded under a
 * lock and calls rebuildCertSource, which builds a new source from the same configuration and base
 * directory. The new source is installed only if the rebuild recorded no problems, and the
 * listeners are carried over before the swap.
 */
package com.minezo.iwss.certmgr;

import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.util.ImportListener;
import com.minezo.util.Props;

import java.io.File;

public class CertSourceMgr
{
	private final Object		m_lock = new Object();
	private final Props			m_configProps;
	private final File			m_baseDir;
	private final Msgs			m_msgs;
	private final TmLoggerSet	m_loggers;

	private TmCertSource		m_rootCerts;

	
	public static CertSourceMgr make(final Keeper k, final TmLoggerSet loggers, 
		final Msgs msgs, final Props configProps, final File baseDir, final ImportListener newCertNotifier)
	{
		final MsgKeeper	keeper = MsgKeeper.make(k, msgs, loggers.warn);
		final TmCertSource	rootCerts = TmCertSource.make(keeper, loggers, configProps, baseDir);
		// A null source gets no listener, but the manager is still created and its getCertSource
		// then returns null.
		if (null != rootCerts)
		{
			rootCerts.addImportListener(newCertNotifier);
		}
		return (new CertSourceMgr(loggers, msgs, configProps, baseDir, rootCerts));
	}
	
	private CertSourceMgr(final TmLoggerSet loggers, final Msgs msgs, final Props configProps,
		final File baseDir, final TmCertSource rootCerts)
	{
		m_loggers = loggers;
		m_msgs = msgs;
		m_configProps = configProps;
		m_baseDir = baseDir;
		m_rootCerts = rootCerts;
	}
	
	public TmCertSource getCertSource()
	{
		// A missing initial source is never rebuilt, because resyncNeeded can only be asked of an
		// existing source.
		if (null == m_rootCerts)
		{
			return (null);
		}
		// The lock makes the resync check and the rebuild one step, so concurrent callers cannot
		// both rebuild or see a half-swapped source.
		synchronized (m_lock)
		{
			if (m_rootCerts.resyncNeeded())
			{
				rebuildCertSource();
			}
			return (m_rootCerts);
		}
	}
	
	private void rebuildCertSource()
	{
		m_loggers.info.log("Certificate state changed - rebuilding TmCertSource");
		final MsgKeeper	k = new MsgKeeper("Resync TmCertSource", m_msgs, m_loggers.warn);
		final TmCertSource	rootCerts = TmCertSource.make(k, m_loggers, m_configProps, m_baseDir);
		// On any recorded problem the old source stays in place; a later call rebuilds again if
		// the old source still reports resyncNeeded.
		if (k.hasProblems())
		{
			m_loggers.warn.log("Failed to resync TmCertSource - problems recorded while rebuilding:");
			k.logAll(m_loggers.warn);
			return;
		}
		// Listeners on the old source, including the one added in make, are copied so import
		// notifications continue after the swap.
		rootCerts.copyImportListeners(m_rootCerts);
		m_rootCerts = rootCerts;
	}
}
