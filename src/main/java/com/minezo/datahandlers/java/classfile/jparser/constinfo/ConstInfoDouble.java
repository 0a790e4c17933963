/*
 * Represents an 8-byte double constant, read and written as its raw IEEE 754 bits after the tag, 9
 * bytes in all, and counted as two pool slots.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConstInfoDouble extends ConstInfoPrimitive {
 private final double m_value;
 private final Factory m_fact;

 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfo.Factory {

  public static final int LENGTH = 9;   // length of structure (1B tag + 8B double value)

  private Factory () {}

  @Override
  public ConstInfoDouble parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException {
   // readU8 yields the raw 64 bits, which longBitsToDouble reinterprets without any numeric
   // conversion.
   long raw = InstrIO.readU8(is);
   double value = Double.longBitsToDouble(raw);
   return new ConstInfoDouble(constPool, value, this);
  }

  public void emit (ConstantPool constPool, OutputStream os, ConstInfoDouble ci)
  throws IOException {
   ci.emitType(os);
   // convert the double to its raw bits
   long bits = Double.doubleToLongBits(ci.m_value);
   InstrIO.writeU8(os, bits);
  }

  public ConstInfoDouble make (ConstantPool cpool, double value) {
   return new ConstInfoDouble(cpool, value, this);
  }

  public int getSize (ConstInfoDouble ci) {
   // length is constant
   return LENGTH;
  }
 }

 /**
  * The value is final; a different constant needs a new entry from make.
  */
 private ConstInfoDouble (ConstantPool cpool, double value, Factory fact) {
  super(cpool, Type.DOUBLE);
  m_fact = fact;
  m_value = value;
 }

 public void writeObject (OutputStream os) throws IOException {
  getFactory().emit(getConstPool(), os, this);
 }

 public static ConstInfoDouble get (ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoDouble) cpool.getConstInfo(idx, Type.DOUBLE);
 }

 public double getValue () { return m_value; }

 @Override
 public Factory getFactory () { return m_fact; }

 public int getSize () { return getFactory().getSize(this); }

 public void toString (PrefixedStringBuffer psb) {
  getDesc(psb);
  psb.append(m_value);
 }

 @Override
 public int getTableEntryCount () {
  // A double takes this slot and the next, so the following entry's index is two higher.
  return 2;
 }
}
