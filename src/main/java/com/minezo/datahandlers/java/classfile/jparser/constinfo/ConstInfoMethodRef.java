/*
 * Binds the generic reference entry to the METHODREF tag and adds a way to build one straight from
 * two pool indices.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;

public class ConstInfoMethodRef extends ConstInfoRef {
 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfoRef.Factory {

  private Factory() {}

  /**
   ** Create a <code>ConstInfoRef</code> instance of the appropriate subclass,
   ** given a <code>Ref</code>-subclass instance.
   **/
  @Override
  public ConstInfoMethodRef make (ConstantPool cpool, Ref ref) {
   return new ConstInfoMethodRef(cpool, ref, this);
  }

  public ConstInfoMethodRef make (ConstantPool cpool, int classIdx, int nameAndTypeIdx) {
   // makeRef builds the Ref from the class index and the NameAndType index before the entry is
   // wrapped around it.
   Ref ref = makeRef(classIdx, nameAndTypeIdx);
   return new ConstInfoMethodRef(cpool, ref, this);
  }
 }

 private ConstInfoMethodRef (ConstantPool cpool, Ref ref, Factory fact) {
  super(cpool, Type.METHODREF, ref, fact);
 }

 /**
  * Requests the entry at idx as METHODREF and casts the result.
  */
 public static ConstInfoMethodRef get(ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoMethodRef) cpool.getConstInfo(idx, Type.METHODREF);
 }
}
