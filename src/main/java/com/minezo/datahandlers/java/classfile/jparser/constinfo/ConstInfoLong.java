/*
 * Represents an 8-byte long constant written after the tag, 9 bytes in all, and counted as two
 * pool slots, like a double.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConstInfoLong extends ConstInfoPrimitive {
 private final long m_value;
 private final Factory m_fact;

 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfo.Factory {

  public static final int LENGTH = 9;   // length of structure (1B tag + 8B long value)

  private Factory () {}

  @Override
  public ConstInfoLong parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException {
   // Read as a signed 64-bit value, so the bits map directly onto the long with no cast.
   long value = InstrIO.readS8(is);
   return new ConstInfoLong(constPool, value, this);
  }

  public void emit (ConstantPool constPool, OutputStream os, ConstInfoLong ci)
  throws IOException {
   ci.emitType(os);
   // Writes the same 64 bits back after the tag, giving the 9-byte structure.
   InstrIO.writeU8(os, ci.m_value);
  }

  public ConstInfoLong make (ConstantPool cpool, long value) {
   return new ConstInfoLong(cpool, value, this);
  }

  public int getSize (ConstInfoLong ci) {
   // length is constant
   return LENGTH;
  }
 }

 /**
  * The value is final; a different constant needs a new entry from make.
  */
 private ConstInfoLong (ConstantPool cpool, long value, Factory fact) {
  super(cpool, Type.LONG);
  m_fact = fact;
  m_value = value;
 }

 public void writeObject (OutputStream os) throws IOException {
  getFactory().emit(getConstPool(), os, this);
 }

 public static ConstInfoLong get (ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoLong) cpool.getConstInfo(idx, Type.LONG);
 }

 public long getValue () { return m_value; }

 @Override
 public Factory getFactory () { return m_fact; }

 public int getSize () { return getFactory().getSize(this); }

 public void toString (PrefixedStringBuffer psb) {
  getDesc(psb);
  psb.append(m_value);
 }

 @Override
 public int getTableEntryCount () {
  // The entry takes this slot and the next, so a long at index 4 puts the following entry at index
  // 6.
  return 2;
 }
}
