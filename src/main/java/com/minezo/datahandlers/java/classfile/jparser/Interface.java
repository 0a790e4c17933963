/*
 * Reads one interfaces table entry, a u2 index that must name a Class constant, and keeps both the
 * index and the class name resolved from it. writeObject and getSize cover only the 2-byte index.
 * relocConst shifts the index for a merged pool but leaves the stored name as it was. selfTest
 * resolves the index again against a given pool.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoClass;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines an interface from a classfile class.
 */
public class Interface extends ClassFileObjectBase
   implements ClassFileComponent
{
   //-------------------------------------------------------------------------
   // Factory class.
   public static final Factory FACT = new Factory();

   //-------------------------------------------------------------------------
   public static class Factory
      extends ClassFileComponent.Factory<Interface>
   {
      private Factory()
      {}

      @Override
      public Interface make(ConstantPool cpool, InputStream input)
         throws IOException, MalformedClassFileException
      {
         // The constructor is private, so instances come from this factory through FACT.
         return (new Interface(cpool, input));
      }
   }

   //-------------------------------------------------------------------------
   private final String m_name;
   /**
    * Not final because relocConst adds the pool offset to it.
    */
   private int m_idx;

   //-------------------------------------------------------------------------
   private Interface(ConstantPool cpool, InputStream input)
      throws IOException, MalformedClassFileException
   {
      m_idx = InstrIO.readU2(input);

      ConstInfoClass classinfo = ConstInfoClass.get(cpool, m_idx);

      // The name is copied once here, and later changes to the index do not refresh it.
      m_name = classinfo.getClassName();
   }

   //-------------------------------------------------------------------------
   @Override
   public void writeObject(OutputStream output)
      throws IOException
   {
      InstrIO.writeU2(output, m_idx);
   }

   //-------------------------------------------------------------------------
   @Override
   public int getSize()
   {
      // A single u2 index.
      return (2);
   }

   //-------------------------------------------------------------------------
   public String getName()
   {
      return m_name;
   }

   //-------------------------------------------------------------------------
   @Override
   public void toString(PrefixedStringBuffer psb)
   {
      // Prints the pool index, then the class name.
      psb.appendln("[#", m_idx, "] ", m_name);
   }

   //-------------------------------------------------------------------------
   // Verifies correctness of entries in constant pool.
   @Override
   public void selfTest(ConstantPool cpool)
      throws MalformedClassFileException
   {
      // The result is discarded; the lookup checks m_idx against cpool.
      ConstInfoClass.get(cpool, m_idx);
   }

   //-------------------------------------------------------------------------
   public void relocConst(int newBase)
   {
      // For example, index 4 with newBase 30 becomes 34.
      m_idx += newBase;
   }
}
