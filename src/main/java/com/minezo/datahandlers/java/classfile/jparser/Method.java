/*
 * Reads one method_info record: access flags, name and descriptor indices into the constant pool,
 * then its attribute table. The Code and Exceptions attributes can be fetched from that table. The
 * name and descriptor strings are copied at construction. The raw indices are what writeObject
 * emits and what getNameIndex and getDescIndex return for building calls. relocConst shifts those
 * indices for a merged pool, and selfTest looks them up again in a given pool.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.jparser.attribute.CodeAttribute;
import com.minezo.datahandlers.java.classfile.jparser.attribute.ExceptionsAttribute;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.BitDef;
import com.minezo.util.BitSet;
import com.minezo.util.BitSetNormal;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines a method from a class file.
 */
public class Method extends ClassFileObjectBase
   implements ClassFileComponent
{
   //-------------------------------------------------------------------------
   // Factory class.
   public static final Factory FACT = new Factory();

   //-------------------------------------------------------------------------
   public static class Factory
      extends ClassFileComponent.Factory<Method>
   {
      private Factory()
      {}

      @Override
      public Method make(ConstantPool cpool, InputStream input)
         throws IOException, MalformedClassFileException
      {
         // The constructor is private, so parsing a method goes through FACT.
         return (new Method(cpool, input));
      }
   }

   //-------------------------------------------------------------------------
   // Access flags.
   private static final BitDef.Mgr ms_accessFlags = new BitDef.Mgr();

   /**
    * ms_accessFlags is declared above these because static fields initialize in order and each
    * makeBitDef call uses it.
    */
   public static final BitDef ACC_PUBLIC       =
      ms_accessFlags.makeBitDef(0x0001, 16, "PUBLIC");
   public static final BitDef ACC_PRIVATE      =
      ms_accessFlags.makeBitDef(0x0002, 16, "PRIVATE");
   public static final BitDef ACC_PROTECTED    =
      ms_accessFlags.makeBitDef(0x0004, 16, "PROTECTED");
   public static final BitDef ACC_STATIC       =
      ms_accessFlags.makeBitDef(0x0008, 16, "STATIC");
   public static final BitDef ACC_FINAL        =
      ms_accessFlags.makeBitDef(0x0010, 16, "FINAL");
   public static final BitDef ACC_SYNCHRONIZED =
      ms_accessFlags.makeBitDef(0x0020, 16, "SYNCHRONIZED");
   /**
    * 0x0040 and 0x0080 are BRIDGE and VARARGS here but VOLATILE and TRANSIENT in Field's separate
    * manager.
    */
   public static final BitDef ACC_BRIDGE       =
      ms_accessFlags.makeBitDef(0x0040, 16, "BRIDGE");
   public static final BitDef ACC_VARARGS      =
      ms_accessFlags.makeBitDef(0x0080, 16, "VARARGS");
   public static final BitDef ACC_NATIVE       =
      ms_accessFlags.makeBitDef(0x0100, 16, "NATIVE");
   public static final BitDef ACC_ABSTRACT     =
      ms_accessFlags.makeBitDef(0x0400, 16, "ABSTRACT");
   public static final BitDef ACC_STRICT       =
      ms_accessFlags.makeBitDef(0x0800, 16, "STRICT");
   public static final BitDef ACC_SYNTHETIC    =
      ms_accessFlags.makeBitDef(0x1000, 16, "SYNTHETIC");

   //-------------------------------------------------------------------------
   // JVMS 4.6-A. Methods
   private final short access_flags;
   /**
    * Not final because relocConst shifts it; the name string stays as resolved before any shift.
    */
   private int name_index;
   private int descriptor_index;
   private final Attributes attribute_info;

   //-------------------------------------------------------------------------
   private final BitSet m_accessFlags;
   /**
    * Copied strings, so getName and getDesc do not depend on the pool after parsing.
    */
   private String name;
   private String desc;

   //-------------------------------------------------------------------------
   private Method(ConstantPool cpool, InputStream input)
      throws IOException, MalformedClassFileException
   {
      // The cast to short stores flags with bit 15 set as negative values.
      access_flags = (short)InstrIO.readU2(input);
      name_index = InstrIO.readU2(input);
      descriptor_index = InstrIO.readU2(input);

      // getString is taken at once, so later changes to the pool entry do not show in getName.
      name = ConstInfoUtf8.get(cpool, name_index).getString();
      desc = ConstInfoUtf8.get(cpool, descriptor_index).getString();

      attribute_info = new Attributes(cpool, input);

      m_accessFlags = new BitSetNormal(access_flags);
   }

   //-------------------------------------------------------------------------
   @Override
   public void writeObject(OutputStream output)
      throws IOException
   {
      // Indices rather than strings are written, so relocated indices appear in the output.
      InstrIO.writeU2(output, access_flags);
      InstrIO.writeU2(output, name_index);
      InstrIO.writeU2(output, descriptor_index);

      attribute_info.writeObject(output);
   }

   //-------------------------------------------------------------------------
   @Override
   public int getSize()
   {
      // 6 bytes is three u2 values of 2 bytes each.
      return (
         6 // access_flags + name_index + descriptor
         + attribute_info.getSize()
      );
   }

   //-------------------------------------------------------------------------
   @Override
   public void toString(PrefixedStringBuffer psb)
   {
      psb.appendln("[#", name_index, "]", name);

      PrefixedStringBuffer psb2 = psb.incremented();

      psb2.appendln("Desc: (#", descriptor_index, ")", desc);
      // The 0xFFFF mask prints the flags unsigned, for example 8000 instead of ffff8000.
      psb2.append("Access Flags: 0x", Integer.toHexString(0xFFFF & access_flags), " [");
      ms_accessFlags.describeBitsSet(psb2, m_accessFlags);
      psb2.appendln("]");

      attribute_info.toString(psb2);

      psb2.lineEnd();
   }

   //-------------------------------------------------------------------------
   public short getAccessFlags()
   {
      return (access_flags);
   }

   //-------------------------------------------------------------------------
   public boolean isSet(BitDef flag)
   {
      return (m_accessFlags.isSet(flag));
   }

   //-------------------------------------------------------------------------
   public String getName()
   {
      return (name);
   }

   //-------------------------------------------------------------------------
   public String getDesc()
   {
      return (desc);
   }

   //-------------------------------------------------------------------------
   public CodeAttribute getCodeAttribute()
   {
      // Looked up in attribute_info on each call, not cached.
      return CodeAttribute.get(attribute_info);
   }

   //-------------------------------------------------------------------------
   public ExceptionsAttribute getExceptionsAttribute()
   {
      return ExceptionsAttribute.get(attribute_info);
   }

   //-------------------------------------------------------------------------
   // For use in adding method calls to instrument methods of target classfile.
   public int getNameIndex()
   {
      // Returns the index after any relocConst shift, unlike getName, which keeps the string
      // parsed at construction.
      return name_index;
   }

   public int getDescIndex()
   {
      return descriptor_index;
   }

   //-------------------------------------------------------------------------
   @Override
   public void selfTest(ConstantPool cpool)
      throws MalformedClassFileException
   {
      // The results are discarded; the lookups check the indices against cpool, for example after
      // relocConst.
      ConstInfoUtf8.get(cpool, name_index);
      ConstInfoUtf8.get(cpool, descriptor_index);
      attribute_info.selfTest(cpool);
   }

   //-------------------------------------------------------------------------
   public void relocConst(int newBase)
   {
      // For example, descriptor_index 12 with newBase 40 becomes 52; the name and desc strings
      // stay as parsed.
      name_index += newBase;
      descriptor_index += newBase;

      attribute_info.relocConst(newBase);
   }
}
