/*
 * Holds one line-number record: a two-byte start pc followed by a two-byte source line. Only
 * start_pc can change after parsing, through relocPc, and line_number is written back exactly as
 * read.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ClassFileComponent;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class LineNumberTableEntry
extends ClassFileObjectBase
implements ClassFileComponent
{
  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - public
  //////////////////////////////////////////////////////////////////////////////

  public static final int LENGTH = 4;

  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - protected
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  LineNumberTableEntry(final InputStream input) throws IOException {
    // Read order matches the record layout: start pc first, then line number.
    start_pc = InstrIO.readU2(input);
    line_number = InstrIO.readU2(input);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Interface ClassFileComponent Implementation - public
  //////////////////////////////////////////////////////////////////////////////

  public void writeObject(final OutputStream output) throws IOException {
    InstrIO.writeU2(output, start_pc);
    InstrIO.writeU2(output, line_number);
  }

  /**
   * Two u2 fields give 4 bytes.
   */
  public int getSize() { return LENGTH; }

  public void toString(final PrefixedStringBuffer psb) {
    psb.appendln("Start PC: ", start_pc, ", Line Number: ", line_number);
  }

  /**
   * Left empty because the entry has no pool references to validate.
   */
  public void selfTest(final ConstantPool cpool)
    throws MalformedClassFileException
  {
  }

  public void relocConst(final int newBase) { }

  /**
   * Looks up the old start pc in the map. A mapped value of -1 leaves the pc unchanged, and any
   * other value replaces it. For example, {12→20} turns 12 into 20, while {12→-1} keeps 12. The
   * result is unboxed into an int, so start_pc has to be a key in the map.
   */
  public void relocPc(final Map<Integer, Integer> hash) {
    int itg = hash.get(start_pc);
    if (itg != -1) start_pc = itg;
  }

  // //////////////////////////////////////////////////////////////////////////////
  // Class Implementation
  // /////////////////////////////////////////////////////////////////////////////

  private int start_pc;
  private int line_number;
}
