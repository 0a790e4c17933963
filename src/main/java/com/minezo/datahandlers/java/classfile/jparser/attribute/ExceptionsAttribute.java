/*
 * Holds a method's Exceptions attribute: a u2 count followed by that many u2 constant pool
 * indices, each expected to name a class entry. The constructor reads every index and checks it as
 * it goes, and writeObjectInner emits the count and then the indices. The body size follows
 * directly from the array length. Printing resolves each index through the pool the attribute was
 * created with, while selfTestInner checks against whichever pool is passed in.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.Attributes;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfo;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ExceptionsAttribute extends Attribute implements Attr.Method {
    public static final String ATTR_NAME = "Exceptions";
    public static final Factory FACT = new Factory();
	/**
	 * The array reference is final, but relocConstInner rewrites its entries in place; its length
	 * is the count written out.
	 */
	private final int[] m_exceptionTable;

	private ExceptionsAttribute(ConstantPool cpool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
		super(ATTR_NAME, cpool, idx, len);
		final int numExceptions = InstrIO.readU2(input);
		m_exceptionTable = new int[numExceptions];
		for(int i = 0; i < numExceptions; i++){
			m_exceptionTable[i] = InstrIO.readU2(input);
			// Each index is checked as a class entry right after it is read, before the next one
			// is consumed.
			ConstInfoClass.get(cpool, m_exceptionTable[i]);
		}
	}

	@Override
	protected void writeObjectInner(OutputStream output) throws IOException {
		InstrIO.writeU2(output, m_exceptionTable.length);
		for(int ex : m_exceptionTable){
			InstrIO.writeU2(output, ex);
		}		
	}

	@Override
	protected int getSizeInner() {
		// Two bytes for the count plus two per index; e.g. three exceptions give 2 + 6 = 8.
		return 2 + m_exceptionTable.length * 2;
	}

	@Override
	protected void toStringInner(PrefixedStringBuffer psb) {
		psb.appendln("Exceptions [count ", m_exceptionTable.length, "]:");
		final PrefixedStringBuffer psb2 = psb.incremented();
		for(int ex : m_exceptionTable){
			psb2.append(ex, ": ");
			final ConstInfo ci = getConstantPool().getCI(ex);
			// A null lookup is printed as a marker instead of failing, so a dump over a broken
			// pool still completes.
			if(null != ci){
				ci.toString(psb2);
			}else{
				psb2.append("<BAD CONSTANT POOL INDEX - ", ex, ">");
			}
			psb2.lineEnd();
		}
	}

	@Override
	protected void selfTestInner(ConstantPool cpool) throws MalformedClassFileException {
		for(final int ex : m_exceptionTable){
			ConstInfoClass.get(cpool, ex);
		}
	}

	public static ExceptionsAttribute get(Attributes attrs){
		return (ExceptionsAttribute)attrs.getAttribute(ATTR_NAME);
	}

	@Override
	protected void relocConstInner(int newBase) {
		// Zero entries are skipped and stay zero; every other index moves by newBase.
		for(int i = 0; i < m_exceptionTable.length; ++i){
			if(0 != m_exceptionTable[i]) // valid index
				m_exceptionTable[i] += newBase;
		}
	}

	@Override
	protected void relocPcInner(Map<Integer, Integer> hash) {}

    public static class Factory extends Attribute.Factory {
        Factory() {
            super(ExceptionsAttribute.ATTR_NAME);
        }

        @Override
        public ExceptionsAttribute make(ConstantPool constPool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
            return new ExceptionsAttribute(constPool, idx, len, input);
        }
    }
}
