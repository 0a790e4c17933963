/*
 * Reads a class file's methods table into Method objects, after the base constructor sets m_count
 * from the input, and finds a method by position or by name. merge appends another table's
 * methods, except those whose names start with '<', and keeps m_count equal to the list size.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines the methods array of a constant pool.
 */
public class Methods extends ClassFileComponentContainerBase
{
   private final List<Method> m_components = new ArrayList<Method>();

   //-------------------------------------------------------------------------
   public Methods(ConstantPool cpool, InputStream input)
      throws IOException, MalformedClassFileException
   {
      super("Methods", cpool, input);

      // Methods are read in stream order, so list position matches table position.
      for (int i=0; i < m_count; ++i)
      {
         Method comp = Method.FACT.make(cpool, input);
         m_components.add(comp);
      }
   }

   //-------------------------------------------------------------------------
   public List<Method> getComponents()
   {
      return (m_components);
   }

   //-------------------------------------------------------------------------
   public Method getMethod(int idx)
   {
      // A position out of range throws IndexOutOfBoundsException.
      return (m_components.get(idx));
   }

   public Method getMethod(String name)
   {
      // Matches by name only, so among overloads the first in table order is returned; null if
      // none match.
      for (Method comp : m_components)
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
      for (Method comp : m_components)
      {
          comp.selfTest(cpool);
      }
   }

   //-------------------------------------------------------------------------
   void addMethod(Method comp)
   {
      m_components.add(comp);
      // Keeps m_count in step with the list.
      ++m_count;
   }

   //-------------------------------------------------------------------------
   void merge(Methods other)
   {
      // Throw out JVM spec here and model the merge very loosely on
      // Map.putAll()...

      for (Method comp : other.m_components)
      {
         // Ignore static initializers, etc.
         if (!comp.getName().startsWith("<"))
         {
            // Names such as <init> and <clinit> are skipped, so this class keeps its own
            // constructors and static initializer. Other methods are added as the same objects,
            // duplicates included.
            addMethod(comp);
         }
      }
   }
}
