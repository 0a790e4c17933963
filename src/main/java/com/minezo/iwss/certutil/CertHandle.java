/*
 * Describes one certificate entry as seen by a CertMgr: its X.509 data, display strings, validity
 * dates, fingerprints, CA classification, signer lookup and blacklist or whitelist state. Origin
 * and type come from the two nested SimpleEnum classes. Their private constructors leave the
 * constants declared here as the only instances, so values can be compared by identity. Most
 * members read state, and the setters at the end attach the handle to a manager and origin file
 * and change its list flags and associated URL.
 */
package com.minezo.iwss.certutil;

import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.util.SimpleEnum;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Date;

public interface CertHandle
{
    public static class CertSourceEnum extends SimpleEnum
    {
        /**
         * Private so that only the three CERT_SOURCE constants below exist; nm is the label handed
         * to SimpleEnum.
         */
        private CertSourceEnum(String nm)
        {
            super(nm);
        }
    };

    public final static CertSourceEnum CERT_SOURCE_INSTALLED =
        new CertSourceEnum("Installed Root Certificates (read-only)");

    public final static CertSourceEnum CERT_SOURCE_DYNAMIC =
        new CertSourceEnum("Dynamic Certificate Store");

    public final static CertSourceEnum CERT_SOURCE_SIGNERCERT =
        new CertSourceEnum("Certificate for Resigning Key");

    public static class CertTypeEnum extends SimpleEnum
    {
        /**
         * Private for the same reason, limiting the values to the three CERT_TYPE constants.
         */
        private CertTypeEnum(String nm)
        {
            super(nm);
        }
    };

    public final static CertTypeEnum CERT_TYPE_ROOT_CA =
        new CertTypeEnum("Root CA Certificate");

    public final static CertTypeEnum CERT_TYPE_INTERMEDIATE_CA =
        new CertTypeEnum("Intermediate CA Certificate");

    public final static CertTypeEnum CERT_TYPE_END_ENTITY =
        new CertTypeEnum("End Entity Certificate");

    public abstract CertMgr getMgr();
    public abstract File getOriginFile();
    public abstract CertSourceEnum getOrigin();
    public abstract String getOriginName();
    public abstract String getSourceName();
    public abstract CertTypeEnum getType();
    public abstract String getTypeName();
    public abstract Date getValidFrom();
    public abstract String getISOValidFrom();
    public abstract Date getValidTo();
    public abstract String getISOValidTo();
    public abstract String getCommonName();
    public abstract String getSubjectName();
    public abstract String getIssuerName();

    public abstract String getAssociatedURL();
    public abstract String getKeyUsage();
    public abstract String getNetscapeCertificationType();
    public abstract String getCertificationPurpose();
    public abstract String getPublicKeyDescription();

    public abstract String getSHA1Fingerprint();
    public abstract String getMD5Fingerprint();
    public abstract boolean isRootCA();
    public abstract boolean isIntermediateCACert();
    public abstract boolean isCACert();
    public abstract int getPathLenConstraint();
    public abstract boolean checkPathLenConstraint(int chainLength);
    public abstract CertHandle findSigner();
    public abstract boolean isKeyCertSignKUAsserted();
    public abstract boolean mayBeSignerOf(CertHandle other);
    /**
     * CertMgr has a getHandle overload taking a String named isnHashName, beside overloads taking
     * an X509Certificate or an IssuerAndSerialNumber like the one getIsn returns.
     */
    public abstract String getISNHashName();
    public abstract IssuerAndSerialNumber getIsn();
    public abstract X509Certificate getCert();
    public abstract boolean isDeleteable();
    public abstract boolean isBlacklisted();
    public abstract boolean isActiveBlacklisted();
    public abstract boolean isWhitelisted();
    public abstract boolean isActiveWhitelisted();
    public abstract boolean isActive();
    public abstract boolean isTrustedRoot();
    public abstract String getSerialNumber();

    public abstract void setMgr(CertMgr mgr);
    public abstract void setOriginFile(File file);
    /**
     * Blacklisted and whitelisted are set separately, but the messages in TmCertUtil reject
     * blacklisting a whitelisted certificate and the reverse, so callers keep the two flags from
     * both being true.
     */
    public abstract void setBlacklisted(boolean blacklisted);
    public abstract void setWhitelisted(boolean whitelisted);
    public abstract void setAssociatedURL(String url);
}
