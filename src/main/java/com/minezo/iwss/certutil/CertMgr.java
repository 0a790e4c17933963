/*
 * Holds a set of CertHandle entries that can be looked up by ISN hash name, by certificate, or by
 * issuer and serial number, and listed whole or by subject DN. Several entries can share a subject
 * DN, so those lookups return arrays. addCert takes a flag that marks the entry as new. resetNew
 * and storeNewCerts work alongside that flag, and storeNewCerts takes a MsgKeeper and a path and
 * returns an int.
 */
package com.minezo.iwss.certutil;

import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.framework.keeper.MsgKeeper;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

public interface CertMgr
{
    public int count();
    public CertHandle getHandle(String isnHashName);
    public CertHandle getHandle(X509Certificate cert);   
    public CertHandle getHandle(IssuerAndSerialNumber isn);
    public Collection<CertHandle> getHandles();
    public CertHandle[] getBySubjectDN(X500Principal dn);
    public CertHandle[] getPossibleSigners(X509Certificate cert);
    public boolean contains(X509Certificate cert);
    public boolean contains(IssuerAndSerialNumber isn);
    public boolean isActive();
    public void resetNew();
    public CertHandle findSigner(CertHandle handle);
    public int storeNewCerts(MsgKeeper msgs, File msgPath);
    public void addCert(CertHandle entry, boolean newCert);
    public void removeCert(CertHandle entry);
}
