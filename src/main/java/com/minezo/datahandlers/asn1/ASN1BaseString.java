/*
 * Holds the shared behavior of ASN.1 string values whose bytes live in a PureByteStringHandler,
 * which may be primitive or split into constructed fragments. The flat content bytes are composed
 * from that handler on first request and cached under a lock. Equality, hashing and printing all
 * work on those flat bytes rather than on the encoded form, while emit writes the handler's
 * encoding. The nested Factory wraps the handler's parse and make calls for subclass factories.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Abstract base class for all flavors of ASN.1 strings
 */
public abstract class ASN1BaseString
    extends ASN1Object
    implements PureByteStringHandler.Container
{
    /**
     * Encoded form of the string, primitive or constructed; both emitting and composing the flat
     * content go through it.
     */
    protected final PureByteStringHandler m_data;
    
    /**
     * Cache of the flat content bytes; null until first composed, or preset by the four-argument
     * constructor so no composing is needed.
     */
    private byte[] m_rawStringData = null;
    /**
     * Cached hash, where -1 means not yet computed.
     */
    private int m_hashCode = -1;
    /**
     * Guards both caches so that concurrent first calls compose and hash under one lock.
     */
    private final Object m_lock = new Object();
    
    /**
     * When false, printTo also tries to decode the content bytes as nested ASN.1.
     */
    protected final boolean m_isReadable;
    
    private ASN1BaseString( final Factory fact, final ASN1Tag tag,
                            final PureByteStringHandler data, final boolean isReadable)
    {
        super( fact, tag);
        m_data = data;
        m_isReadable = isReadable;
    }
    
    protected ASN1BaseString( final Factory fact, final PureByteStringHandler pbsh, final boolean isReadable) {
        this( fact, pbsh.getTag(), pbsh, isReadable);
    }
    
    /**
     * Used when the caller already holds the flat content, as when a bit string is built from raw
     * bits.
     */
    protected ASN1BaseString( final Factory fact, final PureByteStringHandler pbsh, final boolean isReadable, final byte[] rawStringData) {
        this( fact, pbsh.getTag(), pbsh, isReadable);
        m_rawStringData = rawStringData;
    }
    
    public boolean isConstructed() { return m_data.isConstructed(); }
    
    public void emit( final ASN1Tag overrideTag, final ASN1Encoder out) {
        m_data.emit( overrideTag, out);
    }
    
    /**
     * Returns the cached array itself, so any change a caller makes to it alters later equals,
     * hashCode and printing results.
     */
    public byte[] getRawStringData() {
        synchronized ( m_lock) {
            if ( null == m_rawStringData) {
                m_rawStringData = composeData();
            }
        }
        return m_rawStringData;
    }
    
    public void getRawStringData( final ByteArrayOutputStream baos) {
        byte[] data = getRawStringData();
        baos.write( data, 0, data.length);
    }
    
    @Override
    public int hashCode() {
        synchronized( m_lock) {
            if ( -1 == m_hashCode) {
                final byte[] data = getRawStringData();
                // Sums the unsigned byte values onto the starting -1; bytes 0x01, 0xFF give -1 + 1
                // + 255 = 255. It depends only on the flat bytes, so it agrees with equals.
                for ( byte ch : data) m_hashCode += (((int) ch) & 0xff);
            }
        } 
        return m_hashCode;
    }

    /**
     * Hands this object to the handler as its Container, whose extractRawStringData subclasses can
     * override to reshape each chunk.
     */
    protected byte[] composeData() {
        return m_data.composeData( this);
    }
    
    @Override
    public boolean equals( final Object other) {
        if ( ! ( other instanceof ASN1BaseString)) return false;
        return equals( (ASN1BaseString) other);
    }
    
    /**
     * Compares flat content, so a primitive and a constructed encoding of the same bytes are
     * equal.
     */
    public boolean equals( final ASN1BaseString other) {
        if ( null == other) return false;
        byte[] ours = getRawStringData();
        byte[] theirs = other.getRawStringData();
        return java.util.Arrays.equals( ours, theirs);
    }
    
    public void printTo( final PrefixedStringBuffer sb, final boolean includeTag) {
        if ( includeTag) {
            // With includeTag, the tag line is followed by a hex dump one indent deeper.
            PrefixedStringBuffer sb2 = sb.incremented();
            byte[] stuff = getRawStringData();
            printTag( sb);
            sb.lineEnd();
            Hex.encodeFormatted( sb2, stuff);
            // For non-readable content, tries to decode the bytes as one ASN.1 object and prints
            // it between dashed rules; any exception is discarded, leaving only the hex dump.
            if ( ! m_isReadable) {
                try {
                    final PrefixedStringBuffer sb3 = sb2.incremented();
                    final ASN1Decoder dec = ASN1CoderFactory.getDefault().makeDecoder( stuff);
                    final ASN1Object obj = dec.getObject();
                    sb3.append( "-------------------------------------------").lineEnd();
                    obj.printTo( sb3, true);
                    sb3.append( "-------------------------------------------").lineEnd();
                } catch ( Exception ex) {}
            }
        } else {
            Hex.encodeFormatted( sb, getRawStringData());
        }
    }
    
    /**
     * Default chunk handling appends the bytes unchanged; an empty chunk adds nothing.
     */
    public void extractRawStringData( final ByteArrayOutputStream baos, final byte[] data) {
        if ( 0 == data.length) return;
        baos.write( data, 0, data.length);
    }
    
    abstract static public class Factory
        extends ASN1Object.Factory
    {   
        /**
         * Smallest fragment size subclass factories use when splitting content, however small a
         * maximum the caller asks for.
         */
        protected final static int REASONABLE_LOWER_LIMIT = 10;

        protected Factory( final ASN1Tag implicitTag) {
            super( implicitTag);
        }

        protected PureByteStringHandler getHandler( final ASN1Decoder in, final ASN1Tag baseTag)
            throws ParsingException
        {
            return PureByteStringHandler.FACT.parse( in, baseTag, m_implicitTag);
        }
        
        /**
         * Builds a constructed handler from already built fragment handlers, forcing the
         * constructed form of the base tag.
         */
        protected PureByteStringHandler getHandler( final ASN1Tag baseTag,
                                                    final List<PureByteStringHandler> constructedData)
        {   
            return PureByteStringHandler.FACT.make( baseTag.constructedForm(), getImplicitTag(), constructedData);
        }
        
        protected PureByteStringHandler getHandler( final ASN1Tag baseTag,
                                                    final byte[] rawData, final int limit)
        {
            return PureByteStringHandler.FACT.make( baseTag, m_implicitTag, rawData, limit);
        }
        
        /**
         * Lets subclass factories emit any string under a chosen tag without reaching into its
         * handler.
         */
        static protected void emit( final ASN1Tag tag, final ASN1BaseString str, final ASN1Encoder out) {
            str.m_data.emit( tag, out);
        }
    }
}
