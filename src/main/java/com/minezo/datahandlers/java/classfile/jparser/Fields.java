/*
 * Reads a class file's fields table into Field objects, after the base constructor sets m_count
 * from the same input, and finds a field by position or by name. merge appends another table's
 * fields and keeps m_count equal to the list size.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines the fields array of a constant pool.
 */
public class Fields extends ClassFileComponentContainerBase
{
   private final List<Field> m_components = new ArrayList<Field>();

   //-------------------------------------------------------------------------
   public Fields(ConstantPool cpool, InputStream input)
      throws IOException, MalformedClassFileException
   {
      super ("Fields", cpool, input);

      // Fields follow in the stream and are read in order, so list position equals table position.
      for (int i=0; i < m_count; ++i)
      {
         Field comp = Field.FACT.make(cpool, input);
         m_components.add(comp);
      }
   }

   //-------------------------------------------------------------------------
   public List<Field> getComponents()
   {
      return (m_components);
   }

   //-------------------------------------------------------------------------
   public Field getField(int idx)
   {
      // A position out of range throws IndexOutOfBoundsException from the list.
      return (m_components.get(idx));
   }

   public Field getField(String name)
   {
      // Returns the first field with that name, or null; names may repeat after merge.
      for (Field comp : m_components)
      {
         if (comp.getName().equals(name))
         {
            return (comp);
         }
      }
      return (null);
   }

   //-------------------------------------------------------------------------
   public void selfTest(ConstantPool cpool)
      throws MalformedClassFileException
   {
      for (Field comp : m_components)
      {
          comp.selfTest(cpool);
      }
   }

   //-------------------------------------------------------------------------
   void addField(Field comp)
   {
      m_components.add(comp);
      // m_count must rise with the list so the two stay equal.
      ++m_count;
   }

   //-------------------------------------------------------------------------
   void merge(Fields other)
   {
      // Throw out JVM spec here and model the merge very loosely on
      // Map.putAll()...

      for (Field comp : other.m_components)
      {
         // The same Field objects are shared with other, not copied, and duplicates are kept.
         addField(comp);
      }
   }
}
