package com.minezo.datahandlers.asn1;

/**
 * Interface for types that are things composed of other things
 */
public interface ASN1Composite
    extends ASN1Base
{
    /**
     * Tag of the underlying type, separate from the tag it is actually emitted with.
     */
    public ASN1Tag getBaseTag();
    
    public void dump();
    
    public static interface Factory
        extends ASN1Base.Factory {}
        
    public static interface Builder
        extends ASN1Base.Builder {}
}
