/*
 * Static helpers that read X.500 names, principals, certificates and CRLs from an ASN1Decoder.
 * Name parsing is handed to X500RDNSequence. For certificates, each element's encoded bytes go to
 * the platform's X.509 CertificateFactory. The overloads that take ctx first unwrap a constructed
 * [ctx] wrapper, then pass the inner decoder to the untagged overloads, which read elements until
 * the decoder is exhausted. Certificate-factory and X500Principal failures are rethrown as
 * X500ParsingException, so callers deal only with the checked ParsingException.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/* -----------------------------------------------------------------------------
 *  static X500Decoder class
 * -----------------------------------------------------------------------------
 */
public abstract class X500Decoder
{
  // -----   CONSTRUCTORS
  
  private X500Decoder()
  {
    // empty
  }
  
  // -----   PUBLIC STATIC METHODS

  public static X500RDNSequence getX500Name( ASN1Decoder  ddc )
    throws ParsingException
  {
    // Delegates entirely to the RDN-sequence factory, which consumes the next element of ddc.
    return X500RDNSequence.FACT.parse( ddc );
  }

  public static X500Principal getX500Principal( ASN1Decoder  ddc )
    throws ParsingException
  {
    try
    {
      // The next element's encoded bytes are passed whole to X500Principal, which parses them as a
      // DER distinguished name.
      return new X500Principal( ddc.getNextValueEncoded() );
    }
    catch ( ParsingException ex )
    {
      // A decoder failure is rewrapped so callers get an X500-specific ParsingException carrying
      // this message.
      throw new X500ParsingException( "Failure processing X500Principal", ex );
    }
    catch ( IllegalArgumentException ex )
    {
      // X500Principal reports a malformed encoding with the unchecked IllegalArgumentException;
      // converting it keeps bad input on the checked ParsingException path.
      throw new X500ParsingException( "Failure processing X500Principal", ex );
    }
  }

  public static void getCerts( ASN1Decoder  ddc,
                               int          ctx,
                               Map<IssuerAndSerialNumber, X509Certificate> isnMap )
    throws ParsingException
  {
    // Passing null for subjectMap means only the issuer/serial index is filled.
    getCerts( ddc, ctx, isnMap, null );
  }

  public static void getCerts( ASN1Decoder  ddc,
                               int          ctx,
                               Map<IssuerAndSerialNumber, X509Certificate> isnMap,
                               Map<X500Principal, X509Certificate> subjectMap )
    throws ParsingException
  {
    // The certificates sit inside a constructed context-specific wrapper numbered ctx; for
    // example, ctx 0 expects a constructed [0] tag. Unwrapping gives a decoder over just the
    // wrapper's contents.
    ASN1Decoder seq = ddc.unwrapTaggedAggregate(
                        ASN1Tag.Proto.FACT.makeConstructedContext( ctx ) );
    getCerts( seq, isnMap, subjectMap );
  }

  /** assume the decoder contains all the certificates;
   *  parse the DER-encoded bytes using the Java implementation */
  public static void getCerts( ASN1Decoder  ddc,
                               Map<IssuerAndSerialNumber, X509Certificate> isnMap,
                               Map<X500Principal, X509Certificate> subjectMap )
    throws ParsingException
  {
    // One factory serves every certificate in the loop.
    CertificateFactory cf = getJavaCertFactory();
    // Reads until the wrapper's contents are exhausted; an empty set leaves both maps unchanged.
    for ( ; ddc.hasMore() ; )
    {
      byte[]                  derStuff = ddc.getNextValueEncoded();
      ByteArrayInputStream    bais     = new ByteArrayInputStream( derStuff );

      X509Certificate         cert;

      try
      {
        // generateCertificate reads one certificate from the stream; the cast relies on the
        // factory being the X.509 one from getJavaCertFactory.
        cert = (X509Certificate)cf.generateCertificate( bais );
      }
      catch ( CertificateException ex )
      {
        throw new X500ParsingException( "Failure processing encoded X509 certificate", ex );
      }
      IssuerAndSerialNumber isn = IssuerAndSerialNumber.FACT.make( cert );
      // Keys come from each certificate's issuer and serial number, so a later certificate with
      // the same pair replaces the earlier entry.
      isnMap.put( isn, cert );
      if ( null != subjectMap )
      {
        // Keyed by subject principal, so of two certificates with the same subject only the later
        // one is kept.
        subjectMap.put( cert.getSubjectX500Principal(), cert );
      }
    }
  }

  /** assume the decoder contains all the certificates;
   *  parse the DER-encoded bytes using the Java implementation */
  public static X509Certificate[] getCerts( ASN1Decoder ddc, int ctx )
    throws ParsingException
  {
    ASN1Decoder seq = ddc.unwrapTaggedAggregate(
                        ASN1Tag.Proto.FACT.makeConstructedContext( ctx ) );
    // Same unwrap-then-decode pattern as the map overload, but the caller gets an array.
    return getCerts( seq );
  }

  /** assume the decoder contains all the certificates;
   *  parse the DER-encoded bytes using the Java implementation */
  public static X509Certificate[] getCerts( ASN1Decoder  ddc )
    throws ParsingException
  {
    CertificateFactory              cf      = getJavaCertFactory();
    List<X509Certificate>           list    = new ArrayList<X509Certificate>();
    // Decodes like the map overload, but collects certificates in the order they appear in the
    // input.
    for ( ; ddc.hasMore() ; )
    {
      byte[]                  derStuff = ddc.getNextValueEncoded();
      ByteArrayInputStream    bais     = new ByteArrayInputStream( derStuff );

      X509Certificate         cert;
      try
      {
        cert = (X509Certificate)cf.generateCertificate( bais );
      }
      catch ( CertificateException ex )
      {
        throw new X500ParsingException( "Failure processing encoded X509 certificate", ex );
      }
      list.add( cert );
    }
    // The array is presized so toArray fills it instead of allocating another; empty input yields
    // a zero-length array.
    X509Certificate[] certs = new X509Certificate[ list.size() ];
    return list.toArray( certs );
  }
  
  /** assume the decoder has all the CRLs */
  public static ASN1Object[] getCRLs( ASN1Decoder  ddc,
                                      int          ctx )
    throws ParsingException
  {
    // CRLs are not run through the certificate factory; the raw ASN.1 components inside the [ctx]
    // wrapper are returned as they are.
    ASN1Decoder seq = ddc.unwrapTaggedAggregate(
                        ASN1Tag.Proto.FACT.makeConstructedContext( ctx ) );
    return seq.getComponents();
  }

  // -----   PRIVATE STATIC METHODS
  
  private static CertificateFactory getJavaCertFactory()
    throws ParsingException
  {
    try
    {
      // A new factory is requested on each call. The X.509 type is one every Java platform must
      // provide, so a failure here points to provider setup rather than to bad input.
      return CertificateFactory.getInstance( "X.509" );
    }
    catch( CertificateException ex )
    {
      throw new X500ParsingException( "PROVIDER PROBLEM: failed to get X.509 certificate factory",
                                      ex );
    }
  }
}
