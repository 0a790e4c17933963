/*
 * Base class for single ASN.1 values, plus the registry that maps tags to factories. Each Factory
 * subclass registers itself under the primitive form of its implicit tag when constructed, so
 * creating a type's FACT singleton is what makes that type findable. parseASN1Object looks up a
 * factory with getFactoryFor and delegates parsing to it. For universal tags, getFactoryFor tries
 * the registry first, then reflective loading by class name. Anything still unresolved falls back
 * to ASN1Sequence for constructed tags and ASN1OctetString otherwise. Instances keep the tag they
 * were read or built under and hand encoding and printing to subclass hooks.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString;
import com.minezo.util.PrefixedStringBuffer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class ASN1Object  implements ASN1Base
{
public static abstract class Factory implements ASN1Base.Factory
{
public static ASN1Object parseASN1Object(ASN1Decoder in, ASN1Tag tag)
		throws ParsingException
	{
	Factory fact = getFactoryFor(tag);
	return fact.parseObject(in, tag);
	}

/**
 * Keyed by a tag's primitive form and filled only by the Factory constructor.
 */
private static final Map<ASN1Tag, ASN1Base.Factory> ms_factories = new HashMap<ASN1Tag, ASN1Base.Factory>();

// make sure the set and sequence factories are registered
static {
    // Reading FACT forces each class to initialize, and that runs the registering Factory
    // constructor.
    ASN1Set.FACT.getImplicitTag();
    ASN1Sequence.FACT.getImplicitTag();
	}

public abstract ASN1Object parseObject(ASN1Decoder in, ASN1Tag tag)
		throws ParsingException;
protected final ASN1Tag m_implicitTag;
protected Factory(ASN1Tag implicitTag)
	{
	m_implicitTag = implicitTag;
	// On a duplicate, the factory registered first stays in the map. The new one is only logged
	// with a stack trace, yet it is still constructed and usable by whoever made it.
	Object fact = ms_factories.get(implicitTag);
	if (null == fact)
		ms_factories.put(implicitTag.primitiveForm(), this);
	else
		{
		ASN1SLog.loggers.warn.log("Duplicate Factory for tag {0}", new Object[] {implicitTag});
		Thread.dumpStack();
		}
	}
public ASN1Tag getImplicitTag()
	{
	return m_implicitTag;
	}
}
public static abstract class Builder implements ASN1Base.Builder
{
protected Builder() {}

}
protected final ASN1Tag m_tag;
protected final Factory m_factory;
protected ASN1Object(Factory fact, ASN1Tag tag)
	{
	m_tag = tag;
	m_factory = fact;
	}
public abstract void emit(ASN1Tag tagOverride, ASN1Encoder out);
/**
 * Reads the stored tag, not the implicit one, so an override tag decides the result.
 */
public boolean isConstructed()
	{
	return m_tag.isConstructed();
	}
public ASN1Tag getTag()
	{
	return m_tag;
	}
public ASN1Tag getImplicitTag()
	{
	return m_factory.getImplicitTag();
	}
public Factory getFactory()
	{
	return m_factory;
	}
/**
 * Encodes under the stored tag; the two-argument form lets a caller encode under a different tag
 * instead.
 */
public void emit(ASN1Encoder out)
	{
	emit(m_tag, out);
	}
public byte[] getASN1Encoded(ASN1CoderFactory cf)
	{
	ASN1Encoder out = cf.makeEncoder();
	emit(out);
	return out.toByteArray();
	}
public String toString()
	{
	PrefixedStringBuffer psb = new PrefixedStringBuffer();
	toString(psb);
	return psb.toString();
	}
public void printTag(PrefixedStringBuffer psb)
	{
	m_tag.printTo(psb);
	}
public void printTo(PrefixedStringBuffer psb)
	{
	printTo(psb, true);
	}
public void toString(PrefixedStringBuffer psb)
	{
	printTo(psb, false);
	}
