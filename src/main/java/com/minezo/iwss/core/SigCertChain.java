package com.minezo.iwss.core;

import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X509Cert;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.certutil.CertSource;
import com.minezo.util.BasicCrypto;
import com.minezo.util.PrefixedStringBuffer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class to apply standardized PKIX-compliant signature certificate chain
 * validation. This class validates the signing certificate
 * and verifies that chaining all the way to trusted root applies all
 * intermediate quality checks.
 *
 **/
public class SigCertChain {
	//
    private static final String[] MSG_CRL_NONE_FOUND = {"revocation status check failed: no CRL found", "no possible CRLs"};
    private static final String[] MSG_CRL_REVOKED = {"Certificate has been revoked", "Certificate is on hold"};
    private static final String[] MSG_CRL_PROCESS_FAILURE = {"Unrecognized critical extension(s)", "cert can't vouch for CRL"};
    private static final String[] MSG_CRL_UNDETERMINED = {"Could not determine revocation status"};
    private static final String[] MSG_BASIC_BAD_TIMESTAMP = {"timestamp check failed", "validity check failed"};
    private static final String[] MSG_BASIC_BAD_SIGNATURE = {"signature check failed"};
    private static final String[] MSG_BASIC_BAD_NAMECHAIN = {"subject/issuer name chaining check failed"};
    private static final String[] MSG_BASIC_BAD_CA = {"target certificate constraints check failed", "CA key usage check failed: keyCertSign bit is not set"};
    private static final String[] MSG_POLICY_VIOLATION = { 
    	"critical policy qualifiers present in certificate", 
    	"non-null policy tree required and policy tree is null",  
    	"encountered an issuerDomainPolicy of ANY_POLICY", 
    	"encountered a subjectDomainPolicy of ANY_POLICY"};
    private static final String[] MSG_BASIC_CONSTRAINTS = {"basic constraints check failed: this is not a CA certificate", 
           												   "basic constraints check failed: pathLenConstraint violated - this cert must be the last cert in the certification path"};
    private static final String[] MSG_NAME_CONSTRAINTS = {"name constraints check failed"};
    private static final String[] MSG_BASIC_NO_TRUSTANCHOR = {"Path does not chain with any of the trust anchors"};
    private static final String[] MSG_SIGEXCEPTION = {"Signature does not match."};
    
    
    private final List<CertHandle> m_certHandles;
    private final CertHandle m_endCert;
    // convenience pre-computes
    private Date m_earliestNotAfterDate = new Date(); 

    //
    // Status
    //
    private boolean m_isTrusted = false;
    private boolean m_hasTrustedRootCA = false;
    private boolean m_isBlacklisted = false;
    private boolean m_isWhitelisted = false;
    private boolean m_isComplete = false; // complete configured path to root CA
    private boolean m_isSigChainOK = false; // each cert in path signed by its signer
    private boolean m_isNameChainOK = false; // each cert in path names its signer
    private boolean m_isChainConstraintsOK = false;
    private boolean m_revoked = false;
    
    // validity periods
    private boolean m_isChainValidityPeriodOK = false; // for every signer cert in path: notBefore < now <= notAfter
    private boolean m_isChainExpired = false; // some signer cert in path has expired
    private boolean m_isEndValidityPeriodOK = false; // notBefore < now <= notAfter for signing cert
    private boolean m_isEndExpired = false; // signing cert has expired
    private boolean m_hasCRLDistPointExt = false; // has a CRL dist point extension

    //
    // problem status
    //
    private boolean m_processingProblemEncountered = false;
    
    
    //
    // -- Revocation JDK Validation Evaluation
    //
    private boolean m_revocationChecked = false; // revocation checking attempted
    private boolean m_noRevocationSources = false; // no revocation checking sources (no CRL...)
    private boolean m_revocationProcessProblem = false; // general revocation process problem
    
    //
    // Final status for consumption by clients/caller
    //
    private SigStatus m_verificationStatus = null;
    private Msgs.Msg m_verificationReason = null;
    
    private final TmLoggerSet m_loggers;
    

