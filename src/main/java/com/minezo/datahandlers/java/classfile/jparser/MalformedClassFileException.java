/*
 * Signals a class file whose bytes or constant pool references break the structure the parser
 * expects, and can carry an underlying cause.
 */
package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.datahandlers.java.classfile.TmInstructionException;

public class MalformedClassFileException
   extends TmInstructionException
{
   public MalformedClassFileException(String s)
   {
      super(s);
   }

   public MalformedClassFileException(String s, Throwable th)
   {
      super(s, th);
   }
}
