/*
 * Builds a run of bytecode instructions, either appended to a fresh InstructionSequence or
 * inserted into an existing one at a position that advances after each insert. Each genInstr_
 * method first resolves any constant-pool operand through a caller-supplied cache map, adding the
 * constant to the pool on first use. It then adds the instruction and adjusts a running count of
 * pushed values, whose peak getMaxInvokeArgs reports. Temporary local slots are handed out and
 * returned in stack order, and getMaxTempLocals reports the highest slot reached.
 */
package com.minezo.datahandlers.java.instrument;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InstructionSequence;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.instr.InstrInfo;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoRef;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoString;

import java.util.Map;

class InstrAccum {
	
	private final InstructionSequence m_instSeq;
	private final ConstantPool m_cpool;
	private final Map<String,Integer> m_cpoolSym;
	private int m_maxTempLocals;
	/**
	 * Negative means append mode; otherwise this is the position where the next instruction is
	 * inserted.
	 */
	private int m_insertIdx;
	private int m_maxInvokeArgs;
	/**
	 * Number of values pushed by generated code since the last invoke; m_maxInvokeArgs holds its
	 * peak.
	 */
	private int m_invokeArgs;
	/**
	 * Number of temporary slots currently handed out; zero means all have been released.
	 */
	private int m_tempObjIndex;

	private InstrAccum (InstructionSequence instSeq, int maxTempLocals, ConstantPool cpool,
		Map<String,Integer> cpoolSym, int insertPoint) {
		m_instSeq = instSeq;
		m_cpool = cpool;
		m_cpoolSym = cpoolSym;
		m_maxTempLocals = maxTempLocals;
		m_insertIdx = insertPoint;
		m_maxInvokeArgs = 0;
		m_invokeArgs = 0;
		m_tempObjIndex = 0;
	}
	
	InstrAccum (int maxTempLocals, ConstantPool cpool, Map<String,Integer> cpoolSym) {
		this(new InstructionSequence(), maxTempLocals, cpool, cpoolSym, -1);
	}

	InstrAccum (InstructionSequence instSeq, ConstantPool cpool,
		Map<String,Integer> cpoolSym, int insertPoint) {
		// Any negative insert point becomes -1, which selects append mode; the temp-local peak
		// starts at 0 here.
		this(instSeq, 0, cpool, cpoolSym, (0<=insertPoint) ? insertPoint : -1);
	}
	
	InstructionSequence getInstructions () {
		return m_instSeq;
	}
	
	int getTempObjIndex () {
		return m_tempObjIndex;
	}

	// Note: The following method returns the index of the max temporary local.
	int getMaxTempLocals () {
		return m_maxTempLocals;
	}
	int getMaxInvokeArgs () {
		return m_maxInvokeArgs;
	}

	/**
	 * Call once generation is done, to check that every allocTempObjIndex was matched by a
	 * releaseTempObjIndex.
	 */
	void assertClearTempObjIndex () throws InstrumentException {
		if (0 != m_tempObjIndex) throw new InstrumentException("tempObjIndex is non-zero (" + m_tempObjIndex + ')');
	}
	
	void genInstr_LDC (String constStr) throws InvalidInstructionException {
		genInstr_LDC(getStringConstIndex(constStr));
	}

	void genInstr_LDC (int constIdx) throws InvalidInstructionException {
		Instruction oi = InstrInfo.LDC.genInstr(constIdx);
		addInstr(oi);
		incrInvokeArgs();
	}
	
	void genInstr_NEW (String classPath) throws InvalidInstructionException {
		int idx = getClassConstIndex(classPath);
		Instruction ins = InstrInfo.NEW.genInstr(idx);
		addInstr(ins);
		incrInvokeArgs();
	}
	
	void genInstr_DUP () {
		addInstr(InstrInfo.DUP.genInstr());
		incrInvokeArgs();
	}
	
	void genInstr_DUP_X2 () {
		addInstr(InstrInfo.DUP_X2.genInstr());
		incrInvokeArgs();
	}

	void genInstr_ACONST_NULL () {
		addInstr(InstrInfo.ACONST_NULL.genInstr());
		incrInvokeArgs();
	}

	void genInstr_ALOAD (int idx) throws InvalidInstructionException {
		Instruction oi = InstrInfo.ALOAD.genInstr(idx);
		addInstr(oi);
		incrInvokeArgs();
	}

	void genInstr_ALOAD_0 () {
		addInstr(InstrInfo.ALOAD_0.genInstr());
		incrInvokeArgs();
	}

	void genInstr_ASTORE (int idx) throws InvalidInstructionException {
		Instruction oi = InstrInfo.ASTORE.genInstr(idx);
		addInstr(oi);
		decrInvokeArgs();
	}

