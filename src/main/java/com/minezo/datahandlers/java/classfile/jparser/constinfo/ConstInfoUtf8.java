package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.JavaSLog;
import com.minezo.datahandlers.java.classfile.jparser.ClassFileObjectBase;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * ConstInfoUtf8 represents string data in the constant pool.
 *
 * <pre>
UTF8_tag               1        u2   length;  
                                u1   bytes[length];
 * </pre>
 */
public class ConstInfoUtf8 extends ConstInfo {
  public static final Factory FACT = new Factory();

  private final Factory m_fact;
  private String m_value;
  private byte[] m_byteValue = null;

  /**
   * byteValue is null when the value comes from make() or setValue(). getBytes() then fills it in
   * lazily.
   */
  private ConstInfoUtf8(ConstantPool cpool, byte[] byteValue, String value, Factory fact) {
    super(cpool, Type.UTF8);
    m_fact = fact;
    m_byteValue = byteValue;
    m_value = value;
  }

  public void writeObject(OutputStream output) throws IOException {
    getFactory().emit(getConstPool(), output, this);
  }

  public static ConstInfoUtf8 get(ConstantPool cpool, int idx) throws MalformedClassFileException {
    return (ConstInfoUtf8) cpool.getConstInfo(idx, Type.UTF8);
  }

  public int getSize() {
    return getFactory().getSize(this);
  }

  /**
   * Gets the String encoded here, in a manner suitable for appropriately using "string handling".
   *
   * @return The String.
   * @see #getStringDisplay(com.minezo.util.PrefixedStringBuffer)
   */
  public String getString() {
    return m_value;
  }

  /**
   * Returns a somewhat "pretty" <code>PrefixedStringBuffer</code> version of the <code>String</code> encoded here.
   *
   * @param psb Data will be appended to this object.
   * @see #getString
   */
  public void getStringDisplay(PrefixedStringBuffer psb) {
    // Escapes only newline, carriage return and tab. Other control characters are printed as they
    // are.
    String ret = m_value.replace("\n", "\\n");
    ret = ret.replace("\r", "\\r");
    ret = ret.replace("\t", "\\t");

    psb.append('"', ret, '"');
  }

  @Override
  public Factory getFactory() {
    return m_fact;
  }

  public void toString(PrefixedStringBuffer psb) {
    getDesc(psb);
    getStringDisplay(psb);
  }

  public byte[] getBytes() {
    if (null == m_byteValue) { // created by make(...) or changed by setValue(...)
      // Uses getUTF8Bytes(m_value). The length written by emit() and counted by getSize() comes
      // from these bytes.
      m_byteValue = getUTF8Bytes(m_value);
    }

    // already set if this was created by the parser
    return m_byteValue;
  }

  public void selfTest(ConstantPool cpool) {
  }

  /**
   * Set the value of the String described by this <code>ConstInfoUtf8</code>. Its best to <code>setValue(String)</code> on the
   * <code>ConstInfoString</code> though.
   *
   * @param val The String you want this <code>ConstInfoUtf8</code> object to hold.
   */
  public void setValue(String val) {
    // A null value is stored as "", so getBytes() and getStringDisplay() never see null.
    if (null != val) {
      m_value = val;
    } else {
      m_value = "";
    }

    // The cached bytes are recomputed on the next getBytes().
    m_byteValue = null;

  }

  public void relocConst(int newBase) {
    // NOP
  }

  @Override
  public void resolve() {
    // NOP
  }

  /**
   * Only logs a warning when cond is false. It does not throw, so parsing goes on.
   */
  private static void guarantee_property(boolean cond, String msg) {
    if (cond) {
      return;
    }

    JavaSLog.loggers.warn.log(msg);
  }

  private static void classfile_parse_error(String msg) {
    JavaSLog.loggers.warn.log(msg);
  }

  /**
   * Supplementary characters are stored as a three byte sequence for the high surrogate and a three byte sequence for the
   * low surrogate. The six byte sequence is the same as the surrogate pair in CESU-8 encoding
   *
   * @param buffer
   * @param off
   * @return boolean
   */
  private static boolean is_supplementary_character(byte[] buffer, int off) {
    // Expects six bytes from off: ED Ax xx ED Bx xx. The caller checks that off + 5 is in range.
    if (((buffer[0 + off] & 0xff) == 0xED) &&
        ((buffer[1 + off] & 0xf0) == 0xA0) &&
        ((buffer[2 + off] & 0xc0) == 0x80) &&
        ((buffer[3 + off] & 0xff) == 0xED) &&
        ((buffer[4 + off] & 0xf0) == 0xB0) &&
        ((buffer[5 + off] & 0xc0) == 0x80))
      return true;
    else
      return false;
  }

  private static char get_supplementary_character(byte[] buffer, int off) {
    // The result is cast to char, so bits above 16 are cut off. The value is only computed, and
    // the caller does not use it.
    return (char) (0x10000 + ((buffer[1 + off] & 0x0f) << 16) + ((buffer[2 + off] & 0x3f) << 10) + ((buffer[4 + off] & 0x0f) << 6) +
                   (buffer[5 + off] & 0x3f));
  }

