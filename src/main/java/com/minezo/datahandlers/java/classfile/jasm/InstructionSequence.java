package com.minezo.datahandlers.java.classfile.jasm;

import com.minezo.datahandlers.java.classfile.jasm.instr.HasOffset;
import com.minezo.datahandlers.java.classfile.jasm.instr.InstrInfo;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.attribute.ExceptionTableEntry;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.util.PrefixedStringBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sequence of instructions and associate data (i.e. Exceptions). Methods
  * that modify the InstructionSequence invalidate the pc mappings, which
  * are recalculated on demand.
  */
public class InstructionSequence implements PcInstructionMapper {

    /**
     * Keys are only the starting pcs of instructions; a pc inside an instruction has no entry.
     */
    private final Map<Integer, SeqInfo> m_pcToInstr = new HashMap<Integer, SeqInfo>();

    /**
     * Keyed by the Instruction object itself, so every Instruction added must be a distinct object
     * for its pc to be found.
     */
    private final Map<Instruction, Integer> m_instrToPc = new HashMap<Instruction, Integer>();

    private final List<Instruction> m_insts = new ArrayList<Instruction>();

    private final List<ExceptionTrap> m_exceptions = new ArrayList<ExceptionTrap>();

    // Total size in bytes of the code. Only valid if m_mapValid.
    private int m_codeSize = 0;

    /**
     * Cleared by every change to m_insts; readers call recalcAll before using the maps or
     * m_codeSize.
     */
    private boolean m_mapValid = false;

    public InstructionSequence() {

    }

    /** Reads instruction sequence from given InputStream.
      */
    public InstructionSequence(InputStream input, ExceptionTableEntry[] exTable)
    throws IOException, InvalidInstructionException,
           InstructionMappingException {
        int opcode;
        int pc = 0;
        // Reads opcodes until end of stream; each instruction's length is taken at its own pc
        // because the length can depend on pc.
        while (-1 != (opcode = input.read())) {
            Instruction instr = genInstruction(opcode, input, pc);
            m_insts.add(instr);
            pc += instr.getLength(pc);
        }
        m_mapValid = false;
        recalcAll();
        // Exception entries become Instruction references here, so they stay attached to the same
        // instructions after later edits shift pcs.
        setExceptions(exTable);
    }

    /** Recompute PC mappings and dump instruction sequence to given
      * output stream.
      */
    public synchronized void writeObject(OutputStream output)
    throws IOException, InstructionMappingException {
        // Recalculates first so offsets are resolved against current pcs before any bytes are
        // written.
        recalcAll();
        int pc = 0;
        for (Instruction inst : m_insts) {
            inst.writeObject(pc, output);
            pc += inst.getLength(pc);
        }
    }

