package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString;
import com.minezo.datahandlers.asn1.strings.ASN1UTF8String;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines the AttributeTypeAndValue value of an ASN.1 DN, as defined in X.500.
 */
public class X500AttributeTypeAndValue extends ASN1CompositeBase
{

    /** TypeAssoc for x.509 Country name. <C> */
    public static final TypeAssoc DN_COUNTRY =
            TypeAssoc.make( 1, OID.OID_X500_ATTR_countryName, "countryName", "C",  ASN1Tag.TAG_UTF8String );
    /** TypeAssoc for x.509 State or Province name. <ST> or <S> */
    public static final TypeAssoc DN_STATE =
            TypeAssoc.make( 2, OID.OID_X500_ATTR_stateOrProvinceName, "stateOrProvinceName", "ST", ASN1Tag.TAG_UTF8String, new String[] { "S" } );
    /** TypeAssoc for x.509 locality name. <L> */
    public static final TypeAssoc DN_LOCALITY =
            TypeAssoc.make( 3, OID.OID_X500_ATTR_localityName, "localityName", "L", ASN1Tag.TAG_UTF8String );
    /** TypeAssoc for x.509 street name. <STREET> */
    public static final TypeAssoc DN_STREET =
            TypeAssoc.make( 4, OID.OID_X500_ATTR_streetAddress, "Street", "STREET", ASN1Tag.TAG_UTF8String );
    /** TypeAssoc for x.509 organization name. <O> */
    public static final TypeAssoc DN_ORGANIZATION =
            TypeAssoc.make( 5, OID.OID_X500_ATTR_organizationName, "Organization", "O", ASN1Tag.TAG_UTF8String );
    /** TypeAssoc for x.509 organizational unit name. <OU> */
    public static final TypeAssoc DN_ORGANIZATIONAL_UNIT =
            TypeAssoc.make( 6, OID.OID_X500_ATTR_organizationalUnitName, "OrganizationalUnit", "OU", ASN1Tag.TAG_UTF8String );
    /** TypeAssoc for x.509 common name. <CN> */
    public static final TypeAssoc DN_COMMON_NAME =
            TypeAssoc.make( 7, OID.OID_X500_ATTR_commonName, "CommonName", "CN", ASN1Tag.TAG_UTF8String );
    /** TypeAssoc for x.509 email address. <E> or <EMAIL> or <EMAILADDRESS> */
    public static final TypeAssoc DN_EMAIL_ADDRESS =
            TypeAssoc.make( 8, OID.OID_PKCS_9_emailAddress, "EmailAddress", "E", ASN1Tag.TAG_IA5String, new String[] { "EMAIL", "EMAILADDRESS" } );
    /** TypeAssoc for x.509 domain component. <DC> */
    public static final TypeAssoc DN_DOMAIN_COMPONENT =
            TypeAssoc.make( 9, OID.OID_RFC2247_domainComponent, "DomainComponent", "DC", ASN1Tag.TAG_IA5String );

    /** The <code>Factory</code> instance for this type. */
    public static final Factory FACT = new Factory();


    /** Needs quoting map for simple quoting. */
    private static final boolean[] NEEDS_QUOTE = new boolean[256];
    /**
     * Only these seven characters are flagged; every other entry stays false, so letters, digits
     * and spaces in the middle of a value never force quoting or escaping.
     */
    static
    {
        NEEDS_QUOTE[ ',' ] = true;
        NEEDS_QUOTE[ '+' ] = true;
        NEEDS_QUOTE[ '"' ] = true;
        NEEDS_QUOTE[ '\\' ] = true;
        NEEDS_QUOTE[ '<' ] = true;
        NEEDS_QUOTE[ '>' ] = true;
        NEEDS_QUOTE[ ';' ] = true;
    }

