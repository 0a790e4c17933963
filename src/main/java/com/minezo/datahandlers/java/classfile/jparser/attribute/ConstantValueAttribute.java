/*
 * Holds a field's ConstantValue attribute, whose body is a single u2 constant pool index. The
 * constructor enforces a 2-byte length and checks the index, writeObjectInner emits it back, and
 * getConstInfo resolves it against the pool the attribute was built with.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfo;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ConstantValueAttribute extends Attribute implements Attr.Field {
    public static final String ATTR_NAME = "ConstantValue";
    public static final Factory FACT = new Factory();
	private int m_constIndex;

	private ConstantValueAttribute(ConstantPool cpool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
		super(ATTR_NAME, cpool, idx, len);
		// The body is exactly one u2, so any other declared length is rejected before anything is
		// read.
		if(2 != len){
			throw new MalformedClassFileException("wrong length for attribute " + ATTR_NAME + ": " + len);
		}
		m_constIndex = InstrIO.readU2(input);
		cpool.checkIndex(m_constIndex);
	}

	@Override
	protected void writeObjectInner(OutputStream output) throws IOException {
		InstrIO.writeU2(output, m_constIndex);
	}

	@Override
	protected int getSizeInner() {
		return 2; // short value = 2 bytes
	}

	@Override
	protected void toStringInner(PrefixedStringBuffer psb) {
		psb.appendln("Const Index: ", m_constIndex);
	}

	@Override
	protected void selfTestInner(ConstantPool cpool) throws MalformedClassFileException {
		cpool.checkIndex(m_constIndex);
	}

	public ConstInfo getConstInfo(){
		return getConstantPool().getCI(m_constIndex);
	}

	/**
	 * Moves the index by the pool offset with no check; e.g. index 5 with newBase 100 becomes 105,
	 * which selfTestInner can then verify against the new pool.
	 */
	@Override
	protected void relocConstInner(int newBase) {
		m_constIndex += newBase;
	}

	@Override
	protected void relocPcInner(Map<Integer, Integer> hash) {}

    public static class Factory extends Attribute.Factory {
        Factory() {
            super(ConstantValueAttribute.ATTR_NAME);
        }

        @Override
        public ConstantValueAttribute make(ConstantPool constPool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
            return new ConstantValueAttribute(constPool, idx, len, input);
        }
    }
}
