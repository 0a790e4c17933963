/*
 * Reads one field_info record: access flags, name and descriptor indices into the constant pool,
 * then its attribute table. The Utf8 entries for the name and descriptor are looked up once at
 * construction. The raw indices are kept as well, and writeObject emits those indices, not the
 * strings. relocConst shifts the indices for a merged pool, and selfTest looks them up again in a
 * given pool. Flag bits are matched through BitDef constants registered with one manager, which
 * also names the set bits for toString.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.jparser.attribute.Attr;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoUtf8;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.BitDef;
import com.minezo.util.BitSet;
import com.minezo.util.BitSetNormal;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines a field from a class file.
 */
public class Field extends ClassFileObjectBase
   implements ClassFileComponent
{
   //-------------------------------------------------------------------------
   // Factory class.
   public static final Factory FACT = new Factory();

   //-------------------------------------------------------------------------
   public enum BaseType
   {
      /**
       * Each constant pairs a descriptor type character with a display name, and get looks a type
       * up by that character.
       */
      BYTE   ('B', "BYTE"),
      CHAR   ('C', "CHAR"),
      DOUBLE ('D', "DOUBLE"),
      FLOAT  ('F', "FLOAT"),
      INT    ('I', "INT"),
      LONG   ('J', "LONG"),
      REF    ('L', "OBJECTREF"),
      SHORT  ('S', "SHORT"),
      BOOLEAN('Z', "BOOLEAN"),
      ARRAY  ('[', "ARRAY");

      //----------------------------------------------------------------------
      BaseType(char type, String desc)
      {
         m_type = type;
         m_desc = desc;
      }

      //----------------------------------------------------------------------
      @Override
      public String toString()
      {
         // For example, LONG prints as [J]LONG.
         return ("[" + m_type + "]" + m_desc);
      }

      //----------------------------------------------------------------------
      public static BaseType get(char ch)
      {
         // A character with no constant, such as 'V', gives null.
         return ms_byOrdinal.get(ch);
      }

      //----------------------------------------------------------------------
      private static Map<Character, BaseType> initMap()
      {
         Map<Character, BaseType> byOrdinal = new HashMap<Character, BaseType>();
         // The enum constants are created before this static map is built, so values() already
         // holds all of them.
         for (BaseType type : BaseType.values())
         {
            byOrdinal.put(type.m_type, type);
         }

         return (byOrdinal);
      }

      //----------------------------------------------------------------------
      private static final Map<Character, BaseType> ms_byOrdinal = initMap();

      //----------------------------------------------------------------------
      private final char m_type;
      private final String m_desc;
   }

   //-------------------------------------------------------------------------
   public static class Factory
      extends ClassFileComponent.Factory<Field>
   {
      private Factory()
      {}

      @Override
      public Field make(ConstantPool cpool, InputStream input)
         throws IOException, MalformedClassFileException
      {
         // Field's constructor is private, so reading one from a stream goes through FACT.
         return (new Field(cpool, input));
      }
   }

   //-------------------------------------------------------------------------
   // Define Access Flags.
   private static final BitDef.Mgr ms_accessFlags = new BitDef.Mgr();

   /**
    * ms_accessFlags is declared above these because static fields initialize in textual order and
    * each makeBitDef call uses it.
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
   /**
    * 0x0040 and 0x0080 mean VOLATILE and TRANSIENT here but BRIDGE and VARARGS in Method's
    * separate manager, so bits must be read against the right class.
    */
   public static final BitDef ACC_VOLATILE     =
      ms_accessFlags.makeBitDef(0x0040, 16, "VOLATILE");
   public static final BitDef ACC_TRANSIENT    =
      ms_accessFlags.makeBitDef(0x0080, 16, "TRANSIENT");
   public static final BitDef ACC_SYNTHETIC    =
      ms_accessFlags.makeBitDef(0x1000, 16, "SYNTHETIC");
   public static final BitDef ACC_ENUM         =
      ms_accessFlags.makeBitDef(0x4000, 16, "ENUM");

   //-------------------------------------------------------------------------
   final private short access_flags;
   /**
    * Not final because relocConst shifts it, while the name field keeps the entry it first
    * resolved to.
    */
   private int name_index;
   private int descriptor_index;
   final private Attributes attribute_info;
   private ConstInfoUtf8 name;
   private ConstInfoUtf8 desc;
   /**
    * The same bits as access_flags, held in the form isSet and describeBitsSet use.
    */
   private final BitSet m_accessFlags;

   //-------------------------------------------------------------------------
   private Field(ConstantPool cpool, InputStream input)
      throws IOException, MalformedClassFileException
   {
      // The u2 is narrowed to short, so flags with bit 15 set are stored as negative values.
      access_flags = (short)InstrIO.readU2(input);
      name_index = InstrIO.readU2(input);
      descriptor_index = InstrIO.readU2(input);

      // The resolved entries are kept, so getName and getDesc need no pool later.
      name = ConstInfoUtf8.get(cpool, name_index);
      desc = ConstInfoUtf8.get(cpool, descriptor_index);

      attribute_info = new Attributes(cpool, input);

      m_accessFlags = new BitSetNormal(access_flags);
   }

   //-------------------------------------------------------------------------
   @Override
   public void writeObject(OutputStream output)
      throws IOException
   {
      // Indices are written rather than name and desc, so after relocConst the output points at
      // the shifted pool slots.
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
   public Attr getAttribute(String name)
   {
      return (attribute_info.getAttribute(name));
   }

   //-------------------------------------------------------------------------
   @Override
   public void toString(PrefixedStringBuffer psb)
   {
      psb.appendln("[#", name_index, "]", name.getString());

      PrefixedStringBuffer psb2 = psb.incremented();

      psb2.appendln("Desc: (#", descriptor_index, ")", desc.getString());
      // Masking with 0xFFFF drops the short's sign, so bit 15 prints as 8000 rather than ffff8000.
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
      // Reads from the Utf8 entry kept at construction, which relocConst leaves unchanged.
      return (name.getString());
   }

   //-------------------------------------------------------------------------
   public String getDesc()
   {
      return (desc.getString());
   }

   //-------------------------------------------------------------------------
   public Attributes getAttributes()
   {
      return (attribute_info);
   }

   //-------------------------------------------------------------------------
   @Override
   public void selfTest(ConstantPool cpool)
      throws MalformedClassFileException
   {
      // The results are discarded; the calls repeat the constructor's index lookups against cpool,
      // for example after relocConst.
      ConstInfoUtf8.get(cpool, name_index);
      ConstInfoUtf8.get(cpool, descriptor_index);
      attribute_info.selfTest(cpool);
   }

   //-------------------------------------------------------------------------
   public void relocConst(int newBase)
   {
      // For example, name_index 7 with newBase 20 becomes 27; the cached name and desc entries
      // stay as they were.
      name_index += newBase;
      descriptor_index += newBase;

      attribute_info.relocConst(newBase);
   }
}
