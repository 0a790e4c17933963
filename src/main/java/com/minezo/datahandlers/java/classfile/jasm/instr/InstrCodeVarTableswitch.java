/*
 * Parses, prints, sizes, resolves and writes a tableswitch. After the shared opcode, padding and
 * default offset come signed 4-byte low and high bounds, then one 4-byte offset for each key from
 * low to high. Entries sit in a list where key k is at index k - low. Each TableEntry turns its
 * offset into a target instruction on the first resolve. The Factory writes the base part, the
 * bounds and the offsets in key order, matching what parse reads and what getLength counts.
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
import java.util.ArrayList;
import java.util.List;

/** The operand format for the TABLESWITCH instruction. It has a jump table
    for the indices low..high.
*/

public class InstrCodeVarTableswitch extends InstrCodeBaseSwitch
{
    /**
     * Only an offset is stored per entry, because the key is implied by the entry's position.
     */
    private static final int ENTRY_LENGTH = 4;

    /** The factory for the variable tableswitch op code.
     */
    public static final Factory FACT = new Factory();


    /** The lower and upper bounds of this table.
     */
    private final int m_low;
    private final int m_high;


    /**
     * Holds exactly high - low + 1 entries, one per key in ascending order, as built by parse.
     */
    private final List<TableEntry> m_jumpTable;


    private InstrCodeVarTableswitch(Factory fact, int opcode, byte[] code,
                                    int defaultTargetOffset, int low, int high,
                                    List<TableEntry> jumpTable)
    {
        super(fact, opcode, code, defaultTargetOffset);
        m_low = low;
        m_high = high;
        m_jumpTable = jumpTable;
    }

    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        baseFmtDesc(psb, pc, cpool);
        PrefixedStringBuffer psb2 = psb.incremented();
        for (int i = m_low; i <= m_high; i++) {
            // With low 3 and high 5, keys 3, 4 and 5 map to list indices 0, 1 and 2.
            TableEntry e = m_jumpTable.get(i - m_low);
            e.fmtDesc(psb2, pc, cpool);
        }
    }

    @Override
    public void writeObject(int pc, OutputStream output)
        throws IOException
    {
        FACT.writeObject(pc, output, this);
    }

    @Override public int getLength(int pc) {
        // At pc 1 with low 3 and high 5, 1 % 4 is 1, so the base part is 1 + 2 + 4 = 7. Adding 8
        // for the bounds and 12 for three offsets gives 27.
        return baseLength(pc) + 4 + 4 + (m_high - m_low + 1) * ENTRY_LENGTH;
    }


    @Override
    public void resolve(PcInstructionMapper map, Instruction instr)
        throws InstructionMappingException
    {
        int myPc = map.instructionToPc(instr);
        // The default and every entry resolve against the same switch pc, because all of their
        // offsets count from the switch instruction.
        doResolve(myPc, map);
        for (int i = m_low; i <= m_high; i++) {
            m_jumpTable.get(i - m_low).resolve(map, myPc);
        }
    }


    /** Keeps track of the entries in the jump targets table.
     */
    public static class TableEntry
    {
        /** Index of this table entry.
         */
        private final int m_idx;

        /**
         * Relative to the switch's pc, and rewritten by resolve from the target's current pc.
         */
        private int m_targetOffset;

        /**
         * Set on the first resolve; from then on this instruction, not the stored offset, decides
         * where the entry branches.
         */
        private Instruction m_target;

        /** Construct a jump table entry from an input stream.
         */
        private TableEntry(int idx, InputStream input)
            throws IOException
        {
            m_idx = idx;
            m_targetOffset = InstrIO.readS4(input);
            m_target = null;
        }

        private void writeObject(OutputStream output)
            throws IOException
        {
            InstrIO.writeS4(output, m_targetOffset);
        }

        public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool)
        {
            psb.lineEnd();
            // Prints the key and the absolute target pc, which is the switch pc plus the offset.
            psb.append(m_idx).append(":\t").append(pc + m_targetOffset);
        }

        private void resolve(PcInstructionMapper map, int myPc)
            throws InstructionMappingException
        {
            if (m_target == null) {
                m_target = map.pcToInstruction(myPc + m_targetOffset);
            }
            int targetPc = map.instructionToPc(m_target);
            m_targetOffset = targetPc - myPc;
        }

    }



    /** Keeps track of the properties for the variable tableswitch operand format.
     */
    public static class Factory extends InstrCodeBaseSwitch.Factory
    {
        private Factory() {
            super("TABLESWITCH", "variable, tableswitch");
        }

        @Override public InstrCode parse(int opcode, InputStream input, int pc)
            throws IOException, InvalidInstructionException
        {
            int defaultTargetOffset = parseDefaultTargetOffset(input, pc);
            int low = InstrIO.readS4(input);
            int high = InstrIO.readS4(input);
            // Rejects a reversed range; low equal to high gives a single entry.
            if (high < low)
                throw new InvalidInstructionException("Invalid tableswitch range " +
                                                      low + ".." + high);
            // Computed in long because high - low + 1 can exceed int: with low Integer.MIN_VALUE
            // and high Integer.MAX_VALUE it is 4294967296.
            long count = (long) high - (long) low + 1L;
            List<TableEntry> jumpTable = new ArrayList<TableEntry>();
            for (long n = 0; n < count; n++) {
                // The key is low plus the number of entries read so far; it stays within
                // low..high, so the cast back to int is exact.
                jumpTable.add(new TableEntry((int) (low + n), input));
            }
            byte[] code = InstrUtil.genCode(opcode);
            return new InstrCodeVarTableswitch(this, opcode, code, defaultTargetOffset,
                                               low, high, jumpTable);
        }

        public void writeObject(int pc, OutputStream output, InstrCodeVarTableswitch ls)
            throws IOException
        {
            baseWriteObject(pc, output, ls);
            InstrIO.writeS4(output, ls.m_low);
            InstrIO.writeS4(output, ls.m_high);
            for (int i = ls.m_low; i <= ls.m_high; i++) {
                // Offsets go out in ascending key order, the same order in which parse read them.
                ls.m_jumpTable.get(i - ls.m_low).writeObject(output);
            }
        }
    }




}
