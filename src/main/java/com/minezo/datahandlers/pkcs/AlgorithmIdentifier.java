package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.ProcessingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/***
 ** DER handling for the X.509 AlgorithmIdentifier, with the mapping of the algorithm's object
 ** identifier to the Java crypto names.
 ** <pre>
 **    AlgorithmIdentifier ::= SEQUENCE {
 **         algorithm   OBJECT IDENTIFIER,
 **         parameters  ANY DEFINED BY algorithm OPTIONAL
 **     }
 ** </pre>
 ** {@link #getName()} is the standard Java name (for MessageDigest, Signature, KeyFactory);
 ** {@link #getAlgorithm()} is the short form that is joined with a key algorithm into a signature
 ** name ("SHA256" + "with" + "RSA"). Both are the same except for digests.
 **/
public class AlgorithmIdentifier
    extends ASN1CompositeBase
{
    /** The DER encoding of NULL parameters */
    private static final byte[] NULL_PARAMS = { 0x05, 0x00 };

    /**
     * One registered algorithm holds its object identifier and both Java names. It also records
     * whether make() gives it NULL parameters or no parameters.
     */
    private static final class Alg
    {
        final ASN1ObjectIdentifier m_oid;
        final String m_name;
        final String m_algorithm;
        final boolean m_nullParams;

        Alg( ASN1ObjectIdentifier oid, String name, String algorithm, boolean nullParams )
        {
            m_oid = oid;
            m_name = name;
            m_algorithm = algorithm;
            m_nullParams = nullParams;
        }
    }

    /**
     * Keyed by OID. A later register() with the same OID replaces the earlier entry.
     */
    private static final Map<ASN1ObjectIdentifier, Alg> ms_byOid = new HashMap<ASN1ObjectIdentifier, Alg>();
    /**
     * Keyed by upper-cased name, so make() ignores case. Each Alg is entered under both its names,
     * so "SHA-1" and "SHA1" lead to the same entry.
     */
    private static final Map<String, Alg> ms_byName = new HashMap<String, Alg>();

    // The first registration of a name is the one make() uses.
    static {
        // digests
        register( OID.OID_RSA_md2, "MD2", "MD2", true );
        register( OID.OID_RSA_md5, "MD5", "MD5", true );
        register( OID.OID_SECSIG_sha1, "SHA-1", "SHA1", true );
        register( OID.OID_NIST_sha256, "SHA-256", "SHA256", true );
        register( OID.OID_NIST_sha384, "SHA-384", "SHA384", true );
        register( OID.OID_NIST_sha512, "SHA-512", "SHA512", true );
        // keys
        register( OID.OID_PKCS_1_rsaEncryption, "RSA", "RSA", true );
        // A second OID for RSA. It is recognized when parsed, but make("RSA") gives the PKCS#1 one
        // because that was registered first.
        register( OID.OID_X500_rsa, "RSA", "RSA", true );
        register( OID.OID_X9_dsa, "DSA", "DSA", false );
        register( OID.FACT.make( "1.2.840.10045.2.1" ), "EC", "EC", false );
        register( OID.FACT.make( "1.2.840.10046.2.1" ), "DiffieHellman", "DiffieHellman", false );
        // signatures
        register( OID.OID_PKCS_1_md2WithRSAEncryption, "MD2withRSA", "MD2withRSA", true );
        register( OID.OID_PKCS_1_md5WithRSAEncryption, "MD5withRSA", "MD5withRSA", true );
        register( OID.OID_PKCS_1_sha1WithRSAEncryption, "SHA1withRSA", "SHA1withRSA", true );
        // A second OID for SHA1withRSA. Parsing recognizes it, but make("SHA1withRSA") gives the
        // PKCS#1 one registered above.
        register( OID.OID_SECSIG_sha1WithRSAEncryption, "SHA1withRSA", "SHA1withRSA", true );
        register( OID.OID_PKCS_1_sha256WithRSAEncryption, "SHA256withRSA", "SHA256withRSA", true );
        register( OID.OID_PKCS_1_sha384WithRSAEncryption, "SHA384withRSA", "SHA384withRSA", true );
        register( OID.OID_PKCS_1_sha512WithRSAEncryption, "SHA512withRSA", "SHA512withRSA", true );
        register( OID.OID_X9_dsaWithSha1, "SHA1withDSA", "SHA1withDSA", false );
        register( OID.FACT.make( "2.16.840.1.101.3.4.3.2" ), "SHA256withDSA", "SHA256withDSA", false );
        register( OID.FACT.make( "1.2.840.10045.4.1" ), "SHA1withECDSA", "SHA1withECDSA", false );
        register( OID.FACT.make( "1.2.840.10045.4.3.2" ), "SHA256withECDSA", "SHA256withECDSA", false );
        register( OID.FACT.make( "1.2.840.10045.4.3.3" ), "SHA384withECDSA", "SHA384withECDSA", false );
        register( OID.FACT.make( "1.2.840.10045.4.3.4" ), "SHA512withECDSA", "SHA512withECDSA", false );
    }

    private static void register( OID oid, String name, String algorithm, boolean nullParams )
    {
        Alg alg = new Alg( oid.getObjectIdentifier(), name, algorithm, nullParams );
        ms_byOid.put( alg.m_oid, alg );
        // A name is put only when absent, so the first registration of a name keeps it.
        if ( !ms_byName.containsKey( name.toUpperCase() ) ) ms_byName.put( name.toUpperCase(), alg );
        if ( !ms_byName.containsKey( algorithm.toUpperCase() ) ) ms_byName.put( algorithm.toUpperCase(), alg );
    }

    /**
     * FACT is declared before ID_SHA so that it is already set when ID_SHA is built.
     */
    public static final Factory FACT = new Factory();

    /** SHA-1, with NULL parameters */
    public static final AlgorithmIdentifier ID_SHA = FACT.make( ms_byName.get( "SHA-1" ) );

    private final ASN1ObjectIdentifier m_oid;
    /** the complete encoding of the parameters, null when there are none */
    private final byte[] m_params;

    private AlgorithmIdentifier( Factory fact, ASN1ObjectIdentifier oid, byte[] params )
    {
        super( fact, ASN1Tag.TAG_Sequence );
        m_oid = oid;
        m_params = params;
    }

    public ASN1ObjectIdentifier getObjectIdentifier()
    {
        return m_oid;
    }

    /**
     * @return the Java name of the algorithm, or the dot form of an unknown one
     */
    public String getName()
    {
        // For an unregistered OID this gives the dot form, which no Java provider will accept as a
        // name.
        Alg alg = ms_byOid.get( m_oid );
        return null != alg ? alg.m_name : m_oid.getDotForm();
    }

    /**
     * @return the short Java name of the algorithm, or the dot form of an unknown one
     */
    public String getAlgorithm()
    {
        Alg alg = ms_byOid.get( m_oid );
        return null != alg ? alg.m_algorithm : m_oid.getDotForm();
    }

    /**
     * Equal when the algorithm is the same and so are the parameters; absent parameters and NULL
     * parameters count as the same.
     */
    public boolean equals( Object other )
    {
        if ( this == other ) return true;
        if ( !(other instanceof AlgorithmIdentifier) ) return false;
        AlgorithmIdentifier o = (AlgorithmIdentifier)other;
        // Null parameters are compared as the NULL encoding, so a SHA-1 parsed without parameters
        // equals ID_SHA.
        return m_oid.equals( o.m_oid ) && Arrays.equals( paramsOrNull( m_params ), paramsOrNull( o.m_params ) );
    }

    public int hashCode()
    {
        // Only the OID is hashed, so objects that are equal with absent and with NULL parameters
        // share a hash.
        return m_oid.hashCode();
    }

    private static byte[] paramsOrNull( byte[] params )
    {
        return null == params ? NULL_PARAMS : params;
    }

    public void emit( ASN1Encoder out )
    {
        ((Factory)getFactory()).emit( out, this );
    }

    public void printTo( PrefixedStringBuffer sb, boolean includeTag )
    {
        sb.append( "AlgorithmIdentifier: " );
        sb.append( OID.describe( m_oid, true, includeTag ) ).append( " (" ).append( getName() ).append( ")" );
        // Absent or NULL parameters print nothing. Any other parameters are decoded again from
        // their stored bytes and dumped.
        if ( null != m_params && !Arrays.equals( NULL_PARAMS, m_params ) ) {
            PrefixedStringBuffer sb2 = sb.incremented();
            sb2.lineEnd().append( "Parameters:" ).appendln();
            ASN1CoderFactory.getDefault().makeDecoder( m_params ).consumAndDumpAll( sb2.incremented() );
        }
        sb.lineEnd();
    }

    /***
     ** Standard ASN.1 factory.
     **/
    public static class Factory
        extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }

        public AlgorithmIdentifier parse( ASN1Decoder derIn )
            throws ParsingException
        {
            ASN1Decoder dec = derIn.unwrapSequence();
            ASN1ObjectIdentifier oid = dec.getOID();
            // The parameters are kept exactly as read, so that re-encoding gives the same bytes.
            byte[] params = dec.hasMore() ? dec.getNextValueEncoded() : null;
            // Only one element may follow the OID.
            if ( dec.hasMore() )
                throw new PKCSParsingException( "Invalid format - AlgorithmIdentifier: data after the parameters" );
            return new AlgorithmIdentifier( this, oid, params );
        }

        /**
         * @param jcaName a Java algorithm name, e.g. "RSA", "SHA-1", "SHA1", "SHA256withRSA"
         * @throws ProcessingException for a name with no known object identifier
         */
        public AlgorithmIdentifier make( String jcaName )
            throws ProcessingException
        {
            // Upper-cased to match the keys of ms_byName.
            Alg alg = ms_byName.get( jcaName.toUpperCase() );
            if ( null == alg )
                throw new PKCSProcessingException( "No object identifier known for algorithm " + jcaName );
            return make( alg );
        }

        private AlgorithmIdentifier make( Alg alg )
        {
            // Algorithms registered with nullParams carry the two-byte NULL. The others carry no
            // parameters at all.
            return new AlgorithmIdentifier( this, alg.m_oid, alg.m_nullParams ? NULL_PARAMS : null );
        }

        public void emit( ASN1Encoder out, AlgorithmIdentifier ai )
        {
            ASN1Encoder p = out.getEncoder();
            ai.m_oid.emit( p );
            // Absent parameters write nothing, so a SEQUENCE parsed without parameters is written
            // back without them.
            if ( null != ai.m_params ) p.putEncodedValue( ai.m_params );
            out.putTaggedAggregate( ai.getBaseTag(), p );
        }
    }
}
