package com.minezo.datahandlers.asn1.der;

/**
 * Marker for the classes of the DER encoding rules.
 */
public interface DERConstants
{
}
