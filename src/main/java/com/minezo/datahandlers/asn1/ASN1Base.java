package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

/**
 * Basic functionality expected from any class dealing with ASN.1 stuff
 */
public interface ASN1Base {
    /**
     * Tag under which this object is emitted when no override tag is given.
     */
    public ASN1Tag getTag();
    
    /** 
     * Construct the encoded form for this object and emit
     * it on stream for encoder.
     * 
     * @param out  put output on stream for encoder
     */
    public void emit( ASN1Encoder out);

    /**
     * Print contents of object on line using <code>PrefixedStringBuffer</code>.
     * 
     * @param sb  output contents using format and indentation of <code>PrefixedStringBuffer</code>
     * @param includeTag  <code>true</code> to include tag, <code>false</code> otherwise
     */
    public void printTo( PrefixedStringBuffer sb, boolean includeTag);
    /**
     * Shorthand form of printTo whose tag handling is left to the implementing class.
     */
    public void printTo( PrefixedStringBuffer sb);
    
    public void toString( PrefixedStringBuffer sb);
    
    /**
     * Returns the complete encoded form, produced with encoders made by the given coder factory.
     */
    public byte[] getASN1Encoded( ASN1CoderFactory factory);
    
    /**
     * Empty marker interfaces that let related factory and builder types share a common supertype.
     */
    public interface Factory {}
    public interface Builder {}
}
