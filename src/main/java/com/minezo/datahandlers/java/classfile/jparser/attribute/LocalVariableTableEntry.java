/*
 * Holds one local-variable record of five u2 values: start pc, range length, name index,
 * descriptor index and local slot. Unlike inner-class entries, no index is treated as optional, so
 * both pool lookups and the relocation shift apply unconditionally. The name and descriptor
 * strings are resolved once at construction time, so later relocation updates the indices but not
 * these cached strings. Program-counter relocation rewrites the start and the length together so
 * that the variable's range follows the moved code.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

class LocalVariableTableEntry
extends ClassFileObjectBase
implements ClassFileComponent
{
  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - public
  //////////////////////////////////////////////////////////////////////////////

  public static final int LENGTH = 10;

  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - protected
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  LocalVariableTableEntry(
    final ConstantPool cpool, final InputStream input
  ) throws IOException, MalformedClassFileException {
    // The five reads follow the record layout, and the order matters because the stream is
    // consumed sequentially.
    start_pc = InstrIO.readU2(input);
    life_length = InstrIO.readU2(input);
    name_index = InstrIO.readU2(input);
    desc_index = InstrIO.readU2(input);
    stack_index = InstrIO.readU2(input);

    // Both indices must name Utf8 entries in the pool at parse time. Zero is not special-cased
    // here.
    varName = ConstInfoUtf8.get(cpool, name_index).getString();
    varDesc = ConstInfoUtf8.get(cpool, desc_index).getString();
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - public
  //////////////////////////////////////////////////////////////////////////////

  public void writeObject(final OutputStream output) throws IOException {
    InstrIO.writeU2(output, start_pc);
    InstrIO.writeU2(output, life_length);
    InstrIO.writeU2(output, name_index);
    InstrIO.writeU2(output, desc_index);
    InstrIO.writeU2(output, stack_index);
  }

  /**
   * Five u2 fields give 10 bytes.
   */
  public int getSize() { return LENGTH; }

  public void toString(final PrefixedStringBuffer psb) {
    psb.append("Start PC: ", start_pc);
    psb.append(", Length: ", life_length);
    // stack_index is the local-variable slot, shown with an "L#" prefix.
    psb.append(", Stack Idx: L#", stack_index);
    psb.append(", Name: [#", name_index, ']', varName);
    psb.append(", Desc: [#", desc_index, ']', varDesc);
    psb.appendln();
  }

  /**
   * Resolves both indices as Utf8 entries. A failing lookup's exception propagates to the caller.
   */
  public void selfTest(final ConstantPool cpool)
    throws MalformedClassFileException
  { // Some simple structural checks.
    ConstInfoUtf8.get(cpool, name_index);
    ConstInfoUtf8.get(cpool, desc_index);
  }

  /**
   * Both indices are shifted unconditionally, while stack_index is left alone because it is a
   * local slot, not a pool index. For example, name 8 and descriptor 9 with newBase 50 become 58
   * and 59.
   */
  public void relocConst(final int newBase) {
    // All index that is greater than 0 refers to entries in constant pool.
    // Offset for program counter are homologous to the index numbers
    // 0-based array.
    name_index += newBase;
    desc_index += newBase;
  }

  /**
   * An unmapped start pc leaves the whole entry unchanged.
   */
  void relocPc(final Map<Integer, Integer> hash) {
    if (!hash.containsKey(start_pc)) return;
    // The old end pc has to be computed before start_pc is overwritten, otherwise it would be
    // built from the new start.
    int endPc = start_pc + life_length;
    start_pc = hash.get(start_pc);

    // If the end pc is unmapped, the start has already moved but the length is kept, so the range
    // shifts as a block. For example, start 10 and length 5 with the map {10→20, 15→27} end up as
    // start 20 and length 7.
    if (!hash.containsKey(endPc)) return;
    endPc = hash.get(endPc);
    life_length = endPc - start_pc;
  }

  // //////////////////////////////////////////////////////////////////////////////
  // Class Implementation
  // /////////////////////////////////////////////////////////////////////////////

  private int start_pc;
  private int life_length;
  private int name_index;
  private int desc_index;
  private int stack_index;

  /**
   * Cached at construction time for toString and not refreshed by relocConst.
   */
  private String varName;
  private String varDesc;
}
