/*
 * Models the iinc form: one byte naming a local-variable slot, followed by one signed increment
 * byte. The factory decodes both bytes or takes them as ints, and make(int,int,int) packs the
 * opcode, slot and increment into the code bytes. Both operand values are final and serve only
 * fmtDesc. The factory's getMaxIndex (255) and litValInRange (-128..127) state the limits, but
 * none of the make paths here calls them.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction IINC code.</p>
 *
 */
public class InstrCode2ByteIinc extends InstrCode {

    public static class Factory extends InstrCode.Factory {
        /**
         * Operand length 2 gives an instruction length of 3.
         */
        private Factory() { super(2, "INDEX_CONST", "index followed by const"); }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            int lvarIdx = InstrUtil.getOpU1(input);
            // The slot byte is read unsigned; the increment byte is signed.
            int litByte = (byte) InstrUtil.getOpU1(input);
            // Example: operand bytes 0x05 0xFF yield slot 5 and increment -1 after the byte cast.
            return make(opcode, lvarIdx, litByte);
        }

        public InstrCode make(InstrInfo op, int lvarIdx, int litByte) {
            return make(op.opcode, lvarIdx, litByte);
        }

        private InstrCode make(int opcode, int lvarIdx, int litByte) {
            // These code bytes are what writeObject emits, so the slot and increment must already
            // fit a byte each.
            byte[] code = InstrUtil.genCodeBB(opcode, lvarIdx, litByte);
            return new InstrCode2ByteIinc(this, opcode, code, lvarIdx, litByte);
        }

        public int getMaxIndex() { return 255; }
        public boolean litValInRange(int litVal) {
            // Inclusive signed-byte bounds for the increment.
            return 127 >= litVal && -128 <= litVal;
        }
    }
    public static final Factory FACT = new Factory();

    private final int m_lvarIdx;
    private final int m_litByte;

    private InstrCode2ByteIinc(Factory fact, int opcode, byte[] code, int lvarIdx, int litByte) {
        super(fact, opcode, code);
        m_lvarIdx = lvarIdx;
        m_litByte = litByte;
    }

    @Override
    public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool) {
        // Slot 5 with increment -1 appends "L#", 5, ", ", -1.
        psb.append("L#", m_lvarIdx, ", ", m_litByte);
    }
    /** resolve() has no needs to resolve */
    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
