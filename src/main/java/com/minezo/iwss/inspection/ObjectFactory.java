package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Lets JAXBContext.newInstance("com.minezo.iwss.inspection") find the classes of the filter file.
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * Creates the root element; the other classes are reached through SDF's fields.
	 */
	public SDF createSDF() {
		return new SDF();
	}
}