    //
    // -- constructors and instantiators...
    //
    //******************************************************************
    //	Function name :  buildAndVerify
    //	Description   :  builds the chain and runs the basic and JDK validation
    //	Input         :  keeper
    //					 loggers
    //				     certSourceService
    //					 certHandles
    //					 checkRevocation
    //	Output        :  a certificate chain
	//******************************************************************
	//
    public static SigCertChain buildAndVerify( 
        Keeper keeper, 
        TmLoggerSet loggers,
        CertSource certSourceService,
        List< CertHandle > certHandles,
        boolean checkRevocation ) // for verification
    {
       // Order matters: basicChainValidate computes m_earliestNotAfterDate, which
       // runJDKVerification then uses as the PKIX check date, so swapping these calls would
       // validate against the initial construction-time date.
       SigCertChain cp = new SigCertChain( certHandles, loggers );
       cp.basicChainValidate( keeper );
       // The trust anchor returned by runJDKVerification is discarded; JDK outcomes reach callers
       // only through the flags set in checkException and m_processingProblemEncountered.
       cp.runJDKVerification( certSourceService, keeper, checkRevocation );  //run providing CertSource
       return cp;
    }
    
    //
    // private; use SigCertChain::buildAndVerify()
    //
    private SigCertChain( 
       List< CertHandle > certHandles,
       TmLoggerSet loggers )
    {
      m_loggers = loggers;
      m_certHandles = certHandles;
      // The first handle is taken as the signing (end) cert, so the list must be ordered end cert
      // first, each later cert signing the one before, and must not be empty or get(0) throws.
      m_endCert = m_certHandles.get( 0 );
    }

    
    //
    // minimalist description of the chain
    //  
    //******************************************************************
	//	
	//	Function name :  getChainDesc
	//	Description   :  append each cert of the chain, one per line
	//	Input         :  sb
	//	Output        :  N/A
	//******************************************************************
	//
    public void getChainDesc( PrefixedStringBuffer sb )
    {
       Iterator< CertHandle > i = m_certHandles.iterator(); 
       while ( i.hasNext() )
       {
          CertHandle ch = i.next();
          sb.lineEnd().append( ch.toString() );
       }
       sb.lineEnd();
    }
    
    
    //
    // descriptive summary of status of chain
    //
    //******************************************************************
	//
	//	Function name :  getStatusDesc
	//	Description   :  
	//	Input         :  N/A
	//	Output        :  status description
	//******************************************************************
	//
    public String getStatusDesc()
    {
       PrefixedStringBuffer sb = new PrefixedStringBuffer();
       getStatusDesc( sb );
       return sb.toString(); 
    }
    
    //******************************************************************
	//	Function name :  getStatusDesc
	//	Description   :  
	//	Input         :  sb
	//	Output        :  N/A
	//******************************************************************
	//
    public void getStatusDesc( PrefixedStringBuffer sb )
    {
       if ( m_isTrusted )
          sb.append( "Trusted" );
       else
          sb.append( "NOT trusted" );
       
       if ( m_hasTrustedRootCA )
          sb.append(" (has trusted root CA cert)");
       else
       {
          if ( m_isComplete )
             sb.append(" (root CA cert not trusted)");
          else
             sb.append(" (root CA cert not found)");   
       }
       if ( m_isBlacklisted )
          sb.append( ", Blacklisted" );
       if ( m_isWhitelisted )
          sb.append( ", Whitelisted" );
       if ( !m_isSigChainOK )
          sb.append( ", Signature chaining BAD" );
       if ( !m_isNameChainOK )
          sb.append( ", Name chaining BAD" );
       if ( !m_isChainConstraintsOK )
          sb.append( ", ChainConstraints BAD" );
       if ( m_isChainExpired )
          sb.append( ", Cert expired in path" );
       if ( m_isEndExpired )
          sb.append( ", End Cert expired" );
       if ( m_hasCRLDistPointExt )
          sb.append( ", CRL dist point defined" );
       if ( m_noRevocationSources )
          sb.append( ", no revocation check sources available" );
       if ( m_revocationChecked )
       {
          if ( m_isTrusted )
             sb.append( ", revocation check attempted" );
          else
             sb.append( ", revocation check not attempted on untrusted chain" );
       }
       if ( m_revocationProcessProblem )
          sb.append( ", revocation process problem encountered" );
       if ( m_revoked )
          sb.append( ", REVOKED" );
       if ( m_processingProblemEncountered )
          sb.append( ", certpath processing problem encountered" );     
       
       
    }

