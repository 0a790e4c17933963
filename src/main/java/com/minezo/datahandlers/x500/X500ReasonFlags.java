/*
 * Models a CRL reasons bit string whose bits zero through eight are named in one static
 * bit-definition table. The factory parses a BIT STRING under the caller's tag and pairs it with
 * that shared table, and printing writes a heading before the inherited bit listing.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.util.BitDef;
import com.minezo.util.PrefixedStringBuffer;

public class X500ReasonFlags
    extends BooleanBitArrayBase
{
    public static final Factory         FACT        = new Factory();
    /**
     * Static initializers run in declaration order, so this manager exists before the BIT_
     * constants below register with it; declaring it after them would leave it null when they call
     * makeBitDef.
     */
    private static final BitDef.Mgr ms_bitDefs  = new BitDef.Mgr();

    /**
     * Each number is the bit index within the BIT STRING, and the string is the label registered
     * for that bit.
     */
    public static final BitDef  BIT_unused                  = ms_bitDefs.makeBitDef(0, "unused");
    public static final BitDef  BIT_keyCompromise           = ms_bitDefs.makeBitDef(1, "keyCompromise");
    public static final BitDef  BIT_cACompromise            = ms_bitDefs.makeBitDef(2, "cACompromise");
    public static final BitDef  BIT_affiliationChanged      = ms_bitDefs.makeBitDef(3, "affiliationChanged");
    public static final BitDef  BIT_superseded              = ms_bitDefs.makeBitDef(4, "superseded");
    public static final BitDef  BIT_cessationOfOperation    = ms_bitDefs.makeBitDef(5, "cessationOfOperation");
    public static final BitDef  BIT_certificateHold         = ms_bitDefs.makeBitDef(6, "certificateHold");
    public static final BitDef  BIT_privilegeWithdrawn      = ms_bitDefs.makeBitDef(7, "privilegeWithdrawn");
    public static final BitDef  BIT_aACompromise            = ms_bitDefs.makeBitDef(8, "aACompromise");


    protected X500ReasonFlags(
            Factory                         fact
        ,   ASN1BitString                   bits
        ,   BitDef.Mgr                      bitDefs)
    {
        super(fact, bits, bitDefs);
    }

    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    {
        sb.append("cRLReasonFlags: ");
        sb.lineEnd();
        // The inherited bit listing is printed one indent level deeper than the heading.
        super.printTo(sb.incremented(), includeTag);
    }


    public static class Factory
            extends BooleanBitArrayBase.Factory
    {
        protected Factory()
        {
        }

        public X500ReasonFlags  parse(ASN1Decoder in, ASN1Tag baseTag)
                throws ParsingException
        {
            // The bit string is parsed under the caller-supplied tag, and every parsed result
            // shares the single static definition table.
            ASN1BitString   bstr = ASN1BitString.FACT.parse(in, baseTag);
            return new X500ReasonFlags(this,  bstr, ms_bitDefs);
        }
    }
}