  /* Check if the UTF8 buffer is legal (modified) UTF8 format,
   *  logging a warning at the first illegal char.
   *     Range    #   Bit Pattern
   *      -------  -   ---------------------------
   *      U+0000   1   00000000
   *      000000d  2   110ddddd
   *      10dddddd
   *      000ddddd 3   1110dddd
   *      10dddddd
   *      10dddddd
   *      U+10000  6   11101101 1010dddd 10dddddd
   *      11101101 1011dddd 10dddddd
   *
   * @param buffer
   */
  private static void verify_legal_utf8(byte[] buffer) {
    // Stops at the first illegal sequence and logs it. It never throws, and parse() does not call
    // it.
    for (int i = 0; i < buffer.length; i++) {
      // A raw zero byte is illegal here. Zero must use the two-byte form C0 80.
      if (buffer[i] == 0) {
        classfile_parse_error("Illegal UTF8 string in constant pool - null char at " + i);
        return;
      } else if ((buffer[i] & 0x80) != 0) {
        // buffer[i] & 0x80 is set, therefore multi-byte
        // A supplementary character is encoded as six bytes,
        // the same as the surrogate pair in CESU-8 encoding.
        if (((i + 5) < buffer.length) && is_supplementary_character(buffer, i)) {
          get_supplementary_character(buffer, i);

          i += 5; // bump index over these 6 bytes
        } else {
          int high = (buffer[i] & 0xff) >> 4;
          // upper 4 bits are 0xc or 0xd -- 2 bytes
          if (high == 0x0c || high == 0x0d) {
            char tval = (char) ((buffer[i] & 0x1f) << 6);

            i++; // bump index to next
            if ((i < buffer.length) && ((buffer[i] & 0xc0) == 0x80)) {
              tval += (buffer[i] & 0x3f);
            } else {
              classfile_parse_error("Illegal UTF8 string in constant pool - illegal 2 byte form");
              return;
            }

            // an overlong 2 byte form is only allowed for the null char
            if ((tval != 0) && (tval < 0x80)) {
              classfile_parse_error("Illegal UTF8 string in constant pool - illegal 2 byte form");
              return;
            }
          } else if (high == 0x0e) {
            char tval = (char) ((buffer[i] & 0x0f) << 12);

            i += 2; // we are moving over 2 bytes
            // After the jump, i points at the third byte. Both continuation bytes must have the
            // 10xxxxxx form.
            if ((i < buffer.length) && ((buffer[i - 1] & 0xc0) == 0x80) && ((buffer[i] & 0xc0) == 0x80)) {
              tval += ((buffer[i - 1] & 0x3f) << 6) + (buffer[i] & 0x3f);
            } else {
              classfile_parse_error("Illegal UTF8 string in constant poo - illegal 3 byte forml");
              return;
            }

            // Values under 0x800 fit in two bytes, so a three-byte form for them is overlong.
            if (tval < 0x0800) {
              classfile_parse_error("Illegal UTF8 string in constant poo - illegal 3 byte forml");
              return;
            }
          } else {
            classfile_parse_error("Illegal UTF8 string in constant pool - illegal upper 4 bits value at " + i);
            return;
          }
        }
      } // end: if ((buffer[i] & 0x80) != 0 )
    }
  }

  public static class Factory extends ConstInfo.Factory {
    /** Length of the tag and the leading u2 length, not including the string bytes. */
    public static final int LENGTH_BASE = 3; // 1 + 2

    private Factory() {
    }

    @Override
    public ConstInfoUtf8 parse(ConstantPool constPool, InputStream input) throws IOException, MalformedClassFileException {
      int len = InstrIO.readU2(input);

      byte[] byteValue = ClassFileObjectBase.readBytes(input, len);
      // Decodes the bytes as modified UTF-8, falling back to standard UTF-8 for malformed data. The
      // raw bytes are kept, so emit() writes back what was read.
      String value = decodeModifiedUtf8(byteValue);

      return new ConstInfoUtf8(constPool, byteValue, value, this);
    }

    private static String decodeModifiedUtf8(byte[] bytes) throws IOException {
      byte[] withLen = new byte[bytes.length + 2];
      withLen[0] = (byte) (bytes.length >> 8);
      withLen[1] = (byte) bytes.length;
      System.arraycopy(bytes, 0, withLen, 2, bytes.length);
      try {
        return new DataInputStream(new ByteArrayInputStream(withLen)).readUTF();
      } catch (UTFDataFormatException e) {
        return new String(bytes, "UTF-8");
      }
    }

    public void emit(ConstantPool constPool, OutputStream output, ConstInfoUtf8 ci) throws IOException {
      ci.emitType(output);
      byte[] bytes = ci.getBytes();

      // The length is written as u2, so byte arrays longer than 65535 do not fit this field.
      InstrIO.writeU2(output, bytes.length);

      output.write(bytes);
    }

    public ConstInfoUtf8 make(ConstantPool cpool, String value) {
      ConstInfoUtf8 ret = new ConstInfoUtf8(cpool, null, value, this);

      return ret;
    }

    public int getSize(ConstInfoUtf8 ci) {
      // Calls getBytes(), which may encode and cache the bytes on first use.
      return LENGTH_BASE + ci.getBytes().length;
    }
  }
}
