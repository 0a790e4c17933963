package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A String constant holds a u2 index of the Utf8 entry that carries its text.
 */
public class ConstInfoString extends ConstInfo {
  public static final Factory FACT = new Factory();

  private final Factory m_fact;

  /** The index of the ConstInfoUtf8 which holds the value */
  private int m_idx;

  private ConstInfoUtf8 m_ciutf8;

  private ConstInfoString(ConstantPool cpool, int utf8Index, ConstInfoUtf8 ciutf8, Factory fact) {
    super(cpool, Type.STRING);
    m_fact = fact;
    m_ciutf8 = ciutf8;
    m_idx = utf8Index;
  }

  public void writeObject(OutputStream output) throws IOException {
    getFactory().emit(getConstPool(), output, this);
  }

  public static ConstInfoString get(ConstantPool cpool, int idx) throws MalformedClassFileException {
    return (ConstInfoString) cpool.getConstInfo(idx, Type.STRING);
  }

  public int getSize() {
    return getFactory().getSize(this);
  }

  /**
   * Returns the full String for proper programmatic purposes, or an empty String if not yet resolved. When using .toString
   * you get "beautified" things such as escaped newlines, tabs, etc. instead.
   */
  public String getString() {
    // Entries from parse() have no Utf8 reference until resolve() runs, so they read as "".
    if (null == m_ciutf8) {
      return "";
    }

    return m_ciutf8.getString();
  }

  @Override
  public Factory getFactory() {
    return m_fact;
  }

  public void toString(PrefixedStringBuffer psb) {
    getDesc(psb);
    psb.append("[#", m_idx, "] ");
    // Throws NullPointerException if the entry has not been resolved.
    m_ciutf8.getStringDisplay(psb);
  }

  public void selfTest(ConstantPool cpool) throws MalformedClassFileException {
    ConstInfoUtf8.get(cpool, m_idx);
  }

  /**
   * Explicitly set the value of the String. Adds a new <code>ConstInfoUtf8</code> holding the value and points this
   * constant at it.
   *
   * @param value The String you want this <code>ConstInfoString</code> object to hold.
   * @throws com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException
   */
  public void setValue(String value) throws MalformedClassFileException {
    // Uses a new Utf8 entry, so other constants that use the old index keep their text.
    m_ciutf8 = ConstInfoUtf8.FACT.make(getConstPool(), value);
    m_idx = getConstPool().addConst(m_ciutf8);
  }

  @Override
  public void resolve() throws MalformedClassFileException {
    m_ciutf8 = ConstInfoUtf8.get(getConstPool(), m_idx);
  }

  public void relocConst(int newBase) {
    m_idx += newBase;
  }

  public static class Factory extends ConstInfo.Factory {
    /**
     * One tag byte plus the u2 Utf8 index.
     */
    public static final int LENGTH = 3; // 1 + 2

    private Factory() {
    }

    @Override
    public ConstInfoString parse(ConstantPool constPool, InputStream input) throws IOException, MalformedClassFileException {
      int utf8Index = InstrIO.readU2(input);

      return new ConstInfoString(constPool, utf8Index, null, this);
    }

    public void emit(ConstantPool constPool, OutputStream output, ConstInfoString ci) throws IOException {
      ci.emitType(output);
      InstrIO.writeU2(output, ci.m_idx);
    }

    /**
     * Adds the Utf8 entry to cpool but not this String constant.
     */
    public ConstInfoString make(ConstantPool cpool, String val) {
      ConstInfoUtf8 ciutf8 = ConstInfoUtf8.FACT.make(cpool, val);
      int utf8Index = cpool.addConst(ciutf8);
      return new ConstInfoString(cpool, utf8Index, ciutf8, this);
    }

    /**
     * Method make. Unlike make(ConstantPool,String), no new <code>ConstInfoUtf8</code> is added; the existing one at
     * <code>utf8Index</code> is used.
     *
     * @param cpool
     * @param utf8Index The index to the <code>ConstInfoUtf8</code> holding the value.
     * @return ConstInfoString
     * @see #make(ConstantPool,String)
     */
    public ConstInfoString make(ConstantPool cpool, int utf8Index) throws MalformedClassFileException {
      // Throws MalformedClassFileException if utf8Index is not a Utf8 entry, so a bad index fails
      // here and not later.
      ConstInfoUtf8 ciutf8 = ConstInfoUtf8.get(cpool, utf8Index);
      return new ConstInfoString(cpool, utf8Index, ciutf8, this);
    }

    public int getSize(ConstInfoString ci) {
      return LENGTH;
    }
  }
}
