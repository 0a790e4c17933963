/*
 * Represents an ASN.1 BIT STRING as flat content bytes plus a count of unused trailing bits in the
 * last byte. The Factory builds values either from a decoder or from raw bits and a
 * significant-bit count, prefixing the content with the unused-count byte. Given a maximum
 * fragment length, long data is split into constructed fragments. When the flat bytes are
 * composed, the leading count byte of each chunk is stripped and recorded.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ASN.1 BIT STRING
 */
public class ASN1BitString
    extends ASN1BaseString
    implements PureByteStringHandler.Container
{
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_BitString;
    public static final Factory FACT = new Factory();
    
    /**
     * Stays -1 until known: set at build time for primitive values, or while composing content for
     * parsed and constructed ones.
     */
    private int m_unusedBitsInFinalByte = -1;
    
    private ASN1BitString( final Factory fact, final PureByteStringHandler data) {
        super( fact, data, false);
    }
    
    private ASN1BitString( final Factory fact, final PureByteStringHandler data,
                           final byte[] stringData, final int unusedBitsInFinalByte)
    {
        super( fact, data, false, stringData);
        m_unusedBitsInFinalByte = unusedBitsInFinalByte;
    }
    
    @Override
    public void extractRawStringData( final ByteArrayOutputStream baos, final byte[] data) {
        if ( 0 == data.length) return;
        // Keeps the low four bits of the leading byte as the unused count; each chunk overwrites
        // it, so the last chunk composed wins. The remaining bytes are the bit data.
        m_unusedBitsInFinalByte = ( 0x0f & data[0]);
        if ( 1 == data.length) return;
        baos.write( data, 1, data.length - 1);
    }
    
    public int getUnusedBitsInFinalByte() {
        // getRawStringData triggers composing, during which extractRawStringData records the
        // count.
        if ( -1 == m_unusedBitsInFinalByte) {
            getRawStringData();
        }
        return m_unusedBitsInFinalByte;
    }
    
    public static class Factory
        extends ASN1BaseString.Factory
    {   
        private Factory() { super( IMPLICIT_TAG); }
        
        public ASN1Object parseObject( final ASN1Decoder in, final ASN1Tag baseTag) throws ParsingException {
            return parse( in, baseTag);
        }
        
        public ASN1BitString parse( final ASN1Decoder in, final ASN1Tag baseTag) throws ParsingException {
            final PureByteStringHandler pbsh = getHandler( in, baseTag);
            return new ASN1BitString( this, pbsh);
        }
        
        public ASN1BitString parse( final ASN1CoderFactory cf, final byte[] bitStringBytes) throws ParsingException {
            final ASN1Decoder in = cf.makeDecoder( bitStringBytes);
            return parse( in, IMPLICIT_TAG);
        }
        
        public ASN1BitString make( final byte[] rawData) {
            // Every bit is significant, so the unused count is 0.
            return makePrimitive( getImplicitTag(), rawData, rawData.length * 8);
        }
        
        public ASN1BitString makePrimitive( final byte[] rawBitData, final int significantBits) {
            return makePrimitive( getImplicitTag(), rawBitData, significantBits);
        }
        
        /**
         * Content is the unused-count byte followed by the bits, and the bare bits are also handed
         * over as the cached flat content; two bytes with 13 significant bits give content 0x03
         * followed by those two bytes.
         */
        public ASN1BitString makePrimitive( final ASN1Tag tag, final byte[] rawBitData, final int significantBits) {
            final int unused = determineUnusedLastBits( rawBitData, significantBits);
            final byte[] stuff = new byte[ rawBitData.length + 1];
            stuff[0] = (byte) ( 0x0f & unused);
            System.arraycopy( rawBitData, 0, stuff, 1, rawBitData.length);
            final PureByteStringHandler pbsh = getHandler( tag.primitiveForm(), stuff, stuff.length);
            return new ASN1BitString( this, pbsh, rawBitData, unused);
        }
        
        public ASN1BitString make( final ASN1Tag baseTag, final byte[] rawBitData,
                                   final int significantBits, final int maxLen)
        {   
            // Raises small maxima to REASONABLE_LOWER_LIMIT, and one byte per fragment is kept for
            // the count byte; maxLen 4 gives limit 10 and 9 data bytes per fragment.
            final int limit = ( REASONABLE_LOWER_LIMIT <= maxLen) ? maxLen : REASONABLE_LOWER_LIMIT;
            final int bitLimit = limit - 1;
            if ( rawBitData.length <= bitLimit) {
                return makePrimitive( baseTag, rawBitData, significantBits);
            }
            final int unused = determineUnusedLastBits( rawBitData, significantBits);
            final List<PureByteStringHandler> constructedData = new ArrayList<PureByteStringHandler>();
            byte[] stuff = null;
            // Twenty data bytes at 9 per fragment yield fragments of 9, 9 and 2 data bytes, each
            // prefixed with a zero count byte.
            for ( int idx = 0; rawBitData.length > idx; idx += bitLimit) {
                final int lim = Math.min( rawBitData.length - idx, bitLimit);
                stuff = new byte[ lim + 1];
                System.arraycopy( rawBitData, idx, stuff, 1, lim);
                stuff[0] = 0;
                final PureByteStringHandler pbsh = getHandler( getImplicitTag(), stuff, stuff.length);
                constructedData.add( pbsh);
            }
            // only the final fragment carries the unused-bits count
            stuff[0] = (byte) ( 0x0f & unused);
            final PureByteStringHandler pbsh = getHandler( baseTag.constructedForm(), constructedData);
            return new ASN1BitString( this, pbsh);
        }
        
        public void encodeValue( final ASN1Encoder out, final byte[] rawBitData) {
            encodeValue( out, rawBitData, rawBitData.length * 8);
        }
        
        /**
         * Writes straight to the encoder without building an ASN1BitString object.
         */
        public void encodeValue( final ASN1Encoder out, final byte[] rawBitData, final int significantBits) {
            final int unused = determineUnusedLastBits( rawBitData, significantBits);
            out.putBitString( getImplicitTag(), rawBitData, unused);
        }
        
        /**
         * Requires exactly (significantBits + 7) / 8 bytes: 13 bits need 2 bytes and leave 16 - 13
         * = 3 unused, while 3 bytes for 13 bits throws.
         */
        private static int determineUnusedLastBits( final byte[] rawBitData, final int significantBits) {
            final int sigBytes = ( significantBits + 7) / 8;
            if ( rawBitData.length != sigBytes) {
                throw new IllegalArgumentException( "incorrect significantBits argument: expect " + rawBitData.length +
                                                    " bytes, not " + sigBytes);
            }
            return ( rawBitData.length * 8) - significantBits;
        }
    }
}
