/*
 * Reads one local-variable-type-table entry as five unsigned 16-bit fields and resolves the name
 * and signature indices to strings through the constant pool while constructing. writeObject emits
 * the same five fields in the same order, so the size is always the fixed 10 bytes. relocConst
 * shifts both pool indices by a base offset, and relocPc remaps the code range through a map from
 * old to new offsets. Neither relocation refreshes the cached strings, which are used only by
 * toString.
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
import java.util.Map;

class LocalVariableTypeTableEntry extends ClassFileObjectBase
    implements ClassFileComponent
{
    /**
     * Five u2 fields of two bytes each give 10.
     */
    public static final int LENGTH = 10;
    private int start_pc;
    private int length;
    private int name_index;
    private int signature_index;
    private int stack_index;
    private String varName;
    private String varSig;

    LocalVariableTypeTableEntry(ConstantPool cpool, InputStream input)
        throws IOException, MalformedClassFileException
    {
        start_pc = InstrIO.readU2(input);
        length = InstrIO.readU2(input);
        name_index = InstrIO.readU2(input);
        signature_index = InstrIO.readU2(input);
        stack_index = InstrIO.readU2(input);

        // record the respective strings...we need a ConstPool ref
        varName = ConstInfoUtf8.get(cpool, name_index).getString();
        varSig = ConstInfoUtf8.get(cpool, signature_index).getString();
    }

    public void writeObject(OutputStream output) throws IOException
    {
        InstrIO.writeU2(output, start_pc);
        InstrIO.writeU2(output, length);
        InstrIO.writeU2(output, name_index);
        InstrIO.writeU2(output, signature_index);
        InstrIO.writeU2(output, stack_index);
    }

    public int getSize()
    {
        return LENGTH;
    }

    public void toString(PrefixedStringBuffer psb)
    {
        psb.appendln(new Object [] {
            "Start PC: ", start_pc,
            ", Length: ", length,
            ", Name: [#", name_index, "]", varName,
            ", Signature: [#", signature_index, "]", varSig,
            ", Stack Idx: L#", stack_index, });
    }

    public void selfTest(ConstantPool cpool) throws MalformedClassFileException
    {
        // Repeats the constructor's lookups so that indices changed by relocConst are checked
        // against the current pool.
        ConstInfoUtf8.get(cpool, name_index);
        ConstInfoUtf8.get(cpool, signature_index);
    }

    public void relocConst(int newBase)
    {
        name_index += newBase;
        signature_index += newBase;
    }

    /**
     * This can change the instruction length by relocating this
     * object.
     */
    void relocPc(Map<Integer, Integer> hash)
    {
        // If the start offset is not in the map, the whole entry is left as it is, length
        // included.
        if (!hash.containsKey(start_pc)) { return; }
        // The end is taken from the old start before start_pc is overwritten; start 4 with length
        // 6 gives end 10, and with the map {4→8, 10→20} the new length is 20 − 8 = 12.
        int endPc = start_pc + length;
        start_pc = hash.get(start_pc);

        // When only the start is mapped, start_pc moves but length stays, so the end moves by the
        // same amount.
        if (!hash.containsKey(endPc)) { return; }
        endPc = hash.get(endPc);
        length = endPc - start_pc;
    }
}
