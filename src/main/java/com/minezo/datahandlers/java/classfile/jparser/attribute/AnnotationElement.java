/*
 * Parses, writes, sizes, prints, checks and relocates one element_value of a class file
 * annotation. The static parse reads a one-byte tag and picks a subclass that reads the rest of
 * the value. Array and nested-annotation values call parse again, so the structure is read
 * recursively in stream order. Each subclass keeps its constant pool indexes, writes the tag first
 * through the base method and then its own fields in the order they were read, and reports its
 * encoded byte size so enclosing structures can sum lengths.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents the known annotation element value types.
 *
 */
abstract class AnnotationElement extends ClassFileObjectBase
    implements ClassFileComponent
{

    // for values
    public final static int TAG_BYTE       = 'B';
    /**
     * The tag values are the element_value tag characters of the class file format: B, C, D, F, I,
     * J, S and Z for primitives, s for String, e for enum, c for class, @ for a nested annotation
     * and [ for an array.
     */
    public final static int TAG_CHAR       = 'C';
    public final static int TAG_DOUBLE     = 'D';
    public final static int TAG_FLOAT      = 'F';
    public final static int TAG_INT        = 'I';
    public final static int TAG_LONG       = 'J';
    public final static int TAG_SHORT      = 'S';
    public final static int TAG_BOOL       = 'Z';
    public final static int TAG_STRING     = 's';
    // for values
    public final static int TAG_ENUM       = 'e';
    public final static int TAG_CLASS      = 'c';
    // others
    public final static int TAG_ANNOTATION = '@';
    public final static int TAG_ARRAY      = '[';


    /**
     * Reads one tag byte and constructs the matching element, which consumes the rest of its bytes
     * from the same stream. All nine primitive and String tags share one layout, a two-byte pool
     * index, so one class covers them, and the tag kept in it tells them apart on output. Any
     * other tag value, such as 'X' (88), raises MalformedClassFileException carrying that number.
     */
    static AnnotationElement parse(ConstantPool cpool, InputStream input)
        throws IOException, MalformedClassFileException
    {
        final int tag = InstrIO.readU1(input);
        switch(tag) {
        case TAG_BYTE:
        case TAG_CHAR:
        case TAG_DOUBLE:
        case TAG_FLOAT:
        case TAG_INT:
        case TAG_LONG:
        case TAG_SHORT:
        case TAG_BOOL:
        case TAG_STRING:
            return new ConstValueIndexElement(tag, input);
        case TAG_ENUM:  return new EnumConstValueElement(tag, input);
        case TAG_CLASS: return new ClassInfoIndexElement(tag, input);
        case TAG_ANNOTATION:
            return new AnnotationEntryElement(tag, cpool, input);
        case TAG_ARRAY:
            return new ArrayValueElement(tag, cpool, input);
        default:
            throw new MalformedClassFileException("Unknown Annotation Attribute Entry type " + tag);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private final String m_name;
    private final int    m_tag;

    /**
     * The name serves only as a label in printed output. The tag is stored as read so that writing
     * reproduces it.
     */
    protected AnnotationElement(String name, int tag) {
        m_name = name;
        m_tag  = tag;
    }

    public void writeObjectInner(OutputStream output)
        throws IOException
    {
        // Emits only the tag byte; every subclass's writeObject calls this first and then appends
        // its own fields.
        InstrIO.writeU1(output, (short)m_tag);
    }

    public char getTag() { return (char)m_tag; }

    /*
     * Convenience method
     */
    protected void toStringPrefix(final PrefixedStringBuffer psb) {
        // Produces text such as "ConstValueIndex: [tag I] " before the subclass adds its fields.
        psb.append(m_name, ": [tag ", getTag(), "] ");
    }

    ///////////////////////////////////////////////////////
    // individual types
    ///////////////////////////////////////////////////////
    static class ClassInfoIndexElement extends AnnotationElement {
        /**
         * One tag byte plus one two-byte index.
         */
        public final static int LENGTH = 3;
        private int class_info_index;

        protected ClassInfoIndexElement(int tag, InputStream input)
            throws IOException
        {
            super("ClassInfoIndex", tag);
            class_info_index = InstrIO.readU2(input);
        }

        public void writeObject(OutputStream output)
            throws IOException
        {
            super.writeObjectInner(output);
            InstrIO.writeU2(output, class_info_index);
        }

        public void relocConst(int newBase)
        {
            class_info_index += newBase;
        }

        public int getSize() { return LENGTH; }

        public void toString(final PrefixedStringBuffer psb) {
            toStringPrefix(psb);
            psb.appendln("#", class_info_index);
        }

        public void selfTest(final ConstantPool cpool)
            throws MalformedClassFileException
        {
            // The index is looked up as a Utf8 entry and the result is discarded, so the call
            // serves only as a check.
            ConstInfoUtf8.get(cpool, class_info_index);
        }
    }

    static class ConstValueIndexElement extends AnnotationElement {
        /**
         * Three bytes, the tag plus the index, whatever constant type the tag names.
         */
        public final static int LENGTH = 3;
        private int const_value_index;

        protected ConstValueIndexElement(int tag, InputStream input)
            throws IOException
        {
            super("ConstValueIndex", tag);
            const_value_index = InstrIO.readU2(input);
        }

        public void writeObject(OutputStream output)
            throws IOException
        {
            super.writeObjectInner(output);
            InstrIO.writeU2(output, const_value_index);
        }

        public void relocConst(int newBase)
        {
            const_value_index += newBase;
        }

        public int getSize() { return LENGTH; }

        public void toString(final PrefixedStringBuffer psb) {
            toStringPrefix(psb);
            psb.appendln("#", const_value_index);
        }

        public void selfTest(final ConstantPool cpool)
            throws MalformedClassFileException
        {
            // Only the index is checked here. The tag is not passed, so the kind of constant it
            // should point at is not compared.
            cpool.checkIndex(const_value_index);
        }
    }

    static class EnumConstValueElement extends AnnotationElement {
        /**
         * Tag byte plus two two-byte indexes.
         */
        public final static int LENGTH = 5;
        private int type_name_index;
        private int const_name_index;

        protected EnumConstValueElement(int tag, InputStream input)
            throws IOException
        {
            super("EnumConstValue", tag);
            type_name_index  = InstrIO.readU2(input);
            const_name_index = InstrIO.readU2(input);
        }

        public void writeObject(OutputStream output)
            throws IOException
        {
            super.writeObjectInner(output);
            InstrIO.writeU2(output, type_name_index);
            InstrIO.writeU2(output, const_name_index);
        }

        public void relocConst(int newBase)
        {
            // Both name indexes are shifted by the same offset, as every other index in these
            // structures is.
            type_name_index  += newBase;
            const_name_index += newBase;
        }

        public int getSize() { return LENGTH; }

        public void toString(final PrefixedStringBuffer psb) {
            toStringPrefix(psb);
            psb.appendln("type_name_index #", type_name_index,
                         ", const_name_index #", const_name_index);
        }

        public void selfTest(final ConstantPool cpool)
            throws MalformedClassFileException
        {
            ConstInfoUtf8.get(cpool, type_name_index);
            ConstInfoUtf8.get(cpool, const_name_index);
        }
    }

    static class ArrayValueElement extends AnnotationElement {
        private final AnnotationElement[] elements;
        private final int totalLen;

        protected ArrayValueElement(int tag, ConstantPool cpool, InputStream input)
            throws IOException, MalformedClassFileException
        {
            super("ArrayValue", tag);
            // The count is an unsigned two-byte value, so an array holds 0 to 65535 elements. Each
            // one is parsed recursively and its size is summed as it is read.
            final int num_values = InstrIO.readU2(input);
            elements = new AnnotationElement[num_values];
            int len = 0;
            for(int ii=0; ii < num_values; ++ii) {
                elements[ii] = AnnotationElement.parse(cpool, input);
                // Example: two int elements give len 6 and totalLen 9, while an empty array gives
                // 3. The total is fixed at parse time, which holds because no element's size
                // changes afterwards.
                len += elements[ii].getSize();
            }
            // tag byte plus element count
            totalLen = len + 3;
        }

        public void writeObject(OutputStream output)
            throws IOException
        {
            super.writeObjectInner(output);
            // The count is taken from the array length, which matches the count read in the
            // constructor.
            InstrIO.writeU2(output, elements.length);
            for(AnnotationElement ae: elements)
                ae.writeObject(output);
        }

        public void relocConst(int newBase)
        {
            for(AnnotationElement ae: elements)
                ae.relocConst(newBase);
        }

        public int getSize() { return totalLen; }

        public void toString(final PrefixedStringBuffer psb) {
            toStringPrefix(psb);
            psb.appendln("element count: ", elements.length);
            // Child elements are printed one indentation level deeper than the header line.
            final PrefixedStringBuffer psb2 = psb.incremented();
            for(AnnotationElement ae: elements)
                ae.toString(psb2);
        }

        public void selfTest(final ConstantPool cpool)
            throws MalformedClassFileException
        {
            for(AnnotationElement ae: elements)
                ae.selfTest(cpool);
        }
    }

    static class AnnotationEntryElement extends AnnotationElement {
        private final AnnotationEntry annotation_value;

        protected AnnotationEntryElement(int tag, ConstantPool cpool, InputStream input)
            throws IOException, MalformedClassFileException
        {
            super("Annotation", tag);
            annotation_value = new AnnotationEntry(cpool, input);
        }

        public void writeObject(OutputStream output)
            throws IOException
        {
            super.writeObjectInner(output);
            annotation_value.writeObject(output);
        }

        public void relocConst(int newBase)
        {
            annotation_value.relocConst(newBase);
        }

        /**
         * One tag byte sits in front of the nested entry's own bytes. For an entry with one pair
         * holding a constant, the size is 1 + 9 = 10.
         */
        public int getSize() { return 1 + annotation_value.getSize(); }

        public void toString(final PrefixedStringBuffer psb) {
            toStringPrefix(psb); psb.lineEnd();
            final PrefixedStringBuffer psb2 = psb.incremented();
            annotation_value.toString(psb2);
        }

        public void selfTest(final ConstantPool cpool)
            throws MalformedClassFileException
        {
            annotation_value.selfTest(cpool);
        }

    }

}
