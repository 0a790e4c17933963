/*
 * Holds a branch offset stored as a signed 4-byte operand, kept both as an int and as encoded code
 * bytes. The Factory reads the offset in parse or takes it in make. InstrCodeBaseOffset reads it
 * through getTargetOffset when printing and resolving and writes it back through setTargetOffset,
 * with the offset counted from the instruction's own pc.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import java.io.IOException;
import java.io.InputStream;

/** Operand code for wide-offset instruction.
 */
public class InstrCode4ByteOffset extends InstrCodeBaseOffset
{


    public static final Factory FACT = new Factory();
    private int m_offset;

    private InstrCode4ByteOffset(Factory fact,
                                 int opcode, byte[] code, int offset)
    {
        super(fact, opcode, code);
        m_offset = offset;
    }


    public int getTargetOffset() {
        return m_offset;
    }

    public void setTargetOffset(int offset) {
        m_offset = offset;
        // Re-encodes the bytes so that the offset recomputed by resolve reaches the written code.
        setCode(genCodeI(m_opcode, m_offset));
    }




    public static class Factory extends InstrCodeBaseOffset.Factory
    {

        private Factory() {
            super(4, "WOFFSET", "wide branch offset");
        }

        @Override
        public InstrCode parse(int opcode, InputStream input, int pc)
            throws IOException
        {
            int offset = InstrUtil.getOpS4(input);
            return make(opcode, offset);
        }

        @Override
        public InstrCodeBaseOffset make(InstrInfo op, int offset) {
            return make(op.opcode, offset);
        }

        /** Make a new InstrCode4ByteOffset instance.
         * @param offset Four-byte branch offset.
         */
        private InstrCodeBaseOffset make(int opcode, int offset)
        {
            byte[] code = InstrUtil.genCodeI(opcode, offset);
            return new InstrCode4ByteOffset(this, opcode, code, offset);
        }

        /** Returns true if <code>off</code> is a representable 4-byte offset.
         * This method always returns true.
         */
        @Override public boolean offsetInRange(int off) {
            // Every int lies between these bounds, so any offset that a branch can compute fits
            // the 4-byte field.
            return Integer.MIN_VALUE<=off && Integer.MAX_VALUE>=off;
        }

    }

}