    /**
     * Create instance for given factory with given OID string, tag and string.
     * This constructor is not public.  It is to be invoked only by a factory method.
     * @param fact The factory for this type.
     * @param type The OID for this AttributeTypeAndValue.
     * @param value The value of this AttributeTypeAndValue.
     */
    private X500AttributeTypeAndValue( Factory fact, OID type, ASN1HumanReadableString value )
    {
        super( fact, ASN1Tag.TAG_Sequence );

        m_type = type;
        m_value = value;
    }


    @Override
    public boolean equals( Object other )
    {
        if ( ! (other instanceof X500AttributeTypeAndValue) )
        {
            return false;
        }
        else
        {
            return equals( (X500AttributeTypeAndValue) other );
        }
    }

    /**
     * Compares this X500AttributeTypeAndValue with another for equality.
     * @param obj The object to compare with this AttributeTypeAndValue for equality.
     * @return true to indicate the objects are equal, false otherwise.
     */
    public boolean equals( X500AttributeTypeAndValue obj )
    {
        // Two values are equal only when the OID and the string value both match. The string
        // comparison is delegated to the value's own equals, so its type and case rules apply.
        if ( ! m_type.equals( obj.m_type ) ) return false;
        return m_value.equals( obj.m_value );
    }

    public void printTo( PrefixedStringBuffer sb, boolean includeTag )
    {
        m_type.printTo( sb, includeTag );
        m_value.printTo( sb, includeTag );
    }

    /**
     * Gets the AttributeTypeAndValue OID for the this instance.
     * @return The OID of this AttributeTypeAndValue.
     */
    public OID getType()
    {
        return m_type;
    }

    /**
     * Gets the string value of this <code>AttributeTypeAndValue</code>.
     * @return The associated string value.
     */
    public String getValue()
    {
        return m_value.getStringValue();
    }

    /**
     * Gets this DN component's value in a quoted string format.
     * This value can be passed to parseDN().
     * @return This AttributeTypeAndValue's value as a quoted string.
     */
    public String getQuotedValue()
    {
        return simpleQuote( m_value.getStringValue() );
    }

    /**
     * Gets this DN component's value in an escaped string format.
     * This value can be included as a piece of a DN.
     * @return This AttributeTypeAndValue's value as an escaped string.
     */
    public String getEscapededValue()
    {
        return simpleEscape( m_value.getStringValue() );
    }

    /**
     * Appends this <code>AttributeTypeAndValue</code>'s value to a string.
     * @param sb The string buffer to append value to.
     */
    public void appendValue( StringBuffer sb )
    {
        // This appends the string object itself through its toString, not getStringValue.
        sb.append( m_value );
    }

    public void emit( ASN1Encoder out )
    {
        ((Factory)getFactory()).emit( out, this );
    }



    private final OID m_type;
    private final ASN1HumanReadableString m_value;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Static helper methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////



    private static String simpleQuote( String val )
    {
        StringBuffer sb = new StringBuffer();

        sb.append( '\"' );

        boolean needsQuote = false;

        // A value beginning with '#' or a space is always quoted.
        char ch = val.charAt( 0 );
        if ( '#' == ch || ' ' == ch )
        {
            needsQuote = true;
        }

        for ( int idx = 0; idx < val.length(); ++idx )
        {
            ch = val.charAt( idx );

            // A double quote or backslash is escaped with a backslash inside the quoted form and
            // always forces quoting. For example, a"b becomes "a\"b".
            if ( ( '\"' == ch ) || ( '\\' == ch ) )
            {
                sb.append( '\\' );
                needsQuote = true;
            }
            else
                needsQuote |= NEEDS_QUOTE[ ch & 0xff ];

            sb.append( ch );
        }

        // If the value ended with a space, we have to quote it to preserve it.
        if ( ' ' == ch && 1 < sb.length() )
        {
            needsQuote = true;
        }

        // When nothing needed quoting, the input is returned unchanged and the buffer, with any
        // backslashes added for quote or backslash characters, is discarded.
        if ( ! needsQuote ) return val;

        sb.append( '\"' );

        return sb.toString();
    }


