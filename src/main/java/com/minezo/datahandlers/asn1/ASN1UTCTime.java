/*
 * Wraps a Calendar as an ASN.1 UTCTime value: the shared Factory decodes content bytes into
 * instances, builds new ones, and encodes them, while each instance's emit hands itself back to
 * the factory it was created with.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.util.Calendar;

/**
   This class represents a UTC time value.
*/
public class ASN1UTCTime extends ASN1BaseTime
{
    // -----------------
    // Static Constants
    // -----------------
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_UTCTime;
    /**
     * Must stay declared after IMPLICIT_TAG, because static fields initialize in order and the
     * Factory constructor reads IMPLICIT_TAG, which would still be null.
     */
    public static final ASN1UTCTime.Factory FACT = new ASN1UTCTime.Factory();

    // ----------
    // Constructor
    // -----------
    public ASN1UTCTime(ASN1UTCTime.Factory fact, ASN1Tag tag, Calendar value)
    {
        super(fact, tag, value);
    }// End public

    // ---------------
    // Public Methods
    // ---------------
    public void emit(ASN1Tag tagOverride, ASN1Encoder out)
    {
        ((ASN1UTCTime.Factory)this.m_factory).emit(tagOverride, out, this);
    }// End public

    // -------------
    // Internal Class
    // -------------
    public static class Factory extends ASN1BaseTime.Factory
    {
        private Factory()
        {
            super(IMPLICIT_TAG);
        }// End private

        public ASN1Object parseObject(ASN1Decoder in, ASN1Tag tag) throws ParsingException
        {
            return parse(in, tag);
        }// End public

        /**
         * The given tag is stored on the result as is, so a value decoded under an implicit
         * override keeps that tag.
         */
        public ASN1UTCTime parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException
        {
            byte[] data = in.getContentsAsBytes();
            Calendar cal = in.decodeUTCTime(data);
            return new ASN1UTCTime(this, baseTag, cal);
        }// End public

        // -------------
        // Other Method
        // -------------
        public ASN1UTCTime make(Calendar cal)
        {
            return new ASN1UTCTime(this, getImplicitTag(), cal);
        }// End public

        public void emit(ASN1Tag tagOverride, ASN1Encoder out, ASN1UTCTime time)
        {
            // Only tagOverride is written here; the tag stored on the time instance is not
            // consulted.
            out.put(tagOverride, out.encodeUTCTime(time.m_value));
        }// End public
    }// End public static
}// End public
