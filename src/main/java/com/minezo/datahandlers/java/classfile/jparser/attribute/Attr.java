package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;

import java.util.Map;

/**
 * An "Attribute" base class for interface indicator purposes, to differentiate
 * between those which appear on classes, fields, methods, and code.
 *
 */
public interface Attr extends ClassFileComponent {

    /**
     * Get the attribute type name.
     */
    String getAttrName();

    /**
     * Get the attribute name as found in the constant pool.
     */
    String getName();

                  /**
                   * Index of the attribute name in the constant pool, as stored in the attribute
                   * header.
                   */
                  int getNameIndex();
                 /**
                  * The length as held in the header, which can differ from the computed size.
                  */
                 long getLength();

    /**
     * Maps old bytecode offsets to new ones for attributes that refer to code positions.
     */
    void relocPc(Map<Integer, Integer> hash);

    /**
     * Different interface types denote which type of attribute is legal in
     * various contexts.
     */
    public interface All extends Class, Field, Method, Code {}
    /**
     * Common covers the class, field and method contexts but not code.
     */
    public interface Common extends Class, Field, Method   {}
    public interface Code   extends Attr {}
    public interface Method extends Attr {}
    public interface Field  extends Attr {}
    public interface Class  extends Attr {}
}
