package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>A base Instruction that contains a set of code bytes as payload. This class is basically
 * for the case where the instruction actually has a binary representation in the code block of
 * a method, as opposed to the high level insruction definitions that might be used to build symbolic
 * representations.</p>
 */
public abstract class InstrCode extends InstrUtil {
    /**
     * One shared factory per operand format, holding the lengths and names used to parse and build
     * instructions of that format.
     */
    public static abstract class Factory {
        public final int operandLen;
        public final int instructionLen;
        public final String name;
        public final String desc;
        Factory(int opLen, String nm, String dsc) {name = nm; operandLen = opLen; desc = dsc;
            // An operand length of -1 marks a variable-length format, and the instruction length
            // then stays -1 instead of becoming 0.
            instructionLen = (-1 == operandLen)? -1 : operandLen + 1; }

        public abstract InstrCode parse(int opcode, InputStream input, int pc)
        throws IOException, InvalidInstructionException;

        /**
         * <p>Parse form the given byte array.</p>
         *
         * @param opcode the byte code
         * @param data a complete instruction coded as a byte array
         * @return the instruction represented by the given code
         * @throws com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException
         */
        public InstrCode parse(int opcode, byte[] data) throws InvalidInstructionException {
            // The data array must start with the opcode byte, followed by the operands.
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            try {
                int oc = InstrIO.readU1(bais);
                // A mismatch means the bytes belong to a different instruction, so parsing would
                // misread the operands.
                if(opcode != oc) {
                    // error: should match
                    throw new InvalidInstructionException("Opcode (" + opcode + ") does not match data (" + oc + ")");
                }
                // The pc is 0 because the array is parsed on its own, outside any method code
                // block.
                return parse(opcode, bais, 0);
            }
            catch(IOException ex) {
                // IO errors here come from data too short for the operands, and they are reported
                // as an invalid instruction.
                throw new InvalidInstructionException("Failure processing instruction data", ex);
            }
        }
    }
    /**
     * Kept so the instruction can reach its format's length, name and range limits.
     */
    public final Factory factory;
    public final int operandLength;
    /** If representing an instruction with a byte code, the byte code. */
    protected final int m_opcode;
    /** the code for this byte code, if it represets a real instruction */
    protected byte[] m_code;

    /** Constructor giving the instruction info that made this instance and the byte code value. */
    InstrCode(Factory fact, int opcode) {
        factory = fact;
        operandLength = factory.operandLen;
        m_opcode = opcode;
        m_code = null;
    }

    InstrCode(Factory fact, int opcode, byte[] code) {
        factory = fact;
        operandLength = factory.operandLen;
        m_opcode = opcode;
        m_code = code;
    }

    /**
     * <p>Write out this instruction as binary code.</p>
     *
     * @param pc the pc where the instruction is being written
     * @param output the stream to write to
     * @throws java.io.IOException if an exception occurs while writing
     */
    public void writeObject(int pc, OutputStream output) throws IOException {
        // Assumes m_code has been set; an instance built without code would fail here.
        output.write(m_code, 0, m_code.length);
    }

    /**
     * Lets callers test for a constant pool index without casting; returns null when this
     * instruction has none.
     */
    public HasConstIdx getHasConstIdx() {
        if(!(this instanceof HasConstIdx)) {
            return null;
        }
        else {
            return (HasConstIdx)this;
        }
    }

    /**
     * Returns null when this instruction carries no branch offset.
     */
    public HasOffset getHasOffset() {
        if(!(this instanceof HasOffset)) {
            return null;
        }
        else {
            return (HasOffset)this;
        }
    }

    public abstract  void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool);

    /**
     * <p>Get length of this instruction, in bytes. If the instruction type varies in length depending
     * on the operands, the correct length will only be availble if the operand values are
     * available.</p>
     *
     * @param pc the location where the instruction would occur, needed by some instructions
     * @return the size, in bytes
     */
    public int getLength(int pc) {
        // Encoded bytes take precedence; without them the format's fixed length is used, which is
        // -1 for variable-length formats.
        return (null != m_code)?
                m_code.length :
                factory.instructionLen;
    }

    /**
     * <p>Update any offsets or indices so that they point to the correct addresses or locations after
     * the means of determining location have been changed.</p>
     *
     * @param map the mapper for instructions to pc locations
     * @param instr the instruction that maps to pc location 0
     * @throws com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException
     */
    public abstract void resolve(PcInstructionMapper map, Instruction instr)
    throws InstructionMappingException;

    /**
     * Subclasses call this after changing an operand, so the written bytes match the new value.
     */
    void setCode(byte[] code) { m_code = code; }
}
