/*
 * Models one entry of a class file's constant pool and routes parsing by its leading tag.
 * CIFactory reads the one-byte tag and finds the matching Type through an ordinal map. It then
 * hands the rest of the stream to that Type's per-kind factory, which builds the concrete entry
 * bound to the given ConstantPool. Subclasses supply their factory and a resolve step, and write
 * the tag through emitType before their body. getTableEntryCount tells the pool how many slots an
 * entry occupies.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 ** Abstract base class representing constant pool <code>info</code>
 ** structure.
 **/
public abstract class ConstInfo extends ClassFileObjectBase implements ClassFileComponent {

 /**
  * Not final: setConstPool can re-point an entry at another pool, and subclasses read it through
  * getConstPool when resolving and writing.
  */
 private ConstantPool m_constPool;
 private final Type m_type;

 public static final CIFactory FACT = new CIFactory();

 /**
  ** Simple tag-type internal dispatcher that invokes the parsing function for
  ** the sub-type implied by the leading tag byte.
  **/
 public static class CIFactory {

  private CIFactory() {}

  public ConstInfo parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException {
   // An unmapped tag, such as 2, which no Type uses, makes Type.get return null, and the parse
   // fails with MalformedClassFileException before any body bytes are read.
   int tag = InstrIO.readU1(is);
   Type ciType = Type.get(tag);
   if (null == ciType) {
    throw new MalformedClassFileException("Invalid constant type " + tag);
   }
   return ciType.fact.parse(constPool, is);
  }
 }

 ConstInfo (ConstantPool cpool, Type type) {
  m_constPool = cpool;
  m_type = type;
 }

 public Type getType () { return m_type; }

 public void emitType(OutputStream os) throws IOException {
  m_type.writeType(os);
 }

 public abstract Factory getFactory();

 public abstract void resolve() throws MalformedClassFileException;

 public void getDesc (PrefixedStringBuffer psb) {
  // For a CLASS entry this begins the description with Class[7] : ahead of the subclass's own
  // detail.
  psb.append(m_type.name, "[", m_type.ordinal, "] ", ": ");
 }

 ConstantPool getConstPool () { return m_constPool; }

 /**
  * One pool slot by default; LONG and DOUBLE entries override this to 2.
  */
 public int getTableEntryCount () { return 1; }

 public void setConstPool (ConstantPool constPool) {
  m_constPool = constPool;
 }

 public static abstract class Factory<T extends ConstInfo> {

  public static final int LENGTH_TYPE = 1;

  Factory () {}

  public abstract T parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException;
 }

 public static enum Type {

  UTF8(1, "Utf8", ConstInfoUtf8.FACT),
  INTEGER(3, "Integer", ConstInfoInteger.FACT),
  FLOAT(4, "Float", ConstInfoFloat.FACT),
  LONG(5, "Long", ConstInfoLong.FACT),
  DOUBLE(6, "Double", ConstInfoDouble.FACT),
  CLASS(7, "Class", ConstInfoClass.FACT),
  STRING(8, "String", ConstInfoString.FACT),
  FIELDREF(9, "Fieldref", ConstInfoFieldRef.FACT),
  METHODREF(10, "Methodref", ConstInfoMethodRef.FACT),
  INTERFACEMETHODREF(11, "InterfaceMethodref",
                     ConstInfoInterfaceMethodRef.FACT),
  NAMEANDTYPE(12, "NameAndType", ConstInfoNameAndType.FACT);

  private Type(int p_ordinal, String p_name,
               ConstInfo.Factory<ConstInfo> p_fact) {
   ordinal = p_ordinal;
   name = p_name;
   fact = p_fact;
  }

  public final int ordinal;
  public final String name;
  public final ConstInfo.Factory<ConstInfo> fact;

  public void writeType(OutputStream os) throws IOException {
   // Writes the same tag value that CIFactory.parse reads back through Type.get.
   InstrIO.writeU1(os, (short) ordinal);
  }

  public String toString() {
   return ordinal + " [" + name + "]";
  }

  // ordinal integer -> Type map
  private static final Map<Integer, Type> ms_byOrdinal = initMap();

  /**
   * Returns null for a tag with no Type, so callers such as CIFactory.parse must check the result.
   */
  public static Type get(int ord) {
   return ms_byOrdinal.get(ord);
  }

  /**
   * Runs during the enum's static initialization, after every constant exists, so values() is
   * complete; each ordinal is distinct, so no entry overwrites another.
   */
  private static Map<Integer, Type> initMap() {
   Map<Integer, Type> byOrdinal = new HashMap<Integer, Type>();
   for (Type tp : Type.values()) {
    byOrdinal.put(tp.ordinal, tp);
   }
   return byOrdinal;
  }
 }
}
