/*
 * Models a marker attribute with an empty body. Nothing is read or written, the size is 0, and
 * every hook does nothing. Only the name, pool, index and header length reach the Attribute base.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class SyntheticAttribute extends Attribute
    implements Attr.Common
{
    public static final String ATTR_NAME = "Synthetic";

    public static final Factory FACT = new Factory();

    private SyntheticAttribute(ConstantPool cpool, int idx, long len)
        throws MalformedClassFileException
    {
        super(ATTR_NAME, cpool, idx, len);
        // must be length zero
    }

    protected void writeObjectInner(OutputStream output) throws IOException
    { /* nothing */ }

    protected int getSizeInner()
    {
        // Zero matches writeObjectInner writing no bytes.
        return 0;
    }

    protected void toStringInner(PrefixedStringBuffer psb) { /* nothing */ }

    protected void selfTestInner(ConstantPool cpool)
        throws MalformedClassFileException
    { /* nothing */ }

    protected void relocPcInner(Map<Integer, Integer> hash) { /* nothing */ }

    protected void relocConstInner(int newBase) { /* nothing */ }

    public static class Factory extends Attribute.Factory
    {
        Factory() { super(ATTR_NAME); }

        public SyntheticAttribute make
            (ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            // The input stream is not passed on, so no body bytes are taken from it.
            return new SyntheticAttribute(constPool, idx, len);
        }

    }
}