    private static String simpleEscape( String val )
    {
        StringBuffer sb = new StringBuffer();

        boolean needsQuote = false;

        // A leading '#' or space is prefixed with a backslash, so "#x" is returned as "\#x". An
        // empty value throws here.
        char ch = val.charAt( 0 );
        if ( '#' == ch || ' ' == ch )
        {
            sb.append( '\\' );
            needsQuote = true;
        }

        for ( int idx = 0; idx < val.length(); ++idx )
        {
            ch = val.charAt( idx );

            // Only characters in the NEEDS_QUOTE table get a backslash here. The lookup masks the
            // character to its low 8 bits, so a character above 0xFF is checked against the entry
            // sharing its low byte.
            if ( NEEDS_QUOTE[ ch & 0xff ] )
            {
                sb.append( '\\' );
                needsQuote = true;
            }

            sb.append( ch );
        }

        // If the value ended with a space, we have to quote it to preserve it.
        if ( ' ' == ch && 1 < sb.length() )
        {
            needsQuote = true;
            // The final space was already appended, so it is overwritten with a backslash and a
            // space is appended, giving "\ ". For example, "ab " becomes "ab\ ".
            sb.setCharAt( sb.length() - 1, '\\' );
            sb.append( ' ' );
        }

        if ( ! needsQuote ) return val;

        return sb.toString();
    }


    private static String simpleUnquote( String value )
    {
        final int max = value.length();

        int strt = 0;

        // If it starts with a quote mark...
        if ( 0 < max && '\"' == value.charAt( 0 ) )
        {
            strt = 1;
        }

        boolean bsSeen = false;

        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        for ( int idx = strt; idx < max; ++idx )
        {
            char ch = value.charAt( idx );

            // A backslash is dropped and the next character is kept literally, so "\\" yields one
            // backslash and "\," yields a comma. A trailing lone backslash is dropped.
            if ( '\\' == ch && ! bsSeen )
            {
                bsSeen = true;
            }
            else
            {
                sb.append( ch );
                bsSeen = false;
            }
        }

        String ret;

        // The closing quote is removed only when the value opened with a quote. An unescaped quote
        // in the middle stays in the result, and an opening quote with no closing quote leaves the
        // remaining text as it is.
        if ( 1 == strt && '\"' == sb.lastChar() )
        {
            ret = sb.substring( 0, sb.length() - 1 );
        }
        else
        {
            // No quotes, we are done.
            ret = sb.toString();
        }

        return ret;
    }


    private static int scanForQuoteEnd( String val, int startPos )
    {
        final int max = val.length();

        int strt = startPos;

        boolean initQuote = false;
        // If the value begins with a quote, the scan ends just past the matching unescaped closing
        // quote, and separators inside the quotes are ignored. Otherwise it stops at the first
        // unescaped ',' or ';'. For example, in "a,b", x=1 the result is the index after the
        // second quote.
        if ( '\"' == val.charAt( strt ) )
        {
            ++strt;
            initQuote = true;
        }

        boolean escSeen = false;

        int idx = strt;
        for ( ; idx < max; ++idx )
        {
            char ch = val.charAt( idx );

            if ( '\\' == ch && ! escSeen )
            {
                escSeen = true;
            }
            else
            {
                if ( '\"' == ch )
                {
                    if ( ! escSeen && initQuote )
                    {
                        return idx + 1;
                    }
                }
                else if ( ( ',' == ch || ';' == ch ) && ! escSeen && ! initQuote )
                {
                    return idx;
                }

                escSeen = false;
            }
        }

        // The end of the string was reached without a terminator. This includes an unterminated
        // quoted value, which then runs to the end of the string.
        return idx;  // Escaped component.  Must be at end of string.
    }




