/*
 * Indexes certificate handles three ways under one lock: by issuer and serial number, by hash
 * name, and by subject name, where several handles may share a subject. addCert and removeCert
 * keep all three indexes in step and also track handles flagged as new until storeNewCerts writes
 * them through TmCertSource.storeCert and clears the set. Signer lookup and blacklist checks go to
 * the TmCertSource given to setFactory, which must be set first. findSignerLocal narrows
 * candidates that share a subject by comparing key identifiers. The active flag is fixed at
 * construction and is read by the handles this manager owns.
 */
package com.minezo.iwss.certmgr;

import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertMgr;

import java.io.File;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 *  IWSS version of a CertMgr: contains index of collection of certs by ISN,
 *  but synchronized for multi-threaded access.
 */
public class TmCertMgr implements CertMgr
{
	private final Object		m_mapLock = new Object();
	private final TmLoggerSet	m_loggers;
	private final boolean		m_active;
	/**
	 * Primary index; count() reports its size.
	 */
	private final Map<IssuerAndSerialNumber, CertHandle>	m_isnIdx = new HashMap<IssuerAndSerialNumber, CertHandle>();
	private final Map<String, CertHandle>					m_hashIdx = new HashMap<String, CertHandle>();
	/**
	 * Each subject maps to an array with no two entries sharing a hash name; arrays are replaced,
	 * never edited in place, so arrays already returned by getBySubjectDN do not change on later
	 * adds or removes.
	 */
	private final Map<X500Principal, CertHandle[]>			m_subjectIdx = new HashMap<X500Principal, CertHandle[]>();
	/**
	 * Handles added with saveNew, keyed by hash name, waiting for storeNewCerts.
	 */
	private final Map<String, CertHandle>					m_newCerts = new HashMap<String, CertHandle>();
	/**
	 * Used directly by findSigner for non-root certs and by generateTrustAnchors, so setFactory
	 * must be called before either.
	 */
	private TmCertSource		m_factory = null;
	
	static TmCertMgr make(final boolean active, final TmLoggerSet loggers)
	{
		return (new TmCertMgr(active, loggers));
	}
	
	private TmCertMgr(final boolean active, final TmLoggerSet loggers)
	{
		super();
		m_active = active;
		m_loggers = loggers;
	}
	
	public int count()
	{
		return (m_isnIdx.size());
	}
	
	public CertHandle getHandle(final String isnHashName)
	{
		synchronized (m_mapLock)
		{
			return (m_hashIdx.get(isnHashName));
		}
	}
	
	public CertHandle getHandle(final X509Certificate cert)
	{
		final IssuerAndSerialNumber	isn = IssuerAndSerialNumber.FACT.make(cert);
		return (getHandle(isn));
	}
	
	public CertHandle getHandle(final IssuerAndSerialNumber isn)
	{
		synchronized (m_mapLock)
		{
			return (m_isnIdx.get(isn));
		}
	}

	public Collection<CertHandle> getHandles()
	{
		synchronized (m_mapLock)
		{
			// Returns a copy, so callers may iterate while other threads add or remove certs.
			return (new ArrayList<CertHandle>(m_hashIdx.values()));
		}
	}
	
	public CertHandle[] getBySubjectDN(X500Principal subject)
	{
		synchronized (m_mapLock)
		{
			// Null for an unknown subject; the returned array is the one held in the index.
			return (m_subjectIdx.get(subject));
		}
	}
	
	public CertHandle[] getPossibleSigners(final X509Certificate cert)
	{
		// Candidates are the handles whose subject equals this certificate's issuer name.
		return (getBySubjectDN(cert.getIssuerX500Principal()));
	}	
	
	public boolean contains(final X509Certificate cert)
	{
		final IssuerAndSerialNumber	isn = IssuerAndSerialNumber.FACT.make(cert);
		return (contains(isn));
	}
	
	public boolean contains(final IssuerAndSerialNumber isn)
	{
		synchronized (m_mapLock)
		{
			return (m_isnIdx.containsKey(isn));
		}
	}
	
	public boolean isActive()
	{
		return (m_active);
	}
	
	public void resetNew()
	{
		synchronized (m_mapLock)
		{
			m_newCerts.clear();
		}
	}
	
	public CertHandle findSigner(final CertHandle cert)
	{
		if (cert.isRootCA()) 
		{
			// A root CA is treated as its own signer.
			return cert;
		}
		return m_factory.findSigner(cert);
	}
	
	public Set<TrustAnchor> generateTrustAnchors()
	{
		final Set<TrustAnchor>	anchors = new HashSet<TrustAnchor>();

		synchronized (m_mapLock)
		{
			for (CertHandle ch : m_isnIdx.values())
			{
				// Handles the factory reports as blacklisted are left out; every other indexed
				// cert becomes an anchor without name constraints.
				if (m_factory.isBlacklisted(ch)) {
					continue;
				}
				final TrustAnchor ta = new TrustAnchor(ch.getCert(), null);
				anchors.add(ta);
			}
		}
		return (anchors);
	}
	
