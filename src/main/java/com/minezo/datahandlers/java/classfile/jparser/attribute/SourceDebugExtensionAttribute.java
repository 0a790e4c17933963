/*
 * Keeps the body of a class attribute as raw bytes, as many as the attribute header's length,
 * writes them back unchanged and decodes them only for display. It holds no constant-pool
 * references or code offsets, so selfTest and both relocation hooks do nothing.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class SourceDebugExtensionAttribute extends Attribute
    implements Attr.Class
{
    public static final String ATTR_NAME = "SourceDebugExtension";

    public static final Factory FACT = new Factory();

    private final byte [] debug_extension;

    private SourceDebugExtensionAttribute
        (ConstantPool cpool, int idx, long len, InputStream input)
    throws IOException, MalformedClassFileException
    {
        super(ATTR_NAME, cpool, idx, len);
        // The long header length is cast to int and gives the number of bytes read; the content
        // itself is not examined.
        debug_extension = InstrIO.readBytes(input, (int)len);
    }

    protected void writeObjectInner(OutputStream output) throws IOException
    {
        InstrIO.writeBytes(output, debug_extension);
    }

    protected int getSizeInner()
    {
        // The size comes from the header length, not the array; the two agree when readBytes
        // filled the array with that many bytes.
        return (int)getLength();
    }

    protected void toStringInner(PrefixedStringBuffer psb)
    {
        psb.appendln
            (new Object [] { "Value: ", getUTF8String(debug_extension), });
    }

    protected void selfTestInner(ConstantPool cpool)
        throws MalformedClassFileException
    {
        // no self references
    }

    protected void relocPcInner(Map<Integer, Integer> hash)
    {  /* nothing */ }

    protected void relocConstInner(int newBase)
    {  /* nothing */ }

    public static class Factory extends Attribute.Factory
    {
        Factory() { super(ATTR_NAME); }

        public SourceDebugExtensionAttribute make
            (ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            return new SourceDebugExtensionAttribute
                (constPool, idx, len, input);
        }

    }
}
