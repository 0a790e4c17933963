/*
 * Holds a RuntimeVisibleAnnotations or RuntimeInvisibleAnnotations attribute; the two share one
 * layout, a two-byte count followed by that many annotation entries. Each of the two factory
 * instances passes its own name, which becomes the attribute type name, so one class serves both.
 * The constructor parses every entry and fixes the body size. The remaining body-level hooks loop
 * over the entries in order.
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

/**
 * Implements the AnnotationsAttribute attribute which is one of:
 * <ul>
 *   <li> RuntimeVisibleAnnotations
 *   <li> RuntimeInvisibleAnnotations
 * </ul>
 */
public class AnnotationsAttribute extends Attribute
    implements Attr.Class, Attr.Field, Attr.Method
{
    /**
     * Attribute name constant.
     */
    public final static String ATTR_NAME_RUNTIME_VISIBLE   = "RuntimeVisibleAnnotations";

    /**
     * Attribute name constant.
     */
    public final static String ATTR_NAME_RUNTIME_INVISIBLE = "RuntimeInvisibleAnnotations";

    /**
     * Factory instance.
     */
    public final static Factory FACT_RUNTIME_VISIBLE   = new Factory(ATTR_NAME_RUNTIME_VISIBLE);

    /**
     * Factory instance.
     */
    public final static Factory FACT_RUNTIME_INVISIBLE = new Factory(ATTR_NAME_RUNTIME_INVISIBLE);

    public static class Factory extends Attribute.Factory {
        Factory(String name) { super(name); }

        public AnnotationsAttribute make(ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            // getName() supplies the name of whichever factory was chosen, so the two kinds stay
            // distinguishable after parsing.
            return new AnnotationsAttribute(getName(), constPool, idx, len, input);
        }
    }

    /**
     * Array of annotation entries.
     */
    private final AnnotationEntry [] entries;
    private final int totalLen;

    private AnnotationsAttribute(String name, ConstantPool cpool, int idx, long len, InputStream input)
        throws IOException, MalformedClassFileException
    {

        super(name, cpool, idx, len);

        // The count is an unsigned two-byte value, so there are 0 to 65535 annotations. Zero
        // yields an empty array and a body of two bytes.
        final int num_annotations = InstrIO.readU2(input);
        entries = new AnnotationEntry[num_annotations];
        int length = 0;
        for(int ii=0; ii < num_annotations; ++ii) {
            entries[ii] = new AnnotationEntry(cpool, input);
            length += entries[ii].getSize();
        }
        // The size is two bytes for the count plus every entry's size. Example: one entry of 9
        // bytes gives 11, and with the six-byte header getSize returns 17.
        totalLen = 2 + length;
    }

    protected void writeObjectInner(OutputStream output)
        throws IOException
    {
        // The count is written from the array length, which matches what was read.
        InstrIO.writeU2(output, entries.length);
        for(AnnotationEntry ent: entries)
            ent.writeObject(output);
    }

    protected int getSizeInner() {
        return totalLen;
    }

    protected void toStringInner(final PrefixedStringBuffer psb) {
        psb.appendln("Annotations [count ", entries.length, "]:");
        final PrefixedStringBuffer psb3 = psb.incremented();
        for(AnnotationEntry ent: entries)
            ent.toString(psb3);
    }

    protected void selfTestInner(final ConstantPool cpool)
        throws MalformedClassFileException
    {
        for(AnnotationEntry ent: entries)
            ent.selfTest(cpool);
    }

    protected void relocConstInner(int newBase) {
        for(AnnotationEntry ent: entries)
            ent.relocConst(newBase);
    }

    /**
     * None of the fields hold program counter values, so nothing is remapped.
     */
    protected void relocPcInner(Map<Integer, Integer> hash) {
    }
}
