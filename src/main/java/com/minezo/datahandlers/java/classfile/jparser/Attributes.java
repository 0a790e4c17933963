/*
 * Holds a counted run of class-file attributes in a live list. The base constructor reads the u2
 * count, and the attributes that follow are parsed in stream order.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.jparser.attribute.Attr;
import com.minezo.datahandlers.java.classfile.jparser.attribute.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Attributes extends ClassFileComponentContainerBase
	{
	private final List<Attr> m_components = new ArrayList<Attr>();
	
	public Attributes(ConstantPool cpool, InputStream input)
	throws IOException, MalformedClassFileException
		{
		super("Attributes", cpool, input); //$NON-NLS-1$
		for (int i = 0; m_count > i; ++i)
			{
			Attr comp = Attribute.FACT.make(cpool, input);
			m_components.add(comp);
			}
		}

	@Override
	public List<Attr> getComponents() { return m_components; }
	
	public Attr getAttribute(int idx) { return m_components.get(idx); }
	
	public Attr getAttribute(String name)
		{
		for (Attr attr : m_components)
			{
			// Linear scan returns the first match, so after a merge a duplicate name yields the
			// earlier attribute; null when none match.
			if (attr.getName().equals(name)) return attr;
			}
		return null;
		}
	
	public void selfTest(ConstantPool cpool) throws MalformedClassFileException
		{
		for (Attr comp : m_components)
			comp.selfTest(cpool);
		}
	
	void addAttribute(Attr comp)
		{
		m_components.add(comp);
		// The base writer emits m_count ahead of the list, so it must rise with every add.
		++m_count;
		}
	
	void merge(Attributes other)
		{
		for (Attr comp : other.m_components)
			addAttribute(comp);
		}
	}