    /** Return the entire instruction sequence as a byte array. */
    public byte[] genCode() throws MalformedClassFileException,
                                   InstructionMappingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeObject(out);
        } catch (IOException ex) {
            // Wrapped in a class file exception so callers see no IOException from an in-memory
            // stream.
            throw new MalformedClassFileException
                      ("IOException from ByteArrayOutputStream", ex);
        }
        return out.toByteArray();
    }

    /** Inserts an instruction sequence at the given program counter.
      */
    public synchronized void insertAtPc(int pc, InstructionSequence ins)
    throws InstructionMappingException {
        recalcAll();
        // Throws when pc does not start an instruction; the new code goes in before the
        // instruction found there.
        SeqInfo sinfo = pcToInsSeqInfo(pc);
        insertAtPos(sinfo.instr_index, ins);
    }
    /** Inserts an instruction at the given program counter.
      */
    public synchronized void insertAtPc(int pc, Instruction ins)
    throws InstructionMappingException {
        recalcAll();
        SeqInfo sinfo = pcToInsSeqInfo(pc);
        m_insts.add(sinfo.instr_index, ins);
        m_mapValid = false;
    }

    /** Insert instruction sequence at given instruction index.
      */
    public synchronized void insertAtPos(int idx, InstructionSequence ins) {
        // The other sequence's Instruction objects are shared, not copied, and its exception
        // entries are not carried over.
        for (int i = 0; i < ins.m_insts.size(); ++i) {
            m_insts.add(idx + i, ins.m_insts.get(i));
        }
        m_mapValid = false;
    }
    /** Insert instruction at given instruction index.
      */
    public synchronized void insertAtPos(int idx, Instruction ins) {
        m_insts.add(idx, ins);
        m_mapValid = false;
    }

    /** Remove instruction at given instruction index.
      */
    public synchronized void removeAtPos(int idx) {
        m_insts.remove(idx);
        m_mapValid = false;
    }

    /** Replace instruction at given instruction index.
      */
    public synchronized void replaceAtPos(int idx, Instruction ins) {
        m_insts.set(idx, ins);
        m_mapValid = false;
    }

    /** Append instruction sequence.
      */
    public synchronized void append(InstructionSequence ins) {
        for (Instruction inst : ins.m_insts) {
            m_insts.add(inst);
        }
        m_mapValid = false;
    }

    /** Append instruction.
      */
    public synchronized void append(Instruction ins) {
        m_insts.add(ins);
        m_mapValid = false;
    }

    /** Tests if an offset within the sequence context.
      *
      * Tests if an offset, relative to a given currPC, is within our sequence
      * context. That is, if a given offset from a particular currPC would be
      * mapped out of our pc -> instruction map.
      *
      * @param currPC base program counter
      * @param offset offset against which to test validitity. Must be a valid
      *        offset from base currPC.
      */
    public boolean isValidOffset(int currPC, int offset)
    throws InstructionMappingException {
        // Valid only when currPC + offset lands exactly on an instruction start.
        return isValidPC(currPC + offset);
    }

    /** Tests program counter for validity.
      *
      * Tests if pc denotes the start of a valid instruction in the
      * sequence.
      *
      * @param targetPC
      *        Program counter to be tested. If negative, returns false;
      */
    public boolean isValidPC(int targetPC) {
        if (0 > targetPC) {
            return false;
        }
        // Refreshes only the pc maps, not target resolution, so this method needs no checked
        // exception.
        recalcPc();
        return null != m_pcToInstr.get(targetPC);
    }

    /**
      * @return the size of this instruction sequence, in bytes of generated
      *         code.
      */
    public int getCodeSize()
    throws InstructionMappingException {
        recalcAll();
        return m_codeSize;
    }

    /**
      * @return the number of instructions in the sequence.
      */
    public int getCount()
    throws InstructionMappingException {
        recalcAll();
        return m_insts.size();
    }

    /**
      * @return i'th instruction; recalculates mappings first.
      */
    public Instruction getInstruction(int i)
    throws InstructionMappingException {
        recalcAll();
        return m_insts.get(i);
    }

    /**
      * @return list of associated exceptions.
      */
    public List<ExceptionTrap> getExceptions()
    throws InstructionMappingException {
        recalcAll();
        // The live list is returned, so changes made through it change this sequence.
        return m_exceptions;
    }

    /** @return the instruction at given pc.
      * @throws InstructionMappingException if there is no such pc in sequence.
      */
    public Instruction getInstructionAtPc(int pc)
    throws InstructionMappingException {
        recalcAll();
        return pcToInstruction(pc);
    }

    /** Relocate internal constant pool references to an alternative offset.
      * This method recalcs mappings as needed to ensure that index values are
      * current.
      */
    public void relocConst(int newBase)
    throws InstructionMappingException {
        // Mappings are refreshed first so the indices read and shifted are current.
        recalcAll();
        for (Instruction inst : m_insts) {
            // Despite its name, newBase is added to each existing index as an increment.
            inst.incrConstantPoolIndex(newBase);
        }
        for (ExceptionTrap exception : m_exceptions) {
            // A catch_type of 0 (catch all) is not shifted.
            exception.relocConst(newBase);
        }
    }

    // PC mapping methods

    /** Returns the program counter of the given instruction. Recalcs mappings.
      */
    public int instructionToPc(Instruction instr)
    throws InstructionMappingException {
        recalcAll();
        if (!m_instrToPc.containsKey(instr)) {
            throw new InstructionMappingException("No mapping for instruction");
        }
        return m_instrToPc.get(instr).intValue();
    }

    /** Returns the instruction at the given program counter.
      * Recalcs mappings as needed.
      */
    public Instruction pcToInstruction(int pc)
    throws InstructionMappingException {
        recalcAll();
        return pcToInsSeqInfo(pc).instr;
    }


    // Print out the instruction sequence
    public void toString(PrefixedStringBuffer psb, final ConstantPool cpool) {
        try {
            recalcAll();
        } catch (InstructionMappingException ex) {
            psb.append("!! RecalcAll() failed: ").append(ex.toString())
                                                 .append("\n");
        }
        int pc = 0;
        for (Instruction ins : m_insts) {
            psb.append(pc, "\t");
            ins.toString(psb, pc, cpool);
            psb.lineEnd();
            pc += ins.getLength(pc); // WARNING: getLength has pc dependency.
        }
        // The null check never holds, since the list is final and assigned at construction.
        if (null == m_exceptions || 0 == m_exceptions.size()) {
            return;
        }
        psb.appendln("Exceptions:");
        PrefixedStringBuffer psb2 = psb.incremented();
        int eStrt;
        int eEnd;
        int eHndlr;
        for (ExceptionTrap e : m_exceptions) {
            String cat = getCatchType(cpool, e.catch_type);
            // -1 is printed for any pc that could not be mapped.
            eStrt = -1;
            eEnd = -1;
            eHndlr = -1;
            try {
                eStrt = instructionToPc( e.start );
                eEnd = null == e.end ? m_codeSize : instructionToPc( e.end );
                eHndlr = instructionToPc( e.handler);
            } catch (InstructionMappingException ex) {
                psb2.append("!! instructionToPc() failed for exception handler: ")
                    .append(ex.toString())
                    .append("\n");
            }
            psb2.appendln(eStrt, " - ", eEnd, "\t Handler: ", eHndlr, '\t',
                          cat);
        }
    }
    public void toString(PrefixedStringBuffer psb) {
        toString(psb, null);
    }
    public String toString() {
        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        toString(psb);
        return psb.toString();
    }

    /**
      * Create ExceptionTableEntry equivalent to our own. May force a recalc,
      * hence the thrown exception.
      */
    public ExceptionTableEntry[] exportExceptions()
    throws InstructionMappingException {
        recalcAll();
        ExceptionTableEntry[] ret = new ExceptionTableEntry[m_exceptions.size()];
        int ii = 0;
        for (ExceptionTrap e : m_exceptions) {
            ret[ii] = e.makeTableEntry(this);
            ++ii;
        }
        return ret;
    }

    /**
      * @return a mapping of instructions to their PCs.  Note that the pc
      *         mapping embodied by this map is <b>not</b> maintained and
      *         will not be updated when the this InstructionSequence
      *         is altered.
      */
    public synchronized Map<Instruction, Integer> getInstrToPcMap()
    throws InstructionMappingException {
        recalcAll();
        return new HashMap<Instruction, Integer>(m_instrToPc);
    }

    /** Correct HasOffset instructions to align with actual Instruction
      * references. Every HasOffset in the sequence has its target reset
      * using the given map.
      *
      * The input map maps old instructions in the sequence to their
      * replacements.
      */
    public synchronized void adjustTargets(Map<Instruction, Instruction> oldInstrToNewInstrMap)
    throws InstructionMappingException {
        // getCount and getInstruction each call recalcAll, but it does nothing again until
        // m_mapValid is cleared here.
        final int instrCount = getCount();
        HasOffset ho;
        for (int ii = 0; ii < instrCount; ++ii) {
            ho = getInstruction(ii).getHasOffset();
            if (null != ho) {
                ho.resetTarget(oldInstrToNewInstrMap);
                // A reset target can change offsets and lengths, so the mapping is marked stale.
                m_mapValid = false;
            }
        }
    }

    private String getCatchType(ConstantPool cpool, final int catch_type) {
        // Zero means the handler catches every type, the same as "ANY".
        if (0 == catch_type) {
            return "ANY";
        }
        if (null == cpool) {
            return "";
        }
        try {
            ConstInfoClass cic = ConstInfoClass.get(cpool, catch_type);
            return cic.getClassName();
        } catch (MalformedClassFileException e) {
            return "?";
        }
    }

    // Private methods

    private static Instruction genInstruction(final int opcode,
                                              final InputStream input,
                                              final int pc)
    throws IOException, InvalidInstructionException {
        final InstrInfo op = InstrInfo.getInfoChecked(opcode);
        return op.genInstr(input, pc);
    }

    private SeqInfo pcToInsSeqInfo(int pc)
    throws InstructionMappingException {
        recalcAll();
        SeqInfo ret = m_pcToInstr.get(pc);
        if (null == ret) {
            throw new InstructionMappingException("No mapping for pc: 0x" +
                                                  Integer.toString(pc, 16));
        }
        return ret;
    }

    private void setExceptions(final ExceptionTableEntry[] exTable)
    throws InstructionMappingException {
        recalcAll();
        ExceptionTrap extrap;
        for (ExceptionTableEntry exte : exTable) {
            extrap = ExceptionTrap.make(this, exte);
            m_exceptions.add(extrap);
        }
    }

    private synchronized void recalcAll()
    throws InstructionMappingException {
        if (m_mapValid) {
            return;
        }
        recalcPc();
        // Set before resolving, so resolve calls that query this mapper reuse the fresh maps and
        // do not recurse.
        m_mapValid = true;
        for (Instruction inst : m_insts) {
            inst.resolve(this);
        }
    }

    private synchronized void recalcPc() {
        m_pcToInstr.clear();
        m_instrToPc.clear();
        int ii = 0;
        int pc = 0;
        for (Instruction ins : m_insts) {
            // The index recorded here is the position that pc-based inserts use.
            m_pcToInstr.put(pc, new SeqInfo(ins, ii));
            ++ii;
            m_instrToPc.put(ins, pc);
            pc += ins.getLength(pc); // Warning: has pc dependency
        }
        // The pc after the last instruction is the total code size; it is 0 for an empty sequence.
        m_codeSize = pc;
    }

    // Static utility classes

    private static class SeqInfo {
        public final Instruction instr;
        public final int instr_index;
        private SeqInfo(Instruction p_instr, int p_index) {
            instr = p_instr;
            instr_index = p_index;
        }
    }

    /**
     * Holds instructions, not pcs, so handlers follow their instructions through inserts and
     * removals; pcs are looked up again on export.
     */
    private static class ExceptionTrap {
        public final ConstantPool constPool;
        public final Instruction start;
        public final Instruction end;
        public final Instruction handler;
        public int catch_type;

        private static ExceptionTrap make(InstructionSequence iseq,
                                          ExceptionTableEntry exte)
        throws InstructionMappingException {
            return new ExceptionTrap(iseq, exte);
        }

        private ExceptionTrap(InstructionSequence iseq,
                              ExceptionTableEntry exte)
        throws InstructionMappingException {
            constPool = exte.getConstPool();
            start = iseq.pcToInstruction(exte.getStartPc());
            // An end pc at the code length starts no instruction; null stands for the end of code.
            end = iseq.getCodeSize() == exte.getEndPc() ? null : iseq.pcToInstruction(exte.getEndPc());
            handler = iseq.pcToInstruction(exte.getHandlerPc());
            catch_type = exte.getCatchType();
        }

        private ExceptionTableEntry makeTableEntry(InstructionSequence iseq)
        throws InstructionMappingException {
            return new ExceptionTableEntry(
                constPool,
                iseq.instructionToPc(start),
                null == end ? iseq.getCodeSize() : iseq.instructionToPc(end),
                iseq.instructionToPc(handler),
                catch_type);
        }

        /** Make sure to recalc instruction sequence after relocConst
          * to remain consistent.
          */
        private void relocConst(int newBase) {
            // Adds the increment to the catch_type index; 0 (catch all) stays 0.
            if (0 != catch_type) {
                catch_type += newBase;
            }
        }
    }
}
