package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.util.PrefixedStringBuffer;

import java.util.Map;

/** Base class for instructions that branch to another location, with the
 * offset specified in the instruction.
 */
public abstract class InstrCodeBaseOffset extends InstrCode
    implements HasOffset
{


    /**
     * Stays null until resolve runs. After that it anchors the branch to an instruction rather
     * than to a pc.
     */
    private Instruction m_target = null;


    InstrCodeBaseOffset(Factory fact, int opcode, byte[] code) {
        super(fact, opcode, code);
    }


    @Override
    public void fmtDesc(
        PrefixedStringBuffer psb, int pc, ConstantPool cpool)
    {
        // Shows the absolute target pc, not the relative offset.
        psb.append(pc + getTargetOffset());
    }

    /** Returns the branch target instruction.
     */
    public Instruction getTarget() { return m_target; }

    /** Sets {@link #getTarget} to the new target instruction in <code>instrMap</code>.
     *  Does nothing if no new instruction exists in <code>instrMap</code>.
     */
    public void resetTarget(Map<Instruction, Instruction> instrMap)
    {
        // Map lookup by the old target; a missing key leaves the target unchanged.
        Instruction newTarget = instrMap.get(m_target);
        if (null == newTarget)
            return;
        m_target = newTarget;
    }

    @Override
    public void resolve(PcInstructionMapper map, Instruction instr)
        throws InstructionMappingException
    {
        int myPc = map.instructionToPc(instr);
        // Only the first resolve converts the offset into an instruction. Later calls keep that
        // instruction and recompute the offset, so the branch stays correct after code shifts.
        if (m_target == null) {
            int targetOffset = getTargetOffset();
            m_target = map.pcToInstruction(myPc + targetOffset);
        }
        int targetPc = map.instructionToPc(m_target);
        // Example: if the target is at pc 40 and this instruction at pc 10, the offset becomes 30.
        setTargetOffset(targetPc-myPc);

    }


    public static abstract class Factory extends InstrCode.Factory
    {

        Factory(int opLen, String nm, String desc) { super(opLen, nm, desc); }

        public abstract InstrCodeBaseOffset make(InstrInfo op, int off)
            throws InvalidInstructionException;

        /** Returns whether or not offset can be represented by this
         * operand format.
         */
        public abstract boolean offsetInRange(int off);


    }

}
