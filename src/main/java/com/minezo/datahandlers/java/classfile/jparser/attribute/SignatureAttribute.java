/*
 * Models an attribute whose body is one u2 constant-pool index to a UTF-8 signature string. The
 * constructor reads the index and resolves the string at once, so a bad index fails while parsing,
 * and selfTest repeats that lookup later. relocConst shifts the index, but the cached string used
 * by toString is not updated.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class SignatureAttribute
    extends Attribute
    implements Attr.Common
{
    public static final String ATTR_NAME = "Signature";

    public static final Factory FACT = new Factory();

    private int signature_index;
    /**
     * Resolved once while constructing and used only for display.
     */
    private String signature;

    private SignatureAttribute
        (ConstantPool cpool, int idx, long len, InputStream input)
    throws IOException, MalformedClassFileException
    {
        super(ATTR_NAME, cpool, idx, len);
        signature_index = InstrIO.readU2(input);

        // record string
        signature = ConstInfoUtf8.get(cpool, signature_index).getString();
    }

    protected void writeObjectInner(OutputStream output) throws IOException
    {
        InstrIO.writeU2(output, signature_index);
    }

    protected int getSizeInner()
    {
        // The body is just the two-byte index.
        return 2;
    }

    protected void toStringInner(PrefixedStringBuffer psb)
    {
        psb.appendln
            (new Object [] {
                 ATTR_NAME, ": [#", signature_index, "] ", signature, });
    }

    protected void selfTestInner(ConstantPool cpool)
        throws MalformedClassFileException
    {
        // The result is discarded; the call is made only for the MalformedClassFileException it
        // raises on a bad index.
        ConstInfoUtf8.get(cpool, signature_index);
    }

    protected void relocPcInner(Map<Integer, Integer> hash) { /* nothing */ }

    protected void relocConstInner(int newBase)
    {
        // Index 7 with base 100 becomes 107.
        signature_index += newBase;
    }

    public static class Factory extends Attribute.Factory
    {
        Factory() { super(ATTR_NAME); }

        public SignatureAttribute make
            (ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            return new SignatureAttribute(constPool, idx, len, input);
        }

    }
}
