package com.minezo.datahandlers.java.classfile.jasm.instr;

/**
 * Implemented by instructions whose operand holds a constant pool index, so the index can be
 * shifted when the pool changes.
 */
public interface HasConstIdx {
    /**
     * Get the value this instruction treats as an index into the
     * constant pool.
     */
    public int getConstantPoolIndex();

    /**
     * Get the size of the index operand, in bytes.
     */
    public int getIndexSize();

    /**
     * Adjust the index and associated code; used to adjust the index
     * when the constant pool is modified.
     */
    public void incrementConstantPoolIndex(int incr);
}
