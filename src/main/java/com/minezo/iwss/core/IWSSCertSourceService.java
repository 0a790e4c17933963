/*
 * Wraps a CertSource so it can be registered in a framework context as a service and fetched from
 * it, while acting itself as a CertSource that forwards every call to the wrapped one. Callers
 * create it with make, register it through asService and later retrieve it with in.
 * CertChainVerifier uses it to turn each signer chain into cert handles, then stores any newly
 * seen certs once after all chains are built.
 */
package com.minezo.iwss.core;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.ctx.HasService;
import com.minezo.framework.ctx.IncompatibleServiceException;
import com.minezo.framework.ctx.Service;
import com.minezo.framework.ctx.ServiceNotFoundException;
import com.minezo.framework.ctx.ServiceToken;
import com.minezo.framework.keeper.MsgKeeper;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertMgr;
import com.minezo.iwss.certutil.CertSource;
import com.minezo.iwss.certutil.SignerCert;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

/**
 * Provides access to information about the Certificates known to
 * the product, as represented by a CertSource object
 */
public class IWSSCertSourceService implements CertSource, HasService
{
    /**
     * One token serves both registration and lookup, so in finds only an instance registered
     * through asService.
     */
    private static final ServiceToken SERVICE_TOK = new ServiceToken("IWSSCertSourceService", IWSSCertSourceService.class);

    
    public static IWSSCertSourceService in(Ctx ctx) throws ServiceNotFoundException
    {
        // Looks up the registered service by token and casts it. The throws clause declares
        // ServiceNotFoundException for a context that holds no such service.
        return (IWSSCertSourceService)ctx.get(SERVICE_TOK).getService();
    }

    
    public Service asService() throws IncompatibleServiceException
    {
        return Service.make(SERVICE_TOK, this);
    }

    
    /**
     * The constructor is private, so this is the only way to create an instance.
     */
    public static IWSSCertSourceService make(CertSource tcs)
    {
        return new IWSSCertSourceService(tcs);
    }

    

    // The actual source
    private final CertSource m_certSource;


    private IWSSCertSourceService(CertSource tcs)
    {
        m_certSource = tcs;
    }
    
    
    public Set<TrustAnchor> getTrustAnchors()
    {
        return m_certSource.getTrustAnchors();
    }

    
    public boolean isResigningEnabled()
    {
        return m_certSource.isResigningEnabled();
    }

    
    public SignerCert getResigningCert()
    {
        return m_certSource.getResigningCert();
    }

    
    public CertMgr getActiveCertMgr()
    {
        return m_certSource.getActiveCertMgr();
    }

    
    public CertMgr getInactiveCertMgr()
    {
        return m_certSource.getInactiveCertMgr();
    }
    
    
    public boolean addNewCert(MsgKeeper keeper, X509Certificate cert, boolean addAsActive,
            File certFile)
    {
        return m_certSource.addNewCert(keeper, cert, addAsActive, certFile);
    }
    
    
    /**
     * Called once per signer chain during verification. The origin URL is passed through with the
     * certificates.
     */
    public List<CertHandle> getHandles(Certificate[] certs, String originURL)
    {
        return m_certSource.getHandles(certs, originURL);
    }
    
    
    /**
     * Returns the count from the wrapped source. CertChainVerifier calls this after building all
     * chains and only logs a warning if it throws.
     */
    public int storeNewCerts()
    {
        return m_certSource.storeNewCerts();
    }

}
