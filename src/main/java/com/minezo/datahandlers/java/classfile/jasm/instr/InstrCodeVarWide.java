/*
 * Models a JVM wide-prefixed local-variable instruction. The factory's parse reads the sub-opcode,
 * a 16-bit local index and, for IINC only, a signed 16-bit increment. It passes these to make,
 * which rebuilds the byte encoding and builds the immutable instance that fmtDesc prints.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.PcInstructionMapper;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * WIDE modifier opcodes.
 */
public class InstrCodeVarWide extends InstrCode
	{
	public static final InstrCodeVarWide.Factory FACT = new InstrCodeVarWide.Factory();
	
	private final int m_lvarIdx;
	/**
	 * Signed increment for IINC; -1 for every other sub-opcode, where it is neither encoded nor
	 * printed.
	 */
	private final int m_litShort;
	private final InstrInfo m_subOp;
	
	private InstrCodeVarWide(Factory fact, int opcode, byte[] code, InstrInfo subOp, int lvarIdx, int litVal)
		{
		super(fact, opcode, code);
		m_subOp = subOp;
		m_lvarIdx = lvarIdx;
		m_litShort = litVal;
		}
	
	public void fmtDesc(PrefixedStringBuffer psb, int pc, ConstantPool cpool)
		{
		psb.append("wide ", m_subOp.name, " L#", m_lvarIdx);
		if (m_subOp == InstrInfo.IINC) psb.append(", ", m_litShort);
		}
		
	/**
	 * Only the local index and literal are held, with no branch offsets, so resolving changes
	 * nothing.
	 */
	public void resolve(PcInstructionMapper map, Instruction instr) { }

	/** Factory for {@link InstrCodeVarWide}. */
	public static class Factory extends InstrCode.Factory
		{
		private Factory() { super(-1, "WIDE", "variable, wide instruction"); }		//$NON-NLS-1$		//$NON-NLS-2$

		public InstrCode parse(int opcode, InputStream input, int pc) throws IOException, InvalidInstructionException
			{
			int subOpcode = InstrIO.readU1(input);
			int lvarIdx = InstrUtil.getOpU2(input);
			// The index is read before the sub-opcode is looked up, following the byte order of
			// the encoding.
			InstrInfo subOp = InstrInfo.getInfoChecked(subOpcode);
			int litVal;
			if (subOp == InstrInfo.IINC)
				litVal = InstrUtil.getOpS2(input);
			else
				litVal = -1;
			return make(opcode, subOp, lvarIdx, litVal);
			}

		public InstrCodeVarWide make(int opcode, InstrInfo subOp, int lvarIdx)
			{ return make(opcode, subOp, lvarIdx, -1); }

		public InstrCodeVarWide make(int opcode, InstrInfo subOp, int lvarIdx, int litVal)
			{
			byte[] code;
			// IINC yields six bytes: index 300 with increment -2 gives opcode, IINC opcode, 0x01,
			// 0x2C, 0xFF, 0xFE. Other sub-ops yield four bytes, and the literal is dropped.
			if (subOp == InstrInfo.IINC)
				code = InstrUtil.genCodeBSS(opcode, subOp.opcode, lvarIdx, litVal);
			else
				code = InstrUtil.genCodeBS(opcode, subOp.opcode, lvarIdx);
			return new InstrCodeVarWide(this, opcode, code, subOp, lvarIdx, litVal);
			}
		}
	}
