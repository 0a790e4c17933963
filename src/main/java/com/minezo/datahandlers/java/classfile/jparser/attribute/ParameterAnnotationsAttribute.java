/*
 * Parses the body shared by the visible and invisible parameter-annotation method attributes: a
 * one-byte parameter count followed by one ParameterAnnotationEntry per parameter. The two Factory
 * constants differ only in the attribute name they pass to the Attribute base. The body size is
 * summed from the entries at construction and returned by getSizeInner. writeObjectInner writes
 * the count and entries in the same order, so the written bytes match that size.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ParameterAnnotationsAttribute
    extends Attribute
    implements Attr.Method
{
    public static final String ATTR_NAME_RUNTIME_VISIBLE =
        "RuntimeVisibleParameterAnnotations";

    public static final String ATTR_NAME_RUNTIME_INVISIBLE =
        "RuntimeInvisibleParameterAnnotations";

    public static final Factory FACT_RUNTIME_VISIBLE =
        new Factory(ATTR_NAME_RUNTIME_VISIBLE);

    public static final Factory FACT_RUNTIME_INVISIBLE =
        new Factory(ATTR_NAME_RUNTIME_INVISIBLE);

    /**
     * One entry per parameter, in the order they appear in the stream.
     */
    private final ParameterAnnotationEntry[] entries;

    private final int totalLen;

    private ParameterAnnotationsAttribute
        (String name, ConstantPool cpool, int idx, long len, InputStream input)
    throws IOException, MalformedClassFileException
    {
        super(name, cpool, idx, len);

        // The count is a u1 in the class file format, so the read and writeObjectInner
        // must keep the same width.
        int num_parameters = input.read();
        // InputStream.read returns -1 at end of stream; throwing here keeps a truncated attribute
        // from being read as zero parameters.
        if (num_parameters < 0) {
            throw new EOFException();
        }
        entries = new ParameterAnnotationEntry[num_parameters];

        int length = 0;
        for (int ii = 0; ii < num_parameters; ++ii) {
            entries[ii] = new ParameterAnnotationEntry(cpool, input);
            length += entries[ii].getSize();
        }

        // The 1 byte covers the count written by writeObjectInner. Two parameters of 5 and 9 bytes
        // give 15.
        totalLen = 1 + length;
    }

    protected void writeObjectInner(OutputStream output) throws IOException
    {
        // OutputStream.write(int) writes only the low eight bits, which is enough because the
        // count was read from one byte (0–255).
        output.write(entries.length);
        for (ParameterAnnotationEntry ent: entries) {
            ent.writeObject(output);
        }
    }

    protected int getSizeInner()
    {
        return totalLen;
    }

    protected void toStringInner(PrefixedStringBuffer psb)
    {
        psb.appendln
            (new Object [] { "Parameters [count ", entries.length, "]:", });

        PrefixedStringBuffer psb2 = psb.incremented();
        for (ParameterAnnotationEntry ent: entries) {
            ent.toString(psb2);
        }

    }

    protected void selfTestInner(ConstantPool cpool)
        throws MalformedClassFileException
    {
        for (ParameterAnnotationEntry ent: entries) {
            ent.selfTest(cpool);
        }
    }

    /**
     * Parameter annotations hold no code offsets, so there is nothing to remap.
     */
    protected void relocPcInner(Map<Integer, Integer> hash) { /* nothing */ }

    protected void relocConstInner(int newBase)
    {
        for (ParameterAnnotationEntry ent: entries) {
            ent.relocConst(newBase);
        }
    }

    /**
     * The constructor is package-private, so outside the package only the two public constants
     * supply factories.
     */
    public static class Factory extends Attribute.Factory
    {
        Factory(String name)
        {
            super(name);
        }

        public ParameterAnnotationsAttribute make
            (ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            // The factory's name goes to the constructor, so one class serves both the visible and
            // the invisible attribute.
            return new ParameterAnnotationsAttribute
                (getName(), constPool, idx, len, input);
        }

    }
}
