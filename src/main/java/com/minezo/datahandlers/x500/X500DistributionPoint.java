/*
 * Models a CRL distribution point: a SEQUENCE of up to three optional context-tagged parts, namely
 * a distribution point name [0], reason flags [1] and the CRL issuer's general names [2]. The
 * nested Factory both parses this structure from an ASN1Decoder and emits it. Instances are
 * created only by the factory, and the instance emit method reaches it again through getFactory.
 * Absent parts are held as null, and equals, emit and printTo each allow for null in every part.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

/* -----------------------------------------------------------------------------
 *  Class X500DistributionPoint for SEQUENCE
 * -----------------------------------------------------------------------------
 */
public final class X500DistributionPoint
  extends ASN1CompositeBase
{
  public static class Factory extends ASN1CompositeBase.Factory
  {
    protected Factory()
    {
      super();
    }

    public X500DistributionPoint parse( ASN1Decoder in )
      throws ParsingException
    {
      // From here on the code works on the sequence's contents, so seq.hasMore stops at the end of
      // this sequence, not at the end of the outer stream.
      ASN1Decoder seq = in.unwrapSequence();
      
      // each component is assumed to be a member of the [ 0, 1, 2 ] context tag class
      X500DistributionPointName c1 = null;
      // Parts that never appear stay null, and the accessors return them as null.
      X500ReasonFlags           c2 = null;
      X500GeneralNames          c3 = null;
      
      // Parts are accepted in any order. A repeated tag overwrites the earlier value; for example,
      // two [1] elements leave only the second.
      for ( ; seq.hasMore() ; )
      {
        ASN1Tag   tag = seq.getTag();

        // Any tag outside the context class, such as a universal tag, is rejected outright.
        if ( ! tag.isContextClass() )
        {
          throw new X500ParsingException( "Unrecognized component tag for X500DistributionPoint: " + tag );
        }
        else
        {
          ASN1Decoder contents;

          switch( tag.getContext() )
          {
            case 0:
              // [0] is treated as an explicit wrapper: its contents hold the CHOICE element, whose
              // own tag X500DistributionPointName then reads.
              contents = seq.getContents();
              c1       = X500DistributionPointName.FACT.parse( contents );
              break;
            case 1:
              // [1] is parsed directly from the outer decoder with its context tag, without
              // unwrapping contents first.
              c2 = X500ReasonFlags.FACT.parse( seq, tag );
              break;
            case 2:
              // [2] is unwrapped, and its contents are parsed as the inner items of a GeneralNames
              // under the context tag.
              contents = seq.getContents();
              c3       = X500GeneralNames.FACT.parseInner( contents, tag );
              break;
            default:
              // Context numbers above 2 cause a failure rather than being skipped.
              throw new X500ParsingException( "Unrecognized context tag for X500DistributionPoint: " + tag );
          }
        }
      }
      return new X500DistributionPoint( this, c1, c2, c3 );
    }

    public void emit( ASN1Encoder out, X500DistributionPoint dp )
    {
      // This child encoder collects the sequence body, which is written out as one SEQUENCE at the
      // end.
      ASN1Encoder seq = out.getEncoder();
      if ( null != dp.m_distributionPoint )
      {
        // The name gets its own encoder so it can be wrapped in an explicit constructed [0], the
        // reverse of how parse unwraps it.
        ASN1Encoder ctx = out.getEncoder();
        dp.m_distributionPoint.emit( ctx );
        seq.putConstructedContext( 0, ctx );
      }
      if ( null != dp.m_reasons )
      {
        // Reason flags and issuer are written straight into the sequence body after the name, so
        // output order is fixed as 0, 1, 2 whatever the parsed order was.
        dp.m_reasons.emit( seq );
      }
      if ( null != dp.m_cRLIssuer )
      {
        dp.m_cRLIssuer.emit( seq );
      }
      out.putSequence( seq );
    }
  }
  /* -----------------------------------------------------------------------------
   *  END of Factory
   * -----------------------------------------------------------------------------
   */
  public static final Factory FACT = new Factory();
  
  // -----   INSTANCE DATA
  
  private final X500DistributionPointName   m_distributionPoint;
  private final X500ReasonFlags             m_reasons;
  private final X500GeneralNames            m_cRLIssuer;
  
  // -----   CONSTRUCTORS
  
  private X500DistributionPoint( Factory                  fact,
                                 X500DistributionPointName  distributionPoint,
                                 X500ReasonFlags            reasons,
                                 X500GeneralNames           cRLIssuer )
  {
    // The base tag is always SEQUENCE.
    super( fact, ASN1Tag.TAG_Sequence );
    m_distributionPoint = distributionPoint;
    m_reasons           = reasons;
    m_cRLIssuer         = cRLIssuer;
  }

  // -----   ACCESSORS

  public X500ReasonFlags getReasonFlags()
  {
    return m_reasons;
  }
  
  public X500GeneralNames getCrlIssuer()
  {
    return m_cRLIssuer;
  }
  
  public X500DistributionPointName getDistributionPoint()
  {
    return m_distributionPoint;
  }
  
  // -----   PUBLIC INSTANCE METHODS
  
  @Override
  public boolean equals( Object other )
  {
    // Null and objects of other types fail instanceof and so compare unequal.
    if ( ! ( other instanceof X500DistributionPoint ) )
    {
      return false;
    }
    else
    {
      // Hands off to the typed overload for the field-by-field comparison.
      return this.equals( (X500DistributionPoint)other );
    }
  }

  public boolean equals( X500DistributionPoint other )
  {
    // self?
    if ( this == other )
    {
      return true;
    }
    // all sub-components must match
    if ( null != m_distributionPoint )
    {
      // Each part is compared with null allowed on both sides: two nulls match, but a null on only
      // one side means unequal.
      if ( ! m_distributionPoint.equals( other.m_distributionPoint ) )
      {
        return false;
      }
    }
    else if ( null != other.m_distributionPoint )
    {
      return false;
    }
    if ( null != m_reasons )
    {
      if ( ! m_reasons.equals( other.m_reasons ) )
      {
        return false;
      }
    }
    else if ( null != other.m_reasons )
    {
      return false;
    }
    if ( null != m_cRLIssuer )
    {
      if ( ! m_cRLIssuer.equals( other.m_cRLIssuer ) )
      {
        return false;
      }
    }
    else if ( null != other.m_cRLIssuer )
    {
      return false;
    }
    
    return true;
  }

  public void emit( ASN1Encoder out )
  {
    ( (Factory)getFactory() ).emit( out, this );
  }

  public void printTo( PrefixedStringBuffer  sb,
                       boolean               includeTag )
  {
    sb.append( "DistributionPoint: " );
    // The tag is printed only when the caller asks for it.
    if ( includeTag )
    {
      getBaseTag().printTo( sb );
    }
    sb.lineEnd();
    
    // Sub-parts are printed one indent level deeper, each ending its own line.
    PrefixedStringBuffer sb2 = sb.incremented();
    if ( null != m_distributionPoint )
    {
      m_distributionPoint.printTo( sb2, includeTag );
      sb2.lineEnd();
    }
    if ( null != m_reasons )
    {
      m_reasons.printTo( sb2, includeTag );
      sb2.lineEnd();
    }
    if ( null != m_cRLIssuer )
    {
      // Unlike the other two parts, the issuer names get an explicit label, because GeneralNames
      // does not identify its role here.
      sb2.append( "cRLIssuer: " );
      m_cRLIssuer.printTo( sb2, includeTag );
      sb2.lineEnd();
    }
  }
}
