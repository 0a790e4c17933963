/*
 * Parses, re-serializes, prints, checks and rebases the class-level InnerClasses attribute. The
 * constructor reads a two-byte count and then that many fixed-size entries from the stream, and
 * caches the resulting body length. The base class then drives writing, sizing, printing, checking
 * and constant-pool relocation through the *Inner hooks, and each hook walks the entry array in
 * read order. Program-counter relocation does nothing here, because no entry holds a bytecode
 * offset.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class InnerClassesAttribute extends Attribute
implements Attr.Class
{
  public static final String ATTR_NAME = "InnerClasses";

  /**
   * Factory creating objects of the class in this module based on attribute
   * type names.
   */
  public static final Factory FACT = new Factory();

  /**
   * Count as read from the stream. writeObjectInner writes this field back rather than the array
   * length, so the two must stay equal.
   */
  private int m_numClasses;
  private InnerClassesEntry[] m_classTable;
  /**
   * Body length worked out at parse time from the entries themselves, not taken from the len
   * argument passed to the base class.
   */
  private final int m_totalLen;

  private InnerClassesAttribute(
    final ConstantPool cpool, final int idx, final long len,
    final InputStream input
  ) throws IOException, MalformedClassFileException {
    super(ATTR_NAME, cpool, idx, len);

    m_numClasses = InstrIO.readU2(input);
    m_classTable = new InnerClassesEntry[m_numClasses];
    int length = 0;

    for (int ii=0; ii<m_numClasses; ii++) {
      m_classTable[ii] = new InnerClassesEntry(cpool, input);
      // Each entry adds its fixed size of 8 bytes. For example, 3 entries give 2 + 3*8 = 26 bytes.
      length += m_classTable[ii].getSize();
    }

    // Add 2 for the length of the class count.
    m_totalLen = 2 + length;
  }

  /**
   * Writes the count first and then the entries in the order they were read, so the bytes come out
   * in the same layout that the constructor consumed.
   */
  protected void writeObjectInner(final OutputStream output)
    throws IOException
  {
    InstrIO.writeU2(output, m_numClasses);

    for (InnerClassesEntry ent: m_classTable) {
      ent.writeObject(output);
    }
  }

  protected int getSizeInner() { return m_totalLen; }

  protected void toStringInner(final PrefixedStringBuffer psb) {
    psb.appendln("Classes [count ", m_numClasses, "]:");
    PrefixedStringBuffer psb2 = psb.incremented();
    for (InnerClassesEntry ent: m_classTable) { ent.toString(psb2); }
  }

  protected void selfTestInner(final ConstantPool cpool)
    throws MalformedClassFileException
  {
    for (InnerClassesEntry ent: m_classTable) { ent.selfTest(cpool); }
  }

  /**
   * Hands the pool offset to each entry, which shifts only its nonzero indices.
   */
  protected void relocConstInner(final int newBase) {
    for (InnerClassesEntry ent: m_classTable) { ent.relocConst(newBase); }
  }

  /**
   * Left empty because entries carry only pool indices and access flags, never code offsets.
   */
  protected void relocPcInner(final Map<Integer, Integer> hash) { }

  /**
   * Registers ATTR_NAME with the base factory so that this attribute's name maps to make().
   */
  public static class Factory extends Attribute.Factory {
    Factory() { super(ATTR_NAME); }
    public InnerClassesAttribute make(
      final ConstantPool constPool, final int idx, final long len,
      final InputStream input
    ) throws IOException, MalformedClassFileException
    { return new InnerClassesAttribute(constPool, idx, len, input); }
  }
}
