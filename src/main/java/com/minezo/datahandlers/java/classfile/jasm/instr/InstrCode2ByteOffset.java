/*
 * Models an instruction carrying a two-byte signed offset. The factory decodes the offset or
 * builds it from an int, and setTargetOffset later replaces it and re-encodes the code bytes so
 * output follows the new value. Both make(InstrInfo,int) and setTargetOffset enforce the
 * -32768..32767 range through is2ByteOffset, which offsetInRange also exposes to callers.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction that can be resolved into a 2-byte offset into the PC.</p>
 *
 */
public class InstrCode2ByteOffset extends  InstrCodeBaseOffset {

    public static class Factory extends InstrCodeBaseOffset.Factory {
        private Factory() {
            super(2, "OFFSET", "branch offset");
        }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            // Read with the signed two-byte reader and passed on without a range check.
            int offset = InstrUtil.getOpS2(input);
            return make(opcode, offset);
        }

        @Override
        public InstrCodeBaseOffset make(InstrInfo op, int offset) throws InvalidInstructionException {
            if(!is2ByteOffset(offset)) {
                // Example: an offset of 40000 throws here, while -32768 is accepted.
                throw new InvalidInstructionException("offset out of range: " + offset);
            }
            else { return make(op.opcode, offset); }
        }

        public InstrCodeBaseOffset make(int opcode, int offset) {
            byte[] code = InstrUtil.genCodeS(opcode, offset);
            return new InstrCode2ByteOffset(this, opcode, code, offset);
        }

        @Override
        public boolean offsetInRange(int off) { return is2ByteOffset(off); }

        private static boolean is2ByteOffset(int offset) { return offset <= 32767 && offset >= -32768; }
    }

    public static final Factory FACT = new Factory();

    /**
     * The initial 0 is always overwritten by the constructor; this copy is what getTargetOffset
     * returns.
     */
    private int m_offset = 0;
    private InstrCode2ByteOffset(Factory fact, int opcode, byte[] code, int offset) {
        super(fact, opcode, code);
        m_offset = offset;
    }


    public int getTargetOffset() { return  m_offset; }

    public void setTargetOffset(int offset) throws InstructionMappingException {
        // The check comes before any change, so a rejected offset leaves both m_offset and the
        // code bytes as they were.
        if(!InstrCode2ByteOffset.Factory.is2ByteOffset(offset)) {
            throw new InstructionMappingException("offset out of range: " + offset);
        }
        m_offset = offset;
        // Re-encoding is needed because writeObject writes m_code directly; without it, the old
        // offset bytes would still be emitted.
        setCode( InstrUtil.genCodeS(m_opcode, m_offset));
    }
}
