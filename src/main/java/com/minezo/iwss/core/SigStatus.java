package com.minezo.iwss.core;

import com.minezo.framework.msgs.Msgs;

/**
 * Basic class encapsulating the status of an IF action in terms of it's effecting
 *  signature integrity or compromise.
 * 
 **/
public class SigStatus
{
   /**
    * Code used to look up a status; toString shows it with the default text of desc.
    */
   public final int statusCode;   // for lookups
   public final Msgs.Msg desc;    // logging
   public final String statDesc;  // plain text status description
   public final String shortDesc; // plain text short description

   public SigStatus( int code, Msgs.Msg message, String statDescText, String shortDescText )
   {
      statusCode = code;
      desc = message; // the *primary* descriptive tag - at (pre-parameter) logging level
      statDesc = statDescText;
      shortDesc = shortDescText;
   }   
   
   public String getShortDesc()
   {
      return shortDesc;
   }

   @Override
   public String toString()
   {
      // desc must not be null or toString throws.
      return "[" + statusCode + "] " + desc.getDefault();
   }
   
}
