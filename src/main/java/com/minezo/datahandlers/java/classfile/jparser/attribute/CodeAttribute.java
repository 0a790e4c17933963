/*
 * Parses, holds and rewrites the body of a method's Code attribute. The constructor reads the
 * fields in this order: two u2 limits, a u4 byte count, the raw bytecode, an exception handler
 * table and nested attributes. writeObjectInner writes them back in the same order. The body size
 * is cached in m_baseLength by calcLen; refreshInstructions recomputes it after replacing the
 * bytecode and passes the change on through adjustLength. Instruction-level work goes through an
 * InstructionSequence that getInstructions decodes from the stored bytes, and relocConstInner runs
 * decode, shift and re-encode in that sequence.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;
import com.minezo.datahandlers.java.classfile.jasm.InstructionSequence;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jparser.Attributes;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class CodeAttribute extends Attribute implements Attr.Method {
    public static final String ATTR_NAME = "Code";
    public static final Factory FACT = new Factory();
	private int m_maxStack;
	private int m_maxLocals;
	private long m_codeLength;
	private byte[] m_code;
	private ExceptionTableEntry[] m_exTable;
	private final Attributes m_attrs;
	private int m_baseLength;

	private CodeAttribute(ConstantPool cpool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
		super(ATTR_NAME, cpool, idx, len);
		m_maxStack = InstrIO.readU2(input);
		m_maxLocals = InstrIO.readU2(input);
		m_codeLength = InstrIO.readU4(input);
		// The 8 subtracted are the two u2 fields and one u4 field already read, so the code cannot
		// claim more bytes than the body holds; e.g. len 20 allows at most 12 code bytes. The
		// Integer.MAX_VALUE bound keeps the int cast for the array size below from wrapping.
		if(m_codeLength < 0 || m_codeLength > len - 8 || m_codeLength > Integer.MAX_VALUE){
			throw new MalformedClassFileException("invalid code length for attribute " + ATTR_NAME + ": " + m_codeLength);
		}
		// This will not parse correctly for code > 2 GB,
		// but that should expand when m_codeLength does.
		m_code = new byte[(int)m_codeLength];
		if(!fillBuffer(input, m_code)){
			throw new MalformedClassFileException("Unexpected EOF");
		}
		// Each table entry is a fixed 8-byte record, so extLength ends up as entries times 8 and
		// feeds calcLen once the nested attributes are parsed.
		int exTableLen = InstrIO.readU2(input);
		int extLength = 0;
		m_exTable = new ExceptionTableEntry[exTableLen];
		for(int ii = 0; ii < exTableLen; ii++){
			m_exTable[ii] = new ExceptionTableEntry(cpool, input);
			extLength += m_exTable[ii] .getSize();
		}
		// Nested attributes come last in the body; calcLen reads m_attrs.getSize(), so it has to
		// run after this assignment.
		m_attrs = new Attributes(cpool, input);
		m_baseLength = calcLen(extLength);
	}

	@Override
	protected void writeObjectInner(OutputStream output) throws IOException {
		InstrIO.writeU2(output, m_maxStack);
		InstrIO.writeU2(output, m_maxLocals);
		InstrIO.writeU4(output, m_codeLength);
		output.write(m_code);
		InstrIO.writeU2(output, m_exTable.length);
		for(ExceptionTableEntry ext : m_exTable){
			ext.writeObject(output);
		}
		m_attrs.writeObject(output);
	}

	/**
	 * Returns the cached body size instead of recomputing it; the cache is set only in the
	 * constructor and in refreshInstructions.
	 */
	@Override
	protected int getSizeInner() {
		return m_baseLength;
	}

	public int getMaxStack() {
		return m_maxStack;
	}

	public int getMaxLocals() {
		return m_maxLocals;
	}

	/**
	 * Returns the stored array itself, so writes to it change what writeObjectInner emits.
	 */
	public byte[] getCode() {
		return m_code;
	}

	public Attributes getAttributes() {
		return m_attrs;
	}

	public long getCodeLength() {
		return m_codeLength;
	}

	/**
	 * Decodes a fresh sequence from m_code on each call, paired with the current exception table;
	 * an IOException from the in-memory stream is rethrown as InvalidInstructionException.
	 */
	public InstructionSequence getInstructions()
		throws InvalidInstructionException, InstructionMappingException
	{
		final InputStream input = new ByteArrayInputStream(m_code);
		try{
			return new InstructionSequence(input, m_exTable);
		}catch(IOException ex){
			throw new InvalidInstructionException("IOException generating instructions", ex);
		}
	}

	/**
	 * Decoding failures are printed into the dump and to standard error instead of propagating, so
	 * the exception table and nested attributes are still listed after them.
	 */
	@Override
	protected void toStringInner(PrefixedStringBuffer psb) {
		final PrefixedStringBuffer psb2 = psb.incremented();
		psb.appendln("Max Stack: ", m_maxStack);
		psb.appendln("Max Locals: ", m_maxLocals);
		psb.appendln("Code Length: ", m_codeLength);
		psb.appendln("Raw Code:");
		Hex.encodeGrouped(psb2, m_code);
		psb.appendln("Instructions:");
		try {
			getInstructions().toString(psb2, this.getConstantPool());
		} catch(InvalidInstructionException e) {
			psb2.appendln("EXCEPTION: ", e.toString());
			e.printStackTrace();
		} catch(InstructionMappingException e) {
			psb2.appendln("EXCEPTION: ", e.toString());
			e.printStackTrace();
		}
		psb.appendln("Exception Table Count: ", m_exTable.length);
		for(ExceptionTableEntry ext : m_exTable){
			ext.toString(psb2);
		}
		m_attrs.toString(psb);
	}

	@Override
	protected void selfTestInner(ConstantPool cpool) throws MalformedClassFileException {
		m_attrs.selfTest(cpool);
		for(ExceptionTableEntry ext : m_exTable){
			ext.selfTest(cpool);
		}
	}

	public static CodeAttribute get(Attributes attrs){
		return (CodeAttribute)attrs.getAttribute(ATTR_NAME);
	}

	/**
	 * Adds a signed delta with no range check; the value is written as a u2, and the body size
	 * does not change because both limits are fixed width.
	 */
	public void adjustMaxStack(int adjust) {
		m_maxStack += adjust;
	}

	public void adjustMaxLocals(int adjust) {
		m_maxLocals += adjust;
	}

	/**
	 * Replaces the bytecode and exception table from the sequence, then recalculates the size. For
	 * example, growing the code from 10 to 13 bytes with an unchanged table makes the base length
	 * 3 larger, so adjustLength(3) is called. oldBaseLen must be captured before calcLen
	 * overwrites m_baseLength.
	 */
	public void refreshInstructions(InstructionSequence is)
		throws MalformedClassFileException, InstructionMappingException
	{
		final long oldBaseLen = m_baseLength;
		m_code = is.genCode();
		m_codeLength = m_code.length;
		// FIXME make sure new code is valid & resolves properly
		m_exTable = is.exportExceptions();
		int extLength = 0;
		for(ExceptionTableEntry ext : m_exTable)
			extLength += ext.getSize();
		m_baseLength = calcLen(extLength);
		adjustLength(m_baseLength - oldBaseLen);
	}

	/**
	 * Constant indices inside the bytecode are shifted by decoding, relocating and re-encoding,
	 * and the size can change through refreshInstructions. The checked exceptions this can raise
	 * are wrapped as IllegalStateException because this override declares none.
	 */
	@Override
	protected void relocConstInner(int newBase) {
		try {
			final InstructionSequence is = getInstructions();
			is.relocConst(newBase);
			refreshInstructions(is);
			m_attrs.relocConst(newBase);
		} catch (InvalidInstructionException e) {
			throw new IllegalStateException("cannot relocate constants in " + ATTR_NAME, e);
		} catch (MalformedClassFileException e) {
			throw new IllegalStateException("cannot relocate constants in " + ATTR_NAME, e);
		} catch (InstructionMappingException e) {
			throw new IllegalStateException("cannot relocate constants in " + ATTR_NAME, e);
		}
	}

	@Override
	protected void relocPcInner(Map<Integer, Integer> hash) {}

	/**
	 * Uses the current m_codeLength and m_attrs; e.g. 10 code bytes, one handler (8) and nested
	 * attributes of 6 bytes give 8 + 10 + 2 + 8 + 6 = 34.
	 */
	private int calcLen(int extLength){
		return 8 // 2 + 2 for maxStack, maxLocals, 4 for codeLength
		    + (int)m_codeLength // codeLength
		    + 2 // 1 * 2 for exTable len
		    + extLength // exTable[ii].getSize();
		    + m_attrs.getSize();
	}

    /**
     * Builds instances for the name Code; make hands the stream to the private constructor, which
     * expects it positioned at the first body byte (the max stack u2).
     */
    public static class Factory extends Attribute.Factory {
        Factory() {
            super(CodeAttribute.ATTR_NAME);
        }

        @Override
        public CodeAttribute make(ConstantPool constPool, int idx, long attr_len, InputStream input) throws IOException, MalformedClassFileException {
            return new CodeAttribute(constPool, idx, attr_len, input);
        }
    }
}
