/*
 * Models the GeneralName CHOICE, whose alternative is identified only by a context-specific tag
 * number. Factory.parse rejects non-context tags, then Val.parse dispatches on the number to one
 * nested Val subclass that decodes and labels that alternative; numbers outside 0 to 8 fall back
 * to an octet string. X500GeneralName wraps the resulting Val and offers typed getters that return
 * null unless the stored context number matches. Encoding is delegated back to the Val, which
 * writes its value object; directoryName adds an explicit tag wrapper around its value.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.ASN1Collection;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Sequence;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.asn1.strings.ASN1IA5String;
import com.minezo.util.PrefixedStringBuffer;

/* -----------------------------------------------------------------------------
 *  Class X500GeneralName for CHOICE
 * -----------------------------------------------------------------------------
 */
public final class X500GeneralName
  extends ASN1CompositeBase
{
  public static class Factory extends ASN1CompositeBase.Factory
  {
    protected Factory()
    {
      super();
    }

    public X500GeneralName parse( ASN1Decoder in )
      throws ParsingException
    {
      // all sub-objects/forms (decoders) are tagged in one context tag class
      ASN1Tag  tag = in.getTag();

      // Only context-class tags can select an alternative; universal or application tags fail
      // here.
      if ( ! tag.isContextClass() )
      {
        throw new X500ParsingException( "-----> unrecognized component tag for X500GeneralName: " + tag );
      }
      
      // Val.parse reads the element this tag belongs to and returns the matching alternative.
      Val c = Val.parse( tag, in );
      
      // The context tag becomes the base tag, so the base tag and the Val's tag are the same
      // object.
      return new X500GeneralName( this, tag, c );
    }

    public void emit( ASN1Encoder out, X500GeneralName gn )
    {
      // Encoding is left entirely to the Val; the outer base tag is not written separately here.
      gn.m_value.emit( out );
    }
  }
  /* -----------------------------------------------------------------------------
   *  END of Factory
   * -----------------------------------------------------------------------------
   */
  public static final Factory FACT = new Factory();
  
  /**
   * These context numbers drive both Val.parse and the typed getters, so changing one value
   * affects both decoding and lookup.
   */
  public static final int   CTX_OTHERNAME               = 0;
  public static final int   CTX_RFC822NAME              = 1;
  public static final int   CTX_DNSNAME                 = 2;
  public static final int   CTX_X400ADDRESS             = 3;
  public static final int   CTX_DIRECTORYNAME           = 4;
  public static final int   CTX_EDIPARTYNAME            = 5;
  public static final int   CTX_UNIFORMRESOURCEIDENTIFIER = 6;
  public static final int   CTX_IPADDRESS               = 7;
  public static final int   CTX_REGISTEREDID            = 8;

  /* -----------------------------------------------------------------------------
   *  static class for CHOICE components
   * -----------------------------------------------------------------------------
   */
  public static abstract class Val
  {
    // -----   INSTANCE DATA
    
    private final ASN1Tag     m_tag;
    /**
     * The decoded value, whose concrete type depends on the subclass; for example, dNSName holds
     * an ASN1IA5String.
     */
    private final ASN1Base    m_value;
    /**
     * The label that printTo shows between angle brackets.
     */
    private final String      m_desc;
    
    // -----   Factory Method
    
    public static Val parse( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // Dispatches on the context number; for example, a [2] tag selects DNSName, and a [9] tag
      // falls through to Unknown.
      switch( tag.getContext() )
      {
        case CTX_OTHERNAME:
          return OtherName.make( tag, in );
        case CTX_RFC822NAME:
          return Rfc822Name.make( tag, in );
        case CTX_DNSNAME:
          return DNSName.make( tag, in );
        case CTX_X400ADDRESS:
          return X400Address.make( tag, in );
        case CTX_DIRECTORYNAME:
          return DirectoryName.make( tag, in );
        case CTX_EDIPARTYNAME:
          return EdiPartyName.make( tag, in );
        case CTX_UNIFORMRESOURCEIDENTIFIER:
          return UniformResourceIdentifier.make( tag, in );
        case CTX_IPADDRESS:
          return IPAddress.make( tag, in );
        case CTX_REGISTEREDID:
          return RegisteredID.make( tag, in );
        default:
          // Unknown numbers are logged at debug level and kept, not rejected.
          X500SLog.loggers.debug.log( "Unrecognized context tag for X500GeneralName: " + tag, new Object[0] );
          return Unknown.make( tag, in );
      }
    }
    
    // -----   CONSTRUCTORS
    
    private Val( ASN1Tag tag, ASN1Base value, String desc )
    {
      // Because the constructor is private, only the subclasses nested in this class can extend
      // Val.
      super();
      m_tag   = tag;
      m_value = value;
      m_desc  = desc;
    }
    
    // -----   ACCESSORS
  
    public int getContextTag()
    {
      // Returns one of the CTX_ constants, or any other number when the alternative is Unknown.
      return m_tag.getContext();
    }
    
    public ASN1Tag getTag()
    {
      return m_tag;
    }
    
    public ASN1Base getValue()
    {
      return m_value;
    }
    
    public String getDesc()
    {
      return m_desc;
    }
    
    // -----   PUBLIC INSTANCE METHODS
    
    public void printTo( PrefixedStringBuffer  sb,
                         boolean               includeTag )
    {
      // Tag and label go on one line, and the value is printed one level deeper.
      m_tag.printTo( sb );
      sb.append( '<' ).append( getDesc() ).append( '>' );
      sb.lineEnd();
      m_value.printTo( sb.incremented(), includeTag );
    }

    public void emit( ASN1Encoder out )
    {
      // Writes the value object as it stands; only DirectoryName overrides this to add a wrapper.
      out.putObject( m_value );
    }
  }
  
  /* -----------------------------------------------------------------------------
   *  Factory Method and REPLICATING class definitions:
   * -----------------------------------------------------------------------------
   */
  public static class OtherName
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private OtherName( ASN1Tag tag, X500OtherName value )
    {
      super( tag, value, "otherName" );
    }
    
    private static OtherName make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // otherName is constructed, so its contents are unwrapped and passed to X500OtherName
      // together with the context tag.
      ASN1Decoder contents = in.getContents();
      X500OtherName value = X500OtherName.FACT.parse( tag, contents );
      return new OtherName( tag, value );
    }
  }

  public static class Rfc822Name
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private Rfc822Name( ASN1Tag tag, ASN1IA5String value )
    {
      super( tag, value, "rfc822Name" );
    }
    
    private static Rfc822Name make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // Parsed in place under the context tag instead of a universal IA5String tag.
      ASN1IA5String value    = ASN1IA5String.FACT.parse( in, tag );
      return new Rfc822Name( tag, value );
    }
  }
  
  public static class DNSName
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private DNSName( ASN1Tag tag, ASN1IA5String value )
    {
      super( tag, value, "dNSName" );
    }
    
    private static DNSName make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // Parsed in place under the context tag, the same way as rfc822Name.
      ASN1IA5String value = ASN1IA5String.FACT.parse( in, tag );
      return new DNSName( tag, value );
    }
  }
  
  public static class X400Address
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private X400Address( ASN1Tag tag, ASN1Collection value )
    {
      super( tag, value, "x400Address" );
    }
    
    private static X400Address make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // The x400Address is kept as a generic sequence under the context tag; its members are not
      // decoded further.
      ASN1Collection value = ASN1Sequence.FACT.parse( in, tag );
      return new X400Address( tag, value );
    }
  }
  
  public static class DirectoryName
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private DirectoryName( ASN1Tag tag, X500RDNSequence value )
    {
      super( tag, value, "directoryName" );
    }
    
    private static DirectoryName make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // directoryName is explicitly tagged: the context wrapper holds a complete Name, so its
      // contents are unwrapped before RDN-sequence parsing.
      ASN1Decoder contents = in.getContents();
      X500RDNSequence value = X500RDNSequence.FACT.parse( contents );
      return new DirectoryName( tag, value );
    }
    
    @Override
    public void emit( ASN1Encoder out )
    {
      // Mirrors make: the Name is written into a child encoder and wrapped in the saved context
      // tag, restoring the wrapper that parse removed.
      ASN1Encoder enc = out.getEncoder();
      enc.putObject( getValue() );
      out.putTaggedAggregate( getTag(), enc );
    }
  }
  
  public static class EdiPartyName
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private EdiPartyName( ASN1Tag tag, ASN1Collection value )
    {
      super( tag, value, "ediPartyName" );
    }
    
    private static EdiPartyName make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // Like x400Address, an ediPartyName stays an undecoded sequence under the context tag.
      ASN1Collection value = ASN1Sequence.FACT.parse( in, tag );
      return new EdiPartyName( tag, value );
    }
  }
  
  public static class UniformResourceIdentifier
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private UniformResourceIdentifier( ASN1Tag tag, ASN1IA5String value )
    {
      super( tag, value, "uniformResourceIdentifier" );
    }
    
    private static UniformResourceIdentifier make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // The URI is an IA5String parsed in place under the context tag.
      ASN1IA5String value = ASN1IA5String.FACT.parse( in, tag );
      return new UniformResourceIdentifier( tag, value );
    }
  }
  
  public static class IPAddress
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private IPAddress( ASN1Tag tag, ASN1OctetString value )
    {
      super( tag, value, "iPAddress" );
    }
    
    private static IPAddress make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // The address is kept as raw octet-string bytes.
      ASN1OctetString value = ASN1OctetString.FACT.parse( in, tag );
      return new IPAddress( tag, value );
    }
  }
  
  public static class RegisteredID
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private RegisteredID( ASN1Tag tag, ASN1ObjectIdentifier value )
    {
      super( tag, value, "registeredID" );
    }
    
    private static RegisteredID make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // The registeredID is an object identifier parsed under the context tag.
      ASN1ObjectIdentifier value = ASN1ObjectIdentifier.FACT.parse( in, tag );
      return new RegisteredID( tag, value );
    }
  }
  
  public static class Unknown
    extends Val
  {
    // -----   CONSTRUCTORS
    
    private Unknown( ASN1Tag tag, ASN1OctetString value )
    {
      super( tag, value, "-unknown-" );
    }
    
    private static Unknown make( ASN1Tag tag, ASN1Decoder in )
      throws ParsingException
    {
      // Unknown alternatives keep their raw bytes under the original tag, so emit can write them
      // out again.
      ASN1OctetString value = ASN1OctetString.FACT.parse( in, tag );
      return new Unknown( tag, value );
    }
  }
  
  // -----   INSTANCE DATA
  
  private final Val   m_value;
  
  // -----   CONSTRUCTORS
  
  private X500GeneralName( Factory        fact,
                           ASN1Tag        baseTag,
                           Val            value )
  {
    // The base tag is the alternative's context tag.
    super( fact, baseTag );
    m_value  = value;
  }

  // -----   ACCESSORS
  
  public ASN1Base getValue()
  {
    // Returns the held value whichever alternative is set.
    return m_value.m_value;
  }

  public ASN1Base getValue( int ctx )
  {
    // A mismatched alternative yields null rather than an exception; for example,
    // getValue(CTX_DNSNAME) on an rfc822Name returns null.
    if ( m_value.m_tag.getContext() != ctx )
    {
      return null;
    }
    else
    {
      return m_value.m_value;
    }
  }

  public X500OtherName getOtherName()
  {
    // Each typed getter returns null when a different alternative is held. The cast matches the
    // type that the make method for that context number builds.
    return (X500OtherName)getValue( CTX_OTHERNAME );
  }

  public ASN1IA5String getRfc822Name()
  {
    return (ASN1IA5String)getValue( CTX_RFC822NAME );
  }

  public ASN1IA5String getDnsName()
  {
    return (ASN1IA5String)getValue( CTX_DNSNAME );
  }

  public ASN1Collection getX400Address()
  {
    return (ASN1Collection)getValue( CTX_X400ADDRESS );
  }

  public X500RDNSequence getDirectoryName()
  {
    return (X500RDNSequence)getValue( CTX_DIRECTORYNAME );
  }

  public ASN1Collection getEdiPartyName()
  {
    return (ASN1Collection)getValue( CTX_EDIPARTYNAME );
  }

  public ASN1IA5String getURI()
  {
    return (ASN1IA5String)getValue( CTX_UNIFORMRESOURCEIDENTIFIER );
  }

  public ASN1OctetString getIPAddress()
  {
    return (ASN1OctetString)getValue( CTX_IPADDRESS );
  }

  public ASN1ObjectIdentifier getRegisteredID()
  {
    return (ASN1ObjectIdentifier)getValue( CTX_REGISTEREDID );
  }

  // -----   PUBLIC INSTANCE METHODS

  public boolean equals( X500GeneralName other )
  {
    // self?
    if ( this == other )
    {
      // Identical references short-circuit. Otherwise both the context number and the value must
      // match, so an rfc822Name and a dNSName with the same text are unequal.
      return true;
    }
    // sub-objects must match
    return m_value.getContextTag() == other.m_value.getContextTag()
      && m_value.m_value.equals( other.m_value.m_value );
  }
  
  public void emit( ASN1Encoder out )
  {
    ( (Factory)getFactory() ).emit( out, this );
  }
  
  public void printTo( PrefixedStringBuffer sb,
                       boolean includeTag )
  {
    // The prefix comes first; the Val then prints its tag, label and indented value.
    sb.append( "GeneralName: " );
    m_value.printTo( sb, includeTag );
  }
}
