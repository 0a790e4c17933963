/*
 * Represents a class reference entry: a two-byte index pointing at a Utf8 entry that holds the
 * class name. Parsing stores only the index and leaves the name null, and resolve later fetches
 * the name from the pool. The make overloads either add a new Utf8 or read an existing one, so the
 * name is set at once. Writing emits the tag and then the index, three bytes in total.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConstInfoClass extends ConstInfo {
 private int m_idx;
 /**
  * Null after parse until resolve runs; setClassName cannot clear it.
  */
 private String m_className;
 private final Factory m_fact;

 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfo.Factory {

  public static final int LENGTH = 3; // length of entire structure (1B tag + 2B index)

  @Override
  public ConstInfoClass parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException {
   int idx = InstrIO.readU2(is);
   // class name is filled in later by resolve()
   return new ConstInfoClass(constPool, idx, null, this);
  }

  public void emit (ConstantPool constPool, OutputStream os, ConstInfoClass ci)
  throws IOException {
   ci.emitType(os);
   InstrIO.writeU2(os, ci.m_idx);
  }

  public ConstInfoClass make (ConstantPool cpool, String className) {
   // The index comes from addConst, so the new entry points at the Utf8 just added.
   ConstInfoUtf8 utf = ConstInfoUtf8.FACT.make(cpool, className);
   int idx = cpool.addConst(utf);
   return new ConstInfoClass(cpool, idx, className, this);
  }

  /**
   ** @param idx Index in constant pool table of the desired ConstInfoUtf8
   **            object.
   **/
  public ConstInfoClass make (ConstantPool cpool, int idx)
  throws MalformedClassFileException {
   // get string from const pool
   ConstInfoUtf8 ciutf8 = ConstInfoUtf8.get(cpool, idx);
   // Any MalformedClassFileException from ConstInfoUtf8.get propagates, and no entry is created.
   return new ConstInfoClass(cpool, idx, ciutf8.getString(), this);
  }

  public int getSize (ConstInfoClass ci) {
   // length is constant
   return LENGTH;
  }
 }

 private ConstInfoClass (ConstantPool cpool, int idx, String className,
                         Factory fact)
 {
  super(cpool, Type.CLASS);
  m_fact = fact;
  m_idx = idx;
  m_className = className;
 }

 public void writeObject (OutputStream os) throws IOException {
  getFactory().emit(getConstPool(), os, this);
 }

 public static ConstInfoClass get (ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoClass) cpool.getConstInfo(idx, Type.CLASS);
 }

 public int getSize () { return getFactory().getSize(this); }

 public String getClassName () { return m_className; }

 public int getIndex () { return m_idx; }

 @Override
 public Factory getFactory () { return m_fact; }

 public void toString (PrefixedStringBuffer psb) {
  getDesc(psb);
  psb.append("[#", m_idx, "] ", m_className);
 }

 /**
  * Only checks that the lookup succeeds; the result is discarded and no state changes.
  */
 public void selfTest (ConstantPool cpool) throws MalformedClassFileException {
  // should have a Utf8 at this index
  ConstInfoUtf8.get(cpool, m_idx);
 }

 public void setClassName (String className) {
  if (null == className) return;
  m_className = className;
 }

 public void setIndex (int index) { m_idx = index; }

 @Override
 public void resolve () throws MalformedClassFileException {
  // Needs the pool to already hold the Utf8 at m_idx, so it runs after the entries are parsed
  // rather than inside parse.
  ConstInfoUtf8 utf8 = ConstInfoUtf8.get(getConstPool(), m_idx);
  m_className = utf8.getString();
 }

 /**
  * Shifts the index without touching the name; for example, index 5 with base 100 becomes 105, so
  * the Utf8 must sit at that new slot.
  */
 public void relocConst(int newBase) {
  m_idx += newBase;
 }

}
