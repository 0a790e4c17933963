/*
 * Parses and re-emits a LineNumberTable code attribute, made of a two-byte count followed by fixed
 * 4-byte entries that pair a start pc with a source line. The entries hold no pool indices, so
 * pool relocation does nothing. Program-counter relocation forwards the old-to-new offset map to
 * every entry, and the printing and self-test hooks just walk the array in order.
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

public class LineNumberTableAttribute extends Attribute
implements Attr.Code
{
  public static final String ATTR_NAME = "LineNumberTable";

  /**
   * Factory creating objects of the class in this module based on attribute
   * type names.
   */
  public static final Factory FACT = new Factory();

  /**
   * Entries in stream order. Writing uses this array's length as the count.
   */
  private final LineNumberTableEntry[] lines;
  /**
   * Body byte length fixed at parse time, since every entry has the same size.
   */
  private final int totalLen;

  private LineNumberTableAttribute(
    final ConstantPool cpool, final int idx, final long len,
    final InputStream input
  ) throws IOException, MalformedClassFileException {
    super(ATTR_NAME, cpool, idx, len);

    final int numElements = InstrIO.readU2(input);
    lines = new LineNumberTableEntry[numElements];

    int length = 0;

    for (int ii = 0; ii < numElements; ii++) {
      lines[ii] = new LineNumberTableEntry(input);
      // Each entry adds 4 bytes. For example, 10 entries give 2 + 40 = 42.
      length += lines[ii].getSize();
    }

    // Add 2 for numElems
    totalLen = length + 2;
  }

  protected void writeObjectInner(final OutputStream output)
    throws IOException
  {
    // The count is taken from the array, so it always matches the number of entries written after
    // it.
    InstrIO.writeU2(output, lines.length);

    for (LineNumberTableEntry line: lines) { line.writeObject(output); }
  }

  protected int getSizeInner() { return totalLen; }

  protected void toStringInner(final PrefixedStringBuffer psb) {
    psb.appendln("Elements [count ", lines.length, "]:");
    PrefixedStringBuffer psb2 = psb.incremented();
    for (LineNumberTableEntry line: lines) { line.toString(psb2); }
  }

  protected void selfTestInner(final ConstantPool cpool)
    throws MalformedClassFileException
  { for (LineNumberTableEntry line: lines) { line.selfTest(cpool); } }

  /**
   * Left empty because line-number entries reference no constant-pool entries.
   */
  protected void relocConstInner(final int newBase) { }

  /**
   * Each entry remaps its own start pc through the shared map.
   */
  protected void relocPcInner(final Map<Integer, Integer> hash) {
    for (LineNumberTableEntry line: lines) { line.relocPc(hash); }
  }

  /**
   * Factory class used to create objects of the containing module type.
   */
  public static class Factory extends Attribute.Factory {
    Factory() { super(ATTR_NAME); }
    public LineNumberTableAttribute make(
      final ConstantPool constPool, final int idx, final long len,
      final InputStream input
    ) throws IOException, MalformedClassFileException
    { return new LineNumberTableAttribute(constPool, idx, len, input); }
  }
}
