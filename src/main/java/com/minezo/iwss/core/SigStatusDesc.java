package com.minezo.iwss.core;

import com.minezo.framework.msgs.Msgs;

/**
 * Basic class allowing capture of basic signature metadata stuff to be 
 *  associated with an instance of a SigStatus
 * 
 **/
public class SigStatusDesc
{
   public final SigStatus status;
   public final Msgs.Msg reason;
   
   /**
    * Pairs a status with the reason for it; both are kept as given.
    */
   public SigStatusDesc( SigStatus sigStatus, Msgs.Msg reasonMsg )
   {
     status = sigStatus;
     reason = reasonMsg;
   }


   @Override
   public String toString()
   {
      // Both status and reason must be non-null for this to work.
      return status.toString() + ": " + reason.getDefault();
   }

}
