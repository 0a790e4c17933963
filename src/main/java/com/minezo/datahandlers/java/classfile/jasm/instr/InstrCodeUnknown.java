package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.io.InputStream;

/** Handles operands that we don't know anything about.
 */
public class InstrCodeUnknown extends InstrCode {

    /** Keeps track of the properties for the unknown operand format.
     */
    public static final Factory FACT = new Factory();

    /** Create a new InstrCodeUnknown instance.
     * @param opcode The opcode that corresponds to this operand. This is also
     * the only information conveyed by the operand.
     */
    private InstrCodeUnknown(Factory fact, int opcode, byte[] code) {
        // Carries only the opcode, with no operands.
        super(fact, opcode, code);
    }



    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    { }


    @Override public void resolve(PcInstructionMapper map, Instruction instr) { }

    /** The factory for the unknown operand.
     */
    public static class Factory extends InstrCode.Factory
    {
        private Factory() {
            super(0, "UNKNOWN", "unknown operands");
        }

        /**
         * Always throws. Decoding cannot continue, because the operand length is unknown.
         */
        @Override public InstrCode parse(int opcode, InputStream input, int pc)
            throws InvalidInstructionException
        {
            throw new InvalidInstructionException("Instruction 0x" +
                                                  Integer.toString(opcode, 16) +
                                                  " format not known");
        }

        /** Always throws; instances of this format cannot be made.
         */
        public InstrCode make(int opcode)
            throws InvalidInstructionException
        {
            throw new InvalidInstructionException("Instruction 0x" +
                                                  Integer.toString(opcode, 16) +
                                                  " format not known");
        }
    }
}
