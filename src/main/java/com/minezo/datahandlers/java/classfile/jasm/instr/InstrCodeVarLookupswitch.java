/*
 * Parses, prints, sizes, resolves and writes a lookupswitch. After the shared opcode, padding and
 * default offset come a signed 4-byte pair count and that many key and offset pairs. Each
 * LookupEntry holds one pair and, after resolve, its target instruction. The switch's resolve
 * fixes the default through doResolve and then fixes every entry against the same switch pc. The
 * Factory writes the base part, the count and the pairs in list order, and getLength adds up the
 * same pieces.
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

/** The operand format for the LOOKUPSWITCH instruction.
 */
public class InstrCodeVarLookupswitch extends InstrCodeBaseSwitch
{
    /**
     * One 4-byte key plus one 4-byte offset.
     */
    private static final int ENTRY_LENGTH = 2 * 4;

    /** The factory for the variable lookupswitch op code.
     */
    public static final Factory FACT = new Factory();

    /** The list of integer keys and their offsets.
     */
    private final List<LookupEntry> m_pairs;
    /**
     * Taken once from the list at construction; printing, sizing, resolving and writing all loop
     * up to this count.
     */
    private final int m_npairs;

    /** Constructs the operand.
     */
    private InstrCodeVarLookupswitch(Factory fact, int opcode, byte[] code,
                                     int defaultTargetOffset,
                                     List<LookupEntry> pairs)
    {
        super(fact, opcode, code, defaultTargetOffset);
        m_pairs = pairs;
        m_npairs = pairs.size();
    }

    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        baseFmtDesc(psb, pc, cpool);
        PrefixedStringBuffer psb2 = psb.incremented();
        for (int i = 0; i < m_npairs; i++) {
            m_pairs.get(i).fmtDesc(psb2, pc, cpool);
        }
    }

    @Override
    public void writeObject(int pc, OutputStream output)
        throws IOException
    {
        FACT.writeObject(pc, output, this);
    }


    @Override public int getLength(int pc) {
        // At pc 0 with 2 pairs this gives 8 for the base part (1 + 3 + 4), 4 for the count and 16
        // for the pairs, for 28 in all.
        return baseLength(pc) + 4 + m_npairs * ENTRY_LENGTH;
    }

    @Override
    public void resolve(PcInstructionMapper map, Instruction instr)
        throws InstructionMappingException
    {
        int myPc = map.instructionToPc(instr);
        // Passes one pc to the default and to every entry, since all offsets are relative to the
        // switch instruction itself.
        doResolve(myPc, map);
        for (int i = 0; i < m_npairs; i++) {
            m_pairs.get(i).resolve(map, myPc);
        }
    }



    /** Keeps track of the entries in the lookup table.
     */
    public static class LookupEntry
    {
        /** The 4-byte int key to match.
         */
        private final int m_match;

        /** The target instruction when the key is matched.
         */
        private Instruction m_target = null;
        /**
         * Counted from the switch instruction's pc, not from the entry's position in the table.
         */
        private int m_targetOffset;


        /** Creates a lookup entry for the given key and target instruction.
         */
        public LookupEntry(int match, Instruction target)
        {
            m_match = match;
            // Stays 0 until resolve derives it from the target's pc, so resolve must run before
            // writeObject for the written offset to reach the target.
            m_targetOffset = 0;
            m_target = target;
        }

        /** Construct a lookup entry from an input stream.
         */
        public LookupEntry(InputStream input)
            throws IOException
        {
            m_match = InstrIO.readS4(input);
            // Reads the key and then the offset, the order writeObject emits; m_target stays null
            // so that resolve looks it up by pc.
            m_targetOffset = InstrIO.readS4(input);
        }

        public void writeObject(OutputStream output)
            throws IOException
        {
            InstrIO.writeS4(output, m_match);
            InstrIO.writeS4(output, m_targetOffset);
        }

        /** Convert the object to text, and append it to a PrefixedStringBuffer.
         */
        public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool)
        {
            psb.lineEnd();
            // Shows the absolute target pc, so a switch at pc 10 with offset 20 prints the key, a
            // tab and then 30.
            psb.append(m_match).append(":\t").append(pc + m_targetOffset);
        }

        /** Returns the target branch offset.
         */
        public int getTargetOffset() {
            return m_targetOffset;
        }

        /** Returns the integer key that indicates the target branch offset.
         */
        public int getMatch() {
            return m_match;
        }

        void resolve(PcInstructionMapper map, int myPc)
            throws InstructionMappingException
        {
            if (m_target == null) {
                // Only the first resolve maps the pc to an instruction; later calls keep that
                // instruction, so the offset follows it when code moves.
                m_target = map.pcToInstruction(myPc + m_targetOffset);
            }
            int targetPc = map.instructionToPc(m_target);
            m_targetOffset = targetPc - myPc;
        }

    }





    /** Keeps track of the properties for the variable lookupswitch operand format.
     */
    public static class Factory extends InstrCodeBaseSwitch.Factory
    {
        private Factory() {
            super("LOOKUPSWITCH", "variable, lookupswitch");
        }

        @Override public InstrCode parse(int opcode, InputStream input, int pc)
            throws IOException, InvalidInstructionException
        {
            // Padding depends on pc, so parse must receive the opcode's true position in the code.
            int defaultTargetOffset = parseDefaultTargetOffset(input, pc);
            int npairs = InstrIO.readS4(input);
            // A count of zero is allowed and gives an empty list, while a negative count is
            // rejected before any entry is read.
            if (npairs < 0)
                throw new InvalidInstructionException("Invalid lookupswitch npairs " +
                                                      npairs);
            List<LookupEntry> pairs = new ArrayList<LookupEntry>();
            for (int i = 0; i < npairs; i++) {
                pairs.add(new LookupEntry(input));
            }
            // Code bytes come from the opcode alone; the table itself is emitted by writeObject.
            byte[] code = InstrUtil.genCode(opcode);
            return new InstrCodeVarLookupswitch(this, opcode, code,
                                                defaultTargetOffset, pairs);
        }

        public void writeObject(int pc, OutputStream output, InstrCodeVarLookupswitch ls)
            throws IOException
        {
            baseWriteObject(pc, output, ls);
            // The count comes from a list size and so is never negative, which means the unsigned
            // write matches the signed read in parse.
            InstrIO.writeU4(output, ls.m_npairs);
            for (int i = 0; i < ls.m_npairs; i++) {
                ls.m_pairs.get(i).writeObject(output);
            }
        }
    }




}
