package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

/**
 * Base class for operands that hold a single literal integer value.
 */
public abstract class InstrCodeBaseLiteral extends InstrCode
{

    /** Value of the literal operand.
     */
    final int m_value;

    InstrCodeBaseLiteral(
        Factory fact, int opcode, byte[] code, int value)
    {
        super(fact, opcode, code);
        // Final: a different literal needs a new instance made through the factory.
        m_value = value;
    }


    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        psb.append(m_value);
    }

    /** Base type for factories that parse and create literal-valued instructions.
     */
    public static abstract class Factory extends InstrCode.Factory
    {

        Factory(int opLen, String nm, String desc)
        {
            super(opLen, nm, desc);
        }

        /**
         * Throws InvalidInstructionException when the value does not fit; litValInRange can be
         * used to check first.
         */
        public abstract InstrCodeBaseLiteral make(InstrInfo op, int value)
            throws InvalidInstructionException;


        /** Return true if <code>value</code> can be represented in the operand.
         */
        public abstract boolean litValInRange(int value);

    }


}
