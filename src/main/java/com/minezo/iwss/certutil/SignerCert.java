/*
 * Holds a certificate, its chain and private key, and the alias they were loaded under, plus a
 * CertHandle for the certificate. storeTo writes them under a directory with a chosen alias and
 * password.
 */
package com.minezo.iwss.certutil;

import com.minezo.framework.keeper.MsgKeeper;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Certificate handler.
 */
public interface SignerCert
{
    public X509Certificate getX509Certificate();
    public X509Certificate[] getX509CertificateChain();
    public PrivateKey getKey();

    public String getAliasLoaded();

    public CertHandle getSignerCertHandle();

    /*
     * Store the certificate files.
     */
    public abstract boolean storeTo(MsgKeeper msgs, File certsDir,
                                    String keyAlias,
                                    String newPass);
}
