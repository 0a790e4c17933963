/*
 * Models an instruction whose one operand byte is a local-variable slot index. Parsing and both
 * make methods end in make(int,int), which encodes the opcode and index into the code bytes and
 * keeps the index for display. No check against getMaxIndex happens on these paths, and resolve
 * does nothing because the operand is neither a pool index nor a branch offset.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction qwith a single-byte index for a local variable in its operands.</p>
 *
 */
public class InstrCode1ByteLvarIdx extends InstrCode {

    public static class Factory extends InstrCode.Factory {
        /**
         * Operand length 1 gives an instruction length of 2 in the base factory.
         */
        private Factory() { super(1, "LVAR", "1 byte local variable index "); }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            int lvarIdx = InstrUtil.getOpU1(input);
            return make(opcode, lvarIdx);
        }

        public InstrCode make(InstrInfo op, int lvarIdx) { return make(op.opcode, lvarIdx); }

        public InstrCode make(int opcode, int lvarIdx) {
            byte[] code = InstrUtil.genCodeB(opcode, lvarIdx);
            return new InstrCode1ByteLvarIdx(this, opcode, code, lvarIdx);
        }

        public int getMaxIndex() { return 255; }
    }
    public static final Factory FACT = new Factory();

    /**
     * Held apart from the code bytes only so fmtDesc can print it; being final, it is never
     * re-encoded.
     */
    private final int m_lvarIdx;

    private InstrCode1ByteLvarIdx(Factory fact, int opcode, byte[] code, int lvarIdx) {
        super(fact, opcode, code);
        m_lvarIdx = lvarIdx;
    }

    @Override
    public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool) {
        // For slot 3 this appends "L#" then 3.
        psb.append("L#", m_lvarIdx);
    }
    /** resolve() has no needs to resolve */
    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
