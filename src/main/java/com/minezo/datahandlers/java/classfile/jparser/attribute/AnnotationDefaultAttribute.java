/*
 * Holds the AnnotationDefault attribute of a method, which is the single default element value of
 * an annotation type's member. The shared factory's make builds it from the stream, and the body
 * is parsed into one AnnotationElement. Each body-level hook (writing, sizing, printing, checking
 * and constant index relocation) is handed straight to that element. The Attribute base class
 * supplies the six-byte header around these hooks.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Implements the AnnotationDefault attribute.
 */
public class AnnotationDefaultAttribute extends Attribute
    implements Attr.Method
{
    /**
     * Attribute name constant.
     */
    public final static String ATTR_NAME = "AnnotationDefault";

    /**
     * Factory instance.
     */
    public final static Factory FACT      = new Factory();

    /* the default value element */
    private AnnotationElement default_value;

    public static class Factory extends Attribute.Factory {
        Factory() { super(ATTR_NAME); }

        public AnnotationDefaultAttribute make(ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException
        {
            return new AnnotationDefaultAttribute(constPool, idx, len, input);
        }
    }

    private AnnotationDefaultAttribute(ConstantPool cpool, int idx, long len, InputStream input)
        throws IOException, MalformedClassFileException
    {

        super(ATTR_NAME, cpool, idx, len);

        // The len argument does not bound this read: the body is whatever one element consumes
        // from the stream, so the nested parse decides how many bytes are taken.
        default_value = AnnotationElement.parse(cpool, input);
    }

    protected void writeObjectInner(OutputStream output)
        throws IOException
    {
        default_value.writeObject(output);
    }

    protected int getSizeInner() {
        return default_value.getSize();
    }

    protected void toStringInner(final PrefixedStringBuffer psb) {
        default_value.toString(psb);
    }

    protected void selfTestInner(final ConstantPool cpool)
        throws MalformedClassFileException
    {
        default_value.selfTest(cpool);
    }

    protected void relocConstInner(int newBase) {
        default_value.relocConst(newBase);
    }

    /**
     * None of the fields hold program counter values, so there is nothing to remap.
     */
    protected void relocPcInner(Map<Integer, Integer> hash) {
    }
}
