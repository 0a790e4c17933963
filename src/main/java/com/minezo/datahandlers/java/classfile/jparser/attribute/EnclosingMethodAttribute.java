/*
 * Holds a class's EnclosingMethod attribute as two u2 constant pool indices, a class entry and a
 * name-and-type entry, read and written in that order for a 4-byte body. The constructor only
 * reads them; selfTestInner checks that they resolve, and relocConstInner shifts them by the pool
 * offset.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoNameAndType;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class EnclosingMethodAttribute extends Attribute implements Attr.Class {
	public static final String ATTR_NAME = "EnclosingMethod";
	public static final Factory FACT = new Factory();
	private int class_index;
	private int method_index;

	/**
	 * The declared len is not compared with 4 here, and neither index is resolved until
	 * selfTestInner runs.
	 */
	private EnclosingMethodAttribute(ConstantPool cpool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
		super(ATTR_NAME, cpool, idx, len);
		class_index = InstrIO.readU2(input);
		method_index = InstrIO.readU2(input);
	}

	@Override
	protected void writeObjectInner(OutputStream output) throws IOException {
		InstrIO.writeU2(output, class_index);
		InstrIO.writeU2(output, method_index);
	}

	@Override
	protected int getSizeInner() {
		return 4;
	}

	@Override
	protected void toStringInner(PrefixedStringBuffer psb) {
		psb.appendln("class_index: ", class_index, ", method_index: ", method_index);
	}

	@Override
	protected void selfTestInner(ConstantPool cpool) throws MalformedClassFileException {
		ConstInfoClass.get(cpool, class_index);
		// method_index is 0 when the class is not enclosed by a method
		if(0 < method_index)
			ConstInfoNameAndType.get(cpool, method_index);
	}

	/**
	 * A zero method_index stays zero so it still means no enclosing method; e.g. class 3 and
	 * method 0 with newBase 10 become 13 and 0, while method 7 would become 17.
	 */
	@Override
	protected void relocConstInner(int newBase) {
		class_index += newBase;
		if(0 < method_index)
			method_index += newBase;
	}

	@Override
	protected void relocPcInner(Map<Integer, Integer> hash) {}

    public static class Factory extends Attribute.Factory {
        Factory() {
            super(EnclosingMethodAttribute.ATTR_NAME);
        }

        @Override
        public EnclosingMethodAttribute make(ConstantPool constPool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
            return new EnclosingMethodAttribute(constPool, idx, len, input);
        }
    }
}
