package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500SLog;
import com.minezo.util.PrefixedStringBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for X.509 certificate extension members.
 * <pre><code>
 *  TAG_Sequence [
 *  OBJECT IDENTIFIER,
 *  BOOLEAN DEFAULT FALSE,
 *  OCTET STRING
 *  ]
 * </code></pre>
 * The encoded form differs from most other ASN1Base objects, because the <tt>critical</tt>
 * boolean is only emitted when it was present in the parsed form; otherwise it defaults to FALSE.
 */
public abstract class X509CertExtension
   extends ASN1CompositeBase
   {
   public static final String EXTENSION_PREFIX = "Ext_";

   /**
    * CoderFactory for this object type.
    * Use this factory <tt>make()</tt> x509 extensions within an
    * <tt>X509TBSCertificate</tt> parser.
    */
   protected final X509CertExtension.Factory m_certfactory;
   /**
    * Records whether the critical BOOLEAN was present when parsed, so encodeContainer re-emits it
    * only then and a round trip keeps the original bytes.
    */
   protected final boolean m_criticalSet;
   protected final ASN1Boolean m_critical;

   protected X509CertExtension(X509CertExtension.Factory fact, ASN1Boolean critical)
      {
      super(fact, ASN1Tag.TAG_Sequence);
      m_certfactory = fact;
      m_criticalSet = null != critical;
      // A null critical means the field was absent; it reads as FALSE through isCritical but is
      // not written back out.
      m_critical = m_criticalSet ? critical : ASN1Boolean.FALSE;
      }

   public OID getOID()
      {
      return m_certfactory.getOID();
      }
   public boolean isCritical()
      {
      return m_critical.getValue();
      }

   //////  OUTPUTTERS  //////////////////////////////////////////////////////////////////////////////

   protected void toStringInner(PrefixedStringBuffer sb)
      {
         String name = getOID().resolveDesc();
         sb.append(null == name ? "" : name)
           .append('[')
           .append(getOID().getDotForm())
           .append("] critical: ");
         m_critical.toString(sb);
         sb.appendln();
      }

   @Override
   public void emit(final ASN1Encoder out)
      {
      m_certfactory.emit(out, this);
      }

   //////  EXTENSION RAW ACCESSOR  ///////////////////////////////////////////////////////////////////

   public boolean isOpaque()
      {
      return false;
      }

   //////  EXTENSION CLASS LOADER  //////////////////////////////////////////////////////////////////

   // subpackage name
   private static final String FACTORY_PACKAGE_NAME = Factory.class.getPackage().getName();
   /**
    * Gets the factory for a particular extension OID.
    * @param oid the <tt>OID</tt> to find an extension factory for
    * @return the factory corresponding to the specified object identifier, or an opaque handler
    * factory if no implementation is available.
    */
   public static Factory getFactoryFor(final OID oid)
      {
      // Registered factories win; a factory registers itself for its OID the first time one is
      // constructed.
      Factory fact = Factory.ms_factories.get(oid);
      if (null != fact)
         return fact;
      String name = oid.getSimpleDesc();
      // An OID with no simple description cannot be mapped to a class name, so it falls straight
      // to the opaque handler.
      if (null == name)
         {
         return Ext_opaque.Factory.makeFactory(oid);
         }
      // The class name is built from this package, the "Ext_" prefix and the OID's simple
      // description.
      fact = (Factory)ASN1Object.loadFactory(FACTORY_PACKAGE_NAME, EXTENSION_PREFIX, name);
      if (null != fact)
         {
         return fact;
         }
      // An unknown extension is not an error: it is logged at debug level and kept as opaque data.
      X500SLog.loggers.debug.log("X509Extension {0} implementation not available: will use opaque handler", new Object[]{name});
      return Ext_opaque.Factory.makeFactory(oid);
      }

   //////  get coding utilities  ////////////////////////////////////////////////////////////////////
   
   public static abstract class Factory extends ASN1CompositeBase.Factory
      {
      private static final Map<OID, X509CertExtension.Factory> ms_factories =
         new HashMap<OID, X509CertExtension.Factory>();
      protected final OID m_oid;
      protected Factory(OID oid)
         {
         m_oid = oid;
         // The map is shared by every factory, so registration is synchronized; the first factory
         // for an OID keeps it and later ones are not registered.
         synchronized (ms_factories)
            {
            // A null OID is never registered, so such a factory can only be reached through a
            // direct reference.
            if (null != oid && !ms_factories.containsKey(oid))
               {
               ms_factories.put(oid, this);
               }
            }
         }
      public OID getOID()
         {
         return m_oid;
         }
      public abstract X509CertExtension parseExtension(final ASN1CoderFactory cf,
         final OID oid, final ASN1Boolean critical, final ASN1OctetString rawValue)
         throws ParsingException;

      /**
       * Gets the payload as a decoder, unwrapping the outer octet string.
       */
      protected ASN1Decoder getPayload(ASN1Decoder in) throws ParsingException
         {
         ASN1OctetString rawValue = in.getOctetString();
         return getPayload(in.getFactory(), rawValue);
         }
      /**
       * The bytes hold a complete OCTET STRING encoding, tag and length included; it is decoded
       * once and its contents become the payload.
       */
      protected ASN1Decoder getPayload(ASN1CoderFactory cf, byte[] octetStringBytes) throws ParsingException
         {
         ASN1Decoder dd = cf.makeDecoder(octetStringBytes);
         ASN1OctetString rawValue = dd.getOctetString();
         return getPayload(cf, rawValue);
         }
      protected ASN1Decoder getPayload(ASN1CoderFactory cf, ASN1OctetString rawValue) throws ParsingException
         {
         // The OCTET STRING's content bytes are the encoded extension value, so the payload gets
         // its own decoder over them.
         return cf.makeDecoder(rawValue.getRawStringData());
         }
      protected abstract void emit(final ASN1Encoder out, final X509CertExtension ext);
      /**
       * Encodes the OID + critical flag (if set) into a new encoder; you still need to add the
       * payload and <tt>putTaggedAggregate()</tt> the return value from this to actually output anything.
       */
      protected ASN1Encoder encodeContainer(ASN1CoderFactory cf, X509CertExtension ext)
         {
         ASN1Encoder seq = cf.makeEncoder();
         ext.getOID().getObjectIdentifier().emit(seq);
         if (ext.m_criticalSet)
            seq.putObject(ext.m_critical);
         return seq;
         }
      /**
       * Encodes the extension payload into <tt>out</tt>.
       * @param out the encoder to place the payload into.
       * @param payload the payload to encode into <tt>out</tt>.
       */
      protected void putPayload(ASN1Encoder out, ASN1Base payload)
         {
         // The payload is encoded with the same coder factory as the container, then wrapped in an
         // OCTET STRING as the extension value requires.
         ASN1OctetString os = ASN1OctetString.FACT.make(payload.getASN1Encoded(out.getFactory()));
         out.putObject(os);
         }
      /**
       * Order follows the SEQUENCE: OID, optional critical flag, then the wrapped payload, all
       * tagged with the extension's base tag.
       */
      protected void encode(final ASN1Encoder out, final X509CertExtension ext, final ASN1Base payload)
         {
         ASN1Encoder seq = encodeContainer(out.getFactory(), ext);
         putPayload(seq, payload);
         out.putTaggedAggregate(ext.getBaseTag(), seq);
         }
      }

   public static abstract class Builder extends ASN1CompositeBase.Builder
      {
      protected final Factory m_fact;
      protected Builder(Factory fact, ASN1CoderFactory coderFact)
         {
         super(coderFact);
         m_fact = fact;
         }
      }
   }