    // -- accessors
    public CertHandle getEndCert() 		     { return m_endCert; }
    public Date getEarliestNotAfterDate()    { return m_earliestNotAfterDate; }
    public boolean isComplete() 			 { return m_isComplete; }
    public boolean isSigChainOK() 			 { return m_isSigChainOK; }
    public boolean isNameChainOK() 			 { return m_isNameChainOK; }
    public boolean isTrusted() 				 { return m_isTrusted; }
    public boolean hasTrustedRootCA() 		 { return m_hasTrustedRootCA; }
    public boolean isBlacklisted() 			 { return m_isBlacklisted; }
    public boolean isWhitelisted() 			 { return m_isWhitelisted; }
    public boolean isChainValidityPeriodOK() { return m_isChainValidityPeriodOK; }
    public boolean isChainExpired()          { return m_isChainExpired; }
    public boolean isEndValidityPeriodOK()   { return m_isEndValidityPeriodOK; }
    public boolean isEndExpired()     		 { return m_isEndExpired; }
    public boolean hasCRLDistPointExt()      { return m_hasCRLDistPointExt; }
    public boolean isChainConstraintsOK()    { return m_isChainConstraintsOK; }
    public boolean isHasCRLDistPointExt()    { return m_hasCRLDistPointExt; }
	public boolean isProcessingProblemEncountered() { return m_processingProblemEncountered; } 
	public boolean isRevocationChecked() 	 { return m_revocationChecked; } 
	public boolean isNoRevocationSources() 	 { return m_noRevocationSources; } 
	public boolean isRevocationProcessProblem() { return m_revocationProcessProblem; } 
	public boolean isRevoked() 				 { return m_revoked; } 
	
	public SigStatus getVerificationStatus() { return m_verificationStatus; }
	public Msgs.Msg getVerificationReason() { return m_verificationReason; }
	
    public void setVerificationStatus(SigStatus verificationStatus) 	{ m_verificationStatus = verificationStatus;}
    public void setVerificationReason(Msgs.Msg reason)				    { m_verificationReason = reason;}