public void dump()
	{
	PrefixedStringBuffer sb = new PrefixedStringBuffer();
	sb.lineEnd().append("---------------------------------------------").appendln();
	printTo(sb, true);
	sb.lineEnd().append("---------------------------------------------").appendln();
	ASN1SLog.loggers.debug.log(sb.toString(), new Object[0]);
	}
/**
 * loadFactory builds class names as package plus "." plus EXTENSION_PREFIX plus tag name, then
 * reads the static field FACTORY_FIELD_NAME.
 */
private static final String FACTORY_PACKAGE_NAME = Factory.class.getPackage().getName();
private static final String STRING_FACTORY_PACKAGE_NAME = ASN1HumanReadableString.Factory.class.getPackage().getName();
public static final String FACTORY_FIELD_NAME = "FACT";
public static final String EXTENSION_PREFIX = "ASN1";
/**
 * getClassLoader falls back to the system loader when the class reports a null loader.
 */
private static final ClassLoader CLASSLOADER = getClassLoader(ASN1Object.class);
/**
 * For a universal tag named N with no registry entry, this tries class ASN1N in this package, then
 * in the strings package. Reading FACT initializes the found class, which registers it, so later
 * lookups hit the map. A found FACT must be an ASN1Object.Factory or the cast throws.
 */
public static Factory getFactoryFor(ASN1Tag tag)
	{
	if (tag.isUniversalClass())
		{
		Factory fact = (Factory)Factory.ms_factories.get(tag.primitiveForm());
		if (null != fact)
			return fact;
		String name = tag.getTagName();
		fact = (Factory)loadFactory(
			FACTORY_PACKAGE_NAME,
			EXTENSION_PREFIX, name);
		if (null != fact)
			return fact;
		fact = (Factory)loadFactory(
			STRING_FACTORY_PACKAGE_NAME,
			EXTENSION_PREFIX, tag.getTagName());
		if (null != fact)
			return fact;
		// Non-universal tags skip the lookup entirely and go straight to the fallback below.
		ASN1SLog.loggers.debug.log("ASN1 Object {0} implementation not available: will use opaque handler", new Object[] {name});
		}
	if (tag.isConstructed())
		return ASN1Sequence.FACT;
	return ASN1OctetString.FACT;
	}
/**
 * Returns null when the class, the field or its value can't be obtained, logging every failure
 * except a missing class. ThreadDeath is rethrown so a thread stop isn't swallowed. A non-static
 * field makes get(null) fail, which is caught and yields null.
 */
public static Object loadFactory(String pkg, String prefix, String name)
	{
	String className = pkg + "." + prefix + name;
	Class extClass = null;
	try { extClass = CLASSLOADER.loadClass(className); }
	catch (ClassNotFoundException ex)
		{ /* not found */ }
	catch (Throwable ex)
		{
		ASN1SLog.loggers.warn.log("Failed to load class {0}: {1}", new Object[] {className, ex});
		if (ex instanceof ThreadDeath)
			throw (ThreadDeath)ex;
		}
	if (null == extClass)
		return null;
	Field factField = null;
	try { factField = extClass.getDeclaredField(FACTORY_FIELD_NAME); }
	catch (Throwable ex)
		{
		ASN1SLog.loggers.warn.log("Failed to access static field {0} in class {1}: {2}", new Object[] {FACTORY_FIELD_NAME, className, ex});
		if (ex instanceof ThreadDeath)
			throw (ThreadDeath)ex;
		}
	if (null == factField)
		return null;
	Object fact = null;
	try { fact = factField.get(null); }
	catch (Throwable ex)
		{
		ASN1SLog.loggers.warn.log("Failed to access value of static field {0} in class {1}: {2}", new Object[] {FACTORY_FIELD_NAME, className, ex});
		if (ex instanceof ThreadDeath)
			throw (ThreadDeath)ex;
		}
	return fact;
	}
private static ClassLoader getClassLoader(Class forClass)
	{
	ClassLoader cl = forClass.getClassLoader();
	if (null == cl)
		cl = ClassLoader.getSystemClassLoader();
	return cl;
	}
}
