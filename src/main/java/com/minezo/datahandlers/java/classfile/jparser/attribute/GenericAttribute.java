/*
 * Keeps any attribute as an opaque byte array, built by a Factory created for a given name. The
 * constructor reads exactly len bytes, writeObjectInner writes them back unchanged, and the body
 * size is the array length. Because the bytes are not interpreted, self-test and relocation leave
 * them as read.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class GenericAttribute extends Attribute implements Attr.All {
	private byte[] contents;

	private GenericAttribute(String name, ConstantPool cpool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
		super(name, cpool, idx, len);
		// The array size is an int, so lengths beyond Integer.MAX_VALUE are rejected before the
		// cast; a zero length gives an empty array and skips the read.
		if(len < 0 || len > Integer.MAX_VALUE){
			throw new MalformedClassFileException("invalid length for attribute " + name + ": " + len);
		}
		contents = new byte[(int)len];
		if(0 == len) // nothing to read
			return;
		if(!fillBuffer(input, contents)){
			throw new MalformedClassFileException("Unexpected EOF");
		}
	}

	@Override
	protected void writeObjectInner(OutputStream output) throws IOException {
		if(0 < contents.length)
			output.write(contents);
	}

	@Override
	protected int getSizeInner() {
		return contents.length;
	}

	@Override
	protected void toStringInner(PrefixedStringBuffer psb) {
		psb.appendln("Contents:");
		Hex.encodeGrouped(psb.incremented(), contents);
	}

	@Override
	protected void selfTestInner(ConstantPool cpool) throws MalformedClassFileException { }

	@Override
	protected void relocConstInner(int newBase) {}

	@Override
	protected void relocPcInner(Map<Integer, Integer> hash) {}

    /**
     * Unlike the other factories, this one takes its name as a parameter, and make passes
     * getName() on so each instance reports the name it was created for.
     */
    public static class Factory extends Attribute.Factory {
        Factory(String name) {
            super(name);
        }

        @Override
        public GenericAttribute make(ConstantPool constPool, int idx, long len, InputStream input) throws IOException, MalformedClassFileException {
            return new GenericAttribute(getName(), constPool, idx, len, input);
        }
    }
}
