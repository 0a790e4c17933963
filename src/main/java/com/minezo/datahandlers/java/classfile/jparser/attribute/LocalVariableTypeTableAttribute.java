/*
 * Parses and re-emits a LocalVariableTypeTable code attribute: a two-byte count followed by that
 * many entries, each read with the constant pool. The body length is the count field plus the sum
 * of the entry sizes, fixed at parse time. The write, print, self-test and both relocation hooks
 * walk the entries in stream order, and the self-test uses the pool held by the base class rather
 * than the argument.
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

public class LocalVariableTypeTableAttribute extends Attribute
implements Attr.Code
{
  public static final String ATTR_NAME = "LocalVariableTypeTable";

  /**
   * Factory creating objects of the class in this module based on attribute
   * type names.
   */
  public static final Factory FACT = new Factory();

  /**
   * Entries in stream order. Writing and printing take the count from this array.
   */
  private final LocalVariableTypeTableEntry[] varTable;
  /**
   * Body byte length computed once in the constructor.
   */
  private final int totalLen;

  private LocalVariableTypeTableAttribute(
    final ConstantPool cpool, final int idx,
    final long len, final InputStream input
  ) throws IOException, MalformedClassFileException {
    super(ATTR_NAME, cpool, idx, len);

    final int numElements = InstrIO.readU2(input);
    varTable = new LocalVariableTypeTableEntry[numElements];

    int length = 0;

    for (int ii = 0; ii < numElements; ii++) {
      varTable[ii] = new LocalVariableTypeTableEntry(cpool, input);
      // The length adds up each entry's reported size, then the constructor adds 2 for the count
      // field.
      length += varTable[ii].getSize();
    }

    // Add 2 for numElements
    totalLen = 2 + length;
  }

  protected void writeObjectInner(final OutputStream output)
    throws IOException
  {
    // The count comes from the array length, so it always matches the number of entries written
    // after it.
    InstrIO.writeU2(output, varTable.length);

    for (LocalVariableTypeTableEntry ent: varTable) { ent.writeObject(output); }
  }

  protected int getSizeInner() { return totalLen; }

  protected void toStringInner(final PrefixedStringBuffer psb) {
    psb.appendln("Elements [count ", varTable.length, "]:");
    PrefixedStringBuffer psb2 = psb.incremented();
    for (LocalVariableTypeTableEntry ent: varTable) { ent.toString(psb2); }
  }

  /**
   * Validates against getConstantPool(), the pool stored by the base class, not against the cpool
   * argument.
   */
  protected void selfTestInner(final ConstantPool cpool)
    throws MalformedClassFileException
  { for (LocalVariableTypeTableEntry ent: varTable) { ent.selfTest(getConstantPool()); } }

  protected void relocConstInner(final int newBase)
  { for (LocalVariableTypeTableEntry ent: varTable) { ent.relocConst(newBase); } }

  /**
   * Each entry remaps its own code offsets using the shared old-to-new map.
   */
  protected void relocPcInner(final Map<Integer, Integer> hash) {
    for (LocalVariableTypeTableEntry ent: varTable) { ent.relocPc(hash); }
  }

  /**
   * Factory class used to create objects of the containing module type.
   */
  public static class Factory extends Attribute.Factory {
    Factory() { super(ATTR_NAME); }
    public LocalVariableTypeTableAttribute make(
      final ConstantPool constPool, final int idx, final long len,
      final InputStream input
    ) throws IOException, MalformedClassFileException
    { return new LocalVariableTypeTableAttribute(constPool, idx, len, input); }
  }
}
