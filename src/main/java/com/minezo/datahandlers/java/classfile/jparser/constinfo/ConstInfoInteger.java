/*
 * Represents a 4-byte int constant written straight after the tag, 5 bytes in all, taking one pool
 * slot. Entries created by parse and by make both keep a reference to the shared FACT factory.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConstInfoInteger extends ConstInfoPrimitive {
 private final int m_value;
 private final Factory m_fact;

 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfo.Factory {

  public static final int LENGTH = 5;   // length of structure (1B tag + 4B integer value)

  private Factory () {}

  @Override
  public ConstInfoInteger parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException {
   // The cast keeps the low 32 bits, so an unsigned value above Integer.MAX_VALUE turns negative;
   // for example, 0xFFFFFFFF reads as -1.
   int value = (int) InstrIO.readU4(is);
   return new ConstInfoInteger(constPool, value, this);
  }

  public void emit (ConstantPool constPool, OutputStream os, ConstInfoInteger ci)
  throws IOException {
   ci.emitType(os);
   InstrIO.writeU4(os, ci.m_value);
  }

  public ConstInfoInteger make (ConstantPool cpool, int value) {
   return new ConstInfoInteger(cpool, value, this);
  }

  public int getSize (ConstInfoInteger ci) {
   // length is constant
   return LENGTH;
  }
 }

 /**
  * m_fact is the factory that built this entry, and writeObject and getSize route through it.
  */
 private ConstInfoInteger (ConstantPool cpool, int value, Factory fact) {
  super(cpool, Type.INTEGER);
  m_fact = fact;
  m_value = value;
 }

 public void writeObject (OutputStream os) throws IOException {
  getFactory().emit(getConstPool(), os, this);
 }

 /**
  * Requests the entry at idx as INTEGER and casts it to this class.
  */
 public static ConstInfoInteger get (ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoInteger) cpool.getConstInfo(idx, Type.INTEGER);
 }

 public int getValue () { return m_value; }

 @Override
 public Factory getFactory () { return m_fact; }

 public int getSize () { return getFactory().getSize(this); }

 public void toString (PrefixedStringBuffer psb) {
  getDesc(psb);
  psb.append(m_value);
 }
}
