/*
 * Represents the four operand bytes of an invokeinterface instruction: a 2-byte constant pool
 * index, a 1-byte count and a trailing byte, kept both as fields and as encoded code bytes. The
 * nested Factory reads the operands from a stream in parse, or takes them from an InstrInfo in
 * make. Both paths encode the bytes with genCodeSBB before constructing.
 * incrementConstantPoolIndex is the only mutator, and it re-encodes so the bytes keep matching the
 * fields.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;

/** Size-4 InstrCode with format: 2-byte constant pool index, 1-byte nargs count,
 * 1-byte zero.
 */
public class InstrCode4ByteInvokeinterface extends InstrCode
    implements HasConstIdx
{

    /** Factory for parsing size-4 InstrCodeInvokeinterface. */
    public static final Factory FACT = new Factory();
    /**
     * Only field that changes after construction, and it changes only through
     * incrementConstantPoolIndex, so the encoded bytes stay in step with it.
     */
    private int m_constIdx;
    private final int m_litByte; // nargs
    private final int m_litZero; // should be zero


    private InstrCode4ByteInvokeinterface(
        Factory fact, int opcode, byte[] code, int constIdx, int litByte, int litZero)
    {
        super(fact, opcode, code);
        m_constIdx = constIdx;
        m_litByte = litByte;
        m_litZero = litZero;
    }


    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        // Prints the three operands in stream order, so index 12, count 2 and trailing byte 0 give
        // "#12, 2, 0", followed by whatever appendConstValue adds for index 12.
        psb.append("#", m_constIdx, ", ", m_litByte, ", ", m_litZero);
        appendConstValue(psb, cpool, m_constIdx);
    }


    public int getConstantPoolIndex() { return m_constIdx; }
    public int getIndexSize()         { return 2;          }
    public void incrementConstantPoolIndex(int incr) {
        m_constIdx += incr;
        // Re-encodes the opcode and all three operands, because without this the written code
        // would still carry the old index.
        setCode(genCodeSBB(m_opcode, m_constIdx, m_litByte, m_litZero));
    }


    @Override public void resolve(PcInstructionMapper map, Instruction instr) { }

    /** Keeps track of the properties for the size-4 invokeinterface
     * operand format.
     */
    public static class Factory extends InstrCode.Factory
    {

        private Factory() {
            super(4, "CONST_NARG_0", "used by invokeinterface");
        }

        @Override public InstrCode parse(int opcode, InputStream input, int pc)
            throws IOException
        {
            int constIdx = InstrUtil.getOpU2(input);
            int litByte  = InstrUtil.getOpU1(input);
            int litZero =  InstrUtil.getOpU1(input);
            return make(opcode, constIdx, litByte, litZero);
        }

        public InstrCode make(InstrInfo op, int constIdx, int litByte) {
            // The public path always encodes 0 as the trailing byte, while parse keeps whatever
            // byte the stream held.
            return make(op.opcode, constIdx, litByte, 0);
        }

        private InstrCode make(int opcode, int constIdx, int litByte, int litZero) {
            byte[] code = InstrUtil.genCodeSBB(opcode, constIdx, litByte, litZero);
            return new InstrCode4ByteInvokeinterface(this, opcode, code, constIdx,
                                                     litByte, litZero);
        }

        /** Largest positive 1-byte literal value.
         */
        public int getMaxLitVal()  { return (1<<8)-1; }
        /**
         * 65535, the largest value an unsigned 2-byte index can hold.
         */
        public int getMaxIndex() { return (1<<16)-1; }

    }


}