    private static int advanceToNextRDN( String val, int startPos )
        throws ParsingException
    {
        // A negative position means parsing is already finished and is passed through unchanged.
        if ( 0 > startPos )
        {
            return startPos;
        }

        for ( int idx = startPos; idx < val.length(); ++idx )
        {
            char ch = val.charAt( idx );
            if ( ',' == ch ) return idx + 1;
            else if ( ';' == ch ) return idx + 1;
            else if ( ' ' != ch )
            {
                throw new X500ParsingException( "Invalid X.509 DN component: non-space character after last DN component after position " + startPos + " [" + val + "]" );
            }
        }

        // A return of -1 means the string is exhausted, which ends the loop in parseDN.
        return -1;
    }


    private static int advanceToNextNonSpace( String val, int startPos )
    {
        if ( 0 > startPos )
        {
            return startPos;
        }

        for ( int idx = startPos; idx < val.length(); ++idx )
        {
            char ch = val.charAt( idx );
            if ( ' ' != ch ) return idx;
        }

        // Returns -1 when only spaces remain, including when startPos is at or past the end.
        return -1;
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class Factory extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }

        /**
         * Parse an instance of the type with the given input data.
         * @param in The <code>ASN1Decoder</code> providing behavior for this parsing operation.
         * @return The parsed <code>ASN1CompositeBase</code> instance.
         */
        public X500AttributeTypeAndValue parse( ASN1Decoder in )
            throws ParsingException
        {
            // Extract the oid as an ASN1 object identifier.
            ASN1ObjectIdentifier aoid = in.getOID();

            // Convert to flavor of OID the X.509 code uses.
            OID oid = OID.FACT.make( aoid );

            // Construct the AttributeTypeAndValue from the string.
            return new X500AttributeTypeAndValue( this, oid, in.getReadableString() );
        }


        /**
         * Construct a new AttributeTypeAndValue given an OID, a tag and a string value.
         * @param oid The OID for this AttributeTypeAndValue.
         * @param stringType The encoding (ASN_1 tag) type for this DN component value.
         * @param value The string value.
         * @return The new AttributeTypeAndValue.
         */
        public X500AttributeTypeAndValue make( OID oid, ASN1Tag stringType, String value )
        {
            // The string tag selects the concrete string factory. The value is unquoted first, so
            // quoted or escaped input is stored in its literal form.
            ASN1HumanReadableString.Factory fact = ASN1HumanReadableString.getDefaultFactory().factoryFor( stringType );
            ASN1HumanReadableString hrs = fact.make( simpleUnquote( value ) );
            return new X500AttributeTypeAndValue( this, oid, hrs );
        }


        /**
         * Construct a new AttributeTypeAndValue given an OID and a string value.
         * @param oid The OID for this AttributeTypeAndValue.
         * @param value The string value.
         * @return The new AttributeTypeAndValue.
         */
        public X500AttributeTypeAndValue make( OID oid, String value )
        {
            ASN1HumanReadableString hrs = ASN1UTF8String.FACT.make( simpleUnquote( value ) );
            return new X500AttributeTypeAndValue( this, oid, hrs );
        }


        /**
         * Construct a new AttributeTypeAndValue given an OID and an ASN1HumanReadableString.
         * @param type The OID for this AttributeTypeAndValue.
         * @param hrs The human readable string value.
         * @return The new AttributeTypeAndValue.
         */
        public X500AttributeTypeAndValue make( OID type, ASN1HumanReadableString hrs )
        {
            return new X500AttributeTypeAndValue( this, type, hrs );
        }

        /**
         * Construct a new AttributeTypeAndValue objeect given a TypeAssoc and a string value.
         * @param assoc The TypeAssoc component tag definition object.
         * @param value The space-trimmed string value of this DN component.
         * @return The newly created AttributeTypeAndValue instance.
         */
        public X500AttributeTypeAndValue make( TypeAssoc assoc, String value )
        {
            return make( assoc.oid, assoc.type, value );
        }


