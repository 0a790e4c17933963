/*
 * Models an instruction whose operand is a signed 16-bit literal. The factory decodes the two
 * operand bytes or takes an int, and make(int,int) encodes the opcode and value into the code
 * bytes used for length and output. Only make(InstrInfo,int) enforces the -32768..32767 range;
 * parse and make(int,int) encode whatever value they receive.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an instruction qwith a signed 16-bit value as an operand.</p>
 *
 */
public class InstrCode2ByteLiteral extends InstrCodeBaseLiteral {

    public static class Factory extends InstrCodeBaseLiteral.Factory {
        private Factory() { super(2, "SHORT", "short"); }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            // Read with the signed two-byte reader, then encoded without a further range check.
            int value = InstrUtil.getOpS2(input);
            return make(opcode, value);
        }

        @Override
        public InstrCodeBaseLiteral make(InstrInfo op, int value) throws InvalidInstructionException {
            // Example: 40000 fails the range test and throws, naming this factory; 32767 passes.
            if(!litValInRange(value)) {
                throw new InvalidInstructionException("literal value out of range for " +
                        name + ": " + value);
            }
            else { return make(op.opcode, value); }
        }

        public InstrCodeBaseLiteral make(int opcode, int value) {
            // The two-byte encoder matches operand length 2, so getLength reports 3 for these
            // instances.
            byte[] code = InstrUtil.genCodeS(opcode, value);
            return new InstrCode2ByteLiteral(this, opcode, value, code);
        }

        @Override
        public boolean litValInRange(int litVal) {
            // Inclusive signed 16-bit bounds.
            return 32767 >= litVal && -32768 <= litVal;
        }
    }
    public static final Factory FACT = new Factory();

    private InstrCode2ByteLiteral(Factory fact, int opcode, int value, byte[] code) {
        super(fact, opcode, code, value);
    }
    /** resolve() has no needs to resolve */
    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
