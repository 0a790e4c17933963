package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.BitDef;
import com.minezo.util.BitSetByteArray;
import com.minezo.util.PrefixedStringBuffer;

/**
 * Base for x500 bit arrays (a composite whose main value is a bit array,
 * assigning boolean values to each bit position).
 * <p>
 * Contains a bit string to drive the composite
 * value and a bit definition manager.
 */
public abstract class BooleanBitArrayBase
    extends ASN1CompositeBase 
{
    /**
     * The bits.
     */
    protected final ASN1BitString m_bits;
    
    /**
     * Set for querying the bits.
     */
    protected final BitSetByteArray m_bitData;
    
    /**
     * The bit definitions.
     */
    protected final BitDef.Mgr m_bitDefs;

    /**
     * Constructs the composite object.
     * 
     * @param fact The factory for us
     * @param bits The bitstring to supply the boolean array elements.
     * @param bitDefs The definitions for the bits. 
     */
    protected BooleanBitArrayBase(Factory fact,
                                  ASN1BitString bits,
                                  BitDef.Mgr bitDefs)
    {
        // The composite is tagged as a BIT STRING because the bit string is its only encoded
        // content.
        super(fact, ASN1Tag.TAG_BitString);

        m_bits = bits;
        // The bit view is built once, at construction, from the bit string's raw bytes. The count
        // of unused bits in the final byte is passed along so the view knows where the real bits
        // end.
        m_bitData = new BitSetByteArray(m_bits.getRawStringData(), 
                                        m_bits.getUnusedBitsInFinalByte());
        m_bitDefs = bitDefs;
    }

    /**
     * Query the state of a bit.
     * 
     * @param bd The bit position to query
     * @return The state of that position in the bit set
     */
    public boolean isSet(BitDef bd)
    {
        return m_bitData.isSet(bd);
    }

    /**
     * @see com.minezo.datahandlers.asn1.ASN1Base#printTo(com.minezo.util.PrefixedStringBuffer, boolean)
     */
    @Override
    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    {
        // includeTag is ignored. Only the bits that are set are described, named through the bit
        // definitions.
        m_bitDefs.describeBitsSet(sb, m_bitData);
    }

    /**
     * @see com.minezo.datahandlers.asn1.ASN1Base#emit(com.minezo.datahandlers.asn1.coder.ASN1Encoder)
     */
    @Override
    public void emit(ASN1Encoder out)
    {
        ((Factory)getFactory()).emit(out, this);
    }

    /**
     * Factory base.
     */
    public abstract static class Factory
        extends ASN1CompositeBase.Factory
    {
        /**
         * no adornment
         */
        protected Factory()
        {
            /* nop */
        }

        /**
         * Method used by subclasses when emitting their content.
         * 
         * @param out The encoder
         * @param ba The instance to be emitted
         */
        protected void emit(ASN1Encoder out, BooleanBitArrayBase ba)
        {
            // Only the bit string is emitted. The bit definitions exist purely for printing and
            // querying, so they never appear in the encoding.
            ba.m_bits.emit(out);
        }
    }    
}
