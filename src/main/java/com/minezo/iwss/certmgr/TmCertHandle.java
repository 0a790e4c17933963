/*
 * Wraps an X509 certificate as a CertHandle that records where it came from (origin, optional name
 * and source file), whether it may be deleted, its black- and whitelist flags, and the CertMgr
 * that holds it. Each handle gets a name built from an MD5 hash of the ASN.1 encoding of its
 * issuer and serial number, and that name is also the source name when none is given. Signer
 * lookup and the active state are delegated to the owning manager, which TmCertMgr.addCert sets
 * through setMgr. Without a manager the handle counts as active and has no signer.
 */
package com.minezo.iwss.certmgr;

import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.x500.X509CertHandle;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertMgr;
import com.minezo.util.BasicCrypto;

import java.io.File;
import java.security.cert.X509Certificate;

/**
 *  X509CertHandle that also implements CertHandle, adding provenance
 *  information (origin, source file, owning manager).
 */
class TmCertHandle extends X509CertHandle implements CertHandle
{
	private final CertSourceEnum	m_origin;
	private final String			m_name;
	private final String			m_isnHashName;
	private final boolean			m_deleteable;
	private CertMgr					m_mgr;
	private File					m_originFile;
	private boolean					m_blacklisted;
	private boolean					m_whitelisted;

	private String m_associatedURL = null;
	
	/**
	 * Builds an unmanaged, unnamed handle, so its source name falls back to the hash name and both
	 * list flags start false.
	 */
	static TmCertHandle make(final X509Certificate cert, final CertSourceEnum origin, boolean deleteable)
	{
		return (new TmCertHandle(null, cert, origin, null, null, deleteable, false, false));
	}

	static TmCertHandle make(final X509Certificate cert, final CertSourceEnum origin, 
			final String name, File sourceFile, boolean deleteable)
	{
		return (new TmCertHandle(null, cert, origin, name, sourceFile, deleteable, false, false));
	}

	TmCertHandle(final X509Certificate cert, final CertSourceEnum origin, final boolean deleteable)
	{
		this(null, cert, origin, null, null, deleteable, false, false);
	}
	
	/**
	 * The hash name is computed from getIsn() after super(cert), so it depends only on the
	 * certificate's issuer and serial number.
	 */
	TmCertHandle(final TmCertMgr mgr, final X509Certificate cert, 
		final CertSourceEnum origin, final String name, final File originFile, 
		final boolean deleteable, final boolean blacklisted, final boolean whitelisted)
	{
		super(cert);
		m_origin = origin;
		m_originFile = originFile;
		m_deleteable = deleteable;
		m_isnHashName = makeHashName(getIsn());
		m_name = (null != name ? name : m_isnHashName);
		m_mgr = mgr;
		m_blacklisted = blacklisted;
		m_whitelisted = whitelisted;
	}

	//interface CertHandle:
	
	public CertSourceEnum getOrigin() 
	{
		return (m_origin);
	}
	
	public String getOriginName() 
	{
		return (getOrigin().toString());
	}
	
	public CertTypeEnum getType()
	{
		// A root CA takes precedence; any other CA certificate is intermediate, and everything
		// else is end-entity.
		return (isRootCA() ? CERT_TYPE_ROOT_CA 
				: (isCACert() ? CERT_TYPE_INTERMEDIATE_CA : CERT_TYPE_END_ENTITY));
	}

	public String getTypeName()
	{
		return (getType().toString());
	}

	@Override
	public String getAssociatedURL() { return m_associatedURL; }

	public CertHandle findSigner()
	{
		// Without a manager there is no index to search, so null is returned.
		return (null != m_mgr 
				? m_mgr.findSigner(this)
				: null);
	}
	
	public CertMgr getMgr() { return (m_mgr); }
	
	public File getOriginFile() { return (m_originFile); }
	
	public boolean equals(Object other)
	{
		// Equality compares only the wrapped certificates, ignoring origin, name, manager and list
		// flags.
		if (!(other instanceof TmCertHandle))
		{
			return (false);
		}
		return (getCert().equals(((TmCertHandle) other).getCert()));
	}
	
	public boolean mayBeSignerOf(CertHandle otherCert)
	{
		// subject of this cert must match issuer of other cert
		return (getCert().getSubjectX500Principal().equals(
				otherCert.getCert().getIssuerX500Principal()));
	}
	
	public String getISNHashName() { return (m_isnHashName); }
	
	public String getSourceName() { return (m_name); }
	
	public boolean isDeleteable() { return (m_deleteable); }
	
	public boolean isBlacklisted() { return m_blacklisted; }
	public boolean isActiveBlacklisted() { return isBlacklisted() && isActive(); }
	public boolean isWhitelisted() { return m_whitelisted; }
	public boolean isActiveWhitelisted() { return isWhitelisted() && isActive(); }
	public boolean isActive() 
	{ 
		// Unmanaged handles count as active; otherwise the manager's isActive decides.
		return (null == m_mgr || m_mgr.isActive());
	}
	
	/** True for an active root CA certificate that is not blacklisted. */
	public boolean isTrustedRoot()
	{ 
		if (!isRootCA()) {
			return false;
		}
		// Whitelisting plays no part here; only the blacklist flag or an inactive manager can
		// exclude a root.
		if (m_blacklisted) {
			return false;
		}
		return isActive();
	}

	//static names

	static String makeHashName(ASN1Base asn)
	{
		// Hashes the ASN.1 encoding produced by the default coder factory.
		final ASN1CoderFactory	cf = ASN1CoderFactory.getDefault();
		return (makeHashName(asn.getASN1Encoded(cf)));
	}
	
	static String makeHashName(byte[] stuff)
	{
		String	hash = BasicCrypto.encodedHashMD5(stuff);
		// Swaps '/' for '-' and '=' for '_' so the name holds neither character; e.g. digest text
		// "ab/c==" becomes "MD5_ab-c__".
		String	ret = hash.replace('/', '-');
	
		ret = ret.replace('=', '_');
		return ("MD5_" + ret);
	}

	public void setMgr(final CertMgr mgr) { m_mgr = mgr; }
	
	public void setOriginFile(final File originFile) { m_originFile = originFile; }

	public void setBlacklisted(final boolean val) { m_blacklisted = val; }

	public void setWhitelisted(final boolean val) { m_whitelisted = val; }

	public void setAssociatedURL(String associatedURL) { m_associatedURL = associatedURL; }
}
