/*
 * Models the DistributionPointName CHOICE. It holds either a full name as GeneralNames under
 * context [0] or a name relative to the CRL issuer as an RDN under context [1]. The Factory reads
 * one tagged element and parses its contents according to the context number. Any other context
 * number is kept as a raw octet string instead of failing. parse sets one of the three fields and
 * stores the element's tag as the base tag, so emit can rewrap the chosen value in that same tag.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

/* -----------------------------------------------------------------------------
 *  Class X500DistributionPointName for CHOICE
 * -----------------------------------------------------------------------------
 */
public final class X500DistributionPointName
  extends ASN1CompositeBase
{
  public static class Factory extends ASN1CompositeBase.Factory
  {
    protected Factory()
    {
      super();
    }

    public X500DistributionPointName parse( ASN1Decoder in )
      throws ParsingException
    {
      X500GeneralNames            gns    = null;
      X500RelativeDistinguishedName rdns = null;
      ASN1Base                    other  = null;
      
      // Which alternative is present is decided by this tag alone.
      ASN1Tag   tag = in.getTag();

      if ( ! tag.isContextClass() )
      {
        throw new X500ParsingException( "Unrecognized component tag for X500DistributionPointName: " + tag );
      }
      else
      {
        ASN1Decoder contents;

        switch( tag.getContext() )
        {
          case 0:
            // The [0] contents are the items of a GeneralNames, read as inner elements under the
            // context tag.
            contents = in.getContents();
            gns      = X500GeneralNames.FACT.parseInner( contents, tag );
            break;
          case 1:
            contents = in.getContents();
            // The [1] contents are the items of one relative distinguished name.
            rdns     = X500RelativeDistinguishedName.FACT.parseInner( contents, tag );
            break;
          default:
            // Unrecognised alternatives are logged at debug level and kept, so unfamiliar
            // encodings still parse.
            X500SLog.loggers.debug.log( "Unrecognized context tag for X500DistributionPointName: {0}",
                                        new Object[] { tag } );
            // The element is parsed as an octet string under its original tag, so its bytes are
            // preserved for emit.
            other = ASN1OctetString.FACT.parse( in, tag );
            break;
        }
      }

      return new X500DistributionPointName( this, tag, gns, rdns, other );
    }

    public void emit( ASN1Encoder out, X500DistributionPointName gn )
    {
      // The chosen value goes into a child encoder, which is then wrapped in the tag captured at
      // parse time.
      ASN1Encoder ctx = out.getEncoder();

      if ( null != gn.m_fullName )
      {
        // Only the first non-null field is written. emitInner writes just the inner items, because
        // putTaggedAggregate adds the surrounding tag.
        gn.m_fullName.emitInner( ctx );
      }
      else if ( null != gn.m_nameRelativeToCRLIssuer )
      {
        gn.m_nameRelativeToCRLIssuer.emitInner( ctx );
      }
      else if ( null != gn.m_other )
      {
        gn.m_other.emit( ctx );
      }
      out.putTaggedAggregate( gn.m_baseTag, ctx );
    }
  }
  /* -----------------------------------------------------------------------------
   *  END of Factory
   * -----------------------------------------------------------------------------
   */
  public static final Factory FACT = new Factory();
  
  // -----   INSTANCE DATA
  
  private final X500GeneralNames                m_fullName;
  private final X500RelativeDistinguishedName   m_nameRelativeToCRLIssuer;
  private final ASN1Base                        m_other;
  
  // -----   CONSTRUCTORS
  
  private X500DistributionPointName( Factory                      fact,
                                     ASN1Tag                      baseTag,
                                     X500GeneralNames             generalNames,
                                     X500RelativeDistinguishedName  rdns,
                                     ASN1Base                     other )
  {
    super( fact, baseTag );
    m_fullName                  = generalNames;
    m_nameRelativeToCRLIssuer   = rdns;
    m_other                     = other;
  }

  // -----   ACCESSORS

  public X500GeneralNames getFullName()
  {
    return m_fullName;
  }
  
  public X500RelativeDistinguishedName getNameRelativeToCRLIssuer()
  {
    return m_nameRelativeToCRLIssuer;
  }
  
  // -----   PUBLIC INSTANCE METHODS
  
  public boolean equals( X500DistributionPointName other )
  {
    // self?
    if ( this == other )
    {
      return true;
    }
    // A null argument compares unequal.
    if ( null == other )
    {
      return false;
    }
    // sub-objects must match
    return getValueObject().equals( other.getValueObject() );
  }
  
  public void emit( ASN1Encoder out )
  {
    ( (Factory)getFactory() ).emit( out, this );
  }

  public void printTo( PrefixedStringBuffer  sb,
                       boolean               includeTag )
  {
    sb.append( "DistributionPointName: " );
    if ( includeTag )
    {
      getBaseTag().printTo( sb );
    }
    sb.lineEnd();
    
    // The alternative's label and value go one level deeper; the <??> label marks the raw form
    // kept for an unknown context number.
    PrefixedStringBuffer  sb2 = sb.incremented();
    
    if ( null != m_fullName )
    {
      sb2.append( "<fullName> " );
      m_fullName.printTo( sb2, includeTag );
    }
    else if ( null != m_nameRelativeToCRLIssuer )
    {
      sb2.append( "<nameRelativeToCRLIssuer> " );
      m_nameRelativeToCRLIssuer.printTo( sb2, includeTag );
    }
    else if ( null != m_other )
    {
      sb2.append( "<??> " );
      m_other.printTo( sb2, includeTag );
    }
  }

  // -----   PRIVATE INSTANCE METHODS

  private ASN1Base getValueObject()
  {
    // Returns whichever alternative parse set, checking the relative name first. equals compares
    // only these values, never the stored base tags.
    return ( null != m_nameRelativeToCRLIssuer
              ? m_nameRelativeToCRLIssuer
              : ( null != m_fullName
                    ? m_fullName
                    : m_other ) );
  }
}
