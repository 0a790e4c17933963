package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.InstructionProcessingException;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfo;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;

/** Utility methods for generating/analyzing JVM instruction codes. */
public abstract class InstrUtil
	{
	InstrUtil() {}

	/** Append a value ' <val>' to a context, with helper check for null cpool. */
	static void appendConstValue(PrefixedStringBuffer ret, ConstantPool cpool, int idx)
		{
		// A null cpool means output without constant values; nothing is appended at all.
		if (null == cpool) return;
		ConstInfo ci = cpool.getCI(idx);
		if (null != ci)
			ret.append(" <", ci.toString(), ">");
		else
			ret.append(" <??>");
		}
	
	static int getOpU1(byte[] code, int off) throws InstructionProcessingException
		{ return InstrIO.readU1(code, off); }
	static int getOpU2(byte[] code, int off) throws InstructionProcessingException
		{ return InstrIO.readU2(code, off); }
	static int getOpS2(byte[] code, int off) throws InstructionProcessingException
		{ return InstrIO.readS2(code, off); }
	static int getOpS4(byte[] code, int off) throws InstructionProcessingException
		{ return InstrIO.readS4(code, off); }
	static int getOpU1(InputStream in) throws IOException { return InstrIO.readU1(in); }
	static int getOpU2(InputStream in) throws IOException { return InstrIO.readU2(in); }
	static int getOpS2(InputStream in) throws IOException { return InstrIO.readS2(in); }
	static int getOpS4(InputStream in) throws IOException { return InstrIO.readS4(in); }
	
	// Utility method for generating op-codes.
	/** Generate single-byte instruction code. */
	static byte[] genCode(int opcode)
		{ return new byte[] { (byte)opcode }; }
	
	/** Generate instruction with (and byte operand) */
	static byte[] genCodeB(int opcode, int op)
		{ return new byte[] { (byte)opcode, (byte)op }; }
	
	/** Generate instruction with (1-byte operand, 1-byte operand) */
	static byte[] genCodeBB(int opcode, int op1, int op2)
		{ return new byte[] { (byte)opcode, (byte)op1, (byte)op2 }; }
	
	/** Generate instruction with (and 2-byte operand) */
	static byte[] genCodeS(int opcode, int op)
		{ return new byte[] { (byte)opcode, (byte)(op>>8), (byte)op }; }
	
	/** Generate instruction with (and 4-byte operand) */
	static byte[] genCodeI(int opcode, int op)
		{ return new byte[] { (byte)opcode, (byte)(op>>24), (byte)(op>>16), (byte)(op>>8), (byte)op }; }
	
	/** Generate instruction with (2-byte operand, 1-byte operand) */
	static byte[] genCodeSB(int opcode, int op1, int op2)
		{ return new byte[] { (byte)opcode, (byte)(op1>>8), (byte)op1, (byte)op2 }; }
	
	/** Generate instruction with (1-byte operand, 2-byte operand) */
	static byte[] genCodeBS(int opcode, int op1, int op2)
		{ return new byte[] { (byte)opcode, (byte)op1, (byte)(op2>>8), (byte)op2 }; }
	
	/** Generate instruction with (1-byte operand, 2-byte operand...2-byte operand) */
	static byte[] genCodeBSS(int opcode, int op1, int op2, int op3)
		{ return new byte[] { (byte)opcode, (byte)op1, (byte)(op2>>8), (byte)op2, (byte)(op3>>8), (byte)op3 }; }
	
	/** Generate instruction with (2-byte operand, 1-byte operand,1-byte operand) */
	static byte[] genCodeSBB(int opcode, int op1, int op2, int op3)
		{ return new byte[] { (byte)opcode, (byte)(op1>>8), (byte)op1, (byte)op2, (byte)op3 }; }
	}
