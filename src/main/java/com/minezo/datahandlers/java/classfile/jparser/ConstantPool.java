/*
 * Holds a class file's constant pool as a list indexed exactly like the pool. Slot 0 and the slot
 * after each two-slot entry are left null. The constructor parses every entry first and only then
 * resolves them, so an entry can refer to an index that comes later in the stream. writeObject,
 * getSize, toString, selfTest and relocConst all walk the same list and skip the null slots.
 * Entries added later through addConst or merge keep the padding and the separate method ref list
 * in step.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfo;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.classfile.util.InstrIO;
import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the Java classfile constant pool structure.
 */
public class ConstantPool extends ClassFileObjectBase
{
   /**
    * Position i in this list is constant pool index i. Null marks index 0 and the unused slot
    * after a long or double, so size() equals the class file's constant_pool_count.
    */
   private final List<ConstInfo> m_constants = new ArrayList<ConstInfo>();
   /**
    * Method ref entries in the order they were added, including any added after parsing.
    */
   private final List<ConstInfoMethodRef> m_methodrefs = new ArrayList<ConstInfoMethodRef>();

   //-------------------------------------------------------------------------
   public ConstantPool(InputStream input)
      throws IOException, MalformedClassFileException
   {
      // The count is one more than the highest index, so a count of 5 gives entries at indices 1
      // to 4.
      int poolCount = InstrIO.readU2(input);

      // Index 0 is never a real entry; this placeholder keeps list positions equal to pool
      // indices.
      m_constants.add(null);
      // addConst returns the next index, skipping the extra slot of long/double entries
      for (int ii = 1; ii < poolCount; )
      {
         ConstInfo cinfo = ConstInfo.FACT.parse(this, input);
         ii = addConst(cinfo, m_constants, m_methodrefs, ii);
      }

      // Resolution waits until every entry is in the list, because an entry may name a higher
      // index than its own.
      for (ConstInfo ci : m_constants)
      {
         if (null == ci)
         {
            continue;
         }

         ci.resolve();
      }
   }

   //-------------------------------------------------------------------------
   public void writeObject(OutputStream output)
      throws IOException
   {
      // The list size already counts slot 0 and the padding slots, so it is written back as the
      // count, while only real entries are serialized.
      InstrIO.writeU2(output, m_constants.size());
      for (ConstInfo ci : m_constants)
      {
         if (null == ci)
         {
            continue;
         }

         ci.writeObject(output);
      }
   }

   //-------------------------------------------------------------------------
   public int getSize()
   {
      // Starts at 2 bytes for the count itself; null slots add nothing.
      int ret = 2;
      for (ConstInfo ci : m_constants)
      {
         if (null == ci)
         {
            continue;
         }

         ret += ci.getSize();
      }

      return ret;
   }

   // Informational methods
   public int getCount()
   {
      return m_constants.size();
   }

   public ConstInfo getCI(int idx)
   {
      // An index past the end gives null, as do index 0 and padding slots.
      if (m_constants.size() <= idx)
      {
         return null;
      }

      return m_constants.get(idx);
   }

   public ConstInfo getCIChecked(int idx)
      throws MalformedClassFileException
   {
      // Index 0 and indices at or past the count are rejected before the list is touched.
      if (idx <= 0 || idx >= getCount())
      {
         throw new MalformedClassFileException
            ("Constant pool index out of range: " + idx);
      }

      ConstInfo ci = m_constants.get(idx);
      // A padding slot after a long or double is in range but is still not a valid index.
      if (null == ci)
      {
         throw new MalformedClassFileException("Bad constant pool index: "+idx);
      }

      return ci;
   }

   public void checkIndex(int idx)
      throws MalformedClassFileException
   {
      getCIChecked(idx);
   }

   public ConstInfo getConstInfo(int idx, ConstInfo.Type type)
      throws MalformedClassFileException
   {
      ConstInfo ci = getCIChecked(idx);
      // For example, a Utf8 entry requested as a Class fails here, and the message names the
      // expected type.
      if (ci.getType() != type)
      {
         throw new MalformedClassFileException(type.name + " constant expected");
      }

      return ci;
   }

   public List<ConstInfoMethodRef> getMethodRefs()
   {
      // Returns the live list, so callers also see entries added later.
      return (m_methodrefs);
   }

   @Override
   public void toString(PrefixedStringBuffer psb)
   {
      // ii counts every slot, nulls included, so each printed # matches the entry's pool index.
      int ii=0;
      for (ConstInfo ci : m_constants)
      {
         if(null != ci)
         {
            psb.append("#"+ii+": ");
            ci.toString(psb);
            psb.lineEnd();
         }
         ++ii;
      }
   }

   public void selfTest()
      throws MalformedClassFileException
   {
      for (ConstInfo ci : m_constants)
      {
         if (null == ci)
         {
            continue;
         }

         ci.selfTest(this);
      }
   }

   // Used by instrumentation to add constants for instrumentation because
   // they are used in instrumentation and not in the original code.
   // Returns: index of const pool entry added
   public int addConst(ConstInfo c)
   {
      // The new entry's index is the current size; a long or double also uses up the next index,
      // e.g. size 10 returns 10 and leaves size 12.
      int ret = m_constants.size();
      addConst(c, m_constants, m_methodrefs, m_constants.size());

      return ret;
   }

   public void relocConst(int newBase)
   {
      for (ConstInfo ci : m_constants)
      {
         if (null == ci)
         {
            continue;
         }

         ci.relocConst(newBase);
      }
   }

   /**
    * Appends each real entry of cpool; the entry at cpool index i lands at this pool's former size
    * plus i minus 1, so with 20 slots here cpool's #1 becomes #20. The same objects are added and
    * re-pointed at this pool. The indices they hold are not changed here.
    */
   void merge(ConstantPool cpool)
   {
      // Throw out JVM spec here and model the merge very loosely on
      // Map.putAll()...

      for (ConstInfo ci : cpool.m_constants)
      {
         if (null == ci)
         {
            continue;
         }

         ci.setConstPool(this);
         addConst(ci);
      }
   }

   //-------------------------------------------------------------------------
   private static int addConst(
      ConstInfo ci, List<ConstInfo> constants, List<ConstInfoMethodRef> methodrefs, int currCount
   )
   {
      int newCount = currCount;
      constants.add(ci);
      newCount += 1;

      // Long and double take two pool indices, so the null keeps the following entry at the right
      // index.
      if (2 == ci.getTableEntryCount())
      {
         constants.add(null);
         newCount += 1;
      }

      if (ci instanceof ConstInfoMethodRef)
      {
         methodrefs.add((ConstInfoMethodRef)ci);
      }

      // The next free index, which is currCount plus 1, or plus 2 for a two-slot entry.
      return (newCount);
   }
}
