/*
 * Models the class attribute that names a source file: a two-byte body holding a constant-pool
 * index to a UTF-8 string. The constructor checks that the header length is exactly 2 before
 * reading, then resolves the string at once. So a wrong length or a bad index raises
 * MalformedClassFileException while parsing. Writing, sizing and relocation work only on the
 * index.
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

public class SourceFileAttribute extends Attribute
    implements Attr.Class
{
    public static final String ATTR_NAME = "SourceFile";

    public static final Factory FACT = new Factory();

    private int file_name_index;
    private String filename;

    private SourceFileAttribute
        (ConstantPool cpool, int idx, long len, InputStream input)
    throws IOException, MalformedClassFileException
    {
        super(ATTR_NAME, cpool, idx, len);
        // A length of 0 or 4, for example, is rejected before any body byte is read from the
        // stream.
        if (len != 2) {
            throw new MalformedClassFileException
                ("wrong length for attribute " + ATTR_NAME + ": " + len);
        }

        file_name_index = InstrIO.readU2(input);

        //  record strings
        filename = ConstInfoUtf8.get(cpool, file_name_index).getString();
    }

    protected void writeObjectInner(OutputStream output) throws IOException
    {
        InstrIO.writeU2(output, file_name_index);
    }

    protected int getSizeInner()
    {
        // Fixed at 2, the only length the constructor accepts.
        return 2;
    }

    protected void toStringInner(PrefixedStringBuffer psb)
    {
        psb.appendln
            (new Object [] {
                 "FileName", ": [#", file_name_index, "] ", filename, });
    }

    protected void selfTestInner(ConstantPool cpool)
        throws MalformedClassFileException
    {
        // Looked up again so that an index changed by relocConst is checked against the current
        // pool.
        ConstInfoUtf8.get(cpool, file_name_index);
    }

    protected void relocPcInner(Map<Integer, Integer> hash) { /* nothing */ }

    protected void relocConstInner(int newBase)
    {
        // Only the index moves; the filename shown by toString keeps the string resolved at
        // construction.
        file_name_index += newBase;
    }

    public static class Factory extends Attribute.Factory
    {
        Factory() { super(ATTR_NAME); }

        public SourceFileAttribute make
            (ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            return new SourceFileAttribute(constPool, idx, len, input);
        }

    }
}
