package com.minezo.datahandlers.java.classfile.jparser.constinfo;

import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared base for the reference constants. Each holds a class index and a NameAndType index, kept
 * together in a Ref.
 */
public abstract class ConstInfoRef extends ConstInfo {
  private final Factory<ConstInfoRef> m_fact;

  private Ref m_ref;

  /** Makes available a cpool and also a type field for sub-classing differentiation. */
  protected ConstInfoRef(ConstantPool cpool, Type type, Ref ref, Factory<ConstInfoRef> fact) {
    super(cpool, type);
    m_fact = fact;
    m_ref = ref;
  }

  public void writeObject(OutputStream output) throws IOException {
    getFactory().emit(this, output);
  }

  public int getSize() {
    return getFactory().getSize(this);
  }

  // --- Delegated Getters ---
  public ConstInfoClass getClassConst() {
    return m_ref.getClassConst();
  }

  public ConstInfoNameAndType getNameAndType() {
    return m_ref.getNameAndType();
  }

  /**
   * Throws NullPointerException if the Ref has not been resolved, since the class constant is
   * still null.
   */
  public String getClassName() {
    return m_ref.getClassName();
  }

  /** Gets just the name for the method. No parens, no description. e.g. someName() is "someName". */
  public String getRefName() {
    return m_ref.getRefName();
  }

  /** Full description. e.g. someName(String str) returning boolean is "(Ljava/lang/String;)Z". */
  public String getRefDesc() {
    return m_ref.getRefDesc();
  }

  public String toSimpleString() {
    return m_ref.toSimpleString();
  }

  public void getRefDesc(PrefixedStringBuffer psb) {
    m_ref.getRefDesc(psb);
  }

  @Override
  public Factory<ConstInfoRef> getFactory() {
    return m_fact;
  }

  public void toString(PrefixedStringBuffer psb) {
    getDesc(psb);
    getRefDesc(psb);
  }

  public void selfTest(ConstantPool cpool) throws MalformedClassFileException {
    m_ref.selfTest(cpool);
  }

  public void relocConst(int newBase) {
    m_ref.relocConst(newBase);
  }

  @Override
  public void resolve() throws MalformedClassFileException {
    m_ref.resolve(getConstPool());
  }

  /** @internal */
  public abstract static class Factory<T extends ConstInfoRef> extends ConstInfo.Factory {
    /**
     * One tag byte plus the u2 class index and the u2 NameAndType index.
     */
    public static final int LENGTH = 5;

    Factory() {
    }

    /**
     * Reads the input stream and parses into a <code>Ref</code> object.
     *
     * @param input
     * @return Ref
     * @throws IOException
     */
    Ref makeRef(InputStream input) throws IOException {
      // The class index is read before the NameAndType index. emit() writes them in the same
      // order.
      int classIndex = InstrIO.readU2(input);
      int nameAndTypeIndex = InstrIO.readU2(input);

      return new Ref(classIndex, nameAndTypeIndex, null, null);
    }

    Ref makeRef(int classIndex, int nameAndTypeIndex) {
      return new Ref(classIndex, nameAndTypeIndex, null, null);
    }

    /**
     * Adds the class constant and the NameAndType constant, with their Utf8 entries, to cpool. The
     * returned Ref is already resolved.
     */
    Ref makeRef(ConstantPool cpool, String className, String objectName, String desc) {
      // construct an entire Ref object
      ConstInfoClass classConst = ConstInfoClass.FACT.make(cpool, className);
      int classIndex = cpool.addConst(classConst);

      ConstInfoNameAndType nameAndType = ConstInfoNameAndType.FACT.make(cpool, objectName, desc);
      int nameAndTypeIndex = cpool.addConst(nameAndType);

      return new Ref(classIndex, nameAndTypeIndex, classConst, nameAndType);
    }

    /**
     * Method make takes a <code>Ref</code> object.
     *
     * @param cpool
     * @param ref The <code>Ref</code> object used to construct the object.
     * @return <code>T</code>
     */
    public abstract T make(ConstantPool cpool, Ref ref);

    @Override
    public T parse(ConstantPool constPool, InputStream input)
        throws IOException, MalformedClassFileException {
      Ref ref = makeRef(input);

      return make(constPool, ref);
    }

    /**
     * Method make takes strings defining all the sub-data types.
     *
     * @param cpool
     * @param className The name of the class.
     * @param fieldName The name of the field.
     * @param desc The full description of the field.
     * @return <code>T</code>
     */
    public T make(ConstantPool cpool, String className, String fieldName, String desc) {
      // construct an entire Ref object:
      Ref ref = makeRef(cpool, className, fieldName, desc);

      return make(cpool, ref);
    }

    void emit(T ci, OutputStream output) throws IOException {
      ci.emitType(output);

      InstrIO.writeU2(output, ((ConstInfoRef) ci).m_ref.m_classIndex);
      InstrIO.writeU2(output, ((ConstInfoRef) ci).m_ref.m_nameAndTypeIndex);
    }

    public int getSize(T ci) {
      return LENGTH;
    }
  }

  /** @internal */
  static class Ref {
    private int m_classIndex;

    private int m_nameAndTypeIndex;
    private ConstInfoClass m_classConst;

    private ConstInfoNameAndType m_nameAndType;

    private Ref(int classIndex, int nameAndTypeIndex, ConstInfoClass classConst, ConstInfoNameAndType nameAndType) {
      m_classIndex = classIndex;
      m_nameAndTypeIndex = nameAndTypeIndex;
      m_classConst = classConst;
      m_nameAndType = nameAndType;
    }

    public ConstInfoClass getClassConst() {
      return m_classConst;
    }

    public ConstInfoNameAndType getNameAndType() {
      return m_nameAndType;
    }

    public String getClassName() {
      return m_classConst.getClassName();
    }

    /** Gets just the name for the method. No parens, no description. e.g. someName() is "someName". */
    public String getRefName() {
      return m_nameAndType.getName();
    }

    /** Full description. e.g. someName(String str) returning boolean is "(Ljava/lang/String;)Z". */
    public String getRefDesc() {
      return m_nameAndType.getDesc();
    }

    /**
     * For example, class "java/lang/Object", name "equals" and descriptor "(Ljava/lang/Object;)Z"
     * give "java/lang/Object#equals(Ljava/lang/Object;)Z".
     */
    public String toSimpleString() {
      return m_classConst.getClassName() + "#" + m_nameAndType.getName() + m_nameAndType.getDesc();
    }

    public void getRefDesc(PrefixedStringBuffer psb) {
      psb.append(" [NAT #", m_nameAndTypeIndex, "] [class #", m_classIndex, "] ", toSimpleString());
    }

    public void selfTest(ConstantPool cpool) throws MalformedClassFileException {
      ConstInfoClass.get(cpool, m_classIndex);
      ConstInfoNameAndType.get(cpool, m_nameAndTypeIndex);
    }

    /**
     * Both indexes shift by newBase. The cached constants are kept, so they may point into the old
     * pool until resolve() runs again.
     */
    public void relocConst(int newBase) {
      m_classIndex += newBase;
      m_nameAndTypeIndex += newBase;
    }

    public void resolve(ConstantPool cpool) throws MalformedClassFileException {
      m_classConst = ConstInfoClass.get(cpool, m_classIndex);
      m_nameAndType = ConstInfoNameAndType.get(cpool, m_nameAndTypeIndex);
    }
  }
}
