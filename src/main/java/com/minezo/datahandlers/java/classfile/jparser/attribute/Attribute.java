/*
 * Provides the common frame of every class file attribute: a two-byte name index and a four-byte
 * length, followed by a body handled by subclasses. AttrFactory.make reads that header, resolves
 * the name through the constant pool, and asks Type for the factory registered under it, which
 * then reads the body. Unrecognised names get a generic factory. The final public methods handle
 * the header themselves and then call the matching protected hook, so subclasses deal only with
 * their body.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.JavaSLog;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The subclasses of this represent variety of attributes which may appear
 * as such within the different main portions of the class file structure.
 * The common portion of an attribute is the length and name value.
 */
public abstract class Attribute extends ClassFileObjectBase
    implements Attr
{
    /**
     * Instantiated only here, as FACT, because the constructor is private.
     */
    public static class AttrFactory {
        private AttrFactory() {}
        public Attr make(ConstantPool cpool, InputStream input)
            throws IOException, MalformedClassFileException
        {
            // The header must be read in this order, name index then length, so that the stream is
            // positioned at the body when the chosen factory's make is called.
            final int attribute_name_index = InstrIO.readU2(input);
            final long       attribute_length     = InstrIO.readU4(input);
            final String name = ConstInfoUtf8.get(cpool, attribute_name_index).getString();

            // An unrecognised name never yields null here, because Type.getFactory falls back to a
            // generic factory.
            final Factory fact = Type.getFactory(name);
            return fact.make(cpool, attribute_name_index, attribute_length, input);
        }
    }

    public static abstract class Factory {
        private final String m_name;

        /**
         * For the factories listed in Type, this name is the key used to look them up.
         */
        Factory(String name) { m_name = name; }
        public String getName() { return m_name; }
        public abstract Attr make(ConstantPool constPool, int idx, long len, InputStream input)
            throws IOException, MalformedClassFileException;
    }

    /**
     * Enumeration of the known attribute types.
     */
    public enum Type {

        CODE                          (CodeAttribute                .FACT),
        SOURCE_FILE                   (SourceFileAttribute          .FACT),
        CONSTANT_VALUE                (ConstantValueAttribute       .FACT),
        EXCEPTIONS                    (ExceptionsAttribute          .FACT),
        LINE_NUMBER_TABLE             (LineNumberTableAttribute     .FACT),
        LOCAL_VARIABLE_TABLE          (LocalVariableTableAttribute  .FACT),
        LOCAL_VARIABLE_TYPE_TABLE     (LocalVariableTypeTableAttribute.FACT),
        DEPRECATED                    (DeprecatedAttribute          .FACT),
        ENCLOSING_METHOD              (EnclosingMethodAttribute     .FACT),
        INNER_CLASSES                 (InnerClassesAttribute        .FACT),
        SIGNATURE                     (SignatureAttribute           .FACT),
        SYNTHETIC                     (SyntheticAttribute           .FACT),
        SOURCE_DEBUG_EXTENSION        (SourceDebugExtensionAttribute.FACT),
        RUNTIME_VISIBLE_ANNOTATIONS   (AnnotationsAttribute.FACT_RUNTIME_VISIBLE),
        RUNTIME_INVISIBLE_ANNOTATIONS (AnnotationsAttribute.FACT_RUNTIME_INVISIBLE),
        RUNTIME_VISIBLE_PARAMETER_ANNOTATIONS   (ParameterAnnotationsAttribute.FACT_RUNTIME_VISIBLE),
        RUNTIME_INVISIBLE_PARAMETER_ANNOTATIONS (ParameterAnnotationsAttribute.FACT_RUNTIME_INVISIBLE),
        ANNOTATION_DEFAULT            (AnnotationDefaultAttribute.FACT),
        ;
        /**
         * static attribute-name to type map
         */
        private final static Map<String, Type> ms_byOrdinal = initMap();

        private final String          m_name;

        private final Attribute.Factory m_fact;

        Type(Attribute.Factory fact) {
            m_fact = fact;
            // The name comes from the factory, so the map keys always equal the names the
            // factories report.
            m_name = fact.getName();
        }

        /**
         * Pretty print.
         * @return attribute name followed by " Attribute"
         */
        public String toString() { return m_name + " Attribute"; }

        /**
         * @return attribute name
         */
        public String getName () { return m_name; }

        /**
         * @return the associated factory (for instantiating Attribute)
         */
        public Attribute.Factory getFactory()   { return m_fact; }

        /**
         * Map an attribute name string to its factory.
         * @param name attribute name string
         * @return factory of the recognized type, or a generic one otherwise
         */
        public static Attribute.Factory getFactory(final String name) {
            // Lookup is by the exact attribute name string; for example, "AnnotationDefault" maps
            // to the factory of ANNOTATION_DEFAULT.
            final Type type = ms_byOrdinal.get(name);
            if (null != type) return type.m_fact;
            else {
                JavaSLog.loggers.debug.log(
                    "Attribute.make(): using opaque handler for {0}",
                    name
                );
                // A new generic factory is made on each call for an unknown name. It carries that
                // name, so the resulting attribute reports it.
                return new GenericAttribute.Factory(name);
            }
        }

        /**
         * Called from a static field initialiser of the enum, which runs after all constants are
         * constructed, so values() is complete here. If two constants reported the same name, the
         * later one would replace the earlier in the map.
         */
        private static Map<String, Type> initMap() {
            final Map<String, Type> byOrdinal = new HashMap<>();

            for(final Type tp: Type.values())
                byOrdinal.put(tp.m_name, tp);

            return byOrdinal;
        }
    }

    /**
     * Header size: two bytes of name index plus four bytes of length, 2 + 4 = 6.
     */
    static final int ATTR_BASE_LENGTH 
                        = Byte.BYTES*2 + Integer.BYTES;

    public static final AttrFactory FACT = new AttrFactory();

    ////////////////////////////////////////////////////////////////////////////
    private final String         m_attrType;
    private final ConstantPool   m_cpool;
    private final String         m_name;

    /**
     * m_nameIndex and m_length are not final because relocConst shifts the index and adjustLength
     * changes the length.
     */
    private       int            m_nameIndex;
    private       long           m_length;

    protected Attribute(String attrType, ConstantPool cpool, int idx, long len)
        throws MalformedClassFileException
    {
        m_attrType = attrType;
        m_cpool     = cpool;
        m_nameIndex = idx;
        m_length    = len;
        // The name is resolved once here and is not updated when relocConst later shifts
        // m_nameIndex.
        m_name      = ConstInfoUtf8.get(m_cpool, m_nameIndex).getString();
    }

    ///////////////////////////////////////////////////////
    // serialization, size, printing and self test
    ///////////////////////////////////////////////////////
    public final void writeObject(OutputStream output)
        throws IOException
    {
        InstrIO.writeU2(output, m_nameIndex);
        // The stored length is written as read, or as changed through adjustLength; it is not
        // recomputed from getSizeInner.
        InstrIO.writeU4(output, m_length);
        writeObjectInner(output);
    }

    /**
     * Subclass method
     */
    protected abstract void writeObjectInner(OutputStream output)
        throws IOException;

    public final int getSize() {
        // Example: an AnnotationDefault whose value is a single int constant gives 6 + 3 = 9.
        return ATTR_BASE_LENGTH + getSizeInner();
    }

    /**
     * Subclass method
     */
    protected abstract int getSizeInner();

    public final void toString(PrefixedStringBuffer psb) {
        psb.appendln("[#", m_nameIndex, "]", m_name,
                " (length ", m_length, ")");

        // The body is printed one indentation level below the header line.
        toStringInner(psb.incremented());
    }

    /**
     * Subclass method
     */
    protected abstract void toStringInner(PrefixedStringBuffer psb);

    public final void selfTest(ConstantPool cpool)
        throws MalformedClassFileException
    {
        // The name index is checked as a Utf8 entry before the body, and the returned entry is
        // discarded.
        ConstInfoUtf8.get(cpool, m_nameIndex);
        selfTestInner(cpool);

    }

    /**
     * Subclass method
     */
    abstract void selfTestInner(ConstantPool cpool)
        throws MalformedClassFileException;

    ///////////////////////////////////////////////////////
    // Attr member methods
    ///////////////////////////////////////////////////////
    public String getAttrName() { return m_attrType; }
    public String getName() { return m_name; }
    public int getNameIndex() { return m_nameIndex; }
    public long getLength() { return m_length; }

    ConstantPool getConstantPool() { return m_cpool; }

    /**
     * Program counter remapping has no header part, so this only delegates to the subclass hook.
     */
    public final void relocPc(Map<Integer, Integer> hash) {
        relocPcInner(hash);
    }

    protected abstract void relocPcInner(Map<Integer, Integer> hash);

    ///////////////////////////////////////////////////////
    // relocation of constant pool indices
    ///////////////////////////////////////////////////////
    public final void relocConst(int newBase) {
        // The name index is shifted before the body's indexes, all by the same newBase offset.
        m_nameIndex += newBase;
        relocConstInner(newBase);
    }

    /**
     * Subclass method
     */
    protected abstract void relocConstInner(int newBase);

    ///////////////////////////////////////////////////////
    // package-private interface for subclasses
    ///////////////////////////////////////////////////////
    void  adjustLength(long amount) { m_length += amount; }
}