	/** 
	 *  Several certificates in our tables may share the issuer's subject name.
	 *  In these cases, the authority key ID of the certificate is matched
	 *  against their subject key IDs to pick the signer.
	 */
	CertHandle findSignerLocal(final CertHandle ch)
	{
		final CertHandle[]	handles = getPossibleSigners(ch.getCert());
		
		if (null == handles || 0 == handles.length)
		{
			return (null);
		}
		if (1 == handles.length)
		{
			// With a single candidate, no key-ID check is made.
			return (handles[0]);
		}
		final String			authKeyIDOID = OID.OID_X500_CE_authorityKeyIdentifier.getDotForm();
		final String			subjKeyIDOID = OID.OID_X500_CE_subjectKeyIdentifier.getDotForm();
		final byte[]			authKeyID = ch.getCert().getExtensionValue(authKeyIDOID);
		if (null == authKeyID)
		{
			// Without an authority key ID there is nothing to match, so the first candidate is
			// taken.
			return (handles[0]);
		}
		CertHandle	bestMatch = handles[0];
		// The last candidate whose raw subject key ID extension bytes equal the raw authority key
		// ID bytes wins; if none match, the first candidate is returned.
		for (CertHandle handle : handles)
		{
			final byte[]	subjKeyID = handle.getCert().getExtensionValue(subjKeyIDOID);
			
			if (null != subjKeyID && Arrays.equals(authKeyID, subjKeyID))
			{
				bestMatch = handle;
			}
		}
		return (bestMatch);
	}

	void setFactory(final TmCertSource factory)
	{
		m_factory = factory;
	}
	
	public int storeNewCerts(final MsgKeeper k, final File dir)
	{
		synchronized (m_mapLock)
		{
			int	count = 0;
			
			for (CertHandle ch : m_newCerts.values())
			{
				// Counts only certs that storeCert reports as stored, but every pending entry is
				// cleared afterwards, including those that failed.
				if (TmCertSource.storeCert(k, m_loggers, ch, dir))
				{
					++count;
				}
			}
			// resetNew takes m_mapLock again, which Java's reentrant monitors allow.
			resetNew();
			return (count);
		}
	}
	
	public void addCert(final CertHandle handle, final boolean saveNew)
	{
		synchronized (m_mapLock)
		{
			// Claims the handle so its isActive and findSigner delegate to this manager.
			handle.setMgr(this);
			// Re-adding a handle with the same ISN or hash name replaces these map entries, while
			// the subject index keeps the earlier handle.
			m_isnIdx.put(handle.getIsn(), handle);
			m_hashIdx.put(handle.getISNHashName(), handle);
			addToSubjectIdx(handle);
			if (saveNew)
			{
				m_newCerts.put(handle.getISNHashName(), handle);
			}
		}
	}

	public void removeCert(final CertHandle handle)
	{
		synchronized (m_mapLock)
		{
			m_isnIdx.remove(handle.getIsn());
			m_hashIdx.remove(handle.getISNHashName());
			removeFromSubjectIdx(handle);
			// The handle's manager is not reset, so a removed handle still reports this manager.
			m_newCerts.remove(handle.getISNHashName());
		}
	}

	private void addToSubjectIdx(CertHandle cert)
	{
		final X500Principal subject = cert.getCert().getSubjectX500Principal();
		final CertHandle[] handles = m_subjectIdx.get(subject);
		
		if (null == handles)
		{
			// The first handle for a subject gets a one-element array.
			m_subjectIdx.put(subject, new CertHandle[] { cert });
		}
		else
		{
			final String certHash = cert.getISNHashName();
			// Builds a copy one slot longer; if an entry with the same hash name turns up, the
			// method returns and the old array stays.
			CertHandle[] newHandles = new CertHandle[handles.length+1];
			int ii;
			for (ii=0; ii < handles.length; ii++)
			{
				if (certHash.equals(handles[ii].getISNHashName()))
				{
					// replace could happen here
					return;
				}
				newHandles[ii] = handles[ii];
			}
			// After the loop ii equals handles.length, the free last slot; e.g. two existing
			// handles give a three-element array with the new one at index 2.
			newHandles[ii] = cert;
			m_subjectIdx.put(subject, newHandles);
		}
	}
	
	private boolean removeFromSubjectIdx(final CertHandle cert)
	{
		final X500Principal subject = cert.getCert().getSubjectX500Principal();
		final CertHandle[] handles = m_subjectIdx.get(subject);
		
		if (null == handles)
		{
			return (false);
		}
		final String certHash = cert.getISNHashName();
		// A single-entry array is removed from the map entirely rather than left empty.
		if (1 == handles.length)
		{
			if (certHash.equals(handles[0].getISNHashName()))
			{
				m_subjectIdx.remove(subject);
			}
			else
			{
				return (false);
			}
		}
		else
		{
			int ii;
			for (ii=0; ii < handles.length; ii++)
			{
				if (certHash.equals(handles[ii].getISNHashName()))
				{
					// cert found, bug out
					break;
				}
			}
			// The hash name was not found, so the index is left untouched.
			if (ii == handles.length)
			{
				return (false);
			}
			// Copies every entry except index ii; e.g. removing index 1 of [A,B,C] yields [A,C].
			CertHandle[] newHandles = new CertHandle[handles.length-1];
			int idx = 0;
			for (int jj=0; jj < handles.length; jj++)
			{
				if (jj == ii)
				{
					continue;
				}
				newHandles[idx] = handles[jj];
				++idx;
			}
			m_subjectIdx.put(subject, newHandles);
		}
		return (true);
	}
}
