package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction qwith a two-byte index into the constant pool in its operands.</p>
 *
 */
public class InstrCode2ByteConstIdx extends InstrCodeBaseConstIdx {
    /**
     * For instructions whose constant pool index fits in two unsigned bytes.
     */
    public static class Factory extends InstrCodeBaseConstIdx.Factory {
        private Factory() {
            super(2, "16BIT_CONST", "2 byte constant pool index");
        }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            // Read unsigned, giving indexes 0 to 65535.
            int constIdx = InstrUtil.getOpU2(input);
            return make(opcode, constIdx);
        }

        @Override
        public InstrCodeBaseConstIdx make(InstrInfo op, int constIdx) {
            return make(op.opcode, constIdx);
        }

        private InstrCodeBaseConstIdx make(int opcode, int constIdx) {
            byte[] code = InstrUtil.genCodeS(opcode, constIdx);
            return new InstrCode2ByteConstIdx(this, opcode, constIdx, code);
        }

        @Override
        public int getMaxIndex() { return 65535; }
    }

    public static final Factory FACT = new Factory();

    private InstrCode2ByteConstIdx(Factory fact, int opcode, int constIdx, byte[] code) {
        super(fact, opcode, code, constIdx);
    }

    public int getIndexSize() { return 2; }

    /**
     * Adjust the index and associated code; used to adjust the index
     * when the constant pool is modified.
     */
    public void incrementConstantPoolIndex(int incr) {
        // The bytes are rebuilt as well so writeObject emits the new index.
        m_constIdx += incr;
        setCode(InstrUtil.genCodeS(m_opcode, m_constIdx));
    }

    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
