/*
 * Parses and re-emits a LocalVariableTable code attribute: a two-byte count followed by fixed
 * 10-byte entries, each read with the constant pool so it can resolve its name and descriptor.
 * Pool relocation and program-counter relocation are both forwarded to every entry. The self-test
 * validates against the pool held by the base class rather than the pool argument.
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

public class LocalVariableTableAttribute extends Attribute
implements Attr.Code
{
  public static final String ATTR_NAME = "LocalVariableTable";

  /**
   * Factory creating objects of the class in this module based on attribute
   * type names.
   */
  public static final Factory FACT = new Factory();

  /**
   * Entries in stream order. Writing and printing take the count from this array.
   */
  private final LocalVariableTableEntry[] varTable;
  /**
   * Body byte length fixed at parse time.
   */
  private final int totalLen;

  private LocalVariableTableAttribute(
    final ConstantPool cpool, final int idx,
    final long len, final InputStream input
  ) throws IOException, MalformedClassFileException {
    super(ATTR_NAME, cpool, idx, len);

    final int numElements = InstrIO.readU2(input);
    varTable = new LocalVariableTableEntry[numElements];

    int length = 0;

    for (int ii = 0; ii < numElements; ii++) {
      varTable[ii] = new LocalVariableTableEntry(cpool, input);
      // Each entry adds 10 bytes. For example, 4 entries give 2 + 40 = 42.
      length += varTable[ii].getSize();
    }

    // Add 2 for numElements
    totalLen = length + 2;
  }

  protected void writeObjectInner(final OutputStream output)
    throws IOException
  {
    // The count comes from the array length, so it always agrees with the entries that follow.
    InstrIO.writeU2(output, varTable.length);

    for (LocalVariableTableEntry ent: varTable) { ent.writeObject(output); }
  }

  protected int getSizeInner() { return totalLen; }

  protected void toStringInner(final PrefixedStringBuffer psb) {
    psb.appendln("Elements [count ", varTable.length, "]:");
    PrefixedStringBuffer psb2 = psb.incremented();
    for (LocalVariableTableEntry ent: varTable) { ent.toString(psb2); }
  }

  /**
   * Checks run against getConstantPool(), the pool stored by the base class, not against the cpool
   * argument.
   */
  protected void selfTestInner(final ConstantPool cpool)
    throws MalformedClassFileException
  { for (LocalVariableTableEntry ent: varTable) { ent.selfTest(getConstantPool()); } }

  /**
   * Passes the offset on to each entry, which shifts both of its pool indices.
   */
  protected void relocConstInner(final int newBase)
  { for (LocalVariableTableEntry ent: varTable) { ent.relocConst(newBase); } }

  /**
   * Each entry remaps its start pc and then its end pc using the same map.
   */
  protected void relocPcInner(final Map<Integer, Integer> hash) {
    for (LocalVariableTableEntry ent: varTable) { ent.relocPc(hash); }
  }

  /**
   * Factory class used to create objects of the containing module type.
   */
  public static class Factory extends Attribute.Factory {
    Factory() { super(ATTR_NAME); }
    public LocalVariableTableAttribute make(
      final ConstantPool constPool, final int idx, final long len,
      final InputStream input
    ) throws IOException, MalformedClassFileException
    { return new LocalVariableTableAttribute(constPool, idx, len, input); }
  }
}
