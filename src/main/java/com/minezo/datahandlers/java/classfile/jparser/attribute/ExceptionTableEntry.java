/*
 * Models one 8-byte row of a Code attribute's exception table: start, end and handler offsets plus
 * a catch type pool index, each a u2. Rows come from either the stream constructor, which checks
 * that a nonzero catch type names a class entry, or the value constructor, which checks nothing.
 * CodeAttribute sums getSize over its rows and calls writeObject, toString and selfTest on each.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExceptionTableEntry extends ClassFileObjectBase implements ClassFileComponent {
	public final static int LENGTH = 8;

	private final ConstantPool constPool;

	private int m_startPc;
	private int m_endPc;
	private int m_handlerPc;
	private int m_catchType;

	/**
	 * Stores the values as given with no range or pool checks, so selfTest is how a row built this
	 * way gets validated.
	 */
	public ExceptionTableEntry(ConstantPool cpool, int startPc, int endPc, int handlerPc, int catchType){
		constPool = cpool;
		m_startPc = startPc;
		m_endPc = endPc;
		m_handlerPc = handlerPc;
		m_catchType = catchType;
	}

	ExceptionTableEntry(ConstantPool cpool, InputStream input) throws MalformedClassFileException, IOException{
		constPool = cpool;
		m_startPc = InstrIO.readU2(input);
		m_endPc = InstrIO.readU2(input);
		m_handlerPc = InstrIO.readU2(input);
		m_catchType = InstrIO.readU2(input);
		// Catch type 0 means the handler catches any exception and has no pool entry, so only
		// nonzero indices are resolved.
		if(m_catchType != 0){
			ConstInfoClass.get(cpool, m_catchType);
		}
	}

	public void writeObject(OutputStream output) throws IOException {
		InstrIO.writeU2(output, m_startPc);
		InstrIO.writeU2(output, m_endPc);
		InstrIO.writeU2(output, m_handlerPc);
		InstrIO.writeU2(output, m_catchType);
	}

	public int getSize() {
		return LENGTH;
	}

	public void toString(PrefixedStringBuffer psb) {
		psb.appendln("PC Range: ", m_startPc, "-", m_endPc, ", Handler PC: ", m_handlerPc, ", Catch type: #", m_catchType);
	}

	public ConstantPool getConstPool(){
		return constPool;
	}

	public int getStartPc(){
		return m_startPc;
	}

	public int getEndPc(){
		return m_endPc;
	}

	public int getHandlerPc(){
		return m_handlerPc;
	}

	public int getCatchType(){
		return m_catchType;
	}

	public void selfTest(ConstantPool cpool) throws MalformedClassFileException {
		if(m_catchType != 0){
			ConstInfoClass.get(cpool, m_catchType);
		}
	}
	
	/**
	 * Zero is left unchanged so catch-all rows keep their meaning; e.g. catch type 4 with newBase
	 * 20 becomes 24.
	 */
	public void relocConst(int newBase){
		if(m_catchType != 0){
			m_catchType += newBase;
		}
	}
}
