/*
 * Represents an X.509 SubjectPublicKeyInfo both as a Java key spec and as an ASN.1 composite. The
 * nested Factory builds instances in three ways: by parsing an encoded SEQUENCE, by making one
 * from an algorithm identifier and raw key bytes, or from a PublicKey's encoding. In every case it
 * passes a complete encoded structure to the superclass and works out the key length once, at
 * build time. Equality, hashing and emit all re-encode from the stored algorithm identifier and
 * bit string. The stored spec bytes are not used for these. The print and describe methods render
 * the same fields as text.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Composite;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

// -----------------------------------------------------------------------------
/**
 * Supports the input and output of an X509 <code>SubjectPublicKeyInfo</code> field.
 * The Java-standard notion of this structure is {@link X509EncodedKeySpec},
 * which also supports the raw extraction of the key-data, and the details of the
 * algorithm being used.  In addition, this class supports outputting compatible
 * data.  The key spec is built from the original ASN.1 encoding, so it holds
 * the actual bytes read off the wire, as opposed to some recreated version.
 */
public class X509SubjectPublicKeyInfo extends X509EncodedKeySpec
                                      implements ASN1Composite
{

    // -------------------------------------------------------------------------
    public static final Factory FACT = new Factory();
    
    // -------------------------------------------------------------------------
    /** The dynamically bound factory. */
    private final Factory m_factory;

    /** Read-only value */
    private final ASN1Tag m_baseTag;
    
    /** Key algorithm */
    private final AlgorithmIdentifier m_algid;
    
    /** Cached value of the key-length, which may just be -1 if unknown */
    private final int m_keyLength;
    
    /** The key bits */
    private final ASN1BitString m_keyData;

    // -------------------------------------------------------------------------
    private X509SubjectPublicKeyInfo(Factory fact,
                                     AlgorithmIdentifier algid,
                                     int keyLength,
                                     ASN1BitString keyData,
                                     byte[] keyInfoData)
    {
        // The superclass keeps these bytes as the key spec encoding, and producePublicKey passes
        // this spec to a KeyFactory, so they must be a whole SubjectPublicKeyInfo SEQUENCE, not
        // just the key bits.
        super( keyInfoData );
        
        m_factory = fact;
        // Always SEQUENCE: getTag and getBaseTag both return it, and the factory's emit wraps the
        // two fields under it.
        m_baseTag = ASN1Tag.TAG_Sequence;
        
        m_algid = algid;
        m_keyLength = keyLength;
        m_keyData = keyData;
    }

    // -------------------------------------------------------------------------
    /** Required by the ASN1Composite interface */
    public ASN1CompositeBase.Factory getFactory()
    {
        return m_factory;
    }
    
    /** Required by the ASN1Object interface */
    public ASN1Tag getBaseTag()
    {
        return m_baseTag;
    }
    
    
    // -------------------------------------------------------------------------
    public ASN1Tag getTag()
    {
        return m_baseTag;
    }
    
    // -------------------------------------------------------------------------
    public PublicKey producePublicKey()
        throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // The KeyFactory is looked up by the identifier's algorithm string, while getAlgorithm
        // below reports getName instead; an algorithm no provider supports raises
        // NoSuchAlgorithmException here.
        KeyFactory kf = KeyFactory.getInstance( m_algid.getAlgorithm() );
        
        // generatePublic reads the encoded bytes handed to the superclass constructor, not a
        // re-encoding of the fields.
        return kf.generatePublic( this );
    }

    // -------------------------------------------------------------------------
    /**
     * @see X509EncodedKeySpec#getAlgorithm()
     */
    public String getAlgorithm()
    {
        // Overrides the key spec's own getAlgorithm and returns the identifier's name. describeTo
        // and producePublicKey use getAlgorithm on the identifier instead.
        return m_algid.getName();
    }
    
    // -------------------------------------------------------------------------
    /** @return     the info */
    public AlgorithmIdentifier getAlgorithmID()
    {
        return m_algid;
    }

    // -------------------------------------------------------------------------
    @Override
    public boolean equals(Object other)
    {
        if ( ! ( other instanceof X509SubjectPublicKeyInfo ) )return false;
        
        // Delegates to the typed overload below, which compares re-emitted encodings.
        return equals( (X509SubjectPublicKeyInfo)other );
    }
    
    // -------------------------------------------------------------------------
    @Override
    public int hashCode()
    {
        // Hashes the same default-factory encoding that equals compares, so equal instances always
        // hash alike.
        return Arrays.hashCode( getASN1Encoded( ASN1CoderFactory.getDefault() ) );
    }
    
    // -------------------------------------------------------------------------
    public boolean equals(X509SubjectPublicKeyInfo key)
    {
        // An identity match skips two encodings; a null argument is not caught here and fails when
        // it is dereferenced below.
        if ( this == key )return true;
        
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        
        // Both sides re-encode with the same default factory, so the result depends only on the
        // algorithm identifier and key bits, not on the bytes that were originally parsed.
        return Arrays.equals( getASN1Encoded(cf), key.getASN1Encoded(cf) );
    }
    
    // -------------------------------------------------------------------------
    public void emit(ASN1Encoder out)
    {
        ((Factory)getFactory()).emit( out, this );
    }


    // -------------------------------------------------------------------------
    /**
     * Get the encoding of this <code>SubjectPublicKeyInfo</code> structure,
     * using an encoder from the given factory.
     *
     * @param     cf
     * @return    the encoded bytes.
     */
    public byte[] getASN1Encoded(ASN1CoderFactory cf)
    {
        // The given factory decides the encoding rules; emit writes the full tagged SEQUENCE into
        // this encoder before its bytes are taken.
        ASN1Encoder out = cf.makeEncoder();
        emit( out );
        return out.toByteArray();
    }


    // -------------------------------------------------------------------------
    public byte[] getRawKeyData()
    {
        // Only the bit string contents, for example an RSA key's inner SEQUENCE, not the
        // surrounding structure.
        return m_keyData.getRawStringData();
    }

    // -------------------------------------------------------------------------
    @Override
    public String toString()
    {
        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        // toString prints without tags, while the one-argument printTo prints with them.
        toString( psb );
        
        return psb.toString();
    }
    
    // -----------------------------------------------------------------------
    public void printTo(PrefixedStringBuffer psb)
    {
        printTo( psb, true );
    }
    
    // -----------------------------------------------------------------------
    public void toString(PrefixedStringBuffer psb)
    {
        printTo( psb, false );
    }
    
    // -------------------------------------------------------------------------
    public void dump()
    {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        
        // Separator lines frame the tagged print, and the whole block goes to the debug logger as
        // one message.
        sb.lineEnd().append( "---------------------------------------------" ).appendln();
        printTo( sb, true );
        sb.lineEnd().append( "---------------------------------------------" ).appendln();
        
        X500SLog.loggers.debug.log( sb.toString() );
    }
    
    
    // -------------------------------------------------------------------------
    public int getKeyLength()
    {
        return m_keyLength;
    }
    
    // -------------------------------------------------------------------------
    public String describe()
    {
        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        describeTo( psb );
        
        return psb.toString();
    }

    // -------------------------------------------------------------------------
    public void describeTo(PrefixedStringBuffer sb)
    {
        // For an RSA key of length 2048 this writes "RSA (2048 bits)"; a length of -1 or 0 leaves
        // out the bit count.
        int klen = getKeyLength();
        
        sb.append( m_algid.getAlgorithm() );
        if ( 0 < klen )sb.append( " (" ).append( klen ).append( " bits)" );
    }
    
    // -------------------------------------------------------------------------
    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    {
        // Nested lines go into a buffer indented one level below the header.
        PrefixedStringBuffer sb2 = sb.incremented();
        
        sb.append( "X509SubjectPublicKeyInfo:" ).appendln();
        
        m_algid.printTo( sb2, includeTag );
        
        sb2.lineEnd().append( "KeyData:" ).appendln();
        
		final byte[] rawData = getRawKeyData();
        // The hex dump sits one level deeper than the KeyData label.
        Hex.encodeFormatted( sb2.incremented(), rawData );
        sb2.lineEnd();
        
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        // Tries to decode the key bits as one ASN.1 object and print its structure; if that fails,
        // a warning is logged and only the hex dump remains.
        ASN1Decoder dd = cf.makeDecoder( rawData );
        
        ASN1Object obj;
        try
        {
            obj = dd.getObject();
            obj.printTo( sb2, includeTag );
            sb2.lineEnd();
        }
        catch (ParsingException ex)
        {
            X500SLog.loggers.warn.log( "Failed to parse key data", ex );
        }
    }

    //**************************************************************************
    //**************************************************************************
    //**************************************************************************
    public static class Factory extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {}
        
        // ---------------------------------------------------------------------
        public X509SubjectPublicKeyInfo parse(ASN1Decoder in)
            throws ParsingException
        {
            // Takes the whole next encoded value, tag and length included, so the key spec gets
            // the exact input bytes.
            final byte[] keyInfoData = in.getNextValueEncoded();
            
            ASN1Decoder kid = in.getDecoder( keyInfoData );
            // A separate decoder over those bytes unwraps the SEQUENCE; its fields are then read
            // in order, algorithm identifier first and bit string second, which is the order emit
            // writes them.
            kid = kid.unwrapSequence();
            
            AlgorithmIdentifier algid = AlgorithmIdentifier.FACT.parse( kid );
            
            /* The key-data is a BitString holding the encoded key bits. The
             * whole encoded structure is also kept and handed to the key spec.
             */
            ASN1BitString keyData = kid.getBitString();
            
            // Uses the coder factory of the input decoder to look inside the bit string contents.
            int keyLen = getKeyLength( in.getFactory(), algid, keyData.getRawStringData() );
            
            return new X509SubjectPublicKeyInfo( this, algid, keyLen, keyData, keyInfoData );
        }

        // ---------------------------------------------------------------------
        public X509SubjectPublicKeyInfo make(ASN1CoderFactory coderFact,
                                             AlgorithmIdentifier algid,
                                             byte[] rawKeyData)
        {
            // The raw bytes become the bit string value, and encode builds the matching SEQUENCE
            // so that the key spec also holds a complete structure.
            ASN1BitString keyData = ASN1BitString.FACT.make( rawKeyData );
            int keyLen = getKeyLength( coderFact, algid, keyData.getRawStringData() );
            
            return new X509SubjectPublicKeyInfo( this, algid, keyLen, keyData,
                encode( coderFact, algid, rawKeyData ) );
        }

        // ---------------------------------------------------------------------
        public X509SubjectPublicKeyInfo make(ASN1CoderFactory coderFact,
                                             PublicKey pk)
            throws ParsingException
        {
            // Relies on the key's encoded form being a SubjectPublicKeyInfo, as for keys whose
            // format is X.509; if it does not parse, the ParsingException reaches the caller.
            ASN1Decoder dec = coderFact.makeDecoder( pk.getEncoded() );
            
            return parse( dec );
        }

        // ---------------------------------------------------------------------
        public void emit(ASN1Encoder out, X509SubjectPublicKeyInfo pki)
        {
            // A child encoder collects the two fields; putTaggedAggregate then wraps them under
            // the base SEQUENCE tag.
            ASN1Encoder t = out.getEncoder();
            
            pki.m_algid.emit( t );
            pki.m_keyData.emit( t );
            
            out.putTaggedAggregate( pki.getBaseTag(), t );
        }

        // ---------------------------------------------------------------------
        private byte[] encode(ASN1CoderFactory coderFact,
                              AlgorithmIdentifier algid,
                              byte[] keydata)
        {
            // Mirrors emit, but writes the bit string straight from the raw bytes, so it can run
            // before any instance exists.
            ASN1Encoder outer = coderFact.makeEncoder();
            ASN1Encoder inner = outer.getEncoder();
            
            algid.emit( inner );
            ASN1BitString.FACT.encodeValue( inner, keydata );
            outer.putSequence( inner );
            
            return outer.toByteArray();
        }

        // ---------------------------------------------------------------------
        public int getKeyLength(ASN1CoderFactory cf, AlgorithmIdentifier algid,
                byte[] rawData)
        {
            final String alg = algid.getAlgorithm();
            
            // DSA gets a fixed 1024 without looking at the key data.
            if ( "DSA".equals( alg ) )return 1024;
            if ( "RSA".equals( alg ) )
            {
                // RSA key bits are a SEQUENCE whose first INTEGER is the modulus; a modulus
                // needing 2048 bits gives 2048.
                ASN1Decoder dd = cf.makeDecoder( rawData );
                
                ASN1Integer bits = null;
                
                try
                {
                    dd = dd.unwrapSequence();
                    
                    bits = dd.getInteger();
                }
                catch (ParsingException ex)
                {
                    X500SLog.loggers.warn.log( "Failed to parse key data", ex );
                }
                
                // bits stays null when unwrapping or reading the integer failed, which gives -1.
                if ( null == bits )return -1; // not an X509 key data
                
                return bits.getMaxBitLength();
            }
            
            // Here the key bits are read as a single bare INTEGER, with no SEQUENCE unwrap, and
            // its bit length is returned.
            if ( "DiffieHellman".equals( alg ) )
            {
                ASN1Decoder dd = cf.makeDecoder( rawData );
                
                try
                {
                    ASN1Integer bits = dd.getInteger();
                    return bits.getMaxBitLength();
                }
                catch (ParsingException ex)
                {
                    X500SLog.loggers.warn.log( "Failed to parse key data", ex );
                    return -1; // not an X509 key data
                }
            }
            
            // Any other algorithm logs a warning and returns -1, so describeTo leaves out the bit
            // count.
            X500SLog.loggers.warn.log( "Unrecognized Certificate key algorithm: " + alg );
            return -1;
        }
    }
}