        public void emit( ASN1Encoder out, X500AttributeTypeAndValue ava )
        {
            ASN1Encoder inner = out.getEncoder();

            // The OID is emitted before the value, in the order of the AttributeTypeAndValue
            // SEQUENCE, and both are wrapped under this object's base tag.
            ava.m_type.getObjectIdentifier().emit( inner );
            ava.m_value.emit( inner );

            out.putTaggedAggregate( ava.getBaseTag(), inner );
        }


        public X500AttributeTypeAndValue[] parseDN( String dnString )
            throws ParsingException
        {
            List<TypeAssocAndValue> components = new ArrayList<TypeAssocAndValue>();

            int csr = 0;
            // parseComponent returns the value's end index, and advanceToNextRDN moves past the
            // separator or returns -1 at the end. A string with a trailing separator, such as
            // "CN=a,", stops because parseComponent returns -1 at the end of the string.
            do
            {
                csr = parseComponent( dnString, csr, components );
                csr = advanceToNextRDN( dnString, csr );
            }
            while ( 0 < csr );

            final int count = components.size();
            // Returns null, not an empty array, when nothing was parsed, for example for a null or
            // empty dnString.
            if ( 0 == count ) return null;

            X500AttributeTypeAndValue[] avas = new X500AttributeTypeAndValue[ count ];

            Iterator<TypeAssocAndValue> it = components.iterator();
            for ( int ii = 0; ii < count; ++ii )
            {
                TypeAssocAndValue ent = it.next();
                // parseComponent has already unquoted the value, so it is stored as it is,
                // without a second unquoting pass.
                ASN1HumanReadableString.Factory fact = ASN1HumanReadableString.getDefaultFactory().factoryFor( ent.ta.type );
                avas[ ii ] = make( ent.ta.oid, fact.make( ent.value ) );
            }

            return avas;
        }



