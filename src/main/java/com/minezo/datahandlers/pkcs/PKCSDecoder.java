package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

import java.util.ArrayList;
import java.util.List;

/** Simplifies a number of decoding steps.
 */
public abstract class PKCSDecoder {
    private PKCSDecoder() { /* prevent instantiation */ }

    /** Decodes the next object in the passed decoder as a PKCS Attribute.
     * @param ddc the object holding the Attribute
     * @return the Attribute, broken into components
     * @throws ParsingException if anything goes wrong
     * @see PKCSAttribute
     */
    public static PKCSAttribute getPKCSAttribute(ASN1Decoder ddc) throws ParsingException {
        // Every parse failure is wrapped in a package exception that keeps the original cause.
        try {
            return PKCSAttribute.FACT.parse(ddc);
        } catch(ParsingException ex) {
            throw new PKCSParsingException("Failure processing PKCSAttribute", ex);
        }
    }

    public static IssuerAndSerialNumber getPKCS7IssuerAndSerialNumber(ASN1Decoder ddc) throws ParsingException {
        return IssuerAndSerialNumber.FACT.parse(ddc);
    }

    /** Extracts an algorithm ID from the specified ASN.1 stream.
     * @param ddc the decoder to read from
     * @return the algorithm ID
     * @throws ParsingException if the algorithm ID is malformed
     */
    public static AlgorithmIdentifier getAlgorithmIdentifier(ASN1Decoder ddc) throws ParsingException {
        return AlgorithmIdentifier.FACT.parse(ddc);
    }

    /** Extracts a set of algorithm IDs from the specified ASN.1 stream.
     * @param ddc the decoder to read from
     * @return array of algorithm IDs
     * @throws ParsingException if anything bad happens
     */
    public static AlgorithmIdentifier[] getAlgorithmIdentifiers(ASN1Decoder ddc) throws ParsingException {
        // An empty set yields an empty array, not an error.
        ASN1Decoder set = ddc.unwrapSet();
        List<AlgorithmIdentifier> list = new ArrayList<AlgorithmIdentifier>();
        while(set.hasMore())
            list.add(getAlgorithmIdentifier(set));
        AlgorithmIdentifier[] algIDs = new AlgorithmIdentifier[list.size()];
        return list.toArray(algIDs);
    }

    /** Returns an array of the PKCS attributes derived from a PKCS set at the specified context tag.
     * @param ddc the decoder to read from
     * @param ctx the context tag number
     * @return array of PKCS attributes
     * @throws ParsingException if anything happens wrong
     */
    public static PKCSAttribute[] getPKCSAttributes(ASN1Decoder ddc, int ctx) throws ParsingException {
        // The attributes must sit inside a constructed context-specific tag with the given number,
        // such as [0] or [1].
        ASN1Decoder seq = ddc.unwrapTaggedAggregate(ASN1Tag.Proto.FACT.makeConstructedContext(ctx));
        return getPKCSAttributes(seq);
    }

    /** Returns an array of the PKCS attributes derived from the specified ASN.1 stream.
     * @param ddc the decoder to read from
     * @return array of PKCSAttributes
     * @throws ParsingException if anything seems wrong
     */
    public static PKCSAttribute[] getPKCSAttributes(ASN1Decoder ddc) throws ParsingException {
        List<PKCSAttribute> list = new ArrayList<PKCSAttribute>();
        // Reads until the decoder runs out; any malformed attribute aborts the whole list.
        while(ddc.hasMore()) {
            list.add(getPKCSAttribute(ddc));
        }
        PKCSAttribute[] attrs = new PKCSAttribute[list.size()];
        return list.toArray(attrs);
    }
}
