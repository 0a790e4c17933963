/*
 * Holds one InnerClasses record made of four u2 values, read in this order: inner class index,
 * outer class index, simple-name index and access flags. A zero index means "absent", so the name
 * lookup, the self-test and relocation all skip zero indices, and a zero name index gives the
 * display name "<anonymous>". The name string and the flag bit set are resolved once in the
 * constructor from the pool passed in at that time. Later relocation therefore changes the indices
 * but not these cached values.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.BitDef;
import com.minezo.util.BitSet;
import com.minezo.util.BitSetNormal;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class InnerClassesEntry
extends ClassFileObjectBase
implements ClassFileComponent
{
  //////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - public
  //////////////////////////////////////////////////////////////////////////////

  public static final int LENGTH = 8;

  /**
   * Flag bit manager for inner class access flags.
   */
  private static final BitDef.Mgr ms_accessFlags = new BitDef.Mgr();

  /**
   * Access-flag masks. Each is registered with ms_accessFlags so that describeBitsSet can print
   * the names of the bits that are set in toString.
   */
  public static final BitDef ACC_PUBLIC   = ms_accessFlags.makeBitDef(
                                              0x0001, 16, "PUBLIC");
  public static final BitDef ACC_PRIVATE  = ms_accessFlags.makeBitDef(
                                              0x0002, 16, "PRIVATE");
  public static final BitDef ACC_PROTECTED= ms_accessFlags.makeBitDef(
                                              0x0004, 16, "PROTECTED");
  public static final BitDef ACC_STATIC   = ms_accessFlags.makeBitDef(
                                              0x0008, 16, "STATIC");
  public static final BitDef ACC_FINAL    = ms_accessFlags.makeBitDef(
                                              0x0010, 16, "FINAL");
  public static final BitDef ACC_INTERFACE= ms_accessFlags.makeBitDef(
                                              0x0200, 16, "INTERFACE");
  public static final BitDef ACC_ABSTRACT = ms_accessFlags.makeBitDef(
                                              0x0400, 16, "ABSTRACT");
  public static final BitDef ACC_SYNTHETIC= ms_accessFlags.makeBitDef(
                                              0x1000, 16, "SYNTHETIC");
  public static final BitDef ACC_ANNOTATION=ms_accessFlags.makeBitDef(
                                              0x2000, 16, "ANNOTATION");
  public static final BitDef ACC_ENUM     = ms_accessFlags.makeBitDef(
                                              0x4000, 16, "ENUM");

  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - protected
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor to read class entry.
   */
  InnerClassesEntry(
    final ConstantPool cpool, final InputStream input
  ) throws IOException, MalformedClassFileException {
    // The four reads must follow the class-file field order, because the stream is consumed
    // strictly in sequence.
    inner_class_info_index = InstrIO.readU2(input);
    outer_class_info_index = InstrIO.readU2(input);
    inner_name_index = InstrIO.readU2(input);
    inner_class_access_flags = InstrIO.readU2(input);

    // The pool is consulted only for a positive name index. An index of 0 never reaches the pool
    // and shows as "<anonymous>".
    innerClassName = (0 < inner_name_index) ?
      ConstInfoUtf8.get(cpool, inner_name_index).getString() : "<anonymous>";

    // Wraps the raw flags once. m_accessFlags is final and inner_class_access_flags is never
    // reassigned, so isSet always reflects the flags as read.
    m_accessFlags = new BitSetNormal(inner_class_access_flags);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - public
  //////////////////////////////////////////////////////////////////////////////

  public void writeObject(final OutputStream output) throws IOException {
    // Writes in the same order the constructor reads, so a parsed entry round-trips byte for byte
    // until relocConst alters its indices.
    InstrIO.writeU2(output, inner_class_info_index);
    InstrIO.writeU2(output, outer_class_info_index);
    InstrIO.writeU2(output, inner_name_index);
    InstrIO.writeU2(output, inner_class_access_flags);
  }

  /**
   * Four u2 fields at 2 bytes each give 8.
   */
  public int getSize() { return LENGTH; }

  public void toString(final PrefixedStringBuffer psb) {
    psb.append("inner_class_info: #", inner_class_info_index);
    psb.append(", outer_class_info: #", outer_class_info_index);
    psb.append(", inner_name: [#", inner_name_index, ']', innerClassName);
    // Printed in hex without padding. For example, PUBLIC|STATIC (0x0001 | 0x0008) prints as
    // "0x9".
    psb.append(", inner_class_access_flags: 0x",
               Integer.toString(inner_class_access_flags, 16));
    psb.append(" [");
    // Appends the names of the set bits, using the masks registered above.
    ms_accessFlags.describeBitsSet(psb, m_accessFlags);
    psb.append("]").lineEnd();
  }

  /**
   * Tests a flag against the bit set built in the constructor.
   */
  public boolean isSet(final BitDef flag) {
    return m_accessFlags.isSet(flag);
  }

  /**
   * Resolves each nonzero index through the lookup for its expected kind: Class for the two class
   * indices and Utf8 for the name. Any MalformedClassFileException from a lookup propagates to the
   * caller.
   */
  public void selfTest(final ConstantPool cpool) throws MalformedClassFileException {
    // Perform some simple structural checks.
    if (0 < inner_class_info_index)
      ConstInfoClass.get(cpool, inner_class_info_index);
    if (0 < outer_class_info_index)
      ConstInfoClass.get(cpool, outer_class_info_index);
    if (0 < inner_name_index)
      ConstInfoUtf8.get(cpool, inner_name_index);
  }

  /**
   * Only positive indices are shifted, so "absent" stays 0. For example, with newBase 100 the
   * indices (5, 0, 7) become (105, 0, 107). innerClassName is not recomputed.
   */
  public void relocConst(final int newBase) {
    // All indices greater than 0 refer to entries in constant pool.
    // Offset for program counter are homologous to the index numbers
    // 0-based array.
    if (0 < inner_class_info_index) inner_class_info_index += newBase;
    if (0 < outer_class_info_index) outer_class_info_index += newBase;
    if (0 < inner_name_index) inner_name_index += newBase;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Class Implementation
  //////////////////////////////////////////////////////////////////////////////

  private int inner_class_info_index;
  private int outer_class_info_index;
  private int inner_name_index;
  private int inner_class_access_flags;

  /**
   * Display name cached at construction time and used only by toString.
   */
  private String innerClassName;
  private final BitSet m_accessFlags;
} // class InnerClassesEntry
