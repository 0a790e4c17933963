/*
 * Reads a class file's interfaces table into Interface objects, after the base constructor sets
 * m_count from the input, and finds an entry by position or by class name. merge appends another
 * table's entries and keeps m_count equal to the list size.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines the interfaces array of a constant pool.
 */
public class Interfaces extends ClassFileComponentContainerBase
{
   private final List<Interface> m_components = new ArrayList<Interface>();

   //-------------------------------------------------------------------------
   public Interfaces(ConstantPool cpool, InputStream input)
      throws MalformedClassFileException, IOException
   {
      super("Interfaces", cpool, input);

      // Entries are read in stream order, so list position matches table position.
      for (int i=0; i < m_count; ++i)
      {
         Interface comp = Interface.FACT.make(cpool, input);
         m_components.add(comp);
      }
   }

   //-------------------------------------------------------------------------
   public List<Interface> getComponents()
   {
      return (m_components);
   }

   //-------------------------------------------------------------------------
   public Interface getInterface(int idx)
   {
      return (m_components.get(idx));
   }

   //-------------------------------------------------------------------------
   public Interface getInterface(String name)
   {
      // Compares against the name resolved at parse time; the first match wins, and null means
      // none.
      for (Interface comp : m_components)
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
      for (Interface comp : m_components)
      {
         // Each entry checks its own index against cpool.
         comp.selfTest(cpool);
      }
   }

   //-------------------------------------------------------------------------
   void addInterface(Interface comp)
   {
      m_components.add(comp);
      // Keeps m_count in step with the list.
      ++m_count;
   }

   //-------------------------------------------------------------------------
   void merge(Interfaces other)
   {
      // Throw out JVM spec here and model the merge very loosely on
      // Map.putAll()...

      for (Interface comp : other.m_components)
      {
         // Entries are appended as the same objects, with no check for an interface already
         // present.
         addInterface(comp);
      }
   }
}
