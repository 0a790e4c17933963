/*
 * Base for constant-pool entries that need no self-test, index relocation or resolution, because
 * they point at no other pool entries.
 */
package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;

public abstract class ConstInfoPrimitive extends ConstInfo {
  ConstInfoPrimitive(ConstantPool cpool, Type type) {
    super(cpool, type);
  }

  /** Primitive constants have no dependencies to check. */
  public final void selfTest(ConstantPool cpool) {
  }

  /**
   * Left empty because these entries hold no pool indexes that a new base would shift.
   */
  public void relocConst(int newBase) {
  }

  @Override
  public void resolve() {
  }
}
