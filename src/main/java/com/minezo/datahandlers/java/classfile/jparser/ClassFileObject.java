package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.OutputStream;

public interface ClassFileObject
	{
	void writeObject(OutputStream output) throws IOException;
	int getSize();
	void toString(PrefixedStringBuffer psb);
	
	/**
	 * Cpool relocate.  Used in cpool merge; leaf objects need to override this to
	 * actually do the operation.
	 * @param newBase New base address for cpool indexes.  (This number is ADDED to the index value)
	 */
	void relocConst(int newBase);
	}
