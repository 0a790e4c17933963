/*
 * Represents an ASN.1 object identifier as an array of integer arcs plus a dotted-decimal string,
 * both fixed when the object is made. The nested Factory is the only way to create instances. It
 * decodes them from an ASN1Decoder, builds them from a dotted text spec or by appending arcs to an
 * existing identifier, and writes them back through an ASN1Encoder. Equality and hashing look only
 * at the arcs.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * This class represents an ASN.1 ObjectIdentifier.
 *
 */
public final class ASN1ObjectIdentifier extends ASN1Object {
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_ObjectIdentifier;

    public static final ASN1ObjectIdentifier.Factory FACT = new ASN1ObjectIdentifier.Factory();

    /**
     * Arcs in order. The array is stored as passed, so whoever builds it must not change it
     * afterwards.
     */
    private final int[] m_intParts;
    private final String m_dotForm;

    private ASN1ObjectIdentifier(ASN1ObjectIdentifier.Factory fact, ASN1Tag tag, int[] intParts, String dotForm) {
        super(fact, tag);
        m_intParts = intParts;
        m_dotForm = dotForm;
    }

    /**
     * Delegates to the factory, which writes under overrideTag rather than the tag held by this
     * object.
     */
    public void emit(ASN1Tag overrideTag, ASN1Encoder out) {
        ((ASN1ObjectIdentifier.Factory)m_factory).emit(overrideTag, out, this);
    }

    /**
     * Compares arcs only, so identifiers with different tags but the same arcs are equal.
     */
    public boolean equals(ASN1ObjectIdentifier oid) {
        if (this == oid) return true;
        if (oid == null) return false;
        return Arrays.equals(m_intParts, oid.m_intParts);
    }

    public boolean equals(Object other) {
        if (!(other instanceof ASN1ObjectIdentifier)) return false;
        return equals((ASN1ObjectIdentifier) other);
    }

    /**
     * Sum of the arcs, which is consistent with equals because equal arrays give equal sums; 1.2
     * and 2.1 both hash to 3 yet are unequal.
     */
    public int hashCode() {
        int ret = 0;
        for (int intPart : m_intParts) ret += intPart;
        return ret;
    }

    public String getDotForm() {
        return m_dotForm;
    }

    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        if (includeTag) {
            printTag(sb);
        }
        sb.append(getDotForm());
    }

    /**
     * Returns a copy so callers cannot change the arcs behind the cached dot form.
     */
    public int[] getIntParts() {
        return m_intParts.clone();
    }

    public static String makeDotForm(int[] intParts) {
        return makeDotForm(intParts, intParts.length);
    }

    public static String makeDotForm(int[] intParts, int toLen) {
        // A toLen of zero, negative or past the end prints every arc: for {1,2,840}, toLen 2 gives
        // "1.2" and toLen 0 gives "1.2.840".
        int len = ((toLen <= 0) || (toLen > intParts.length)) ? intParts.length : toLen;
        StringBuffer sb = new StringBuffer();
        String sep = "";
        for (int ii = 0; ii < len; ii++) {
            sb.append(sep).append(intParts[ii]);
            sep = ".";
        }
        return sb.toString();
    }


    public static class Factory extends ASN1Object.Factory {

        private Factory() {
            super(IMPLICIT_TAG);
        }

        public ASN1Object parseObject(ASN1Decoder in, ASN1Tag tag) throws ParsingException {
            return parse(in, tag);
        }

        /**
         * Keeps the tag it was given, so an implicitly tagged identifier keeps its context tag;
         * the dot form is computed once here.
         */
        public ASN1ObjectIdentifier parse(ASN1Decoder in, ASN1Tag tag)  throws ParsingException {
            byte[] code = in.getContentsAsBytesLenGTE(2, "ObjectIdentifier");
            int[] intParts = in.decodeObjectIdentifierData(code);
            String dotForm = makeDotForm(intParts);
            return make(tag, intParts, dotForm);
        }

        public void emit(ASN1Tag overrideTag, ASN1Encoder out, ASN1ObjectIdentifier data) {
            out.put(overrideTag, out.encodeObjectIdentifier(data.m_intParts));
        }

        public ASN1ObjectIdentifier make(String number) {
            int[] intParts = parseDotSpec(number);
            return make(intParts);
        }

        /**
         * Appends the arcs of number to a copy of base's arcs: base 1.2 with "840.113549" yields
         * 1.2.840.113549, and base itself is unchanged.
         */
        public ASN1ObjectIdentifier make(ASN1ObjectIdentifier base, String number) {
            int[] part1 = base.getIntParts();
            int[] part2 = parseDotSpec(number);
            int[] intParts = new int[part1.length + part2.length];
            System.arraycopy(part1, 0, intParts, 0, part1.length);
            System.arraycopy(part2, 0, intParts, part1.length, part2.length);
            return make(intParts);
        }

        private ASN1ObjectIdentifier make(int[] intParts) {
            String dotForm = makeDotForm(intParts);
            return make(getImplicitTag(), intParts, dotForm);
        }

        private ASN1ObjectIdentifier make(ASN1Tag tag, int[] intParts, String dotForm) {
            return new ASN1ObjectIdentifier(this, tag, intParts, dotForm);
        }

        /**
         * Splits on dots, commas and spaces, so "1.2, 840" gives {1,2,840}; a token of only other
         * whitespace, such as a tab, trims to empty and is skipped.
         */
        private static int[] parseDotSpec(String spec) {
            // The capacity limits a spec to 1000 arcs; one more makes put throw
            // BufferOverflowException.
            IntBuffer ib = IntBuffer.allocate(1000);
            StringTokenizer stok = new StringTokenizer(spec, "., ");
            while (stok.hasMoreTokens()) {
                String tok = stok.nextToken().trim();
                if (0 == tok.length()) {
                    continue;
                }
                try {
                    ib.put(Integer.parseInt(tok));
                } catch (NumberFormatException ex) {
                    // Logs the whole spec for context, then rethrows the NumberFormatException to
                    // the caller.
                    ASN1SLog.loggers.warn.log("Bad ObjectID specification: [{0}]: {1}", new Object[]{spec, ex});
                    throw ex;
                }
            }
            // Flip sets the limit to the number of arcs put, which sizes the result array below.
            ib.flip();

            // Copy the filled part of the buffer into an array of exact size.
            int[] ints = new int[ib.limit()];
            ib.get(ints);
            return ints;
        }
    }
}
