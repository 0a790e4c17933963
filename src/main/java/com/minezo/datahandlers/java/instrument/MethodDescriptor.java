package com.minezo.datahandlers.java.instrument;

import java.util.ArrayList;
import java.util.List;

public class MethodDescriptor {

	//  Member variables

	// The arguments
	private final List<FieldDescriptor> m_args;
	// The return type
	private final FieldDescriptor m_retType;

	// Construction

	/**
	 * Create a new MethodDescriptor using the given
	 * parameters. This method builds this object and makes sure the other constructor
	 * parameters are set accordingly.
	 * 
	 * @param desc The descriptor string to parse.
	 * 
	 * @throws InvalidDescriptorException if the given string is not a valid Java descriptor.
	 */
	public MethodDescriptor (String desc)
		throws InvalidDescriptorException
	{
		m_args = new ArrayList<FieldDescriptor>();
		int idx = 0;
		// An empty string throws StringIndexOutOfBoundsException rather than this exception.
		if (desc.charAt(idx) != '(') throw new InvalidDescriptorException("'(' expected");
		idx++;
		// Each argument's length advances idx to the next type, e.g. "(I[JLjava/lang/String;)V"
		// yields I, [J and the String argument. A missing ')' runs off the end of the string.
		while (desc.charAt(idx) != ')') {
			FieldDescriptor ftd = new FieldDescriptor(desc, idx);
			m_args.add(ftd);
			idx += ftd.getCharLen();
		}
		idx++;
		// Characters after the return type are ignored.
		m_retType = new FieldDescriptor(desc, idx);
	}

	/**
	 * Returns the list of arguments accepted by this method.
	 * 
	 * @return The list of arguments accepted by this method.
	 */
	public List<FieldDescriptor> getArgs () {
		// This is the live internal list; changes made through it change this descriptor.
		return m_args;
	}

	/**
	 * Returns the return type of this method.
	 * 
	 * @return The return type of this method.
	 */
	public FieldDescriptor getRetType () {
		return m_retType;
	}

	/**
	 * Returns the method descriptor for this method. Takes
	 * the arguments as elements in a list and joins them
	 * with the return type at the end, and parentheses around
	 * the arguments.
	 * 
	 * @return A string of the method descriptor for this method.
	 */
	@Override
	public String toString () {
		StringBuffer ret = new StringBuffer();
		ret.append("(");
		for (int i = 0; i < m_args.size(); i++) {
			ret.append(m_args.get(i).toString());
		}
		ret.append(")");
		ret.append(m_retType.toString());
		return ret.toString();
	}

}
