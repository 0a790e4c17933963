package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A NameAndType constant holds two u2 indexes into the pool, each naming a Utf8 entry. The strings
 * stay null until resolve() runs or the entry is built from strings.
 */
public class ConstInfoNameAndType extends ConstInfo {
  public static final Factory FACT = new Factory();

  private final Factory m_fact;

  /**
   * The two <code>int</code> indexes into the <code>ConstInfoUtf8</code> leading to the <code>m_name</code> and
   * <code>m_desc</code>, respectively.
   */
  private int m_nameIndex, m_descIndex;

  /**
   * The two full Strings of the name and description.
   *
   * @see #m_nameIndex
   * @see #m_descIndex
   */
  private String m_name, m_desc;

  private ConstInfoNameAndType(ConstantPool cpool, int nameIdx, int descIdx, String name, String desc,
      Factory fact) {
    super(cpool, Type.NAMEANDTYPE);
    m_fact = fact;
    m_nameIndex = nameIdx;
    m_descIndex = descIdx;
    m_name = name;
    m_desc = desc;
  }

  public void writeObject(OutputStream output) throws IOException {
    getFactory().emit(getConstPool(), output, this);
  }

  /**
   * Throws MalformedClassFileException when the pool entry at idx does not have NAMEANDTYPE type,
   * so the cast only sees matching entries.
   */
  public static ConstInfoNameAndType get(ConstantPool cpool, int idx) throws MalformedClassFileException {
    return (ConstInfoNameAndType) cpool.getConstInfo(idx, Type.NAMEANDTYPE);
  }

  public String getName() {
    return m_name;
  }

  /** get the full description of this <code>ConstInfoNameAndType</code> */
  public String getDesc() {
    return m_desc;
  }

  @Override
  public Factory getFactory() {
    return m_fact;
  }

  public int getSize() {
    return getFactory().getSize(this);
  }

  public void toString(PrefixedStringBuffer psb) {
    getDesc(psb);

    psb.append("[#", m_nameIndex, "]([# ", m_descIndex, "]): ", m_name, "(", m_desc, ")");
  }

  /**
   * Only checks that both indexes reach Utf8 entries. It leaves m_name and m_desc unchanged.
   */
  public void selfTest(ConstantPool cpool) throws MalformedClassFileException {
    ConstInfoUtf8.get(cpool, m_nameIndex);
    ConstInfoUtf8.get(cpool, m_descIndex);
  }

  @Override
  public void resolve() throws MalformedClassFileException {
    m_name = ConstInfoUtf8.get(getConstPool(), m_nameIndex).getString();
    m_desc = ConstInfoUtf8.get(getConstPool(), m_descIndex).getString();
  }

  /**
   * Shifts both indexes by the same base when this entry moves into a larger pool. For example,
   * index 4 with base 10 becomes 14. Any cached strings stay the same.
   */
  public void relocConst(int newBase) {
    m_nameIndex += newBase;
    m_descIndex += newBase;
  }

  public static class Factory extends ConstInfo.Factory {
    /**
     * One tag byte plus two u2 indexes: 1 + 2 + 2 = 5 bytes.
     */
    public static final int LENGTH = 5;

    private Factory() {
    }

    @Override
    public ConstInfoNameAndType parse(ConstantPool constPool, InputStream input) throws IOException, MalformedClassFileException {
      int nameIndex = InstrIO.readU2(input);
      int descIndex = InstrIO.readU2(input);

      // Names stay null here. getName() and getDesc() return null until resolve() is called.
      return new ConstInfoNameAndType(constPool, nameIndex, descIndex, null, null, this);
    }

    public void emit(ConstantPool constPool, OutputStream output, ConstInfoNameAndType ci) throws IOException {
      ci.emitType(output);
      // The name index is written before the descriptor index. This matches the read order in
      // parse().
      InstrIO.writeU2(output, ci.m_nameIndex);
      InstrIO.writeU2(output, ci.m_descIndex);
    }

    /**
     * Method make. Should be called with indexes.
     *
     * @param cpool
     * @param nameIdx Index to the Utf8 of the name
     * @param descIdx Index to the Utf8 of the description
     * @return ConstInfoNameAndType
     */
    public ConstInfoNameAndType make(ConstantPool cpool, int nameIdx, int descIdx) {
      // The strings are left null, so resolve() must run before getName() or getDesc() give a
      // value.
      return new ConstInfoNameAndType(cpool, nameIdx, descIdx, null, null, this);
    }

    /**
     * Method make. Should be called with Strings.
     *
     * @param cpool
     * @param name The String defining the name of the <code>namedType</code>.
     * @param desc The String defining the description of the <code>namedType</code>.
     * @return ConstInfoNameAndType
     */
    public ConstInfoNameAndType make(ConstantPool cpool, String name, String desc) {
      ConstInfoUtf8 uname = ConstInfoUtf8.FACT.make(cpool, name);
      ConstInfoUtf8 udesc = ConstInfoUtf8.FACT.make(cpool, desc);

      int nameIndex = cpool.addConst(uname);
      int descIndex = cpool.addConst(udesc);
      return new ConstInfoNameAndType(cpool, nameIndex, descIndex, name, desc, this);
    }

    public int getSize(ConstInfoNameAndType ci) {
      return LENGTH;
    }
  }
}
