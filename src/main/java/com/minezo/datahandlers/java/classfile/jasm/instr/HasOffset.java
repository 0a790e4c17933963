package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;

import java.util.Map;

/**
 * Implemented by branch-style instructions that carry a relative PC offset rather than a fixed
 * address.
 */
public interface HasOffset {
    /**
     * Get the raw offset PC instruction has.
     */
    public int getTargetOffset();

    /**
     * Set the raw offset target for PC instruction.
     */
    public void setTargetOffset(int offset) throws InstructionMappingException;

    /**
     * The instruction the offset points at, kept so the offset can be recomputed after code moves.
     */
    public Instruction getTarget();
    /**
     * Rebinds the target through the given old-to-new instruction map, as when instructions are
     * copied or replaced.
     */
    public void resetTarget(Map<Instruction,Instruction> map);
}