    //******************************************************************
	//	Function name :  runJDKVerification
	//	Description   :  run whole chain JDK (i.e. PKIX) validation
	//	Input         :  certSource
	//					 keeper
	//					 checkRevocation
	//	Output        :  trust anchor cert, or null if validation failed
	//******************************************************************
	//
    private X509Certificate runJDKVerification(
    		CertSource certSource, 
            Keeper keeper, 
            boolean checkRevocation )
    {
      //
      // boiler plate
      //
      CertificateFactory cf = BasicCrypto.getCertificateFactory();
      CertPathValidator cpv = BasicCrypto.getCertPathValidator();


      // read certificate store for root certificates
      Set<TrustAnchor> rootCerts = certSource.getTrustAnchors();
      
    	
      //
      // sanity
      //
      if ( 0 == rootCerts.size() )
      {
         m_processingProblemEncountered = true;
         keeper.processProblem.log( "No active root certificates configured - cannot validate path", new Object[0] );
         return null;  // note!!
      }
      
      
      //
      // details...
      //
      m_revocationChecked = checkRevocation;
      
      List<X509Certificate> certList = makeCertList();
      
      try
      {
    	  
         CertPath cp = cf.generateCertPath( certList );

         
         // 
         // setup a PKIX... just USING default(s) for now...
         //
         PKIXParameters params = getPathValidatorParameters( rootCerts, m_earliestNotAfterDate, m_revocationChecked );
         PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) cpv.validate( cp, params );
         TrustAnchor ta = result.getTrustAnchor();
         return ta.getTrustedCert();
         
      } 
      catch ( CertificateException ex )
      {
         m_processingProblemEncountered = true;
         keeper.dataProblem.log( "Certificate Path for certificate {0} failed validation", new Object[] { m_endCert.toString(), ex } );    
      }
      catch ( InvalidAlgorithmParameterException ex )
      {
         m_processingProblemEncountered = true;
         keeper.dataProblem.log( "Certificate Path for certificate {0} failed validation", new Object[] {m_endCert.toString(), ex} );
      }
      catch ( CertPathValidatorException ex )
      {
         // Path validation failures are classified by message text rather than logged as data
         // problems.
         checkException( keeper, ex );
      }
      return null;   
    }

    //******************************************************************
    //
	//	Function name :  makeCertList
	//	Description   :  
	//	Input         :  N/A
	//	Output        :  list of the chain's X509 certificates
	//******************************************************************
	//
    private List<X509Certificate> makeCertList()
    {
    	List<X509Certificate> ret = new ArrayList<X509Certificate>( m_certHandles.size() );
        for ( CertHandle ch : m_certHandles )
        {
          ret.add( ch.getCert() );
        }
        return ret;
    }
    
    
    //
    // -- private details
    //

    //******************************************************************
    //	Function name :  basicChainValidate
	//	Description   :  
	//	Input         :  keeper
	//	Output        :  N/A
	//******************************************************************
	//
    private void basicChainValidate( Keeper keeper )
    {
       // 
       // 'locals'
       //
       String crlDistPointExtOID = OID.OID_X500_CE_cRLDistributionPoints.getDotForm();
       

       // the 'accumulators'
       m_isSigChainOK = true;
       m_isNameChainOK = true;
       m_isChainExpired = false;
       m_isChainValidityPeriodOK = true;
       m_isChainConstraintsOK = true;
       m_hasTrustedRootCA = false;
       m_isTrusted = false;  // whitelist (over-ruling all other conditions)

       //
       // chain walking
       //
       boolean pathOK = true; // path itself is OK (but may be incomplete)
       Iterator< CertHandle > it = m_certHandles.iterator();
       CertHandle validatorCert, certToValidate = it.next();  // target (start)

       // grab end cert's white/black list status & other context
       m_isWhitelisted = certToValidate.isActiveWhitelisted();
       m_isBlacklisted = certToValidate.isActiveBlacklisted();
       Date now = new Date();
       // Passing now as the starting earliest date means the result is never later than now; if
       // the end cert expired yesterday, the result is yesterday's notAfter.
       m_earliestNotAfterDate = setEndValidity( now, certToValidate, now );
       
       // crl
       m_hasCRLDistPointExt = hasExtension( certToValidate, crlDistPointExtOID );
       
       //
       // main loop
       //
       // ala PKIX, one cert at a time
       //
       int pathlen = 0;
       while ( it.hasNext() )
       {
          validatorCert = it.next();
          // &= keeps pathOK false once any level fails, so a later good link cannot restore it.
          pathOK &= checkPath( keeper, certToValidate, validatorCert, pathlen );  //check the path if is okay:
          

          // grab intermediate cert white/black list status as hit
          if ( pathOK && ! m_isWhitelisted && ! m_isBlacklisted )
          {
             m_isWhitelisted = validatorCert.isActiveWhitelisted(); //do certificate belongs to white list or not
             m_isBlacklisted = validatorCert.isActiveBlacklisted(); //do certificate belongs to black list or not
          }
          
          // validity and crl
          m_earliestNotAfterDate = setChainValidity(now, validatorCert, m_earliestNotAfterDate);
          m_hasCRLDistPointExt |= hasExtension( validatorCert, crlDistPointExtOID );

          // chain walking
          certToValidate = validatorCert;
          // pathlen counts signed certs below validatorCert: 0 for the signer of the end cert, 1
          // for the next level, and so on.
          pathlen++;  // needed only for chain constraint check
          // Note that its trusted status will be computed at the end of the chain (see below)
       }
       
       
       //
       // ensure chain is complete - i.e. has a root cert
       //
       if ( certToValidate.isRootCA() )
       {
          m_isComplete = true;
          
          // A root must verify against its own key; failure marks both the path and the signature
          // chain bad.
          if ( ! basicCertValidate( keeper, certToValidate, certToValidate ) ) // linkage to self
          {
             pathOK = false;
             m_isSigChainOK = false;
          }
          else
          {
             // careful here - JDK will run path validate which includes expiry and so forth...
             m_hasTrustedRootCA = certToValidate.isActive() &
                                  ! certToValidate.isBlacklisted();
          }
       }
       else
          m_isComplete = false; // explicit for clarity
       
       // final compute
       m_isTrusted = m_isWhitelisted || pathOK && m_hasTrustedRootCA && ! m_isBlacklisted;   	
    }
    
    //******************************************************************
    //
	//	Function name :  getPathValidatorParameters
	//	Description   :  
	//	Input         :  caSet
	//					 checkDate
	//					 checkRevocation
	//	Output        :  PKIXParameters
	//******************************************************************
	//
    private PKIXParameters getPathValidatorParameters( Set<TrustAnchor> caSet, Date checkDate, boolean checkRevocation )
    {
       try
       {
          PKIXParameters params = new PKIXParameters( caSet  );
          // No explicit policy required, so chains without certificate policies still validate.
          params.setExplicitPolicyRequired( false );
          params.setRevocationEnabled( checkRevocation );
          params.setDate( checkDate );
          return params;
       }
       catch ( InvalidAlgorithmParameterException ex )
       {
          m_loggers.warn.log( "Failed to create path certification parameter : {0}", new Object[]{ex.toString()} );
       }
       // A null return here makes cpv.validate throw InvalidAlgorithmParameterException, which
       // runJDKVerification catches.
       return null;
    }

    
    
    //
    // validate the 'path' (level) of the chain
    //  for each signed cert in the chain we're ensuring that 
    //     - it is signed by its actual signer
    //     - that it correctly chains from its signer
    //
    //******************************************************************
	//	Function name :  checkPath
	//	Description   :  sig and name chain to validator cert incl
	//				     chain constraints
	//	Input         :  Keeper
	//					 certToValidate
	//					 validatorCert		
	//					 pathlen
	//	Output        :  boolean
	//******************************************************************
	//
    private boolean checkPath( 
       Keeper keeper,
       CertHandle certToValidate,  // the cert signed by validatorCert
       CertHandle validatorCert,   // direct signer of certToValidate 
       int pathlen ) 
    {
    	// All checks run even after one fails so every flag reflects the level; the flags are
    	// sticky across levels, so once false the return stays false for all later levels.
    	if ( ! basicCertValidate( keeper, certToValidate, validatorCert ) )    // sig chain
             m_isSigChainOK = false;
       if ( ! validatorCert.mayBeSignerOf( certToValidate ) ) // name chain
             m_isNameChainOK = false;
       // Path length is only checked when the signed cert is itself a CA, so the end-entity link
       // never fails on pathLenConstraint.
       if ( certToValidate.isCACert() &&
             ! validatorCert.checkPathLenConstraint( pathlen ) ) // chain constraints
             m_isChainConstraintsOK = false;
       if ( ! validatorCert.isKeyCertSignKUAsserted() ) // key usage
             m_isChainConstraintsOK = false;
       
       return m_isChainConstraintsOK & m_isNameChainOK & m_isSigChainOK;
    }

    
    //******************************************************************
	//	Function name :  hasExtension
	//	Description   :  
	//	Input         :  ch
	//					 oid
	//	Output        :  boolean
	//******************************************************************
	//
    private static boolean hasExtension( CertHandle ch, String oid )
    {
       return null != ch.getCert().getExtensionValue( oid );
    }
    
    //******************************************************************
	//	Function name :  setEndValidity
	//	Description   :  certificate validation for end entity
	//	Input         :  now
	//					 ch
	//					 earliestExpire
	//	Output        :  Date
	//******************************************************************
	//
    private Date setEndValidity(Date now, CertHandle ch, Date earliestExpire) {
    	
    	X509Certificate cert = ch.getCert();
        Date na = cert.getNotAfter();
        Date nb = cert.getNotBefore();
        
        // Strictly after notAfter counts as expired, so now equal to notAfter is still valid;
        // notBefore must be strictly before now.
        m_isEndExpired = now.getTime() > na.getTime();
        m_isEndValidityPeriodOK = !m_isEndExpired && now.getTime() > nb.getTime();
        return  earliestExpire.getTime()>na.getTime() ? na : earliestExpire;
    }
    
    
    //******************************************************************
	//	Function name :  setChainValidity
	//	Description   :  certificate validation for a signer cert
	//				     in the chain
	//	Input         :  now
	//					 ch
	//					 earliestExpire
	//	Output        :  Date
	//******************************************************************
	//
    private Date setChainValidity(Date now, CertHandle ch, Date earliestExpire) {
    	
    	X509Certificate cert = ch.getCert();
        Date na = cert.getNotAfter();
        Date nb = cert.getNotBefore();
        
        // accumulate
        boolean expired = now.getTime() > na.getTime();
        boolean valid = !expired && now.getTime() > nb.getTime();

        // the return is the 'earliest' expiry
        // the bits are 'something is wrong' logic
        m_isChainExpired |= expired;  // side effect!!
        m_isChainValidityPeriodOK &= valid;
        return earliestExpire.getTime()>na.getTime() ? na : earliestExpire;
    }
    

    //******************************************************************
	//	Function name :  basicCertValidate
	//	Description   :  Certificate signature verification
	//	Input         :  keeper
	//					 target
	//					 validator
	//	Output        :  boolean
	//******************************************************************
	//
    
    private boolean basicCertValidate( 
    		Keeper keeper, 
    		CertHandle target, 
    		CertHandle validator ) 
    {
       try 
       {
          target.getCert().verify( validator.getCert().getPublicKey() ); //X509Certificate Class:-> verify public key
          
          return true;
       }
       catch ( InvalidKeyException ex )
       {
       }
       catch ( SignatureException ex )
       {
       }
       catch ( Exception ex )
       {
          keeper.processProblem.log( "BASIC CHAIN VALIDATION: process problem", new Object[]{ex} );
          m_processingProblemEncountered = true;
       }
          
       return false;    
    }
    

    
    //
    // PKIX based path validator may throw one of these...
    //  this method attempts to see if one of the exceptions is within context of a
    //  certificate chain validation
    //
    
    //******************************************************************
    //
	//	Function name :  checkException
	//	Description   :  categorise and set the status
	//	Input         :  keeper
	//					 cpvex
	//	Output        :  void
	//******************************************************************
	//
    // -- messages are held in arrays as some messages start with common strings
    private void checkException( Keeper keeper, CertPathValidatorException cpvex )
    {
       String msg = cpvex.getMessage();
       
       // hit - do nothing... - as we only need to set the reasons below that are associated with validity of the path
       if(match(msg, MSG_BASIC_NO_TRUSTANCHOR) ) {
    	   return;
       }
    	
       //
       // revocation outcomes
       //
       
       if ( m_revocationChecked )
       {
          // Revocation flags are reset only when revocation was requested, and the first matching
          // revocation category returns before the generic categories are checked.
          m_noRevocationSources = false;
          m_revocationProcessProblem = false;
          m_revoked = false;
              
          if ( match( msg, MSG_CRL_NONE_FOUND )  ) 
          {
             m_noRevocationSources = true;
             return;
          }
          if ( match( msg, MSG_CRL_REVOKED )  ) 
          {
              m_revoked = true;
              return;
          }
          if ( match( msg, MSG_CRL_PROCESS_FAILURE )  )  
          {
              m_revocationProcessProblem = true;
              return;
           }
          // no revocation source could decide (e.g. no CRL): not a processing problem
          if ( match( msg, MSG_CRL_UNDETERMINED )  )
              return;
       }

       // debug
       if ( m_loggers.debugFiner.isLogging() ) 
       {
          int idx = cpvex.getIndex();
          CertPath cp = cpvex.getCertPath();
          m_loggers.debugFiner.log( "CertPathValidatorException during JRE CertPath validation for cert {0} in chain: {1}", 
        	  new Object[]{ "" + idx, cpvex.getMessage() } );
          
          // debug assist
          if ( 0 <= idx &&  null != cp )
          {
             try
             {
                X509Cert xcert;
                X509Certificate cert = (X509Certificate) cp.getCertificates().get( idx );
                xcert = X509Cert.FACT.convert( ASN1CoderFactory.getDefault(), cert );
                m_loggers.debugFiner.log( xcert.toString(), new Object[0] );
                
               }
               catch ( Exception ex )
               {
                  // SWALLOW - debug output only
               }
            }
       }

       
       // Only processProblem has an effect after classification; the other category flags are
       // local and only drive debug logging.
       boolean processProblem = false;
       boolean timestampProblem = false;
       boolean namechainProblem = false;
       boolean badSig = false;
       boolean badCA = false;
       boolean policyViolation = false;
       boolean basicConstraintsViolation = false;
       boolean nameConstraintsViolation = false;
       
       if (match(msg, MSG_BASIC_BAD_TIMESTAMP)) {
    	   timestampProblem = true;
           m_loggers.debug.log( "SigCertChain: JDK verification - \"" + MSG_BASIC_BAD_TIMESTAMP[0] + "\"", new Object[0]  );   	   
       }else if(match(msg, MSG_BASIC_BAD_SIGNATURE)) {
           // A signature-check message only counts as a bad signature when its cause is a
           // SignatureException with the expected text; any other cause is a processing problem.
           Throwable th = cpvex.getCause();   // got a SigEx ?
           if ( ! ( th instanceof SignatureException ) )
              processProblem = true;
           else if ( match( th.getMessage(), MSG_SIGEXCEPTION ) )
           {
              badSig = true;
       	       m_loggers.debug.log( "SigCertChain: JDK verification - \"" + MSG_SIGEXCEPTION[0] + "\"", new Object[0] );
           }
           else
              processProblem = true;
       }else if(match(msg, MSG_BASIC_BAD_NAMECHAIN)) {
    	   namechainProblem = true;
           m_loggers.debug.log( "SigCertChain: JDK verification - \"" + MSG_BASIC_BAD_NAMECHAIN[0] + "\"", new Object[0]  );
       }else if(match(msg, MSG_BASIC_BAD_CA)) {
    	   badCA = true;
           m_loggers.debug.log( "SigCertChain: JDK verification - \"invalid use of CA certificate\"", new Object[0]  );
       }else if(match(msg, MSG_POLICY_VIOLATION)) {
    	   policyViolation = true;
           m_loggers.debug.log( "SigCertChain: JDK verification - \"policy constraints check failed\"", new Object[0]  );
       }else if(match(msg, MSG_BASIC_CONSTRAINTS)) {
    	   basicConstraintsViolation = true;
           m_loggers.debug.log( "SigCertChain: JDK verification - \"basic constraints check failed\"", new Object[0]  );
       }else if(match(msg, MSG_NAME_CONSTRAINTS)) {
    	   nameConstraintsViolation = true;
           m_loggers.debug.log( "SigCertChain: JDK verification - \"" + MSG_NAME_CONSTRAINTS[0] + "\"", new Object[0]  );
       }else {
    	   processProblem = true;
        
       }

      
       
       
       // post process
       if ( processProblem )
       {
          m_processingProblemEncountered = true;
          keeper.processProblem.log( "Certificate Path for certificate {0} could not be validated", new Object[] { m_endCert.toString(), cpvex } );
       }
    }
    
    
    //******************************************************************
	//	Function name :  match
	//	Description   :  Method to match the given target with the given msgs Strings
	//	Input         :  target
	//					 msgs
	//	Output        :  boolean
	//******************************************************************
	//
    private static boolean match(String target, String[] msgs) {
    	// A null target throws NullPointerException; a match on any entry counts, and an empty
    	// array never matches.
    	for(String msg: msgs){
    		if(target.startsWith(msg)) {
    			return true;
    		}
    	}
    	return false;
    }
    
}
