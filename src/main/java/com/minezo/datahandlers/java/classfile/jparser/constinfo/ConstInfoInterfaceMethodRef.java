/*
 * Binds the generic reference entry to the INTERFACEMETHODREF tag, supplying only the subtype, its
 * factory and a typed lookup. The reference data and handling come from ConstInfoRef.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;

public class ConstInfoInterfaceMethodRef extends ConstInfoRef {
 public static final Factory FACT = new Factory();

 public static class Factory extends ConstInfoRef.Factory {

  private Factory() {}

  /**
   ** Create a <code>ConstInfoRef</code> instance of the appropriate subclass,
   ** given a <code>Ref</code>-subclass instance.
   **/
  @Override
  public ConstInfoInterfaceMethodRef make(ConstantPool cpool, Ref ref) {
   return new ConstInfoInterfaceMethodRef(cpool, ref, this);
  }
 }

 private ConstInfoInterfaceMethodRef (ConstantPool cpool, Ref ref, Factory fact) {
  super(cpool, Type.INTERFACEMETHODREF, ref, fact);
 }

 /**
  * Asks the pool for the entry at idx as INTERFACEMETHODREF and casts the result to this class.
  */
 public static ConstInfoInterfaceMethodRef get(ConstantPool cpool, int idx)
 throws MalformedClassFileException {
  return (ConstInfoInterfaceMethodRef) cpool.getConstInfo(idx, Type.INTERFACEMETHODREF);
 }
}
