package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction qwith a single-byte index into the constant pool in its operands.</p>
 */
public class InstrCode1ByteConstIdx extends InstrCodeBaseConstIdx {

    /**
     * For instructions whose constant pool index fits in one unsigned byte.
     */
    public static class Factory extends InstrCodeBaseConstIdx.Factory {
        private Factory() {
            super(1, "8BIT_CONST", "1 byte index into constant pool");
        }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException
        {
            // The index is read unsigned, giving values 0 to 255.
            int constIdx = InstrUtil.getOpU1(input);
            return make(opcode, constIdx);
        }

        @Override
        public InstrCodeBaseConstIdx make(InstrInfo op, int constIdx) {
            return make(op.opcode, constIdx);
        }

        /**
         * The code array is built here so the bytes and the stored index always agree.
         */
        private InstrCodeBaseConstIdx make(int opcode, int constIdx) {
            byte[] code = InstrUtil.genCodeB(opcode, constIdx);
            return new InstrCode1ByteConstIdx(this, opcode, constIdx, code);
        }

        /**
         * The largest index a single unsigned byte can encode.
         */
        @Override
        public int getMaxIndex() { return 255; }
    }

    public static final Factory FACT = new Factory();

    private InstrCode1ByteConstIdx(Factory fact, int opcode, int constIdx, byte[] code) {
        super(fact, opcode, code, constIdx);
    }

    public int getIndexSize() { return 1; }

    /**
     * Adjust the index and associated code; used to adjust the index
     * when the constant pool is modified.
     */
    public void incrementConstantPoolIndex(int incr) {
        // The index and its bytes are updated together; an index pushed past 255 is not checked
        // here.
        m_constIdx += incr;
        setCode(InstrUtil.genCodeB(m_opcode, m_constIdx));
    }

    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
