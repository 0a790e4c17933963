/*
 * Binds the generic reference entry to the FIELDREF tag. The reference data and handling come from
 * ConstInfoRef, and this class supplies only the subtype, its factory and a typed lookup.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;

public class ConstInfoFieldRef extends ConstInfoRef {
 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfoRef.Factory {

  private Factory() {}

  /**
   ** Create a <code>ConstInfoRef</code> instance of the appropriate subclass,
   ** given a <code>Ref</code>-subclass instance.
   **/
  @Override
  public ConstInfoFieldRef make(ConstantPool cpool, Ref ref) {
   return new ConstInfoFieldRef(cpool, ref, this);
  }
 }

 private ConstInfoFieldRef (ConstantPool cpool, Ref ref, Factory fact) {
  super(cpool, Type.FIELDREF, ref, fact);
 }

 /**
  * Asks the pool for the entry at idx as FIELDREF and casts the result to this class.
  */
 public static ConstInfoFieldRef get (ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoFieldRef) cpool.getConstInfo(idx, Type.FIELDREF);
 }
}
