/*
 * Shares the default-target part of the switch instructions: the opcode, 0 to 3 zero padding bytes
 * that align the next field to a multiple of 4 relative to pc 0, and the signed 4-byte default
 * offset. Subclasses call parseDefaultTargetOffset when parsing, and use baseLength and
 * baseWriteObject for sizing and writing. They call doResolve before resolving their own entries.
 * doResolve turns the pc-relative offset into an Instruction on first use and afterwards
 * recomputes the offset from that instruction's current pc.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Base class for the jump-table instructions: TABLESWITCH, LOOKUPSWITCH.
 */
public abstract class InstrCodeBaseSwitch extends InstrCode
{


    private int m_defaultTargetOffset;
    /**
     * Null until the first doResolve; once set, this instruction decides the default offset.
     */
    private Instruction m_defaultTarget;


    InstrCodeBaseSwitch(Factory fact, int opcode, byte[] code,
                        int defaultTargetOffset)
    {
        super(fact, opcode, code);
        m_defaultTargetOffset = defaultTargetOffset;
        m_defaultTarget = null;
    }


    public void baseFmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        psb.append("\tdefault:\t", pc+m_defaultTargetOffset);
    }


    public void baseWriteObject(int pc, OutputStream output)
        throws IOException
    {
        output.write(m_opcode);
        // Aligns the default offset. At pc 5, 5 % 4 is 1, so zero bytes go at 6 and 7 and the
        // offset starts at 8.
        int padding = 3 - (pc % 4);
        for (int i = 0; i < padding; i++) output.write(0);
        InstrIO.writeS4(output, m_defaultTargetOffset);
    }

    public int baseLength(int pc) {
        // Opcode, padding and default offset, so at pc 5 this is 1 + 2 + 4 = 7.
        return 1 + (3-(pc%4)) + 4;
    }

    /** Returns the default offset of the branch
     */
    public int getDefaultTargetOffset() {
        return m_defaultTargetOffset;
    }

    /** Sets the default offset of the branch.
     */
    public void setDefaultTargetOffset(int defaultTargetOffset) {
        m_defaultTargetOffset = defaultTargetOffset;
    }


    void doResolve(int myPc, PcInstructionMapper map)
        throws InstructionMappingException
    {
        if (m_defaultTarget == null) {
            m_defaultTarget = map.pcToInstruction(myPc + m_defaultTargetOffset);
        }
        int defaultTargetPc = map.instructionToPc(m_defaultTarget);
        m_defaultTargetOffset = defaultTargetPc - myPc;
    }

    public static abstract class Factory extends InstrCode.Factory
    {

        /**
         * Length is passed as -1; the real size comes from each subclass's getLength, which
         * depends on pc and the table.
         */
        Factory(String nm, String dsc) { super(-1, nm, dsc); }


        int parseDefaultTargetOffset(InputStream input, int pc)
            throws IOException, InvalidInstructionException
        {
            int padding = 3 - (pc % 4);
            for (int i = 0; i < padding; i++) {
                // Padding bytes are skipped whatever their value; only end of stream is rejected
                // here.
                int b = input.read();
                if (b == -1) throw new InvalidInstructionException("Unexpected EOF");
            }
            return InstrIO.readS4(input);
        }


        void baseWriteObject(int pc, OutputStream output, InstrCodeBaseSwitch base)
            throws IOException
        {
            output.write(base.m_opcode);
            int padding = 3 - (pc % 4);
            for (int i = 0; i < padding; i++) output.write(0);
            InstrIO.writeS4(output, base.m_defaultTargetOffset);
        }

    }


}