	void genInstr_POP () {
		addInstr(InstrInfo.POP.genInstr());
		decrInvokeArgs();
	}
	
	void genInstr_SWAP() {	
		addInstr(InstrInfo.SWAP.genInstr());
	}

	void genInstr_SIPUSH (short val) throws InvalidInstructionException {
		addInstr(InstrInfo.SIPUSH.genInstr(val));
		incrInvokeArgs();
	}

	void genInstr_INVOKESTATIC (MethodInfo mi) throws InvalidInstructionException {
		genInstr_INVOKEGeneric(InstrInfo.INVOKESTATIC, mi);
	}

	void genInstr_INVOKEVIRTUAL (MethodInfo mi) throws InvalidInstructionException {
		genInstr_INVOKEGeneric(InstrInfo.INVOKEVIRTUAL, mi);
	}

	void genInstr_INVOKESPECIAL (MethodInfo mi) throws InvalidInstructionException {
		genInstr_INVOKEGeneric(InstrInfo.INVOKESPECIAL, mi);
	}

	/**
	 * Slot numbers start at 1: two allocs give 1 then 2 and a peak of 2; a release followed by an
	 * alloc returns 2 again and the peak stays 2.
	 */
	int allocTempObjIndex () {
		m_tempObjIndex++;
		if (m_tempObjIndex > m_maxTempLocals) {
			m_maxTempLocals = m_tempObjIndex;
		}
		return m_tempObjIndex;
	}
	
	/**
	 * Frees the most recently allocated slot, so slots must be released in reverse order of
	 * allocation.
	 */
	void releaseTempObjIndex () {
		m_tempObjIndex--;
	}
	
	private void incrInvokeArgs () {
		m_invokeArgs++;
		if (m_invokeArgs > m_maxInvokeArgs) {
			m_maxInvokeArgs = m_invokeArgs;
		}
	}
	
	private void decrInvokeArgs () {
		m_invokeArgs--;
	}
	
	/**
	 * The method constant is resolved first; then the push count restarts at 0, so the next group
	 * of arguments is counted on its own while the recorded peak is kept.
	 */
	private void genInstr_INVOKEGeneric (InstrInfo.Const invinstr, MethodInfo mi) throws InvalidInstructionException {
		int cidx = getMethodConstIndex(mi);
		Instruction ins = invinstr.genInstr(cidx);
		endInvoke();
		addInstr(ins);
	}
	
	private void endInvoke () {
		m_invokeArgs = 0;
	}
	
	private void addInstr (Instruction inst) {
		// In insert mode each instruction goes at m_insertIdx and the index then moves past it:
		// with m_insertIdx at 5, three instructions land at 5, 6 and 7 in emission order instead
		// of each landing at 5 in reverse order.
		if (0 > m_insertIdx) {
			m_instSeq.append(inst);
		} else {
			m_instSeq.insertAtPos(m_insertIdx, inst);
			m_insertIdx++;
		}
	}

	private int getMethodConstIndex (MethodInfo metInfo) {
		return getMethodConstIndex(metInfo.getClassName(),metInfo.getMethod(),metInfo.getDesc());
	}

	private int getMethodConstIndex (String className, String methodName, String desc) {
		int ret;
		// The prefixes M#, S# and C# stop a method, a string and a class with the same text from
		// sharing one cache entry; accumulators given the same map and pool reuse each other's
		// constants.
		String key = "M#" + className + '#' + methodName + '#' + desc;
		if (m_cpoolSym.containsKey(key)) {
			ret = m_cpoolSym.get(key).intValue();
		} else {
			ConstInfoRef mref = ConstInfoMethodRef.FACT.make(m_cpool, className, methodName, desc);
			ret = m_cpool.addConst(mref);
			m_cpoolSym.put(key, ret);
		}
		return ret;
	}

	private int getStringConstIndex (String strval) {
		int ret;
		String key = "S#" + strval;
		if (m_cpoolSym.containsKey(key)) {
			ret = m_cpoolSym.get(key).intValue();
		} else {
			ConstInfoString str = ConstInfoString.FACT.make(m_cpool, strval);
			ret = m_cpool.addConst(str);
			m_cpoolSym.put(key,  ret);
		}
		return ret;
	}

	private int getClassConstIndex (String className) {
		int ret;
		String key = "C#" + className;
		if (m_cpoolSym.containsKey(key)) {
			ret = m_cpoolSym.get(key).intValue();
		} else {
			ConstInfoClass cls = ConstInfoClass.FACT.make(m_cpool, className);
			ret = m_cpool.addConst(cls);
			m_cpoolSym.put(key, ret);
		}
		return ret;
	}
	
}
