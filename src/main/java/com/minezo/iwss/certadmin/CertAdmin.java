package com.minezo.iwss.certadmin;

import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.SignerCert;

import java.io.File;
import java.util.Collection;

/**
 * <tt>CertAdmin</tt> provides a set of operations on all certificates installed into IWSS.
 */
public interface CertAdmin
   {
   /** 
    *  Gets a sorted list of active certificates. 
    */
   Collection<CertHandle> getActiveOrdered(CertCompare order);

   /** 
    *  Gets a sorted list of inactive certificates. 
    */
   Collection<CertHandle> getInactiveOrdered(CertCompare order);
   
   /** 
    *  Returns certs directory. 
    */
   java.io.File getCertsDir();

   /**
    *  Find a certificate by serial number, attached to a node, and returns found certificate.
    */
   CertHandle findHandle(String serialString);

   /**
    *  Find a collection of certificates by serial number, attached to a node, and returns found 
    *  certificates.
    */
   Collection<CertHandle> findHandles(Collection<String> serialStrings);
   
   /**
    *  The accessor for signer cert
    */
   public CertHandle getResigningCertHandle();
   
   /**
    *  Get the signer cert resigning status
    */
   public boolean isResigningEnabled();

   /**
    *  Blacklist a certificate from SSL scanning
    */
   boolean setBlacklist(final NoteKeeper keeper, String serial, boolean blacklist);
   /**
    *  Blacklist a certificate from SSL scanning
    */
   boolean setBlacklist(final NoteKeeper keeper, CertHandle ch, boolean blacklist);
   /**
    *  Blacklist a set of certificates from SSL scanning
    */
   boolean setBlacklist(final NoteKeeper keeper, Collection<CertHandle> chs, boolean blacklist);
     
   /**
    *  Whitelist a certificate from SSL scanning
    */
   boolean setWhitelist(final NoteKeeper keeper, String serial, boolean whitelist);
   /**
    *  Whitelist a certificate from SSL scanning
    */
   boolean setWhitelist(final NoteKeeper keeper, CertHandle ch, boolean whitelist);
   /**
    *  Whitelist a set of certificates from SSL scanning
    */
   boolean setWhitelist(final NoteKeeper keeper, Collection<CertHandle> chs, boolean whtielist);
   
   /**
    *  Activate or deactivate a certificate.
    */
   boolean toggleActive(final NoteKeeper keeper, String serial);
   /**
    *  Activate or deactivate a certificate.
    */
   boolean toggleActive(final NoteKeeper keeper, CertHandle ch);
   /**
    *  Activate or deactivate a set of certificates.
    */
   boolean toggleActive(final NoteKeeper keeper, Collection<CertHandle> chs);
   
   /**
    *  Adds a new cert
    */
   boolean addCert(final NoteKeeper keeper, String certFile, boolean suppressMsgs);
   
   /**
    *  Delete a set of certificates.
    */
   boolean deleteCerts(final NoteKeeper keeper, Collection<CertHandle> chs);
   
   /**
    *  Enable or disable resigning certificate 
    */
   void setResigningEnabled(boolean enable);

   /**
    *  Load keystore file mainly for test. 
    */   
   SignerCert loadKeyStoreFile(final NoteKeeper keeper, File ksFile, String passCode);
   
   /**
    *  Delete the existing signer certificate. 
    */   
   boolean deleteSignerCertificate(final NoteKeeper keeper);

   /**
    *  Create a new self-signing certificate or import a keystore file for signing certificate 
    */   
   boolean newResigningCert(final NoteKeeper keeper, String ksFileName, String passCode);
   
   }
