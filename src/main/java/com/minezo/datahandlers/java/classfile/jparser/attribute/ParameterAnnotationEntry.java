/*
 * Holds the annotations of one parameter: a u2 count followed by that many AnnotationEntry
 * records, each parsed in turn from the same stream. The byte size is summed while parsing and
 * cached, so writeObject must emit the count and entries in read order for getSize to match.
 * selfTest and relocConst are passed on to each annotation, and there are no code offsets to
 * remap.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

class ParameterAnnotationEntry extends ClassFileObjectBase
    implements ClassFileComponent
{
    private final AnnotationEntry[] entries;

    /**
     * Computed once in the constructor and not recomputed afterwards.
     */
    private final int totalLen;

    ParameterAnnotationEntry(ConstantPool cpool, InputStream input)
        throws IOException, MalformedClassFileException
    {
        int num_annotations = InstrIO.readU2(input);
        entries = new AnnotationEntry[num_annotations];

        int length = 0;
        for (int ii = 0; ii < num_annotations; ++ii) {
            entries[ii] = new AnnotationEntry(cpool, input);
            length += entries[ii].getSize();
        }

        // The 2 covers the u2 count, so an entry with zero annotations has size 2.
        totalLen = 2 + length;
    }

    public void writeObject(OutputStream output) throws IOException
    {
        InstrIO.writeU2(output, entries.length);
        for (AnnotationEntry ent: entries) {
            ent.writeObject(output);
        }
    }

    public int getSize()
    {
        return totalLen;
    }

    public void toString(PrefixedStringBuffer psb)
    {
        // The header goes one level deeper than the given prefix, and each annotation one level
        // deeper again.
        PrefixedStringBuffer psb2 = psb.incremented();
        psb2.appendln
            (new Object [] { "Annotations [count ", entries.length, "]:", });

        PrefixedStringBuffer psb3 = psb2.incremented();
        for (AnnotationEntry ent: entries) {
            ent.toString(psb3);
        }

    }

    public void selfTest(ConstantPool cpool) throws MalformedClassFileException
    {
        for (AnnotationEntry ent: entries) {
            ent.selfTest(cpool);
        }
    }

    public void relocPc(Map<Integer, Integer> hash) { /* nothing */ }

    public void relocConst(int newBase)
    {
        for (AnnotationEntry ent: entries) {
            ent.relocConst(newBase);
        }
    }

}
