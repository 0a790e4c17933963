/*
 * Models an instruction whose operands are a two-byte constant-pool index followed by one byte.
 * The factory decodes both operands or takes them as ints, and make(int,int,int) packs the opcode,
 * index and byte into the code bytes. The class implements HasConstIdx itself: when the constant
 * pool shifts, incrementConstantPoolIndex moves the index and rebuilds the code, keeping the byte
 * unchanged. fmtDesc prints both operands, then the pool entry the index names.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction with a two-byte constant pool index followed by a one-byte value
 * as operands.</p>
 */
public class InstrCode3ByteMultianewarray extends InstrCode implements HasConstIdx {

    public static class Factory extends InstrCode.Factory {
        /**
         * Operand length 3 gives an instruction length of 4.
         */
        private Factory() { super(3, "CONST_BYTE", "const followed by byte"); }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            int constIdx = InstrUtil.getOpU2(input);
            // The trailing byte is read unsigned, unlike the signed increment byte of the iinc
            // form.
            int litByte = InstrUtil.getOpU1(input);
            return make(opcode, constIdx, litByte);
        }

        public InstrCode make(InstrInfo op, int constIdx, int litByte) {
            return make(op.opcode, constIdx, litByte);
        }

        private InstrCode make(int opcode, int constIdx, int litByte) {
            byte[] code = InstrUtil.genCodeSB(opcode, constIdx, litByte);
            return new InstrCode3ByteMultianewarray(this, opcode, code, constIdx, litByte);
        }

        /**
         * These limits are available to callers, but neither make path checks against them.
         */
        public int getMaxLitVal() { return 255; }
        public int getMaxIndex() { return 65535; }
    }
    public static final Factory FACT = new Factory();

    /**
     * Not final, because incrementConstantPoolIndex rewrites it.
     */
    private int m_constIdx;
    private final int m_litByte;

    private InstrCode3ByteMultianewarray(Factory fact, int opcode, byte[] code, int constIdx, int litByte) {
        super(fact, opcode, code);
        m_constIdx = constIdx;
        m_litByte = litByte;
    }

    @Override
    public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool) {
        psb.append("#", m_constIdx, ", ", m_litByte);
        // Appends the constant-pool entry for the index, using the inherited helper and the pool
        // passed in.
        appendConstValue(psb, cpool, m_constIdx);
    }

    public int getConstantPoolIndex() { return m_constIdx; }

    public int getIndexSize() { return 2; }

    public void incrementConstantPoolIndex(int incr) {
        // Example: index 10 with incr 3 becomes 13, and the code is rebuilt with 13 and the same
        // byte; a negative incr shifts the index down.
        m_constIdx += incr;
        setCode(InstrUtil.genCodeSB(m_opcode, m_constIdx, m_litByte));
    }
    /** resolve() has no needs to resolve */
    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
