package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoNameAndType;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.BitDef;
import com.minezo.util.BitSet;
import com.minezo.util.BitSetNormal;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.TmProcessingRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClassFile extends ClassFileObjectBase
	{
	// Constants
	public static final long MAGIC = 0xCAFEBABEL;

	// Access flags
	private static final BitDef.Mgr ms_accessFlags = new BitDef.Mgr();
	public static final BitDef ACC_PUBLIC = ms_accessFlags.makeBitDef(0x0001, 16, "PUBLIC"); // Declared public; may be accessed from outside its package. //$NON-NLS-1$
	public static final BitDef ACC_FINAL = ms_accessFlags.makeBitDef(0x0010, 16, "FINAL"); // Declared final; no subclasses allowed. //$NON-NLS-1$
	public static final BitDef ACC_SUPER = ms_accessFlags.makeBitDef(0x0020, 16, "SUPER"); // Treat superclass methods specially when invoked by the invokespecial instruction. //$NON-NLS-1$
	public static final BitDef ACC_INTERFACE = ms_accessFlags.makeBitDef(0x0200, 16, "INTERFACE"); // Is an interface, not a class. //$NON-NLS-1$
	public static final BitDef ACC_ABSTRACT = ms_accessFlags.makeBitDef(0x0400, 16, "ABSTRACT"); // Declared abstract; may not be instantiated. //$NON-NLS-1$
	public static final BitDef ACC_SYNTHETIC = ms_accessFlags.makeBitDef(0x1000, 16, "SYNTHETIC"); // Declared synthetic; not present in the source code. //$NON-NLS-1$
	public static final BitDef ACC_ANNOTATION = ms_accessFlags.makeBitDef(0x2000, 16, "ANNOTATION"); // Declared as an annotation type. //$NON-NLS-1$
	public static final BitDef ACC_ENUM = ms_accessFlags.makeBitDef(0x4000, 16, "ENUM"); // Declared as an enum type. //$NON-NLS-1$
	
	// Fixed lengths
	private static final int LEN_MAGIC = 4; //u4
	private static final int LEN_MINOR_VER = 2; //u2
	private static final int LEN_MAJOR_VER = 2; //u2

	private final short m_minor_version;
	private final short m_major_version;
	private final ConstantPool m_constPool;
	private final short m_access_flags;
	private int m_this_class;
	private int m_super_class;
	private final Interfaces m_interfaces;
	private final Fields m_fields;
	private final Methods m_methods;
	private final Attributes m_attributes;
	// Cached from constants
	private String m_className;
	private String m_superClassName;
	private final BitSet m_accessFlags;

	public ClassFile(InputStream input) throws IOException, MalformedClassFileException
		{
		try
			{
			// Magic
			long magic = InstrIO.readU4(input);
			// Anything but 0xCAFEBABE is rejected before any further reads.
			if (MAGIC != magic) throw new MalformedClassFileException("Bad magic number: 0x" + Long.toHexString(magic)); //$NON-NLS-1$

			// Minor/major version
			m_minor_version = (short)InstrIO.readU2(input);
			m_major_version = (short)InstrIO.readU2(input);
			
			// cpool
			m_constPool = new ConstantPool(input);

			// Access flags
			m_access_flags = (short)InstrIO.readU2(input);
			
			// this class
			m_this_class = InstrIO.readU2(input);
			
			// super class
			m_super_class = InstrIO.readU2(input);
			
			// Interfaces
			m_interfaces = new Interfaces(m_constPool, input);
			
			// Fields
			m_fields = new Fields(m_constPool, input);
			
			// Methods
			m_methods = new Methods(m_constPool, input);
			
			// Attributes
			m_attributes = new Attributes(m_constPool, input);
			
			// Cached values.
			m_className = ConstInfoClass.get(m_constPool, m_this_class).getClassName();
			// A super_class of 0 has no cpool entry and is shown as java/lang/Object; the raw 0 is
			// still what gets written back.
			m_superClassName = (0 != m_super_class) ? ConstInfoClass.get(m_constPool, m_super_class).getClassName() : "java/lang/Object"; //$NON-NLS-1$
			m_accessFlags = new BitSetNormal(m_access_flags);
			}
		catch (EOFException ex)
			{ throw new MalformedClassFileException("Unexpected EOF while reading class data", ex); } //$NON-NLS-1$
		}

	public static ClassFile make(byte[] data) throws MalformedClassFileException
		{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		// A byte-array stream cannot fail on its own, so an IOException here is only rewrapped.
		try { return new ClassFile(bais); }
		catch (IOException ex) { throw new MalformedClassFileException("IOException from ByteArrayInputStream!", ex); } //$NON-NLS-1$
		}
	
	/**
	 * Writes fields in the same order the constructor read them, so parsed bytes round-trip.
	 */
	public void writeObject(OutputStream output) throws IOException
		{
		InstrIO.writeU4(output, MAGIC);
		
		InstrIO.writeU2(output, m_minor_version);
		InstrIO.writeU2(output, m_major_version);
		
		m_constPool.writeObject(output);

		InstrIO.writeU2(output, m_access_flags);
		
		InstrIO.writeU2(output, m_this_class);
		
		InstrIO.writeU2(output, m_super_class);
			
		m_interfaces.writeObject(output);
		
		m_fields.writeObject(output);
			
		m_methods.writeObject(output);
			
		m_attributes.writeObject(output);
		}

	public int getSize()
		{
		// Must mirror writeObject byte for byte; the three LEN_SHORT terms are access flags,
		// this_class and super_class.
		return LEN_MAGIC + LEN_MINOR_VER + LEN_MAJOR_VER +
				m_constPool.getSize() +
				LEN_SHORT + // access flags
				LEN_SHORT + // this_class
				LEN_SHORT + // super_class
				m_interfaces.getSize() +
				m_fields.getSize() +
				m_methods.getSize() +
				m_attributes.getSize();
		}
	
	public byte[] getBytes()
		{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try { writeObject(baos); }
		catch (IOException ex) { throw new TmProcessingRuntimeException("IOException writing to a ByteArrayOutputStream!!", ex); }
		return baos.toByteArray();
		}

	public void toString(PrefixedStringBuffer psb)
		{
		psb.appendln(getClassName());
		PrefixedStringBuffer psb2 = psb.incremented();
		psb2.appendln("MAGIC:        0x", Integer.toHexString((int)MAGIC)); //$NON-NLS-1$
		psb2.appendln("MinorVer:     ", m_minor_version); //$NON-NLS-1$
		psb2.appendln("MajorVer:     ", m_major_version); //$NON-NLS-1$
		psb2.appendln("Constant Pool:"); //$NON-NLS-1$
		m_constPool.toString(psb2.incremented());
		// The mask shows the u2 flags unsigned, e.g. stored short -32767 prints as 8001.
		psb2.append("Access Flags:   0x", Integer.toHexString(m_access_flags & 0x0FFFF), " ["); //$NON-NLS-1$ //$NON-NLS-2$
		ms_accessFlags.describeBitsSet(psb2, m_accessFlags);
		psb2.appendln("]"); //$NON-NLS-1$
		psb2.appendln("This Class:   (#", m_this_class, ")", m_className); //$NON-NLS-1$ //$NON-NLS-2$
		psb2.appendln("Super Class:  (#", m_super_class, ")", m_superClassName); //$NON-NLS-1$ //$NON-NLS-2$
		m_interfaces.toString(psb2);
		m_fields.toString(psb2);
		m_methods.toString(psb2);
		m_attributes.toString(psb2);
		}
	
	/** Self-test.
	 * Very basic consistency checks.
	 * @throws MalformedClassFileException if test fails.
	 */
	public void selfTest() throws MalformedClassFileException
		{
		m_constPool.selfTest();
		
		// Test this/super class const.
		ConstInfoClass.get(m_constPool, m_this_class);
		if (0 != m_super_class) ConstInfoClass.get(m_constPool, m_super_class);
		
		// Test components.
		m_interfaces.selfTest(m_constPool);
		m_fields.selfTest(m_constPool);
		m_methods.selfTest(m_constPool);
		m_attributes.selfTest(m_constPool);
		}
	
	public ConstantPool getConstPool() { return m_constPool; }
	public String getClassName() { return m_className; }
	public String getSuperClassName() { return m_superClassName; }
	public Interfaces getInterfaces() { return m_interfaces; }
	public Fields getFields() { return m_fields; }
	public Methods getMethods() { return m_methods; }
	public Attributes getAttributes() { return m_attributes; }
	
	public Field getField(String name) { return m_fields.getField(name); }
	
	public boolean isSet(BitDef flag) { return m_accessFlags.isSet(flag); }
	
	/**
	 * Updates both the class entry and its name string in place; any other entry sharing that
	 * string sees the new name as well.
	 */
	public void setClassName(String name) throws MalformedClassFileException
		{
		// Get current class info
		ConstInfoClass infoClass = ConstInfoClass.get(m_constPool, m_this_class);
		ConstInfoUtf8 infoUtf8 = ConstInfoUtf8.get(m_constPool, infoClass.getIndex());
		
		infoClass.setClassName(name);
		infoUtf8.setValue(name);
		m_className = name;
		}
	
	/**
	 * Cpool relocate.  Used in cpool merge.
	 * @param newBase New base address for cpool indexes.
	 */
	public void relocConst(int newBase)
		{
		// A super_class of 0 is also shifted here, so it no longer reads as "no superclass"
		// afterwards.
		m_this_class += newBase;
		m_super_class += newBase;
		m_constPool.relocConst(newBase);
		m_interfaces.relocConst(newBase);
		m_fields.relocConst(newBase);
		m_methods.relocConst(newBase);
		m_attributes.relocConst(newBase);
		}
	
	/**
	 * Rebases the other class's cpool onto the end of this one, then merges it; cfile is modified
	 * and should not be used on its own afterwards. Attributes of cfile are not merged.
	 */
	public void merge(ClassFile cfile) throws MalformedClassFileException
		{
		// Reloc foreign class to this cpool.
		cfile.relocConst(m_constPool.getCount()-1); // base on last index.
		
		// Merge cpool
		m_constPool.merge(cfile.m_constPool);
		
		// Fix up this_class for foreign class (force to this).
		ConstInfoClass ic = ConstInfoClass.get(m_constPool, cfile.m_this_class);
		ic.setIndex(ConstInfoClass.get(m_constPool, m_this_class).getIndex());
		ic.resolve();
		
		// Merge interfaces, fields, methods
		m_interfaces.merge(cfile.m_interfaces);
		m_fields.merge(cfile.m_fields);
		m_methods.merge(cfile.m_methods);
		}
	
	/**
	 * Add a method reference to the class.  (This will be a ConstInfoMethodRef modelling
	 * the current class and the method indicated.)
	 * @param methodIdx Index of the target Method object.
	 * @return Index into the class cpool of the method ref.
	 */
	public int addMethodRef(int methodIdx) throws MalformedClassFileException
		{
		// The name-and-type must be added before the method ref, which needs its index.
		Method m = m_methods.getMethod(methodIdx);
		ConstInfoNameAndType nat = ConstInfoNameAndType.FACT.make(m_constPool, m.getNameIndex(), m.getDescIndex());
		int natIndex = m_constPool.addConst(nat);
		nat.resolve();
		
		ConstInfoMethodRef mrf = ConstInfoMethodRef.FACT.make(m_constPool, m_this_class, natIndex);
		int mrfIndex = m_constPool.addConst(mrf);
		mrf.resolve();
		return mrfIndex;
		}
	}
