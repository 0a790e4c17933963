package com.minezo.datahandlers.java.classfile.jasm;

import com.minezo.datahandlers.java.classfile.jasm.instr.HasConstIdx;
import com.minezo.datahandlers.java.classfile.jasm.instr.HasOffset;
import com.minezo.datahandlers.java.classfile.jasm.instr.InstrCode;
import com.minezo.datahandlers.java.classfile.jasm.instr.InstrCode2ByteConstIdx;
import com.minezo.datahandlers.java.classfile.jasm.instr.InstrInfo;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pairs opcode info with its encoded operands. Both may be replaced when a constant pool index
 * outgrows a one-byte encoding.
 */
public class Instruction {

    public static final Factory FACT = new Factory();

    private InstrInfo m_info;
    private InstrCode m_code;

    private Instruction(InstrInfo op, InstrCode code) {
        m_info = op;
        m_code = code;
    }

    /** Write self to OutputStream.
      * @param pc pc for this instruction.
      * @param output OutputStream to write to.
      */
    public void writeObject(int pc, OutputStream output)
    throws IOException {
        m_code.writeObject(pc, output);
    }

    /** Increment constant pool index.
      *
      */
    public void incrConstantPoolIndex(final int incr) {
        HasConstIdx hci = m_code.getHasConstIdx();
        if (null == hci) {
            return;
        }
        final int cpi = hci.getConstantPoolIndex();
        // An index of -1 means this instruction has no constant pool reference to move.
        if (-1 == cpi) {
            return;
        }
        final int newCpi = cpi + incr;
        // Example: a one-byte index of 200 with an increment of 100 gives 300, which exceeds 255,
        // so the encoding must change. For any opcode other than LDC nothing changes at all and
        // the index stays as it was.
        if ((1 >= hci.getIndexSize()) && (255 < newCpi)) {
            // A one-byte index no longer fits; only LDC is widened
            // to LDC_W here.
            if (InstrInfo.LDC == m_info) {
                m_info = InstrInfo.LDC_W;
                // The new code object already holds newCpi, so the old HasConstIdx is not
                // incremented as well.
                m_code = InstrCode2ByteConstIdx.FACT.make(InstrInfo.LDC_W, newCpi);
            }
        } else {
            // No opcode change; only change the index directly
            hci.incrementConstantPoolIndex(incr);
        }
    }

    /**
      * @return the constant pool index.
      */
    public int getConstantPoolIdx() {
        // Returns -1 when the instruction has no constant pool operand, the same marker
        // incrConstantPoolIndex skips.
        HasConstIdx hci = m_code.getHasConstIdx();
        if (null == hci) {
            return -1;
        }
        return hci.getConstantPoolIndex();
    }

    /**
      * @return the HasConstIdx implementor for this instruction.
      */
    public HasConstIdx getHasConstIdx() {
        return m_code.getHasConstIdx();
    }

    /**
      * @return the HasOffset implementor for this instruction.
      */
    public HasOffset getHasOffset() {
        return m_code.getHasOffset();
    }

    /** Gets total length of instruction <b>and</b> args
      * @param pc our location
      * @return total size in bytes for code including args
      */
    public int getLength(final int pc) {
        // Length can depend on pc, so callers must pass the instruction's real location.
        return m_code.getLength(pc);
    }

    /** Prints self to given PrefixedStringBuffer.
      * @param psb PrefixedStringBuffer for output
      * @param pc our location
      * @param cpool Constant pool for name resolution. May be null.
      */
    public void toString(PrefixedStringBuffer psb, final int pc,
                         final ConstantPool cpool) {
        psb.append(m_info.name, " ");
        m_code.fmtDesc(psb, pc, cpool);
    }

    /** Prints description of ourself to a String, perhaps resolving constant
      * pool names.
      *
      * @param cpool Constant pool for name resolution, or null.
      */
    public String toString(final ConstantPool cpool) {
        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        toString(psb, 0, cpool);
        return psb.toString();
    }

    /** Prints description of instruction to a String.
      */
    public String toString() {
        return toString(null);
    }

    public int getOpcode() {
        return m_info.opcode;
    }

    public InstrInfo getInfo() {
        return m_info;
    }

    /**
     * Lets the code bind pc-based references to Instruction objects through the given mapper.
     */
    public void resolve(final PcInstructionMapper map)
    throws InstructionMappingException {
        m_code.resolve(map, this);
    }

    public static class Factory {
        Factory() {
        } // package protected

        /** Parses an instruction for the given opcode info from the stream.
          * The pc of the instruction is needed because some encodings
          * depend on the instruction's location.
          */
        public Instruction make(final InstrInfo op,
                                final InputStream input, final int pc)
        throws IOException, InvalidInstructionException {
            // The pc is passed along because some encodings depend on where the instruction sits.
            InstrCode code = op.codeFact.parse(op.opcode, input, pc);
            return new Instruction(op, code);
        }

        public Instruction make(final InstrInfo op, final InstrCode code) {
            return new Instruction(op, code);
        }
    }
}
