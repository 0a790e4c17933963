package com.minezo.datahandlers.java.classfile.jasm;

/**
  * Interface used for resolving forward and backward references from
  * full pc number to instruction objects.
  */
public interface PcInstructionMapper {
    public Instruction pcToInstruction(int pc) throws InstructionMappingException;

    public int instructionToPc(Instruction instruction) throws InstructionMappingException;
}
