/*
 * Holds one annotation: a type index and a list of name/value pairs, as found inside annotation
 * attributes and nested annotation values. The constructor reads the pairs in stream order,
 * parsing each value through AnnotationElement.parse, and adds up the byte size once. Writing,
 * printing, checking and relocation then walk the same parallel arrays by position.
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
 * Represents an annotation item as referenced from
 * the Runtime{In,}VisibleAnnotations attribute
 */
class AnnotationEntry extends ClassFileObjectBase
    implements ClassFileComponent
{
    public final static int LENGTH = 8;

    /**
     * Kept mutable, like each name index, so that relocConst can shift it.
     */
    private int type_index; /* pointer to Utf8Info */
    private final int num_element_value_pairs;
    /**
     * element_name_indexes and elements are parallel arrays: position ii pairs a name index with
     * its value.
     */
    private final int[] element_name_indexes;
    private final AnnotationElement[] elements;

    private final int totalLen;

    public AnnotationEntry(ConstantPool cpool, InputStream input)
        throws IOException, MalformedClassFileException
    {
        type_index            = InstrIO.readU2(input);
        num_element_value_pairs  = InstrIO.readU2(input);

        element_name_indexes  = new int[num_element_value_pairs];
        elements              = new AnnotationElement[num_element_value_pairs];

        int len = 0;
        for(int ii=0; ii < num_element_value_pairs; ++ii) {
            element_name_indexes[ii] = InstrIO.readU2(input);
            elements[ii] = AnnotationElement.parse(cpool, input);
            // Each pair costs two bytes for the name index plus the value's own size.
            len += 2 + elements[ii].getSize();
        }
        // Four bytes cover type_index and the pair count. Example: one pair whose value is an int
        // constant gives 2 + 3 = 5, so totalLen is 9.
        totalLen = len + 4;
    }

    public void writeObject(OutputStream output)
        throws IOException
    {
        InstrIO.writeU2(output, type_index);
        InstrIO.writeU2(output, num_element_value_pairs);
        // Fields are written in the exact order the constructor read them, so the output follows
        // the input layout.
        for(int ii=0; ii < num_element_value_pairs; ++ii) {
            InstrIO.writeU2(output, element_name_indexes[ii]);
            elements[ii].writeObject(output);
        }
    }

    public int getSize() { return totalLen; }

    public void toString(final PrefixedStringBuffer psb) {
        psb.appendln("type_index: #", type_index,
                     ", elements: ", num_element_value_pairs);
        final PrefixedStringBuffer psb2 = psb.incremented();
        for(int ii=0; ii < num_element_value_pairs; ++ii) {
            psb2.appendln("name_index: #", element_name_indexes[ii]);
            // Nested objects are indented by additional level
            elements[ii].toString(psb2.incremented());
        }
    }

    public void selfTest(final ConstantPool cpool)
        throws MalformedClassFileException
    {
        // The type index and each name index must resolve as Utf8 entries; the values are checked
        // by their own selfTest.
        ConstInfoUtf8.get(cpool, type_index);
        for(int ii=0; ii < num_element_value_pairs; ++ii) {
            ConstInfoUtf8.get(cpool, element_name_indexes[ii]);
            elements[ii].selfTest(cpool);
        }
    }

    /**
     * type_index, element_name_indexes and the element values are all shifted here.
     */
    public void relocConst(int newBase)
    {
        type_index  += newBase;
        for(int ii=0; ii < num_element_value_pairs; ++ii) {
            element_name_indexes[ii] += newBase;
            elements[ii].relocConst(newBase);
        }
    }

}
