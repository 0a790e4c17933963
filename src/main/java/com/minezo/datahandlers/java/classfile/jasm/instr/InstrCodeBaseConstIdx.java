/*
 * Provides the base for operands that carry a constant pool index. It stores the index, prints it
 * as "#" plus the index followed by appendConstValue's output, and exposes it through
 * getConstantPoolIndex. Its Factory leaves building instances and reporting the index limit to
 * subclasses.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

/** Handles operands with a constant pool index.
 */
public abstract class InstrCodeBaseConstIdx extends InstrCode
    implements HasConstIdx
{

    /** Constant pool index.
     */
    protected int m_constIdx;

    InstrCodeBaseConstIdx(Factory fact, int opcode, byte[] code, int constIdx)
    {
        super(fact, opcode, code);
        // Protected and non-final, so subclasses may change the index after construction.
        m_constIdx = constIdx;
    }


    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        psb.append("#", m_constIdx);
        appendConstValue(psb, cpool, m_constIdx);
    }


    public int getConstantPoolIndex() { return m_constIdx; }

    public static abstract class Factory extends InstrCode.Factory
    {

        Factory(int oplen, String nm, String desc) { super(oplen, nm, desc); }

        public abstract InstrCodeBaseConstIdx make(InstrInfo op, int constIdx);

        /** Maximum size of the constant pool index.
         */
        public abstract int getMaxIndex();

    }

}
