package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Base class for containers of ClassFileComponent's. */
public abstract class ClassFileComponentContainerBase extends ClassFileObjectBase implements ClassFileComponentContainer
	{
	protected final String m_name;
	protected final ConstantPool m_constPool;
	/**
	 * Written back as the u2 prefix, so it has to match the list size; subclasses that add entries
	 * bump it.
	 */
	protected int m_count; // u2
	
	/**
	 * Construct, read count.
	 * @param name The name of the field for output formatter.
	 * @param cpool The contant pool of the class file.  (used for parse and self-check)
	 * @param input InputSteam to read from.
	 */
	protected ClassFileComponentContainerBase(String name, ConstantPool cpool, InputStream input) throws IOException
		{
		m_name = name;
		m_constPool = cpool;
		m_count = InstrIO.readU2(input);
		}
	
	public void writeObject(OutputStream output) throws IOException
		{
		InstrIO.writeU2(output, m_count);
		for (ClassFileComponent comp : getComponents())
			comp.writeObject(output);
		}
	
	/**
	 * The 2 bytes count the u2 prefix written by writeObject.
	 */
	public int getSize()
		{
		int ret = LEN_SHORT;
		for (ClassFileComponent comp : getComponents())
			ret += comp.getSize();
		return ret;
		}
	
	public void toString(PrefixedStringBuffer psb)
		{
		// Empty containers print nothing at all, not even their name.
		if (0 == m_count) return;
		psb.appendln(m_name, " (", m_count, "):"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PrefixedStringBuffer psb2 = psb.incremented();
		for (ClassFileComponent comp : getComponents())
			comp.toString(psb2);
		}

	public int getCount() { return m_count; }
	
	public void relocConst(int newBase)
		{
		for (ClassFileComponent comp : getComponents())
			comp.relocConst(newBase);
		}
	}
