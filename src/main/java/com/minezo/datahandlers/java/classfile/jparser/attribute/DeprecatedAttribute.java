/*
 * Represents the Deprecated marker attribute, which has no body: nothing is read from or written
 * to the stream, the body size is 0, and printing, self-test and relocation do nothing. The
 * factory ignores its input stream and passes the declared length straight to Attribute.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class DeprecatedAttribute extends Attribute implements Attr.Common {
    public static final String ATTR_NAME = "Deprecated";
    public static final Factory FACT = new Factory();

	/**
	 * Takes no stream because there are no bytes to consume; a nonzero len is not rejected here.
	 */
	private DeprecatedAttribute(ConstantPool cpool, int idx, long len) throws MalformedClassFileException {
		super(ATTR_NAME, cpool, idx, len);
	}

	@Override
	protected void writeObjectInner(OutputStream output) throws IOException {
		// Empty for this attribute
	}

	@Override
	protected int getSizeInner() {
		return 0;
	}

	@Override
	protected void toStringInner(PrefixedStringBuffer psb) {}

	@Override
	protected void selfTestInner(ConstantPool cpool) throws MalformedClassFileException {}

	@Override
	protected void relocConstInner(int newBase) {}

	@Override
	protected void relocPcInner(Map<Integer, Integer> hash) {}

    public static class Factory extends Attribute.Factory {
        Factory() {
            super(DeprecatedAttribute.ATTR_NAME);
        }

        @Override
        public DeprecatedAttribute make(ConstantPool constPool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
            return new DeprecatedAttribute(constPool, idx, len);
        }
    }
}
