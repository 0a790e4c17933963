/*
 * Checks the signatures of a signed jar and reduces the outcome to one SigStatusDesc. validate
 * runs structural checks first and stops at the first one that fails. It returns a not-verified
 * status when the jar's autoVerify is off; otherwise it goes on to validateSignature.
 * validateSignature forces the jar's signed-data validation, then walks the .SF entries of every
 * signature set. It collects the certificate chains of the matching entries and passes them to the
 * inherited chain-status logic. The jar name, base manifest and signature-set manager are read
 * once from the TmSignedJarFile at construction and shared by all later checks.
 */
package com.minezo.iwss.jscan.filehandlers.applet;

import com.minezo.datahandlers.java.jarfile.TmJarEntry;
import com.minezo.datahandlers.java.jarfile.TmJarException;
import com.minezo.datahandlers.java.jarfile.TmJarSigEntrySet;
import com.minezo.datahandlers.java.jarfile.TmSignedJarFile;
import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.iwss.core.SigStatusDesc;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.Manifest;

public class JarVerifier
  extends CertChainVerifier
{
  /**
   * The constructor is private, so this factory is the only way to build a verifier.
   */
  public static JarVerifier make(TmSignedJarFile tmjar, TmLoggerSet loggers) { return new JarVerifier(tmjar, loggers); }
  
  private final TmSignedJarFile m_tmjar;
  private final String m_jarFileName;
  private final Manifest m_man;
  /**
   * Used both for the structural checks and to list the signature sets whose .SF entries are
   * checked.
   */
  private final TmJarSigEntrySet.Mgr m_sigSetMgr;

  private JarVerifier(TmSignedJarFile tmjar, TmLoggerSet loggers)
  {
    super(loggers);

    m_tmjar = tmjar;
    m_jarFileName = m_tmjar.getName();
    m_man = m_tmjar.getBaseManifest();
    m_sigSetMgr = m_tmjar.getSigSetMgr();
  }

  public Manifest getManifest() { return m_man; }

  /**
   * Returns the first non-null structural status, if any; only validateSignature can throw
   * TmJarException.
   */
  public SigStatusDesc validate(Ctx sessionCtx, Keeper keeper, String originURL)
    throws TmJarException
  {
    m_loggers.debug.log("Validating signature(s) of {0} ...", new Object[] { m_jarFileName });

    SigStatusDesc ret = validateStructure(keeper);
    if (null != ret)
      return ret; //--------------------------------------------------------->>
    // The structure has passed but no cryptographic check is made, so the result is "not verified"
    // rather than valid or invalid.
    if (!m_tmjar.autoVerify())
    {
      m_loggers.test.log("SIGVER: NOVERIFY - FULL SIGNATURE VERIFICATION DISABLED", new Object[0]);
      return DESC_NOT_VERIFIED; //------------------------------------------->>
    }

    return validateSignature(sessionCtx, keeper, originURL); //--------------->>
  }
  
  /**
   * Returns null only when all three checks pass. The order matters: a jar with no class files is
   * "not subject" even when it is unsigned or badly signed.
   */
  private SigStatusDesc validateStructure(Keeper keeper)
  {
    SigStatusDesc ret;
    if (!(m_tmjar.hasClassEntries()))
    {
      m_loggers.info.log("Jar file {0} has no .class files", new Object[] { m_tmjar.getName() });
      ret = DESC_CONTENTS_NOT_SUBJECT;
      return ret; //--------------------------------------------------------->>
    }
    m_loggers.debug.log("... has class files ...", new Object[0]);
    if (!m_sigSetMgr.isStrictlySigned())
    {
      m_loggers.info.log("Jar file {0} is not signed", new Object[] { m_tmjar.getName() });
      ret = DESC_NOT_SIGNED;
      return ret; //--------------------------------------------------------->>
    }
    m_loggers.debug.log("... is signed ...", new Object[0]);
    if (!(m_sigSetMgr.isCorrectlySigned(keeper.dataProblem)))
    {
      m_loggers.test.log("SIGVER: STRIP - BAD JAR SIGNATURE STRUCTURE", new Object[0]);
      ret = returnStatus(RESULT_STRIP_SIGNATURE, "SIGNATURE STRUCTURE CHECK", MSG_REASON_INVALID_SIGNATURE, "not correctly signed");
      return ret; //--------------------------------------------------------->>
    }
    m_loggers.debug.log("... has correctly structured signature(s) ...", new Object[0]);
    return null;
  }

  /**
   * Being public, this can be called directly, but then the structural checks in validateStructure
   * are skipped.
   */
  public SigStatusDesc validateSignature(Ctx sessionCtx, Keeper keeper, String originURL) 
    throws TmJarException
  {
    SigStatusDesc ret;
    // Must come before checkVerificationResults, because a JarEntry's certificates are only
    // available once its data has been fully read.
    if (!(forceSignedEntryDataProcessing(keeper)))
    {
      m_loggers.test.log("SIGVER: BAD - JAR SIGNATURE FAILED BASIC VERIFICATION", new Object[0]);
      ret = returnStatus(RESULT_INVALID_SIGNATURE, "BASIC SIGNATURE VERIFICATION", MSG_REASON_INVALID_SIGNATURE, "failed basic verification");
      return ret; //--------------------------------------------------------->>
    }
    m_loggers.debug.log("... has passed basic cryptographic and entry validation ...", new Object[0]);
    // Keyed by the issuer and serial of each chain's first certificate, so a signer seen on many
    // entries yields one chain. entryIsns maps each entry name to such a key; when an entry has
    // several chains, the last key written is kept.
    Map<IssuerAndSerialNumber, X509Certificate[]> entryCertChains = new HashMap<IssuerAndSerialNumber, X509Certificate[]>();
    Map<String, IssuerAndSerialNumber> entryIsns = new HashMap<String, IssuerAndSerialNumber>();
    if (!(checkVerificationResults(keeper, entryCertChains, entryIsns)))
    {
      m_loggers.test.log("SIGVER: BAD - JAR SIGNATURE COVERAGE INCOMPLETE", new Object[0]);
      ret = returnStatus(RESULT_INVALID_SIGNATURE, "VERIFICATION RESULTS CHECK", MSG_REASON_INVALID_SIGNATURE, "not all signed entries have certificates");
      return ret; //--------------------------------------------------------->>
    }
    
    m_loggers.debug.log("... all signed entries now have certificates ...", new Object[0]);
    // Reached when every set passed its coverage check but no entry contributed a chain, for
    // example when the .SF sets list no entries.
    if ( 0 == entryIsns.size() )
    {
      m_loggers.test.log("SIGVER: BAD - NO CERTIFICATE CHAIN RETURNED", new Object[0]);
      ret = returnStatus(RESULT_INVALID_SIGNATURE, "CERTIFICATE PATH CHECK", MSG_REASON_INVALID_SIGNATURE, "no certificate paths returned");
      
      return ret; //--------------------------------------------------------->>
    }
    m_loggers.debug.log("... at least one certificate path was returned ...", new Object[0]);
    AppletSigVerificationConfig sigCfg = AppletSigVerificationConfig.in(sessionCtx);
    
    // Only the deduplicated chains go on to the chain status check; entry names play no further
    // part.
    return determineChainStatus(sessionCtx, keeper, originURL, sigCfg, entryCertChains.values(), STD_END_EXPIRATION_CHECKER);
  }
  
  /**
   * A SecurityException becomes a false return after being logged, while a TmJarException
   * propagates to the caller.
   */
  private boolean forceSignedEntryDataProcessing(Keeper keeper)
    throws TmJarException
  {
    try
    {
      m_tmjar.forceSignedDataValidation();
      return true; //-------------------------------------------------------->>
    }
    catch (SecurityException ex)
    {
      keeper.dataProblem.log("Security exception forcing jar entry signed data processing", new Object[] { ex });
      
      return false; //------------------------------------------------------->>
    }
  }
  
  private boolean checkVerificationResults(Keeper keeper, Map<IssuerAndSerialNumber, X509Certificate[]> entryCertChains, Map<String, IssuerAndSerialNumber> entryIsns)
  {
    boolean ret = true;
    
    Map<String, TmJarEntry> normalEntries = m_tmjar.getNormalEntries();
    
    // Every set is checked even after one fails, so that each problem is logged; the result is the
    // AND of all sets.
    for (TmJarSigEntrySet ss : m_sigSetMgr.getSignatureSets())
    {
      // The empty then-branch makes a failing set clear ret, and a passing set leaves it
      // unchanged.
      if (checkEntryVerificationResults(keeper, ss, normalEntries, entryCertChains, entryIsns));
      else
        ret = false;
    }
    
    return ret;
  }
  
  /**
   * Returns false if the .SF entries cannot be read, if any named entry is absent from the normal
   * entries, or if such an entry has no certificates. Chains from entries that do pass are still
   * added to both maps.
   */
  private boolean checkEntryVerificationResults(Keeper keeper, TmJarSigEntrySet ss, Map<String, TmJarEntry> normalEntries, Map<IssuerAndSerialNumber, X509Certificate[]> entryCertChains, Map<String, IssuerAndSerialNumber> entryIsns)
  {
    m_loggers.debug.log("Checking verification results against SF entries", new Object[0]);
    
    boolean ret = true;
    
    Set<Map.Entry<String, Attributes>> sfEntries;
    try
    {
      sfEntries = ss.getSFEntries();
    }
    catch (TmJarException ex)
    {
      keeper.dataProblem.log("Problem processing .SF entries", new Object[] { ex });
      
      return false; //------------------------------------------------------->>
    }
    // A null set fails the check without any log entry, unlike the exception path above.
    if (null == sfEntries)
      return false; //------------------------------------------------------->>
    
    for (Map.Entry<String, Attributes> ent : sfEntries)
    {
      String name = ent.getKey();
      
      JarEntry je = (JarEntry)normalEntries.get(name);
      if (null == je)
      {
        keeper.dataProblem.log("SF entry {0} does not correspond to a JarFile element", new Object[] { name });
        ret = false;
      }
      else
      {
        Certificate[] certs = je.getCertificates();
        if ((null == certs) || (0 == certs.length))
        {
          keeper.dataProblem.log("JarFile element corresponding to SF entry {0} does not have certificates", new Object[] { name });
          ret = false;
        }
        else
        {
          List<X509Certificate[]> xcerts = separateChains(certs);
          for (X509Certificate[] chain : xcerts)
          {
            // chain[0] always exists, because addChain never stores an empty array.
            IssuerAndSerialNumber isn = IssuerAndSerialNumber.FACT.make(chain[0]);
            entryCertChains.put(isn, chain);
            entryIsns.put(je.getName(), isn);
          }
          m_loggers.debugFiner.log("SF entry {0} has {1} certificate chains", new Object[] { name, Integer.valueOf(xcerts.size()) });
        }
      }
    }
    return ret;
  }
  
  /**
   * Splits a flat certificate array into chains, starting a new chain whenever a certificate's
   * subject differs from the previous certificate's issuer. For example, A (issued by B), B
   * (issued by R), C (issued by D) gives [A,B] and [C]. A null or empty input gives an empty list.
   */
  private static List<X509Certificate[]> separateChains(Certificate[] certs)
  {
    List<X509Certificate[]> ret = new ArrayList<X509Certificate[]>();
    
    if ((null == certs) || (0 == certs.length))
      return ret; //--------------------------------------------------------->>
    
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    X509Certificate prev = null;
    
    for (Certificate cert : certs)
    {
      // A certificate that is not an X509Certificate makes this cast throw ClassCastException.
      X509Certificate xcert = (X509Certificate)cert;
      // For the first certificate prev is null, so addChain is called on the empty list and does
      // nothing.
      if (!(isChained(prev, xcert)))
        addChain(ret, chain);
      chain.add(xcert);
      prev = xcert;
    }
    
    // Flushes the last chain, which the loop never closes itself.
    addChain(ret, chain);
    
    return ret;
  }
  
  /**
   * Zero-length typed array for toArray; because the list is non-empty, toArray returns a new
   * array each time.
   */
  private static final X509Certificate[] DUMMY_XCERT_ARRAY = new X509Certificate[0];
  
  private static void addChain(List<X509Certificate[]> ret, List<X509Certificate> chain)
  {
    if (0 == chain.size())
      return;
    X509Certificate[] xcerts = chain.toArray(DUMMY_XCERT_ARRAY);
    
    ret.add(xcerts);
    
    // Clearing is safe because the stored array is a fresh copy, and it lets the caller reuse the
    // same list for the next chain.
    chain.clear();
  }
  
  private static boolean isChained(X509Certificate prev, X509Certificate curr)
  {
    if (null == prev)
      return false; //------------------------------------------------------->>
    // Distinguished names are compared with Principal.equals, so the match depends on that
    // implementation's equality.
    Principal currSubject = curr.getSubjectDN();
    Principal prevIssuer = prev.getIssuerDN();
    
    return currSubject.equals(prevIssuer);
  }
}
