/*
 * Offers trust anchors, an optional resigning certificate, and two CertMgr views, one active and
 * one inactive. addNewCert receives a certificate with a root flag and a destination subpath and
 * reports success as a boolean. getHandles maps a certificate chain and a tag to a list of
 * handles.
 */
package com.minezo.iwss.certutil;

import com.minezo.framework.keeper.MsgKeeper;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

/**
 * A source of trusted certificates.
 */
public interface CertSource
{
    public abstract Set<TrustAnchor> getTrustAnchors();
    public abstract boolean isResigningEnabled();
    public abstract SignerCert getResigningCert();
    public abstract CertMgr getActiveCertMgr();
    public abstract CertMgr getInactiveCertMgr();
    public abstract boolean addNewCert(MsgKeeper msgs,
                                       X509Certificate cert,
                                       boolean root,
                                       File destSubpath);

    public abstract List<CertHandle> getHandles(Certificate[] chain, String tag);
    public abstract int storeNewCerts();
}
