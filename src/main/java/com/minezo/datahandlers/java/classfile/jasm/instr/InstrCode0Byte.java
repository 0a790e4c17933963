package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.InputStream;

/**
 * <p>Represents an instruction that takes no parameters.</p>
 *
 */
public class InstrCode0Byte extends InstrCode {
    /**
     * A single shared instance; the constructor is private.
     */
    public static final Factory FACT = new Factory();

    /**
     * For operand-less instructions, so parsing reads nothing from the stream beyond the opcode.
     */
    public static class Factory extends InstrCode.Factory {
        private Factory() { super(0, "NONE", "no operand"); }

        /** Parse an argument-less instruction. */
        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) {
            // The input stream and pc are unused because there is nothing to read.
            return make(opcode);
        }

        /**
         * <p>Generate this kind of instruction without parsing. All the instructions that use this format are
         * finished fully parsed and can be fully represented by the code as is.</p>
         *
         * @param opcode the instuction byte code
         * @return the instruction
         */
        public InstrCode make(int opcode) {
            // The whole instruction is the single opcode byte.
            return new InstrCode0Byte(this, opcode, new byte[]{ (byte)opcode});
        }
    }

    private InstrCode0Byte(Factory fact, int opcode, byte[] code) { super(fact, opcode, code); }

    /** resolve() has no needs to resolve */
    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }

    /**
     * Writes nothing, because there are no operands to show.
     */
    @Override
    public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool) { /* no operands to describe */ }
}
