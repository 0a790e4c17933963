package com.minezo.datahandlers.java.classfile.jparser;

import java.util.List;

public interface ClassFileComponentContainer
	{
	/** Get (live) list of components within this container. */
	List<? extends ClassFileComponent> getComponents();
	}