        public int parseComponent( String val, int parsePosition, List<TypeAssocAndValue> dnComponents )
            throws ParsingException
        {
            if ( null == val ) return -1;

            final int vlen = val.length();

            if ( 0 > parsePosition || vlen <= parsePosition ) return -1;

            // If only spaces remain, csr is -1. indexOf with a negative start searches from index
            // 0, which can find an '=' belonging to an earlier component.
            int csr = advanceToNextNonSpace( val, parsePosition );

            int eq = val.indexOf( '=', csr );
            // An eq of 0 is rejected as well as -1, because an '=' at index 0 leaves an empty type
            // name.
            if ( 0 >= eq )
            {
                throw new X500ParsingException( "Invalid X.509 DN component: no \"=\" in value after position " + csr + " [" + val + "]" );
            }

            String comp = val.substring( csr, eq ).trim();
            // The type may be given by name, by abbreviation or by dotted OID, and the name match
            // ignores case. An OID that is not registered gets a new unregistered TypeAssoc with
            // ordinal 1000 and a UTF8String type.
            TypeAssoc ta = TypeAssoc.resolve( comp );
            if ( null == ta )
            {
                throw new X500ParsingException( "Unrecognized X.509 DN component id: " + comp + " [" + val + "]" );
            }

            // An '=' as the final character has no value to read. A value made only of spaces
            // still reaches scanForQuoteEnd with csr equal to -1.
            if ( vlen == eq + 1 )
            {
                throw new X500ParsingException( "Invalid X.509 DN component: no value for \"" + comp +"\" component in value after position " + eq + " [" + val + "]" );
            }

            // Perhaps it includes a quote.
            csr = advanceToNextNonSpace( val, eq + 1 );

            int valEnd = scanForQuoteEnd( val, csr );

            String dnVal = simpleUnquote( val.substring( csr, valEnd ) );

            dnComponents.add( new TypeAssocAndValue( ta, dnVal ) );

            return valEnd;
        }


    }  // end static inner class Factory



    private static class TypeAssocAndValue
    {
        private final TypeAssoc ta;
        private final String value;

        private TypeAssocAndValue( TypeAssoc pTa, String pValue )
        {
            ta = pTa;
            value = pValue;
        }
    }



    /**
     * Describes traits of, and associates a numeric identifier with, a particular type of DN component.
     */
    public static class TypeAssoc
    {
        /**
         * These maps are filled by the static DN_* initializers. They must be declared before
         * those constants run, or make() would find them null, and that holds here because the
         * nested class is initialized on first use.
         */
        private static final Map<String,TypeAssoc> ms_nameMap = new HashMap<String,TypeAssoc>();
        private static final Map<OID,TypeAssoc> ms_oidMap = new HashMap<OID,TypeAssoc>();


        /**
         * Make and register a new TypeAssoc.
         * @param ordinal The ordinal value.
         * @param oid The OID.
         * @param name The name of the string type.
         * @param abbrev The abbrevitation of the string type.
         * @param type The <code>ASN1Tag</code> string encoding type.
         * @return The newly created TypeAssoc.
         */
        private static TypeAssoc make( int ordinal, OID oid, String name, String abbrev, ASN1Tag type )
        {
            return make( ordinal, oid, name, abbrev, type, null );
        }


        /**
         * Make and register a new TypeAssoc.
         * @param ordinal The ordinal value.
         * @param oid The OID.
         * @param name The name of the string type.
         * @param abbrev The abbrevitation of the string type.
         * @param type The <code>ASN1Tag</code> string encoding type.
         * @param altabbrev Alternate abbreviations.
         * @return The newly created TypeAssoc.
         */
        private static TypeAssoc make( int ordinal, OID oid, String name, String abbrev, ASN1Tag type, String[] altabbrev )
        {
            TypeAssoc ta = new TypeAssoc( ordinal, oid, name, abbrev, type );

            // The full name and the abbreviation are both registered in upper case, so lookups
            // ignore case. A later registration under the same key replaces the earlier one.
            ms_nameMap.put( name.toUpperCase(), ta );

            // We'll be forgiving of the distinction between ID names and abbreviations.
            ms_nameMap.put( abbrev.toUpperCase(), ta );

            ms_oidMap.put( oid, ta );

            if ( null == altabbrev ) return ta;

            for ( String alt : altabbrev )
            {
                ms_nameMap.put( alt.toUpperCase(), ta );
            }

            return ta;
        }


        /**
         * Construct new instance.
         * @param pOrdinal the ordinal value.
         * @param pOid The OID.
         * @param pName The name of the string type.
         * @param pAbbrev The abbrevitation of the string type.
         * @param pType The <code>ASN1Tag</code> string encoding type.
         */
        private TypeAssoc( int pOrdinal, OID pOid, String pName, String pAbbrev, ASN1Tag pType )
        {
            ordinal = pOrdinal;
            oid = pOid;
            name = pName;
            abbrev = pAbbrev;
            type = pType;
        }


        public static TypeAssoc resolve( String key )
        {
            TypeAssoc ta = get( key.toUpperCase() );
            if ( null != ta ) return ta;

            OID objid = OID.FACT.getByDotForm( key );
            if ( null == objid ) return null;

            ta = get( objid );
            if ( null != ta ) return ta;

            // This TypeAssoc is not registered in either map, so each call with the same unknown
            // OID creates a new instance.
            return new TypeAssoc( 1000, objid, key, key, ASN1Tag.TAG_UTF8String );
        }


        /**
         * Return the TypeAssoc given the name of the name type.
         * @param key The name of the registered name type.
         * @return The appropriate <code>TypeAssoc</code>, or <code>null</code> if not found.
         */
        public static TypeAssoc get( String key )
        {
            return ms_nameMap.get( key.toUpperCase() );
        }

        /**
         * Return the TypeAssoc given the OID of the name type.
         * @param key The OID of the registered name type.
         * @return The appropriate <code>TypeAssoc</code>, or <code>null</code> if not found.
         */
        public static TypeAssoc get( OID key )
        {
            return ms_oidMap.get( key );
        }


        final OID oid;
        final String name;
        final String abbrev;
        final ASN1Tag type;
        final int ordinal;
    }


}
