/*
 * Models an instruction whose one operand byte is a signed literal. The nested factory either
 * decodes the operand from a stream or takes it as an int, and both paths end in make(int,int),
 * which encodes the opcode and value into the code bytes that getLength and writeObject use. The
 * range check runs only in make(InstrInfo,int); parse and make(int,int) pass the value straight to
 * encoding.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;

import java.io.IOException;
import java.io.InputStream;

public class InstrCode1ByteLiteral extends InstrCodeBaseLiteral {

    public static class Factory extends InstrCodeBaseLiteral.Factory {
        private Factory() { super(1, "BYTE", "1 byte literal constant"); }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc) throws IOException {
            // Read with the unsigned one-byte reader and handed on without a range check.
            int value = InstrUtil.getOpU1(input);
            return make(opcode, value);
        }

        @Override
        public InstrCodeBaseLiteral make(InstrInfo op, int value) throws InvalidInstructionException {
            // Rejects values outside a signed byte before any code is built, e.g. 128 or -129
            // throw, while -128 and 127 pass.
            if(!litValInRange(value)) {
                throw new InvalidInstructionException("literal value out of range for " +
                        name + ": " + value);
            }
            else { return make(op.opcode, value); }
        }

        public InstrCodeBaseLiteral make(int opcode, int value) {
            // The returned code array becomes m_code, so its length is what getLength reports for
            // this instance.
            byte[] code = InstrUtil.genCodeB(opcode, value);
            return new InstrCode1ByteLiteral(this, opcode, value, code);
        }

        @Override
        public boolean litValInRange(int litVal) {
            // Inclusive signed-byte bounds.
            return 127 >= litVal && -128 <= litVal;
        }
    }
    public static final Factory FACT = new Factory();

    private InstrCode1ByteLiteral(Factory fact, int opcode, int value, byte[] code) {
        super(fact, opcode, code, value);
    }
    /** resolve() has no needs to resolve */
    @Override
    public void resolve(PcInstructionMapper map, Instruction instr) { /* has no needs to resolve */ }
}
