/*
 * Comparators that order CertHandle objects by common name, certificate type, expiry time,
 * blacklist status or associated URL, each offered as shared ascending and descending constants.
 * The public compare casts both arguments, asks the subclass's compareInner for the raw order,
 * turns a tie into 1 and then negates the result for descending order.
 */
package com.minezo.iwss.certadmin;

import com.minezo.iwss.certutil.CertHandle;

import java.util.Comparator;

/**
 * Implements the raw Comparator, so compare takes Object and any argument that is not a CertHandle
 * fails with ClassCastException.
 */
public abstract class CertCompare
   implements Comparator
   {
   public static final CertCompare ORDER_BY_COMMON_NAME_ASC    = new CCCommonName(true);
   public static final CertCompare ORDER_BY_CERT_TYPE_ASC      = new CCType(true);
   public static final CertCompare ORDER_BY_EXPIRE_DATE_ASC    = new CCExpireDate(true);
   public static final CertCompare ORDER_BY_STATUS_ASC         = new CCStatus(true);
   public static final CertCompare ORDER_BY_URL_ASC            = new CCURL(true);
 
   public static final CertCompare ORDER_BY_COMMON_NAME_DESC   = new CCCommonName(false);
   public static final CertCompare ORDER_BY_CERT_TYPE_DESC     = new CCType(false);
   public static final CertCompare ORDER_BY_EXPIRE_DATE_DESC   = new CCExpireDate(false);
   public static final CertCompare ORDER_BY_STATUS_DESC        = new CCStatus(false);
   public static final CertCompare ORDER_BY_URL_DESC           = new CCURL(false);

   /**
    * True keeps compareInner's sign; false negates it in compare.
    */
   private final boolean m_ascendingOrder;
   
   protected CertCompare(boolean ascendingOrder)
      {
      m_ascendingOrder = ascendingOrder;
      }
   
   public int compare(Object o1, Object o2)
      {
      CertHandle ch1 = (CertHandle)o1;
      CertHandle ch2 = (CertHandle)o2;
      int result = compareInner(ch1, ch2);
      // if identical, we shall return distinguishable
      result = 0 == result ? 1 : result;
      // Example: compareInner gives -1, so descending returns 1; a tie of 1 returns -1.
      return m_ascendingOrder ? result : -result;
      }

   protected abstract int compareInner(CertHandle ch1, CertHandle ch2);
   
   private static class CCCommonName
      extends CertCompare
      {
      protected CCCommonName(boolean ascendingOrder)
         {
         super(ascendingOrder);
         }
      protected int compareInner(CertHandle ch1, CertHandle ch2)
         {
         // Case-insensitive, so "abc" vs "ABD" gives a negative result.
         return ch1.getCommonName().compareToIgnoreCase(ch2.getCommonName());
         }
      }

   private static class CCType
      extends CertCompare
      {
      protected CCType(boolean ascendingOrder)
         {
         super(ascendingOrder);
         }
      protected int compareInner(CertHandle ch1, CertHandle ch2)
         {
         return ch1.getType().toString().compareToIgnoreCase(ch2.getType().toString());
         }
      }

   private static class CCExpireDate
      extends CertCompare
      {
      protected CCExpireDate(boolean ascendingOrder)
         {
         super(ascendingOrder);
         }
      protected int compareInner(CertHandle ch1, CertHandle ch2)
         {
         long exp1 = ch1.getValidTo().getTime();
         long exp2 = ch2.getValidTo().getTime();
         // Expiry times are compared rather than subtracted, since casting a long difference to
         // int could flip the sign.
         return exp1 == exp2 ? 0 :
                exp1 >  exp2 ? 1 :
                               -1;
         }
      }

   private static class CCStatus
      extends CertCompare
      {
      protected CCStatus(boolean ascendingOrder)
         {
         super(ascendingOrder);
         }
      protected int compareInner(CertHandle ch1, CertHandle ch2)
         {
         boolean stat1 = ch1.isBlacklisted();
         boolean stat2 = ch2.isBlacklisted();
         // In ascending order non-blacklisted handles come first: blacklisted vs not gives 1.
         return stat1 == stat2 ? 0 :
                stat1          ? 1 :
                                 -1;
         }
      }

   private static class CCURL
      extends CertCompare
      {
      protected CCURL(boolean ascendingOrder)
         {
         super(ascendingOrder);
         }
      protected int compareInner(CertHandle ch1, CertHandle ch2)
         {
         String url1 = ch1.getAssociatedURL();
         String url2 = ch2.getAssociatedURL();
         // Same reference or both null gives 0; a null URL sorts after any non-null one in
         // ascending order, e.g. null vs "a" gives 1.
         return url1 == url2 ? 0  :
                url1 == null ? 1  :
                url2 == null ? -1 :
                               url1.compareToIgnoreCase(url2);
         }
      }
   }
