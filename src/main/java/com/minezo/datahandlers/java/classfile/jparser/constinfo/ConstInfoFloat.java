/*
 * Represents a 4-byte float constant stored as raw IEEE 754 bits after the tag, 5 bytes in all,
 * taking one pool slot.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConstInfoFloat extends ConstInfoPrimitive {
 private final float m_value;
 private final Factory m_fact;

 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfo.Factory {

  public static final int LENGTH = 5;   // length of structure (1B tag + 4B float value)

  private Factory () {}

  @Override
  public ConstInfoFloat parse (ConstantPool constPool, InputStream is)
  throws IOException, MalformedClassFileException {
   // The cast keeps the low 32 bits of readU4's result, and intBitsToFloat reinterprets them; for
   // example, 0x3F800000 becomes 1.0f.
   int raw = (int) InstrIO.readU4(is);
   float value = Float.intBitsToFloat(raw);
   return new ConstInfoFloat(constPool, value, this);
  }

  public void emit (ConstantPool constPool, OutputStream os, ConstInfoFloat ci)
  throws IOException {
   ci.emitType(os);
   // convert the float to its raw bits
   int bits = Float.floatToIntBits(ci.m_value);
   InstrIO.writeU4(os, bits);
  }

  public ConstInfoFloat make (ConstantPool cpool, float value) {
   return new ConstInfoFloat(cpool, value, this);
  }

  public int getSize (ConstInfoFloat ci) {
   // length is constant
   return LENGTH;
  }
 }

 /**
  * The value is final; make creates a fresh entry rather than changing an existing one.
  */
 private ConstInfoFloat (ConstantPool cpool, float value, Factory fact) {
  super(cpool, Type.FLOAT);
  m_fact = fact;
  m_value = value;
 }

 public void writeObject (OutputStream os) throws IOException {
  getFactory().emit(getConstPool(), os, this);
 }

 public static ConstInfoFloat get (ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoFloat) cpool.getConstInfo(idx, Type.FLOAT);
 }

 public float getValue () { return m_value; }

 @Override
 public Factory getFactory () { return m_fact; }

 /**
  * Always 5, the same as Factory.LENGTH, whatever the value.
  */
 public int getSize () { return getFactory().getSize(this); }

 public void toString (PrefixedStringBuffer psb) {
  getDesc(psb);
  psb.append(m_value);
 }
}
