/*
 * Wraps ASN.1 object identifiers with readable names and keeps one registry of the known ones,
 * filled while the class initializes. Every public constant is made through the private oidFact
 * helpers. Each helper hands either a dot-form root or a parent constant plus a relative part to
 * the shared Factory. The Factory builds the identifier, attaches the parent's full description,
 * and stores the first instance for each identifier in three lookup maps. describe, printTo and
 * resolveDesc later turn raw identifiers into names by consulting those maps; resolveDesc falls
 * back to the longest registered prefix. Static fields initialize in textual order, so FACT must
 * exist before any constant and each parent must appear above its children.
 */
package com.minezo.datahandlers.oid;

import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.util.PrefixedStringBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * An immutable pairing of an identifier with a short name and the already-joined full name of the
 * parent it was derived from. Two instances are equal when their wrapped identifiers are equal,
 * whatever names they carry. The empty init method does nothing itself, but calling it forces
 * class initialization and with it every registration below. That matters for code that only
 * queries FACT or the Factory maps and must find them populated.
 */
public class OID
{
    //--------------------------------------//
    
    public static void init() {}
    
    /**
     * Must stay above the first constant. Static fields initialize top to bottom, and each
     * constant's initializer calls into this factory, so declaring it later would leave it null
     * when the first registration runs.
     */
    public static final Factory FACT = new Factory();

    /**
     * Registers a root given as a complete dot-form string. The result has no parent description,
     * so its getDesc is just desc: the root made from "1" below reads "ISO", with no prefix.
     */
    private static OID oidFact( String src,
                                String desc )
    {
        return FACT.make( src, desc );
    }

    /**
     * Registers a child of base. src is the relative part, which the identifier factory combines
     * with base's identifier, and base.getDesc() becomes the parent description. For the Australia
     * constant below, the full description is "ISO.Member.Australia".
     */
    private static OID oidFact( OID base,
                                String src,
                                String desc )
    {
        return FACT.make( base, src, desc );
    }
    
    //--------------------------------------//
    
    public static final OID OID_ROOT_ITU                      = OID.oidFact( "0",                                              "ITU_T" );
    /**
     * The three single-arc roots come first so that later entries can take them as bases. Their
     * descriptions stand alone because a root is made from a dot-form string with no parent.
     */
    public static final OID OID_ROOT_ISO                      = OID.oidFact( "1",                                              "ISO" );
    public static final OID OID_ROOT_ISOITU                   = OID.oidFact( "2",                                              "ISO/ITU_T" );
    /**
     * Children of OID_ROOT_ISO get descriptions prefixed with "ISO.". This one reads
     * "ISO.Standard" through getDesc, while getSimpleDesc gives only "Standard".
     */
    public static final OID OID_BASE_ISO_STANDARD             = OID.oidFact( OID_ROOT_ISO, "0",                                "Standard" );
    public static final OID OID_BASE_ISO_LDAPv3               = OID.oidFact( OID_ROOT_ISO, "1",                                "LDAPv3" );
    public static final OID OID_BASE_ISO_MEMBER               = OID.oidFact( OID_ROOT_ISO, "2",                                "Member" );
    public static final OID OID_BASE_ISO_ORGANIZATION         = OID.oidFact( OID_ROOT_ISO, "3",                                "Organization" );
    /**
     * Member-body entries chain one level deeper, so this one's full description is
     * "ISO.Member.Australia". The parent part is captured as a string at registration time, not
     * rebuilt on each lookup. Renaming a parent's desc therefore changes every child registered
     * after it.
     */
    public static final OID OID_BASE_ISO_MEMBER_AUSTRALIA     = OID.oidFact( OID_BASE_ISO_MEMBER, "36",                        "Australia" );
    public static final OID OID_BASE_ISO_MEMBER_AUSTRIA       = OID.oidFact( OID_BASE_ISO_MEMBER, "40",                        "Austria" );
    public static final OID OID_BASE_ISO_MEMBER_VIETNAM       = OID.oidFact( OID_BASE_ISO_MEMBER, "110",                       "Vietnam" );
    public static final OID OID_BASE_ISO_MEMBER_CHINA         = OID.oidFact( OID_BASE_ISO_MEMBER, "156",                       "China" );
    public static final OID OID_BASE_ISO_MEMBER_TAIWAN        = OID.oidFact( OID_BASE_ISO_MEMBER, "158",                       "Taiwan" );
    public static final OID OID_BASE_ISO_MEMBER_FRANCE        = OID.oidFact( OID_BASE_ISO_MEMBER, "250",                       "France" );
    public static final OID OID_BASE_ISO_MEMBER_GERMANY       = OID.oidFact( OID_BASE_ISO_MEMBER, "276",                       "Germany" );
    public static final OID OID_BASE_ISO_MEMBER_HONGKONG      = OID.oidFact( OID_BASE_ISO_MEMBER, "344",                       "HongKong" );
    public static final OID OID_BASE_ISO_MEMBER_IRELAND       = OID.oidFact( OID_BASE_ISO_MEMBER, "372",                       "Ireland" );
    public static final OID OID_BASE_ISO_MEMBER_JAPAN         = OID.oidFact( OID_BASE_ISO_MEMBER, "392",                       "Japan" );
    public static final OID OID_BASE_ISO_MEMBER_KOREA         = OID.oidFact( OID_BASE_ISO_MEMBER, "410",                       "Korea" );
    public static final OID OID_BASE_ISO_MEMBER_NORWAY        = OID.oidFact( OID_BASE_ISO_MEMBER, "578",                       "Norway" );
    public static final OID OID_BASE_ISO_MEMBER_POLAND        = OID.oidFact( OID_BASE_ISO_MEMBER, "616",                       "Poland" );
    public static final OID OID_BASE_ISO_MEMBER_RUSSIA        = OID.oidFact( OID_BASE_ISO_MEMBER, "643",                       "RussianFederation" );
    public static final OID OID_BASE_ISO_MEMBER_SINGAPORE     = OID.oidFact( OID_BASE_ISO_MEMBER, "702",                       "Singapore" );
    public static final OID OID_BASE_ISO_MEMBER_SWEDEN        = OID.oidFact( OID_BASE_ISO_MEMBER, "752",                       "Sweden" );
    public static final OID OID_BASE_ISO_MEMBER_UKRAINE       = OID.oidFact( OID_BASE_ISO_MEMBER, "804",                       "Ukraine" );
    public static final OID OID_BASE_ISO_MEMBER_GREATBRITAN   = OID.oidFact( OID_BASE_ISO_MEMBER, "826",                       "GreatBritan" );
    public static final OID OID_BASE_ISO_MEMBER_USA           = OID.oidFact( OID_BASE_ISO_MEMBER, "840",                       "USA" );
    public static final OID OID_BASE_ISO_MEMBER_VENEZULA      = OID.oidFact( OID_BASE_ISO_MEMBER, "862",                       "Venezula" );
    /**
     * Has its own arc string, distinct from the other Taiwan entry, so it registers as a separate
     * identifier whose full description is "ISO.Member.Taiwan_2".
     */
    public static final OID OID_BASE_ISO_MEMBER_TAIWAN2       = OID.oidFact( OID_BASE_ISO_MEMBER, "886",                       "Taiwan_2" );
    /**
     * Organization entries follow the same pattern, for example "ISO.Organization.SIRENE". The
     * descriptions fixed here are what describe and printTo later display for these identifiers.
     */
    public static final OID OID_BASE_ISO_ORG_SIRENE           = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "2",                   "SIRENE" );
    public static final OID OID_BASE_ISO_ORG_USDOD            = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "6",                   "USDoD" );
    public static final OID OID_BASE_ISO_ORG_ECMA             = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "12",                  "ECMA" );
    public static final OID OID_BASE_ISO_ORG_OIW              = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "14",                  "OIW" );
    public static final OID OID_BASE_ISO_ORG_EWOS             = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "16",                  "EWOS" );
    public static final OID OID_BASE_ISO_ORG_IBM              = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "18",                  "IBM" );
    public static final OID OID_BASE_ISO_ORG_OSF              = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "22",                  "OSF" );
    public static final OID OID_BASE_ISO_ORG_NORDUNET         = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "23",                  "NORDUnet" );
    public static final OID OID_BASE_ISO_ORG_DEC              = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "24",                  "DEC" );
    public static final OID OID_BASE_ISO_ORG_NATO             = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "26",                  "NATO" );
    public static final OID OID_BASE_ISO_ORG_TELETRUST        = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "36",                  "TeleTrusT" );
    public static final OID OID_BASE_ISO_ORG_SMPTE            = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "52",                  "SMPTE" ); // Society of Motion Picture and Television Engineers
    public static final OID OID_BASE_ISO_ORG_SITA             = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "69",                  "SITA" );
    public static final OID OID_BASE_ISO_ORG_UNINFO           = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "76",                  "UNINFO" );
    public static final OID OID_BASE_ISO_ORG_IANA             = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "90",                  "IANA" );
    public static final OID OID_BASE_ISO_ORG_THAWTE           = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "101",                 "Thawte" );
    public static final OID OID_BASE_ISO_ORG_CHECKPOINT       = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "114",                 "CheckPoint" );
    public static final OID OID_BASE_ISO_ORG_CERTICOM         = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "132",                 "Certicom" );
    public static final OID OID_BASE_ISO_ORG_SIA              = OID.oidFact( OID_BASE_ISO_ORGANIZATION, "135",                 "SIA" );
    
    //--------------------------------------//
    
    public static final OID OID_BASE_UCL                 = OID.oidFact( "0.9.2342.19200300", "UniversityCollegeLondonDataNetworks" );
   
    //--------------------------------------//

    public static final OID OID_BASE_USA_RSADSI          = OID.oidFact( "1.2.840.113549",      "USA_RSADSI" );
    /**
     * Long dot-form roots start a fresh description chain. Their getDesc is only the string given
     * here, "USA_NORTEL" for example, not a name chained from other constants, because no base
     * constant is passed.
     */
    public static final OID OID_BASE_USA_NORTEL          = OID.oidFact( "1.2.840.113533",      "USA_NORTEL" );
    public static final OID OID_BASE_USA_MICROSOFT       = OID.oidFact( "1.2.840.113556",      "USA_MICROSOFT" );
    public static final OID OID_BASE_USA_X9_57           = OID.oidFact( "1.2.840.10040",       "USA_ANSI_X9-57" );
   
    //--------------------------------------//
    
    public static final OID OID_BASE_INTERNET            = OID.oidFact( "1.3.6.1",             "Internet" );
    /**
     * Made from a full dot-form string, not from OID_BASE_INTERNET, so its description is just
     * "PrivateEnterprise". The Sun and Microsoft roots that follow likewise start their own
     * chains.
     */
    public static final OID OID_BASE_PRIVATEENTERPRISE   = OID.oidFact( "1.3.6.1.4.1",         "PrivateEnterprise" );
    public static final OID OID_BASE_SUN                 = OID.oidFact( "1.3.6.1.4.1.42",      "SunMicrosystems" );
    public static final OID OID_BASE_MICROSOFT           = OID.oidFact( "1.3.6.1.4.1.311",     "Microsoft" );
    /**
     * The PKIX blocks further down all chain from this root. Their full descriptions therefore
     * begin with "PKIX." and carry no "Internet" segment, even though this dot form starts with
     * that of OID_BASE_INTERNET.
     */
    public static final OID OID_BASE_PKIX                = OID.oidFact( "1.3.6.1.5.5.7",       "PKIX" );
    
    //--------------------------------------//
    
    public static final OID OID_BASE_SECSIG              = OID.oidFact( "1.3.14.3",            "secsig" );
    /**
     * Base for the attribute, algorithm and certificate-extension groups further down, which is
     * why it has to be declared in the text before all of them.
     */
    public static final OID OID_BASE_X500                = OID.oidFact( "2.5",                 "X500" );
    public static final OID OID_BASE_US_ORG              = OID.oidFact( "2.16.840.1",          "ISO-US-Organization" );
    /**
     * Netscape, Verisign and US_CSO act as parents for the blocks below. Their children's
     * descriptions start with exactly the strings given here, such as "Netscape." or "Verisign.".
     */
    public static final OID OID_BASE_NETSCAPE            = OID.oidFact( "2.16.840.1.113730",   "Netscape" );
    public static final OID OID_BASE_VERISIGN            = OID.oidFact( "2.16.840.1.113733",   "Verisign" );
    public static final OID OID_BASE_USGOV               = OID.oidFact( "2.16.840.1.101",      "USGovernment" );
    public static final OID OID_BASE_US_CSO              = OID.oidFact( "2.16.840.1.101.3",    "USComputerSecurityObject");
    
    //--------------------------------------//
    //  NIST
    //--------------------------------------//
    
    public static final OID OID_BASE_NISTalgorithms      = OID.oidFact( OID_BASE_US_CSO, "4",                     "nistAlgorithms" );
    public static final OID OID_BASE_NIST_aesAlgorithm   = OID.oidFact( OID_BASE_NISTalgorithms, "1",             "aes" );
    /**
     * The AES arcs come in runs of 1 to 4, 21 to 24 and 41 to 44. Each relative string is taken
     * literally, so editing one changes which identifier the constant and its name resolve to.
     */
    public static final OID OID_NIST_aes128ECB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "1",          "aes128ECB" );
    public static final OID OID_NIST_aes128CBC           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "2",          "aes128CBC" );
    public static final OID OID_NIST_aes128OFB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "3",          "aes128OFB" );
    public static final OID OID_NIST_aes128CFB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "4",          "aes128CFB" );
    public static final OID OID_NIST_aes192ECB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "21",         "aes192ECB" );
    public static final OID OID_NIST_aes192CBC           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "22",         "aes192CBC" );
    public static final OID OID_NIST_aes192OFB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "23",         "aes192OFB" );
    public static final OID OID_NIST_aes192CFB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "24",         "aes192CFB" );
    public static final OID OID_NIST_aes256ECB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "41",         "aes256ECB" );
    public static final OID OID_NIST_aes256CBC           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "42",         "aes256CBC" );
    public static final OID OID_NIST_aes256OFB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "43",         "aes256OFB" );
    public static final OID OID_NIST_aes256CFB           = OID.oidFact( OID_BASE_NIST_aesAlgorithm, "44",         "aes256CFB" );
    /**
     * The sha2 branch sits beside aes under the same algorithms base, so sha256 reads
     * "USComputerSecurityObject.nistAlgorithms.sha2.sha256" through getDesc and just "sha256"
     * through getSimpleDesc.
     */
    public static final OID OID_BASE_NIST_sha2Algorithm  = OID.oidFact( OID_BASE_NISTalgorithms, "2",             "sha2" );
    public static final OID OID_NIST_sha256              = OID.oidFact( OID_BASE_NIST_sha2Algorithm, "1",         "sha256" );
    public static final OID OID_NIST_sha384              = OID.oidFact( OID_BASE_NIST_sha2Algorithm, "2",         "sha384" );
    public static final OID OID_NIST_sha512              = OID.oidFact( OID_BASE_NIST_sha2Algorithm, "3",         "sha512" );
    
    //--------------------------------------//
    //  Netscape
    //--------------------------------------//
    
    public static final OID OID_BASE_NS_certExtensions   = OID.oidFact( OID_BASE_NETSCAPE, "1",                   "certExtensions" );
    public static final OID OID_NS_certType              = OID.oidFact( OID_BASE_NS_certExtensions, "1",          "NS_certType" );
    public static final OID OID_NS_baseURL               = OID.oidFact( OID_BASE_NS_certExtensions, "2",          "NS_baseURL" );
    public static final OID OID_NS_revocationURL         = OID.oidFact( OID_BASE_NS_certExtensions, "3",          "NS_revocationURL" );
    public static final OID OID_NS_caRevocationURL       = OID.oidFact( OID_BASE_NS_certExtensions, "4",          "NS_caRevocationURL" );
    public static final OID OID_NS_renewalURL            = OID.oidFact( OID_BASE_NS_certExtensions, "7",          "NS_renewalURL" );
    public static final OID OID_NS_caPolicyURL           = OID.oidFact( OID_BASE_NS_certExtensions, "8",          "NS_caPolicyURL" );
    public static final OID OID_NS_sslServerName         = OID.oidFact( OID_BASE_NS_certExtensions, "12",         "NS_sslServerName" );
    public static final OID OID_NS_certComment           = OID.oidFact( OID_BASE_NS_certExtensions, "13",         "NS_certComment" );
    public static final OID OID_BASE_NS_dataType         = OID.oidFact( OID_BASE_NETSCAPE, "2",                   "dataType" );
    public static final OID OID_BASE_NS_ldap             = OID.oidFact( OID_BASE_NETSCAPE, "3",                   "ldap" );
    public static final OID OID_BASE_NS_ldap_attr        = OID.oidFact( OID_BASE_NS_ldap, "1",                    "attribute" );
    /**
     * Last link of a three-level chain whose short name is again "ldap", so getSimpleDesc alone
     * cannot tell it from its grandparent. getDesc gives "Netscape.ldap.attribute.ldap".
     */
    public static final OID OID_NS_ldap_attr_userPKCS12  = OID.oidFact( OID_BASE_NS_ldap_attr, "216",             "ldap" );
    public static final OID OID_BASE_NS_policy           = OID.oidFact( OID_BASE_NETSCAPE, "4",                   "policy" );
    /**
     * Policy branch: the full name is "Netscape.policy.NS_serverGatedCrypto", built from
     * OID_BASE_NS_policy's own description registered just above.
     */
    public static final OID OID_NS_policy_serverGatedCrypto = OID.oidFact( OID_BASE_NS_policy, "1",               "NS_serverGatedCrypto" );
    public static final OID OID_BASE_NS_certificateServer = OID.oidFact( OID_BASE_NETSCAPE, "5",                  "certificateServer" );
    public static final OID OID_BASE_NS_algorithm        = OID.oidFact( OID_BASE_NETSCAPE, "6",                   "algorithm" );
    public static final OID OID_BASE_NS_nameComponent    = OID.oidFact( OID_BASE_NETSCAPE, "7",                   "nameComponent" );
    
    //--------------------------------------//
    //  Verisign
    //--------------------------------------//
    
    public static final OID OID_BASE_VERISIGN_pki        = OID.oidFact( OID_BASE_VERISIGN, "1",                   "pki" );
    public static final OID OID_BASE_VERISIGN_certExtensions = OID.oidFact( OID_BASE_VERISIGN_pki, "6",           "certExtensions" );
    /**
     * Extension entries two levels under pki read like "Verisign.pki.certExtensions.czag".
     */
    public static final OID OID_BASE_VERISIGN_ce_czag    = OID.oidFact( OID_BASE_VERISIGN_certExtensions, "3",    "czag" );
    public static final OID OID_BASE_VERISIGN_ce_nsinbox = OID.oidFact( OID_BASE_VERISIGN_certExtensions, "6",    "ns_inbox" );
    public static final OID OID_BASE_VERISIGN_policies   = OID.oidFact( OID_BASE_VERISIGN_pki, "7",                "policies" );
    public static final OID OID_BASE_VERISIGN_usernotices = OID.oidFact( OID_BASE_VERISIGN_policies, "1",          "usernotices" );
    public static final OID OID_BASE_VERISIGN_vtncp      = OID.oidFact( OID_BASE_VERISIGN_policies, "23",         "vtn_cp" );
    /**
     * The vtn_cp classes sit four levels under the root, so class_1 resolves to
     * "Verisign.pki.policies.vtn_cp.class_1". Their bases, policies and vtn_cp, are declared just
     * above them, as the ordering rule requires.
     */
    public static final OID OID_VERISIGN_vtncp_class1    = OID.oidFact( OID_BASE_VERISIGN_vtncp, "1",              "class_1" );
    public static final OID OID_VERISIGN_vtncp_class2    = OID.oidFact( OID_BASE_VERISIGN_vtncp, "2",              "class_2" );
    public static final OID OID_VERISIGN_vtncp_class3    = OID.oidFact( OID_BASE_VERISIGN_vtncp, "3",              "class_3" );
    public static final OID OID_VERISIGN_vtncp_class4    = OID.oidFact( OID_BASE_VERISIGN_vtncp, "4",              "class_4" );
    public static final OID OID_BASE_VERISIGN_ciscp      = OID.oidFact( OID_BASE_VERISIGN_policies, "46",         "cis_cp" );
    public static final OID OID_VERISIGN_ciscp_type1     = OID.oidFact( OID_BASE_VERISIGN_ciscp, "1",             "type1" );
    public static final OID OID_VERISIGN_ciscp_type2     = OID.oidFact( OID_BASE_VERISIGN_ciscp, "2",             "type2" );
    /**
     * Attribute names here, such as extensionReq and version, reappear elsewhere in the file. The
     * full descriptions still differ by prefix, for example "Verisign.pki.attributes.extensionReq"
     * against "USA_RSADSI.PKCS.9.extensionReq".
     */
    public static final OID OID_BASE_VERISIGN_attr       = OID.oidFact( OID_BASE_VERISIGN_pki, "9",               "attributes" );
    public static final OID OID_BASE_VERISIGN_attr_messageType = OID.oidFact( OID_BASE_VERISIGN_attr, "2",        "messageType" );
    public static final OID OID_BASE_VERISIGN_attr_pkiStatus = OID.oidFact( OID_BASE_VERISIGN_attr, "3",           "pkiStatus" );
    public static final OID OID_BASE_VERISIGN_attr_failInfo = OID.oidFact( OID_BASE_VERISIGN_attr, "4",            "failInfo" );
    public static final OID OID_BASE_VERISIGN_attr_senderNonce = OID.oidFact( OID_BASE_VERISIGN_attr, "5",         "senderNonce" );
    public static final OID OID_BASE_VERISIGN_attr_recipientNonce = OID.oidFact( OID_BASE_VERISIGN_attr, "6",      "recipientNonce" );
    public static final OID OID_BASE_VERISIGN_attr_transId = OID.oidFact( OID_BASE_VERISIGN_attr, "7",              "transId" );
    public static final OID OID_BASE_VERISIGN_attr_extensionReq = OID.oidFact( OID_BASE_VERISIGN_attr, "8",         "extensionReq" );
    public static final OID OID_BASE_VERISIGN_attr_version = OID.oidFact( OID_BASE_VERISIGN_attr, "9",              "version" );
    
    //--------------------------------------//
    //  Entrust
    //--------------------------------------//
    
    public static final OID OID_BASE_ENTRUST             = OID.oidFact( OID_BASE_USA_NORTEL, "7",       "Entrust" );
    public static final OID OID_BASE_ENTRUST_certExtensions = OID.oidFact( OID_BASE_ENTRUST, "65",      "certExtensions" );
    public static final OID OID_ENTRUST_entrustVersInfo = OID.oidFact( OID_BASE_ENTRUST_certExtensions, "0", "entrustVersInfo" );
    
    //--------------------------------------//
    //  PKCS
    //--------------------------------------//
    
    public static final OID OID_BASE_PKCS                = OID.oidFact( OID_BASE_USA_RSADSI, "1",            "PKCS" );
    /**
     * The short name is the digit string "1", so children read "USA_RSADSI.PKCS.1.rsaEncryption",
     * and getSimpleDesc on this base returns only "1".
     */
    public static final OID OID_BASE_PKCS_1              = OID.oidFact( OID_BASE_PKCS, "1",                  "1" );
    public static final OID OID_PKCS_1_rsaEncryption     = OID.oidFact( OID_BASE_PKCS_1, "1",                "rsaEncryption" );
    public static final OID OID_PKCS_1_md2WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "2",             "md2WithRSAEncryption" );
    public static final OID OID_PKCS_1_md4WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "3",             "md4WithRSAEncryption" );
    public static final OID OID_PKCS_1_md5WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "4",             "md5WithRSAEncryption" );
    public static final OID OID_PKCS_1_sha1WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "5",            "sha1WithRSAEncryption" );
    public static final OID OID_PKCS_1_RSAES_OAEP        = OID.oidFact( OID_BASE_PKCS_1, "7",                "RSAES-OAEP" );
    public static final OID OID_PKCS_1_pSpecified        = OID.oidFact( OID_BASE_PKCS_1, "9",                "pSpecified" );
    public static final OID OID_PKCS_1_RSASSA_PSS        = OID.oidFact( OID_BASE_PKCS_1, "10",               "RSASSA-PSS" );
    public static final OID OID_PKCS_1_sha256WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "11",          "sha256WithRSAEncryption" );
    public static final OID OID_PKCS_1_sha384WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "12",          "sha384WithRSAEncryption" );
    public static final OID OID_PKCS_1_sha512WithRSAEncryption = OID.oidFact( OID_BASE_PKCS_1, "13",          "sha512WithRSAEncryption" );
    /**
     * Declared after the arcs 11 to 13 although its own arc is 8. Declaration order only has to
     * put parents before children; siblings may appear in any order.
     */
    public static final OID OID_PKCS_1_mgf1              = OID.oidFact( OID_BASE_PKCS_1, "8",                "mgf1" );

    //--------------------------------------//
    
    public static final OID OID_BASE_PKCS_7              = OID.oidFact( OID_BASE_PKCS, "7",                "7" );
    /**
     * Content types read like "USA_RSADSI.PKCS.7.data" and "USA_RSADSI.PKCS.7.signedData".
     */
    public static final OID OID_PKCS_7_data              = OID.oidFact( OID_BASE_PKCS_7, "1",              "data" );
    public static final OID OID_PKCS_7_signedData        = OID.oidFact( OID_BASE_PKCS_7, "2",              "signedData" );
    public static final OID OID_PKCS_7_envelopedData     = OID.oidFact( OID_BASE_PKCS_7, "3",              "envelopedData" );
    public static final OID OID_PKCS_7_signedAndEnvelopedData = OID.oidFact( OID_BASE_PKCS_7, "4",         "signedAndEnvelopedData" );
    public static final OID OID_PKCS_7_digestedData      = OID.oidFact( OID_BASE_PKCS_7, "5",              "digestedData" );
    public static final OID OID_PKCS_7_encryptedData     = OID.oidFact( OID_BASE_PKCS_7, "6",              "encryptedData" );

    //--------------------------------------//
    
    public static final OID OID_BASE_PKCS_9              = OID.oidFact( OID_BASE_PKCS, "9",                  "9" );
    public static final OID OID_PKCS_9_modules           = OID.oidFact( OID_BASE_PKCS_9, "0",                "modules" );
    public static final OID OID_PKCS_9_emailAddress      = OID.oidFact( OID_BASE_PKCS_9, "1",                "emailAddress" );
    public static final OID OID_PKCS_9_unstructuredName  = OID.oidFact( OID_BASE_PKCS_9, "2",                "unstructuredName" );
    public static final OID OID_PKCS_9_contentType       = OID.oidFact( OID_BASE_PKCS_9, "3",                "contentType" );
    public static final OID OID_PKCS_9_messageDigest     = OID.oidFact( OID_BASE_PKCS_9, "4",                "messageDigest" );
    public static final OID OID_PKCS_9_signingTime       = OID.oidFact( OID_BASE_PKCS_9, "5",                "signingTime" );
    public static final OID OID_PKCS_9_counterSignature  = OID.oidFact( OID_BASE_PKCS_9, "6",                "counterSignature" );
    public static final OID OID_PKCS_9_challengePassword = OID.oidFact( OID_BASE_PKCS_9, "7",                "challengePassword" );
    public static final OID OID_PKCS_9_unstructuredAddress = OID.oidFact( OID_BASE_PKCS_9, "8",              "unstructuredAddress" );
    public static final OID OID_PKCS_9_extendedCertificateAttributes = OID.oidFact( OID_BASE_PKCS_9, "9",     "extendedCertificateAttributes" );
    public static final OID OID_PKCS_9_issuerAndSerialNumber = OID.oidFact( OID_BASE_PKCS_9, "10",            "issuerAndSerialNumber" );
    public static final OID OID_PKCS_9_passwordCheck     = OID.oidFact( OID_BASE_PKCS_9, "11",               "passwordCheck" );
    public static final OID OID_PKCS_9_publicKey         = OID.oidFact( OID_BASE_PKCS_9, "12",               "publicKey" );
    public static final OID OID_PKCS_9_signingDescription = OID.oidFact( OID_BASE_PKCS_9, "13",              "signingDescription" );
    public static final OID OID_PKCS_9_extensionReq      = OID.oidFact( OID_BASE_PKCS_9, "14",               "extensionReq" );
    public static final OID OID_PKCS_9_smimeCapabilities = OID.oidFact( OID_BASE_PKCS_9, "15",               "smimeCapabilities" );
    public static final OID OID_PKCS_9_smime             = OID.oidFact( OID_BASE_PKCS_9, "16",               "smime" );

    //--------------------------------------//
    //  SMIME (1 2 840 113549 1 9 16)
    //--------------------------------------//
    
    public static final OID OID_PKCS_9_smime_mo          = OID.oidFact( OID_PKCS_9_smime, "0",           "modules" );
    public static final OID OID_PKCS_9_smime_mo_cms      = OID.oidFact( OID_PKCS_9_smime_mo, "1",        "cms" );
    public static final OID OID_PKCS_9_smime_mo_ess      = OID.oidFact( OID_PKCS_9_smime_mo, "2",        "ess" );
    public static final OID OID_PKCS_9_smime_mo_cms2001  = OID.oidFact( OID_PKCS_9_smime_mo, "14",       "cms-2001" );
    public static final OID OID_PKCS_9_smime_mo_v1AttrCert = OID.oidFact( OID_PKCS_9_smime_mo, "15",     "v1AttrCert" );
    public static final OID OID_PKCS_9_smime_mo_cms2004  = OID.oidFact( OID_PKCS_9_smime_mo, "24",       "cms-2004" );

    public static final OID OID_PKCS_9_smime_ct          = OID.oidFact( OID_PKCS_9_smime, "1",           "contentType" );  // standard OID for SMIME ContentType root
    /**
     * Resolves to "USA_RSADSI.PKCS.9.smime.contentType.receipt". The parent's short name
     * contentType repeats one used directly under PKCS 9, so only the full description tells the
     * two apart.
     */
    public static final OID OID_PKCS_9_smime_ct_receipt  = OID.oidFact( OID_PKCS_9_smime_ct, "1",       "receipt" );
    public static final OID OID_PKCS_9_smime_ct_contentInfo = OID.oidFact( OID_PKCS_9_smime_ct, "6",     "contentInfo" );
    public static final OID OID_PKCS_9_smime_aa          = OID.oidFact( OID_PKCS_9_smime, "2",           "attributes" );  // standard OID for SMIME Attribute root
    /**
     * S/MIME attributes chain from the attributes root above, for example
     * "USA_RSADSI.PKCS.9.smime.attributes.receiptRequest".
     */
    public static final OID OID_PKCS_9_smime_aa_receiptRequest = OID.oidFact( OID_PKCS_9_smime_aa, "1",   "receiptRequest" );
    public static final OID OID_PKCS_9_smime_aa_securityLabel = OID.oidFact( OID_PKCS_9_smime_aa, "2",    "securityLabel" );
    public static final OID OID_PKCS_9_smime_aa_mlExpandHistory = OID.oidFact( OID_PKCS_9_smime_aa, "3",   "mlExpandHistory" );
    public static final OID OID_PKCS_9_smime_aa_contentHint = OID.oidFact( OID_PKCS_9_smime_aa, "4",       "contentHint" );
    public static final OID OID_PKCS_9_smime_aa_msgSigDigest= OID.oidFact( OID_PKCS_9_smime_aa, "5",       "msgSigDigest" );
    public static final OID OID_PKCS_9_smime_aa_contentIdentifier = OID.oidFact( OID_PKCS_9_smime_aa, "7", "contentIdentifier" );
    public static final OID OID_PKCS_9_smime_aa_equivalentLabels = OID.oidFact( OID_PKCS_9_smime_aa, "9",  "equivalentLabels" );
    public static final OID OID_PKCS_9_smime_aa_contentReference = OID.oidFact( OID_PKCS_9_smime_aa, "10", "contentReference" );
    public static final OID OID_PKCS_9_smime_aa_encrypKeyPref = OID.oidFact( OID_PKCS_9_smime_aa, "11",   "encrypKeyPref" );
    public static final OID OID_PKCS_9_smime_aa_signingCertificate = OID.oidFact( OID_PKCS_9_smime_aa, "12","signingCertificate" );
    public static final OID OID_PKCS_9_smime_cap         = OID.oidFact( OID_PKCS_9_smime, "11",          "cap" );  // standard OID for SMIME Capabilities root
    /**
     * The only capability entry: "USA_RSADSI.PKCS.9.smime.cap.preferBinaryInside".
     */
    public static final OID OID_PKCS_9_smime_cap_preferBinaryInside = OID.oidFact( OID_PKCS_9_smime_cap, "1", "preferBinaryInside" );

    //--------------------------------------//
    //  PKCS 9 (1 2 840 113549 1 9 17..26)
    //--------------------------------------//
        
    public static final OID OID_PKCS_9_unused_17         = OID.oidFact( OID_BASE_PKCS_9, "17", "unused_17" );
    public static final OID OID_PKCS_9_unused_18         = OID.oidFact( OID_BASE_PKCS_9, "18", "unused_18" );
    public static final OID OID_PKCS_9_unused_19         = OID.oidFact( OID_BASE_PKCS_9, "19", "unused_19" );
    public static final OID OID_PKCS_9_friendlyName      = OID.oidFact( OID_BASE_PKCS_9, "20", "friendlyName" );
    public static final OID OID_PKCS_9_localKeyID        = OID.oidFact( OID_BASE_PKCS_9, "21", "localKeyID" );
    public static final OID OID_PKCS_9_certTypes         = OID.oidFact( OID_BASE_PKCS_9, "22", "certTypes" );
    public static final OID OID_PKCS_9_crlTypes          = OID.oidFact( OID_BASE_PKCS_9, "23", "crlTypes" );

    /**
     * This objectClass is distinct from the X500 one further down. Its children read
     * "USA_RSADSI.PKCS.9.objectClass.pkcsEntity".
     */
    public static final OID OID_BASE_PKCS_9_objectClass  = OID.oidFact( OID_BASE_PKCS_9, "24", "objectClass" );
    public static final OID OID_PKCS_9_pkcsEntity        = OID.oidFact( OID_BASE_PKCS_9_objectClass, "1",            "pkcsEntity" );
    public static final OID OID_PKCS_9_naturalPerson     = OID.oidFact( OID_BASE_PKCS_9_objectClass, "2",            "naturalPerson" );

    /**
     * Attribute children read "USA_RSADSI.PKCS.9.attribute.randomNonce" and so on.
     */
    public static final OID OID_BASE_PKCS_9_attribute    = OID.oidFact( OID_BASE_PKCS_9, "25", "attribute" );
    public static final OID OID_PKCS_9_pKCS15Token       = OID.oidFact( OID_BASE_PKCS_9_attribute, "1",               "pKCS15Token" );
    public static final OID OID_PKCS_9_encryptedPrivateKeyInfo = OID.oidFact( OID_BASE_PKCS_9_attribute, "2",         "encryptedPrivateKeyInfo" );
    public static final OID OID_PKCS_9_randomNonce       = OID.oidFact( OID_BASE_PKCS_9_attribute, "3",               "randomNonce" );
    public static final OID OID_PKCS_9_sequenceNumber    = OID.oidFact( OID_BASE_PKCS_9_attribute, "4",               "sequenceNumber" );
    public static final OID OID_PKCS_9_pKCS7PDU          = OID.oidFact( OID_BASE_PKCS_9_attribute, "5",               "pKCS7PDU" );

    /**
     * Both syntax entries chain from this base; the second reads
     * "USA_RSADSI.PKCS.9.syntax.signingTime", distinct from the PKCS 9 signingTime attribute.
     */
    public static final OID OID_BASE_PKCS_9_syntax       = OID.oidFact( OID_BASE_PKCS_9, "26", "syntax" );
    public static final OID OID_PKCS_9_syntax_PKCS9String  = OID.oidFact( OID_BASE_PKCS_9_syntax, "1",                   "PKCS9String" );
    public static final OID OID_PKCS_9_syntax_signingTime = OID.oidFact( OID_BASE_PKCS_9_syntax, "2",                    "signingTime" );
    
    //--------------------------------------//
    
    public static final OID OID_BASE_PKCS_12             = OID.oidFact( OID_BASE_PKCS, "12",                "12" );

    /**
     * Password-based encryption ids read like "USA_RSADSI.PKCS.12.pbeIds.pbeWithSHAAnd40Bit_RC4".
     */
    public static final OID OID_BASE_PKCS_12_pbeIds      = OID.oidFact( OID_BASE_PKCS_12, "1",              "pbeIds" );
    public static final OID OID_PKCS_12_pbeWithSHAAnd128Bit_RC4 = OID.oidFact( OID_BASE_PKCS_12_pbeIds, "1",    "pbeWithSHAAnd128Bit_RC4" );
    public static final OID OID_PKCS_12_pbeWithSHAAnd40Bit_RC4  = OID.oidFact( OID_BASE_PKCS_12_pbeIds, "2",    "pbeWithSHAAnd40Bit_RC4" );
    public static final OID OID_PKCS_12_pbeWithSHAAnd3_KeyTripleDES_CBC = OID.oidFact( OID_BASE_PKCS_12_pbeIds, "3", "pbeWithSHAAnd3_KeyTripleDES_CBC" );
    public static final OID OID_PKCS_12_pbeWithSHAAnd2_KeyTripleDES_CBC = OID.oidFact( OID_BASE_PKCS_12_pbeIds, "4", "pbeWithSHAAnd2_KeyTripleDES_CBC" );
    public static final OID OID_PKCS_12_pbeWithSHAAnd128BitRC2_CBC = OID.oidFact( OID_BASE_PKCS_12_pbeIds, "5",   "pbeWithSHAAnd128BitRC2_CBC" );
    public static final OID OID_PKCS_12_pbeWithSHAAnd40BitRC2_CBC = OID.oidFact( OID_BASE_PKCS_12_pbeIds, "6",    "pbeWithSHAAnd40BitRC2_CBC" );
    
    /**
     * The bag types sit two levels under PKCS 12, so keyBag reads
     * "USA_RSADSI.PKCS.12.types.bagTypes.keyBag".
     */
    public static final OID OID_BASE_PKCS_12_types       = OID.oidFact( OID_BASE_PKCS_12, "10",                     "types" );
    public static final OID OID_BASE_PKCS_12_bagTypes    = OID.oidFact( OID_BASE_PKCS_12_types, "1",                "bagTypes" );
    public static final OID OID_PKCS_12_keyBag           = OID.oidFact( OID_BASE_PKCS_12_bagTypes, "1",             "keyBag" );
    public static final OID OID_PKCS_12_pkcs8ShroudedKeyBag = OID.oidFact( OID_BASE_PKCS_12_bagTypes, "2",         "pkcs8ShroudedKeyBag" );
    public static final OID OID_PKCS_12_certBag          = OID.oidFact( OID_BASE_PKCS_12_bagTypes, "3",             "certBag" );
    public static final OID OID_PKCS_12_crlBag           = OID.oidFact( OID_BASE_PKCS_12_bagTypes, "4",             "crlBag" );
    public static final OID OID_PKCS_12_secretBag        = OID.oidFact( OID_BASE_PKCS_12_bagTypes, "5",             "secretBag" );
    public static final OID OID_PKCS_12_safeContentsBag  = OID.oidFact( OID_BASE_PKCS_12_bagTypes, "6",             "safeContentsBag" );

    //--------------------------------------//
    
    public static final OID OID_BASE_RSA_MD              = OID.oidFact( OID_BASE_USA_RSADSI, "2",                   "digestAlgorithms" );
    /**
     * Digest entries chain from OID_BASE_RSA_MD, which hangs directly off the RSADSI root. md2
     * therefore reads "USA_RSADSI.digestAlgorithms.md2", with no PKCS segment.
     */
    public static final OID OID_RSA_md2                  = OID.oidFact( OID_BASE_RSA_MD, "2",                       "md2" );
    public static final OID OID_RSA_md4                  = OID.oidFact( OID_BASE_RSA_MD, "4",                       "md4" );
    public static final OID OID_RSA_md5                  = OID.oidFact( OID_BASE_RSA_MD, "5",                       "md5" );
    /**
     * Encryption algorithms also hang directly off RSADSI, for example
     * "USA_RSADSI.encryptionAlgorithms.rc4".
     */
    public static final OID OID_BASE_RSA_ENC             = OID.oidFact( OID_BASE_USA_RSADSI, "3",                   "encryptionAlgorithms" );
    public static final OID OID_RSA_rc2cbc               = OID.oidFact( OID_BASE_RSA_ENC, "2",                      "rc2cbc" );
    public static final OID OID_RSA_rc4                  = OID.oidFact( OID_BASE_RSA_ENC, "4",                      "rc4" );
    public static final OID OID_RSA_desede3cbc           = OID.oidFact( OID_BASE_RSA_ENC, "7",                      "desede3cbc" );
    public static final OID OID_RSA_rc5cbcpad            = OID.oidFact( OID_BASE_RSA_ENC, "9",                      "rc5cbcpad" );
    public static final OID OID_RSA_descdmf              = OID.oidFact( OID_BASE_RSA_ENC, "10",                     "descdmf" );

    //--------------------------------------//
    //  X.509
    //--------------------------------------//
    
    public static final OID OID_BASE_X500_ATTR           = OID.oidFact( OID_BASE_X500, "4",                         "attributes" );
    /**
     * Directory attributes read like "X500.attributes.objectClass", distinct from the PKCS 9
     * objectClass by prefix.
     */
    public static final OID OID_X500_ATTR_objectClass    = OID.oidFact( OID_BASE_X500_ATTR, "0",                    "objectClass" );
    public static final OID OID_X500_ATTR_aliasedEntryName = OID.oidFact( OID_BASE_X500_ATTR, "1",                  "aliasedEntryName" );
    public static final OID OID_X500_ATTR_knowldgeinformation = OID.oidFact( OID_BASE_X500_ATTR, "2",               "knowldgeinformation" );
    /**
     * Resolves to "X500.attributes.commonName". A second entry with the same short name exists
     * under the PKIX access descriptors, with a different prefix.
     */
    public static final OID OID_X500_ATTR_commonName     = OID.oidFact( OID_BASE_X500_ATTR, "3",                    "commonName" );
    public static final OID OID_X500_ATTR_surname        = OID.oidFact( OID_BASE_X500_ATTR, "4",                    "surname" );
    public static final OID OID_X500_ATTR_serialNumber   = OID.oidFact( OID_BASE_X500_ATTR, "5",                    "serialNumber" );
    public static final OID OID_X500_ATTR_countryName    = OID.oidFact( OID_BASE_X500_ATTR, "6",                    "countryName" );
    public static final OID OID_X500_ATTR_localityName   = OID.oidFact( OID_BASE_X500_ATTR, "7",                    "localityName" );
    public static final OID OID_X500_ATTR_stateOrProvinceName = OID.oidFact( OID_BASE_X500_ATTR, "8",               "stateOrProvinceName" );
    public static final OID OID_X500_ATTR_streetAddress  = OID.oidFact( OID_BASE_X500_ATTR, "9",                    "streetAddress" );
    public static final OID OID_X500_ATTR_organizationName = OID.oidFact( OID_BASE_X500_ATTR, "10",                 "organizationName" );
    public static final OID OID_X500_ATTR_organizationalUnitName = OID.oidFact( OID_BASE_X500_ATTR, "11",           "organizationalUnitName" );
    public static final OID OID_X500_ATTR_title          = OID.oidFact( OID_BASE_X500_ATTR, "12",                   "title" );
    public static final OID OID_X500_ATTR_description    = OID.oidFact( OID_BASE_X500_ATTR, "13",                   "description" );
    public static final OID OID_X500_ATTR_searchGuide    = OID.oidFact( OID_BASE_X500_ATTR, "14",                   "searchGuide" );
    public static final OID OID_X500_ATTR_businessCategory = OID.oidFact( OID_BASE_X500_ATTR, "15",                 "businessCategory" );
    public static final OID OID_X500_ATTR_postalAddress  = OID.oidFact( OID_BASE_X500_ATTR, "16",                   "postalAddress" );
    public static final OID OID_X500_ATTR_postalCode     = OID.oidFact( OID_BASE_X500_ATTR, "17",                   "postalCode" );
    public static final OID OID_X500_ATTR_postOfficeBox  = OID.oidFact( OID_BASE_X500_ATTR, "18",                   "postOfficeBox" );
    public static final OID OID_X500_ATTR_physicalDeliveryOfficeName = OID.oidFact( OID_BASE_X500_ATTR, "19",       "physicalDeliveryOfficeName" );
    public static final OID OID_X500_ATTR_telephoneNumber = OID.oidFact( OID_BASE_X500_ATTR, "20",                  "telephoneNumber" );
    public static final OID OID_X500_ATTR_telexNumber    = OID.oidFact( OID_BASE_X500_ATTR, "21",                   "telexNumber" );
    public static final OID OID_X500_ATTR_teletexTerminalIdentifier = OID.oidFact( OID_BASE_X500_ATTR, "22",        "teletexTerminalIdentifier" );
    public static final OID OID_X500_ATTR_facsimileTelephoneNumber = OID.oidFact( OID_BASE_X500_ATTR, "23",         "facsimileTelephoneNumber" );
    public static final OID OID_X500_ATTR_x121Address    = OID.oidFact( OID_BASE_X500_ATTR, "24",                   "x121Address" );
    public static final OID OID_X500_ATTR_internationalISDNNumber = OID.oidFact( OID_BASE_X500_ATTR, "25",          "internationalISDNNumber" );
    public static final OID OID_X500_ATTR_registeredAddress = OID.oidFact( OID_BASE_X500_ATTR, "26",                "registeredAddress" );
    public static final OID OID_X500_ATTR_destinationIndicator = OID.oidFact( OID_BASE_X500_ATTR, "27",             "destinationIndicator" );
    public static final OID OID_X500_ATTR_preferredDeliveryMethod = OID.oidFact( OID_BASE_X500_ATTR, "28",          "preferredDeliveryMethod" );
    public static final OID OID_X500_ATTR_presentationAddress = OID.oidFact( OID_BASE_X500_ATTR, "29",              "presentationAddress" );
    public static final OID OID_X500_ATTR_supportedApplicationContext = OID.oidFact( OID_BASE_X500_ATTR, "30",      "supportedApplicationContext" );
    public static final OID OID_X500_ATTR_member         = OID.oidFact( OID_BASE_X500_ATTR, "31",                   "member" );
    public static final OID OID_X500_ATTR_owner          = OID.oidFact( OID_BASE_X500_ATTR, "32",                   "owner" );
    public static final OID OID_X500_ATTR_roleOccupant   = OID.oidFact( OID_BASE_X500_ATTR, "33",                   "roleOccupant" );
    public static final OID OID_X500_ATTR_seeAlso        = OID.oidFact( OID_BASE_X500_ATTR, "34",                   "seeAlso" );
    public static final OID OID_X500_ATTR_userPassword   = OID.oidFact( OID_BASE_X500_ATTR, "35",                   "userPassword" );
    public static final OID OID_X500_ATTR_userCertificate = OID.oidFact( OID_BASE_X500_ATTR, "36",                  "userCertificate" );
    public static final OID OID_X500_ATTR_cACertificate  = OID.oidFact( OID_BASE_X500_ATTR, "37",                   "cACertificate" );
    public static final OID OID_X500_ATTR_authorityRevocationList = OID.oidFact( OID_BASE_X500_ATTR, "38",          "authorityRevocationList" );
    public static final OID OID_X500_ATTR_certificateRevocationList = OID.oidFact( OID_BASE_X500_ATTR, "39",        "certificateRevocationList" );
    public static final OID OID_X500_ATTR_crossCertificatePair = OID.oidFact( OID_BASE_X500_ATTR, "40",             "crossCertificatePair" );
    public static final OID OID_X500_ATTR_name           = OID.oidFact( OID_BASE_X500_ATTR, "41",                   "name" );
    public static final OID OID_X500_ATTR_givenName      = OID.oidFact( OID_BASE_X500_ATTR, "42",                   "givenName" );
    public static final OID OID_X500_ATTR_initials       = OID.oidFact( OID_BASE_X500_ATTR, "43",                   "initials" );
    public static final OID OID_X500_ATTR_generationQualifier = OID.oidFact( OID_BASE_X500_ATTR, "44",              "generationQualifier" );
    public static final OID OID_X500_ATTR_uniqueIdentifier = OID.oidFact( OID_BASE_X500_ATTR, "45",                 "uniqueIdentifier" );
    public static final OID OID_X500_ATTR_dnQualifier    = OID.oidFact( OID_BASE_X500_ATTR, "46",                   "dnQualifier" );
    public static final OID OID_X500_ATTR_enhancedSearchGuide = OID.oidFact( OID_BASE_X500_ATTR, "47",              "enhancedSearchGuide" );
    public static final OID OID_X500_ATTR_protocolInformation = OID.oidFact( OID_BASE_X500_ATTR, "48",              "protocolInformation" );
    public static final OID OID_X500_ATTR_distinguishedName = OID.oidFact( OID_BASE_X500_ATTR, "49",                "distinguishedName" );
    public static final OID OID_X500_ATTR_uniqueMember   = OID.oidFact( OID_BASE_X500_ATTR, "50",                   "uniqueMember" );
    public static final OID OID_X500_ATTR_houseIdentifier = OID.oidFact( OID_BASE_X500_ATTR, "51",                  "houseIdentifier" );
    public static final OID OID_X500_ATTR_supportedAlgorithms = OID.oidFact( OID_BASE_X500_ATTR, "52",              "supportedAlgorithms" );
    public static final OID OID_X500_ATTR_deltaRevocationList = OID.oidFact( OID_BASE_X500_ATTR, "53",              "deltaRevocationList" );
    /**
     * Arcs jump from 53 to 58 and then 65, and the arcs in between have no entry. For an
     * identifier one arc longer than X500.attributes with last arc 54, resolveDesc misses the full
     * form, then finds the prefix and returns "X500.attributes.54".
     */
    public static final OID OID_X500_ATTR_attributeCertificate = OID.oidFact( OID_BASE_X500_ATTR, "58",             "attributeCertificate" );
    public static final OID OID_X500_ATTR_pseudonym      = OID.oidFact( OID_BASE_X500_ATTR, "65",                   "pseudonym" );

    //--------------------------------------//
    //  Signature Algorithms
    //--------------------------------------//
   
    public static final OID OID_BASE_X500_ALGS        = OID.oidFact( OID_BASE_X500, "8",                 "algorithms" );
    /**
     * Algorithms branch: rsa below reads "X500.algorithms.encryption.rsa".
     */
    public static final OID OID_BASE_X500_EA          = OID.oidFact( OID_BASE_X500_ALGS, "1",            "encryption" );
    public static final OID OID_X500_rsa              = OID.oidFact( OID_BASE_X500_EA, "1",              "rsa" );
    
    //--------------------------------------//
    //  X500 Certificate Extensions
    //--------------------------------------//
    
    public static final OID OID_BASE_X500_CE             = OID.oidFact( OID_BASE_X500, "29",                "certificateExtension" );
    /**
     * Extension short names carry an X500_ prefix, and the older arcs an X500_OLD one, so
     * getSimpleDesc alone still shows the family. The full form here is
     * "X500.certificateExtension.X500_OLDauthorityKeyIdentifier".
     */
    public static final OID OID_X500_CE_oldAuthorityKeyIdentifier = OID.oidFact( OID_BASE_X500_CE, "1",          "X500_OLDauthorityKeyIdentifier" );
    public static final OID OID_X500_CE_oldPrimaryKeyAttributes = OID.oidFact( OID_BASE_X500_CE, "2",            "X500_OLDprimaryKeyAttributes" );
    public static final OID OID_X500_CE_oldCertificatePolicies = OID.oidFact( OID_BASE_X500_CE, "3",             "X500_OLDcertificatePolicies" );
    public static final OID OID_X500_CE_oldPrimaryKeyUsageRestriction = OID.oidFact( OID_BASE_X500_CE, "4",         "X500_OLDprimaryKeyUsageRestriction" );
    public static final OID OID_X500_CE_oldPolicyMappings = OID.oidFact( OID_BASE_X500_CE, "5",                     "X500_OLDpolicyMappings" );
    public static final OID OID_X500_CE_unknown              = OID.oidFact( OID_BASE_X500_CE, "6",               "X500_??" );
    public static final OID OID_X500_CE_oldSubjectAltName = OID.oidFact( OID_BASE_X500_CE, "7",                    "X500_OLDsubjectAltName" );
    public static final OID OID_X500_CE_oldIssuerAltName = OID.oidFact( OID_BASE_X500_CE, "8",                     "X500_OLDissuerAltName" );
    public static final OID OID_X500_CE_subjectDirectoryAttributes = OID.oidFact( OID_BASE_X500_CE, "9",           "X500_subjectDirectoryAttributes" );
    public static final OID OID_X500_CE_oldBasicConstraintsVerisign = OID.oidFact( OID_BASE_X500_CE, "10",         "X500_OLDbasicConstraintsVerisign" );
    public static final OID OID_X500_CE_oldNameConstraints = OID.oidFact( OID_BASE_X500_CE, "11",                  "X500_OLDnameConstraints" );
    public static final OID OID_X500_CE_oldPolicyConstraints1 = OID.oidFact( OID_BASE_X500_CE, "12",               "X500_OLDpolicyConstraints1" );
    public static final OID OID_X500_CE_oldBasicConstraints = OID.oidFact( OID_BASE_X500_CE, "13",                 "X500_OLDbasicConstraints" );
    /**
     * Resolves to "X500.certificateExtension.X500_subjectKeyIdentifier"; getSimpleDesc gives
     * "X500_subjectKeyIdentifier".
     */
    public static final OID OID_X500_CE_subjectKeyIdentifier = OID.oidFact( OID_BASE_X500_CE, "14",                "X500_subjectKeyIdentifier" );
    public static final OID OID_X500_CE_keyUsage              = OID.oidFact( OID_BASE_X500_CE, "15",               "X500_keyUsage" );
    public static final OID OID_X500_CE_privateKeyUsagePeriod = OID.oidFact( OID_BASE_X500_CE, "16",               "X500_privateKeyUsagePeriod" );
    public static final OID OID_X500_CE_subjectAltName        = OID.oidFact( OID_BASE_X500_CE, "17",               "X500_subjectAltName" );
    public static final OID OID_X500_CE_issuerAltName         = OID.oidFact( OID_BASE_X500_CE, "18",               "X500_issuerAltName" );
    public static final OID OID_X500_CE_basicConstraints      = OID.oidFact( OID_BASE_X500_CE, "19",               "X500_basicConstraints" );
    public static final OID OID_X500_CE_cRLNumber             = OID.oidFact( OID_BASE_X500_CE, "20",               "X500_cRLNumber" );
    public static final OID OID_X500_CE_cRLReasons            = OID.oidFact( OID_BASE_X500_CE, "21",               "X500_cRLReasons" );
    public static final OID OID_X500_CE_oldExpirationDate     = OID.oidFact( OID_BASE_X500_CE, "22",               "X500_OLDexpirationDate" );
    public static final OID OID_X500_CE_holdInstructionCode   = OID.oidFact( OID_BASE_X500_CE, "23",               "X500_holdInstructionCode" );
    public static final OID OID_X500_CE_invalidityDate        = OID.oidFact( OID_BASE_X500_CE, "24",               "X500_invalidityDate" );
    public static final OID OID_X500_CE_oldCRLDistributionPoints = OID.oidFact( OID_BASE_X500_CE, "25",            "X500_OLDcRLDistributionPoints" );
    public static final OID OID_X500_CE_oldIssuingDistributionPoint = OID.oidFact( OID_BASE_X500_CE, "26",          "X500_OLDissuingDistributionPoint" );
    public static final OID OID_X500_CE_deltaCRLIndicator     = OID.oidFact( OID_BASE_X500_CE, "27",               "X500_deltaCRLIndicator" );
    public static final OID OID_X500_CE_issuingDistributionPoint = OID.oidFact( OID_BASE_X500_CE, "28",             "X500_issuingDistributionPoint" );
    public static final OID OID_X500_CE_certificateIssuer    = OID.oidFact( OID_BASE_X500_CE, "29",                "X500_certificateIssuer" );
    public static final OID OID_X500_CE_nameConstraints      = OID.oidFact( OID_BASE_X500_CE, "30",                "X500_nameConstraints" );
    public static final OID OID_X500_CE_cRLDistributionPoints = OID.oidFact( OID_BASE_X500_CE, "31",               "X500_cRLDistributionPoints" );
    public static final OID OID_X500_CE_certificatePolicies  = OID.oidFact( OID_BASE_X500_CE, "32",                "X500_certificatePolicies" );
    /**
     * A child of an extension rather than of the extension base, so its description is
     * "X500.certificateExtension.X500_certificatePolicies.any". The short name "any" is reused
     * under extKeyUsage a few entries further down.
     */
    public static final OID OID_X500_CE_certificatePolicies_any = OID.oidFact( OID_X500_CE_certificatePolicies, "0", "any" );
    public static final OID OID_X500_CE_policyMappings       = OID.oidFact( OID_BASE_X500_CE, "33",                "X500_policyMappings" );
    public static final OID OID_X500_CE_oldPolicyConstraints2 = OID.oidFact( OID_BASE_X500_CE, "34",               "X500_OLDpolicyConstraints2" );
    public static final OID OID_X500_CE_authorityKeyIdentifier = OID.oidFact( OID_BASE_X500_CE, "35",              "X500_authorityKeyIdentifier" );
    public static final OID OID_X500_CE_policyConstraints    = OID.oidFact( OID_BASE_X500_CE, "36",                "X500_policyConstraints" );
    public static final OID OID_X500_CE_extKeyUsage          = OID.oidFact( OID_BASE_X500_CE, "37",                "X500_extKeyUsage" );
    public static final OID OID_X500_CE_extKeyUsage_any      = OID.oidFact( OID_X500_CE_extKeyUsage, "0",          "any" );
    /**
     * Arcs jump from 37 to 46, 54, 55 and 56. Identifiers in the gaps have no entry of their own
     * and resolve through the "X500.certificateExtension" prefix.
     */
    public static final OID OID_X500_CE_freshestCRL      = OID.oidFact( OID_BASE_X500_CE, "46",                    "X500_freshestCRL" );
    public static final OID OID_X500_CE_inhibitAnyPolicy = OID.oidFact( OID_BASE_X500_CE, "54",                    "X500_inhibitAnyPolicy" );
    public static final OID OID_X500_CE_targetInformation = OID.oidFact( OID_BASE_X500_CE, "55",                   "X500_targetInformation" );
    public static final OID OID_X500_CE_noRevAvail        = OID.oidFact( OID_BASE_X500_CE, "56",                   "X500_noRevAvail" );
    
    //--------------------------------------//
    
    public static final OID OID_BASE_X9_ALG              = OID.oidFact( OID_BASE_USA_X9_57, "4",                        "x9algorithm" );
    /**
     * Declared before dsa although its arc is higher. Only OID_BASE_X9_ALG has to be above both.
     * The full name is "USA_ANSI_X9-57.x9algorithm.dsa-with-sha1".
     */
    public static final OID OID_X9_dsaWithSha1           = OID.oidFact( OID_BASE_X9_ALG, "3",                           "dsa-with-sha1" );
    public static final OID OID_X9_dsa                   = OID.oidFact( OID_BASE_X9_ALG, "1",                           "dsa" );
    /**
     * Hold-instruction codes chain from the X9.57 root, for example
     * "USA_ANSI_X9-57.holdInstruction.reject".
     */
    public static final OID OID_BASE_X9_HI               = OID.oidFact( OID_BASE_USA_X9_57, "2",                        "holdInstruction" );
    public static final OID OID_X9_HI_none               = OID.oidFact( OID_BASE_X9_HI, "1",                            "none" );
    public static final OID OID_X9_HI_callissuer         = OID.oidFact( OID_BASE_X9_HI, "2",                            "callissuer" );
    public static final OID OID_X9_HI_reject             = OID.oidFact( OID_BASE_X9_HI, "3",                            "reject" );
    
    //--------------------------------------//
    //  SECSIG Algorithms
    //--------------------------------------//
    
    public static final OID OID_BASE_SECSIG_ALGS         = OID.oidFact( OID_BASE_SECSIG, "2",                           "algorithm" );
    /**
     * secsig algorithm names read like "secsig.algorithm.md4WithRSA", because the secsig root is a
     * bare dot-form string with no parent.
     */
    public static final OID OID_SECSIG_md4WithRSA        = OID.oidFact( OID_BASE_SECSIG_ALGS, "2",                      "md4WithRSA" );
    public static final OID OID_SECSIG_md5WithRSA        = OID.oidFact( OID_BASE_SECSIG_ALGS, "3",                      "md5WithRSA" );
    public static final OID OID_SECSIG_md4WithRSAEncryption = OID.oidFact( OID_BASE_SECSIG_ALGS, "4",                   "md4WithRSAEncryption" );
    public static final OID OID_SECSIG_desECB            = OID.oidFact( OID_BASE_SECSIG_ALGS, "6",                      "desECB" );
    public static final OID OID_SECSIG_desCBC            = OID.oidFact( OID_BASE_SECSIG_ALGS, "7",                      "desCBC" );
    public static final OID OID_SECSIG_desOFB            = OID.oidFact( OID_BASE_SECSIG_ALGS, "8",                      "desOFB" );
    public static final OID OID_SECSIG_desCFB            = OID.oidFact( OID_BASE_SECSIG_ALGS, "9",                      "desCFB" );
    public static final OID OID_SECSIG_desMAC            = OID.oidFact( OID_BASE_SECSIG_ALGS, "10",                     "desMAC" );
    public static final OID OID_SECSIG_rsaSignature      = OID.oidFact( OID_BASE_SECSIG_ALGS, "11",                     "rsaSignature" );
    public static final OID OID_SECSIG_dsa               = OID.oidFact( OID_BASE_SECSIG_ALGS, "12",                     "dsa" );
    public static final OID OID_SECSIG_dsaWithSHA        = OID.oidFact( OID_BASE_SECSIG_ALGS, "13",                     "dsaWithSHA" );
    public static final OID OID_SECSIG_mdc2WithRSASignature = OID.oidFact( OID_BASE_SECSIG_ALGS, "14",                  "mdc2WithRSASignature" );
    public static final OID OID_SECSIG_shaWithRSASignature = OID.oidFact( OID_BASE_SECSIG_ALGS, "15",                   "shaWithRSASignature" );
    public static final OID OID_SECSIG_dhWithCommonModulus = OID.oidFact( OID_BASE_SECSIG_ALGS, "16",                   "dhWithCommonModulus" );
    public static final OID OID_SECSIG_desEDE            = OID.oidFact( OID_BASE_SECSIG_ALGS, "17",                     "desEDE" );
    public static final OID OID_SECSIG_sha               = OID.oidFact( OID_BASE_SECSIG_ALGS, "18",                     "sha" );
    public static final OID OID_SECSIG_mdc2              = OID.oidFact( OID_BASE_SECSIG_ALGS, "19",                     "mdc2" );
    public static final OID OID_SECSIG_dsaCommon         = OID.oidFact( OID_BASE_SECSIG_ALGS, "20",                     "dsaCommon" );
    public static final OID OID_SECSIG_dsaCommonWithSHA  = OID.oidFact( OID_BASE_SECSIG_ALGS, "21",                     "dsaCommonWithSHA" );
    public static final OID OID_SECSIG_rsaKeyTransport   = OID.oidFact( OID_BASE_SECSIG_ALGS, "22",                     "rsaKeyTransport" );
    public static final OID OID_SECSIG_keyedHashSeal     = OID.oidFact( OID_BASE_SECSIG_ALGS, "23",                     "keyedHashSeal" );
    public static final OID OID_SECSIG_md2WithRSASignature = OID.oidFact( OID_BASE_SECSIG_ALGS, "24",                   "md2WithRSASignature" );
    public static final OID OID_SECSIG_md5WithRSASignature = OID.oidFact( OID_BASE_SECSIG_ALGS, "25",                   "md5WithRSASignature" );
    public static final OID OID_SECSIG_sha1              = OID.oidFact( OID_BASE_SECSIG_ALGS, "26",                     "sha1" );
    public static final OID OID_SECSIG_dsaWithSHA1       = OID.oidFact( OID_BASE_SECSIG_ALGS, "27",                     "dsaWithSHA1" );
    public static final OID OID_SECSIG_dsaCommonWithSHA1 = OID.oidFact( OID_BASE_SECSIG_ALGS, "28",                    "dsaCommonWithSHA1" );
    public static final OID OID_SECSIG_sha1WithRSAEncryption = OID.oidFact( OID_BASE_SECSIG_ALGS, "29",                "sha1WithRSAEncryption" );
    
    /**
     * These three bases have no children in this file, so identifiers under them resolve by
     * prefix, for example "secsig.attribute" followed by the remaining arcs.
     */
    public static final OID OID_BASE_SECSIG_AUTH         = OID.oidFact( OID_BASE_SECSIG, "3",                           "auth_mechanism" );
    public static final OID OID_BASE_SECSIG_ATTR         = OID.oidFact( OID_BASE_SECSIG, "4",                           "attribute" );
    public static final OID OID_BASE_SECSIG_DOCTYPE      = OID.oidFact( OID_BASE_SECSIG, "5",                           "doc_type" );
    
    public static final OID OID_BASE_SECSIG_MODULE       = OID.oidFact( OID_BASE_SECSIG, "6",                           "module" );
    /**
     * Resolves to "secsig.module.x9f1_certmgmt".
     */
    public static final OID OID_SECSIG_MODULE_x9f1_certmgmt = OID.oidFact( OID_BASE_SECSIG_MODULE, "1",                 "x9f1_certmgmt" );
    
    //--------------------------------------//
    //  PKIX
    //--------------------------------------//
    
    public static final OID OID_BASE_PKIX_MO             = OID.oidFact( OID_BASE_PKIX, "0",                             "modules" );
    /**
     * PKIX module names read like "PKIX.modules.attribute-cert".
     */
    public static final OID OID_BASE_PKIX_MO_attributeCert = OID.oidFact( OID_BASE_PKIX_MO, "12",                       "attribute-cert" );
    public static final OID OID_BASE_PKIX_MO_pkix1explicit = OID.oidFact( OID_BASE_PKIX_MO, "18",                       "pkix1-explicit" );

    public static final OID OID_BASE_PKIX_PE             = OID.oidFact( OID_BASE_PKIX, "1",                             "privateCertificateExtension" );
    /**
     * Resolves to "PKIX.privateCertificateExtension.authorityInfoAccess".
     */
    public static final OID OID_PKIX_PE_authorityInfoAccess = OID.oidFact( OID_BASE_PKIX_PE, "1",                       "authorityInfoAccess" );
    public static final OID OID_PKIX_PE_subjectInfoAccess = OID.oidFact( OID_BASE_PKIX_PE, "11",                       "subjectInfoAccess" );

    public static final OID OID_BASE_PKIX_QT             = OID.oidFact( OID_BASE_PKIX, "2",                             "policyQualifier" );
    /**
     * Policy qualifiers: "PKIX.policyQualifier.cps" and "PKIX.policyQualifier.userNotice".
     */
    public static final OID OID_PKIX_QT_cps              = OID.oidFact( OID_BASE_PKIX_QT, "1",                          "cps" );
    public static final OID OID_PKIX_QT_unotice          = OID.oidFact( OID_BASE_PKIX_QT, "2",                          "userNotice" );

    public static final OID OID_BASE_PKIX_KP             = OID.oidFact( OID_BASE_PKIX, "3",                             "extendedKeyPurpose" );
    /**
     * Resolves to "PKIX.extendedKeyPurpose.serverAuth" through getDesc and to "serverAuth" through
     * getSimpleDesc.
     */
    public static final OID OID_PKIX_KP_serverAuth       = OID.oidFact( OID_BASE_PKIX_KP, "1",                          "serverAuth" );
    public static final OID OID_PKIX_KP_clientAuth       = OID.oidFact( OID_BASE_PKIX_KP, "2",                          "clientAuth" );
    public static final OID OID_PKIX_KP_codeSigning      = OID.oidFact( OID_BASE_PKIX_KP, "3",                          "codeSigning" );
    public static final OID OID_PKIX_KP_emailProtection  = OID.oidFact( OID_BASE_PKIX_KP, "4",                          "emailProtection" );
    public static final OID OID_PKIX_KP_timeStamping     = OID.oidFact( OID_BASE_PKIX_KP, "8",                          "timeStamping" );
    public static final OID OID_PKIX_KP_OCSPSigning      = OID.oidFact( OID_BASE_PKIX_KP, "9",                          "OCSPSigning" );

    public static final OID OID_BASE_PKIX_AT             = OID.oidFact( OID_BASE_PKIX, "9",                             "attributes" );
    /**
     * Personal-data attributes read like "PKIX.attributes.dateOfBirth".
     */
    public static final OID OID_BASE_PKIX_AT_dateOfBirth = OID.oidFact( OID_BASE_PKIX_AT, "1",                          "dateOfBirth" );
    public static final OID OID_BASE_PKIX_AT_placeOfBirth = OID.oidFact( OID_BASE_PKIX_AT, "2",                         "placeOfBirth" );
    public static final OID OID_BASE_PKIX_AT_gender      = OID.oidFact( OID_BASE_PKIX_AT, "3",                          "gender" );
    public static final OID OID_BASE_PKIX_AT_countryOfCitizenship = OID.oidFact( OID_BASE_PKIX_AT, "4",                 "countryOfCitizenship" );
    public static final OID OID_BASE_PKIX_AT_countryOfResidence = OID.oidFact( OID_BASE_PKIX_AT, "5",                   "countryOfResidence" );

    //--------------------------------------//
    //  PKIX Access Descriptors
    //--------------------------------------//
    
    public static final OID OID_BASE_PKIX_AD             = OID.oidFact( OID_BASE_PKIX, "48",                            "accessDescriptor" );
    /**
     * Access-descriptor names read like "PKIX.accessDescriptor.ocsp".
     */
    public static final OID OID_PKIX_AD_ocsp             = OID.oidFact( OID_BASE_PKIX_AD, "1",                          "ocsp" );
    public static final OID OID_PKIX_AD_caIssuers        = OID.oidFact( OID_BASE_PKIX_AD, "2",                          "caIssuers" );
    public static final OID OID_PKIX_AD_timeStamping     = OID.oidFact( OID_BASE_PKIX_AD, "3",                          "timeStamping" );
    public static final OID OID_PKIX_AD_caRepository     = OID.oidFact( OID_BASE_PKIX_AD, "5",                          "caRepository" );
    public static final OID OID_PKIX_AD_name             = OID.oidFact( OID_BASE_PKIX_AD, "41",                         "name" );
    public static final OID OID_PKIX_AD_surname          = OID.oidFact( OID_BASE_PKIX_AD, "4",                          "surname" );
    public static final OID OID_PKIX_AD_givenName        = OID.oidFact( OID_BASE_PKIX_AD, "42",                         "givenName" );
    public static final OID OID_PKIX_AD_initials         = OID.oidFact( OID_BASE_PKIX_AD, "43",                         "initials" );
    public static final OID OID_PKIX_AD_generationQualifier = OID.oidFact( OID_BASE_PKIX_AD, "44",                      "generationQualifier" );
    public static final OID OID_PKIX_AD_commonName       = OID.oidFact( OID_BASE_PKIX_AD, "3",                          "commonName" );
    public static final OID OID_PKIX_AD_localityName     = OID.oidFact( OID_BASE_PKIX_AD, "7",                          "localityName" );
    public static final OID OID_PKIX_AD_stateOrProvinceName = OID.oidFact( OID_BASE_PKIX_AD, "8",                       "stateOrProvinceName" );
    public static final OID OID_PKIX_AD_organizationName = OID.oidFact( OID_BASE_PKIX_AD, "10",                         "organizationName" );
    public static final OID OID_PKIX_AD_organizationalUnitName = OID.oidFact( OID_BASE_PKIX_AD, "11",                   "organizationalUnitName" );
    public static final OID OID_PKIX_AD_title            = OID.oidFact( OID_BASE_PKIX_AD, "12",                         "title" );
    public static final OID OID_PKIX_AD_dnQualifier      = OID.oidFact( OID_BASE_PKIX_AD, "46",                         "dnQualifier" );
    public static final OID OID_PKIX_AD_countryName      = OID.oidFact( OID_BASE_PKIX_AD, "6",                          "countryName" );
    public static final OID OID_PKIX_AD_serialNumber     = OID.oidFact( OID_BASE_PKIX_AD, "5",                          "serialNumber" );
    public static final OID OID_PKIX_AD_pseudonym        = OID.oidFact( OID_BASE_PKIX_AD, "65",                         "pseudonym" );

    //--------------------------------------//
    //  UCL  NETWORKING
    //--------------------------------------//
    
    public static final OID OID_BASE_UCL_DIR             = OID.oidFact( OID_BASE_UCL, "100",    "DirectoryPilot" );
    /**
     * Directory attributes under the UCL root read
     * "UniversityCollegeLondonDataNetworks.DirectoryPilot.Attributes".
     */
    public static final OID OID_BASE_UCL_DIRATTR         = OID.oidFact( OID_BASE_UCL_DIR, "1",  "Attributes" );
    /**
     * Full name
     * "UniversityCollegeLondonDataNetworks.DirectoryPilot.Attributes.RFC2247-domainComponent".
     */
    public static final OID OID_RFC2247_domainComponent  = OID.oidFact( OID_BASE_UCL_DIRATTR, "25",          "RFC2247-domainComponent" );
    
    //--------------------------------------//
    //  SUN
    //--------------------------------------//
    
    public static final OID OID_BASE_SUN_products        = OID.oidFact( OID_BASE_SUN, "2",                    "Products" );

    /**
     * The relative part is the three-arc string "11.2.1", passed whole to the identifier factory,
     * unlike the single arcs elsewhere. The description still gains only one segment:
     * "SunMicrosystems.Products.emailAttr".
     */
    public static final OID OID_SUN_products_email       = OID.oidFact( OID_BASE_SUN_products, "11.2.1","emailAttr" );

    //--------------------------------------//
    //  MICROSOFT
    //--------------------------------------//
    
    public static final OID OID_BASE_MS_authenticode     = OID.oidFact( OID_BASE_MICROSOFT, "2",              "Authenticode" );
    /**
     * Authenticode entries chain through "Microsoft.Authenticode.spc". The siblings below are
     * listed out of arc order, which does not matter as long as this base comes first.
     */
    public static final OID OID_BASE_MS_AC_spc           = OID.oidFact( OID_BASE_MS_authenticode, "1",        "spc" );
    /**
     * Resolves to "Microsoft.Authenticode.spc.indirectData".
     */
    public static final OID OID_MS_AC_SPC_indirectData   = OID.oidFact( OID_BASE_MS_AC_spc, "4",              "indirectData" );
    public static final OID OID_MS_AC_SPC_statementType  = OID.oidFact( OID_BASE_MS_AC_spc, "11",             "statementType" );
    public static final OID OID_MS_AC_SPC_spOpusInfo     = OID.oidFact( OID_BASE_MS_AC_spc, "12",             "spOpusInfo" );
    public static final OID OID_MS_AC_SPC_peImageData    = OID.oidFact( OID_BASE_MS_AC_spc, "15",             "peImageData" );
    public static final OID OID_MS_AC_SPC_spAgencyInfo   = OID.oidFact( OID_BASE_MS_AC_spc, "10",             "spAgencyInfo" );
    public static final OID OID_MS_AC_SPC_minimalCriteria= OID.oidFact( OID_BASE_MS_AC_spc, "26",             "minimalCriteria" );
    public static final OID OID_MS_AC_SPC_financialCriteria= OID.oidFact( OID_BASE_MS_AC_spc, "27",            "financialCriteria" );
    public static final OID OID_MS_AC_SPC_link           = OID.oidFact( OID_BASE_MS_AC_spc, "28",             "link" );
    public static final OID OID_MS_AC_SPC_hashInfo       = OID.oidFact( OID_BASE_MS_AC_spc, "29",             "hashInfo" );
    public static final OID OID_MS_AC_SPC_sipInfo        = OID.oidFact( OID_BASE_MS_AC_spc, "30",             "sipInfo" );
    public static final OID OID_MS_AC_SPC_certExtensions = OID.oidFact( OID_BASE_MS_AC_spc, "14",             "certExtensions" );
    public static final OID OID_MS_AC_SPC_rawFileData    = OID.oidFact( OID_BASE_MS_AC_spc, "18",             "rawFileData" );
    public static final OID OID_MS_AC_SPC_structuredStorageData = OID.oidFact( OID_BASE_MS_AC_spc, "19",      "structuredStorageData" );
    public static final OID OID_MS_AC_SPC_javaClassData  = OID.oidFact( OID_BASE_MS_AC_spc, "20",             "javaClassData" );
    public static final OID OID_MS_AC_SPC_individualSpKeyPurpose = OID.oidFact( OID_BASE_MS_AC_spc, "21",       "individualSpKeyPurpose" );
    public static final OID OID_MS_AC_SPC_commercialSpKeyPurpose = OID.oidFact( OID_BASE_MS_AC_spc, "22",       "commercialSpKeyPurpose" );
    public static final OID OID_MS_AC_SPC_cabData        = OID.oidFact( OID_BASE_MS_AC_spc, "25",             "cabData" );

    public static final OID OID_BASE_MS_AC_spTrustedCA   = OID.oidFact( OID_BASE_MS_authenticode, "2",        "spTrustedCA" );
    /**
     * Trusted-CA lists read like "Microsoft.Authenticode.spTrustedCA.codeSigningList".
     */
    public static final OID OID_MS_AC_TCA_codeSigningList= OID.oidFact( OID_BASE_MS_AC_spTrustedCA, "1",      "codeSigningList" );
    public static final OID OID_MS_AC_TCA_clientAuthList = OID.oidFact( OID_BASE_MS_AC_spTrustedCA, "2",      "clientAuthList" );
    public static final OID OID_MS_AC_TCA_serverAuthList = OID.oidFact( OID_BASE_MS_AC_spTrustedCA, "3",      "serverAuthList" );
    
    public static final OID OID_BASE_MS_timeStamping     = OID.oidFact( OID_BASE_MICROSOFT, "3",              "timeStamping" );
    public static final OID OID_BASE_MS_TS_spc           = OID.oidFact( OID_BASE_MS_timeStamping, "2",        "spc" );
    /**
     * Resolves to "Microsoft.timeStamping.spc.timeStampRequest".
     */
    public static final OID OID_MS_TS_SPC_timeStampRequest= OID.oidFact( OID_BASE_MS_TS_spc, "1",             "timeStampRequest" );
    
    public static final OID OID_BASE_MS_permissions      = OID.oidFact( OID_BASE_MICROSOFT, "4",              "permissions" );
    
    public static final OID OID_BASE_MS_crypto20         = OID.oidFact( OID_BASE_MICROSOFT, "10",             "crypto20" );
    public static final OID OID_MS_C20_certificateTrustList= OID.oidFact( OID_BASE_MS_crypto20, "1",          "certificateTrustList" );
    /**
     * A child of certificateTrustList rather than of crypto20, so it reads
     * "Microsoft.crypto20.certificateTrustList.ctlSorted".
     */
    public static final OID OID_MS_C20_CTL_sorted        = OID.oidFact( OID_MS_C20_certificateTrustList, "1", "ctlSorted" );
    public static final OID OID_MS_C20_serverGatedCrypto = OID.oidFact( OID_BASE_MS_crypto20, "3",            "serverGatedCrypto" );
    /**
     * Usage entries sit under serverGatedCrypto, for example
     * "Microsoft.crypto20.serverGatedCrypto.usageCtlSign".
     */
    public static final OID OID_MS_C20_SGC_usageCTLSign  = OID.oidFact( OID_MS_C20_serverGatedCrypto, "1",    "usageCtlSign" );
    public static final OID OID_MS_C20_SGC_usageTimestampSign= OID.oidFact( OID_MS_C20_serverGatedCrypto, "2", "usageTimestampSign" );
    public static final OID OID_MS_C20_encryptedFileSystem = OID.oidFact( OID_BASE_MS_crypto20, "4",           "encryptedFileSystem" );
    
    public static final OID OID_BASE_MS_catalog          = OID.oidFact( OID_BASE_MICROSOFT, "12",             "catalog" );
    public static final OID OID_BASE_MS_pkcs10           = OID.oidFact( OID_BASE_MICROSOFT, "13",             "pkcs10" );
    public static final OID OID_BASE_MS_java             = OID.oidFact( OID_BASE_MICROSOFT, "15",             "java" );
    
    public static final OID OID_BASE_MS_outlookExchange  = OID.oidFact( OID_BASE_MICROSOFT, "16",             "outlookExchange" );
    /**
     * Resolves to "Microsoft.outlookExchange.express".
     */
    public static final OID OID__MS_OLEX_express         = OID.oidFact( OID_BASE_MS_outlookExchange, "4",     "express" );
    
    public static final OID OID_BASE_MS_pkcs12           = OID.oidFact( OID_BASE_MICROSOFT, "17",             "pkcs12" );
    /**
     * Resolves to "Microsoft.pkcs12.localMachineKeyset", distinct from the RSADSI PKCS 12 tree by
     * prefix.
     */
    public static final OID OID_MS_pkcs12_localMachineKeyset = OID.oidFact( OID_BASE_MS_pkcs12, "1",          "localMachineKeyset" );
    
    public static final OID OID_BASE_MS_hydra            = OID.oidFact( OID_BASE_MICROSOFT, "18",             "hydra" );
    
    public static final OID OID_BASE_MS_ISPUTest         = OID.oidFact( OID_BASE_MICROSOFT, "19",            "ISPUtest" );
  
    public static final OID OID_BASE_MS_enrollmentInfrastructure = OID.oidFact( OID_BASE_MICROSOFT, "20",     "enrollmentInfrastructure" );
    
    public static final OID OID_BASE_MS_certSrvInfrastructure = OID.oidFact( OID_BASE_MICROSOFT, "21",        "certSrvInfrastructure" );
    public static final OID OID_MS_CERTSRV_caVersion     = OID.oidFact( OID_BASE_MS_certSrvInfrastructure, "1", "caVersion" );
    
    public static final OID OID_BASE_MS_directoryService = OID.oidFact( OID_BASE_MICROSOFT, "25",             "directoryService" );
    public static final OID OID_MS_DS_ntdsReplication    = OID.oidFact( OID_BASE_MS_directoryService, "1",    "ntdsReplication" );
   
    public static final OID OID_BASE_MS_iis              = OID.oidFact( OID_BASE_MICROSOFT, "30",             "iis" );
    
    public static final OID OID_BASE_MS_windowsUpdate    = OID.oidFact( OID_BASE_MICROSOFT, "31",             "windowsUpdate" );
    public static final OID OID_MS_WU_productUpdate      = OID.oidFact( OID_BASE_MS_windowsUpdate, "1",       "productUpdate" );
    
    public static final OID OID_BASE_MS_fonts            = OID.oidFact( OID_BASE_MICROSOFT, "40",             "fonts" );

    public static final OID OID_BASE_MS_licensingAndRegistration = OID.oidFact( OID_BASE_MICROSOFT, "41",     "licensingAndRegistration" );

    public static final OID OID_BASE_MS_corporatePki     = OID.oidFact( OID_BASE_MICROSOFT, "42",             "corporatePki" );
   
    /**
     * Like several Microsoft bases here, this one has no children in this file. Identifiers
     * beneath it resolve through resolveDesc's prefix fallback as "Microsoft.CAPICOM" plus the
     * remaining arcs.
     */
    public static final OID OID_BASE_MS_capicom          = OID.oidFact( OID_BASE_MICROSOFT, "88",             "CAPICOM" );

    //--------------------------------------//
    //  end micro
    //--------------------------------------//
    
    private final ASN1ObjectIdentifier m_oid;
    /**
     * Full description of the base at registration time, already dot-joined, or null for roots and
     * for unregistered wrappers. Because it is stored as a string, getDesc needs no walk up a
     * parent chain.
     */
    private final String m_parentDesc;
    /**
     * The short name. It is null for wrappers made by the public make methods for unregistered
     * identifiers, and getDesc, describe and resolveDesc test for that null to fall back to dot
     * form or prefix lookup.
     */
    private final String m_desc;
    
    /**
     * Private, so instances come only from the Factory inside this class. No argument is checked,
     * and the description arguments may be null.
     */
    private OID(
            ASN1ObjectIdentifier oid,
            String parentDesc,
            String desc )
    {
        m_oid        = oid;
        m_parentDesc = parentDesc;
        m_desc       = desc;
    }
    
    /**
     * Returns only the last segment, for example "rsaEncryption", or null for an unregistered
     * wrapper.
     */
    public String getSimpleDesc() { return m_desc; }
    /**
     * A null short name wins over the parent: the result is null even if a parent description is
     * set. With a parent, the two are joined by a dot, so "USA_RSADSI.PKCS.1" plus "rsaEncryption"
     * gives "USA_RSADSI.PKCS.1.rsaEncryption".
     */
    public String getDesc() {
        if ( null == m_desc ) return null;
        if ( null == m_parentDesc ) return m_desc;
        return m_parentDesc + "." + m_desc;
    }
    
    /**
     * Delegates to the wrapped identifier, and this string is also the key the Factory uses in its
     * dot-form map.
     */
    public String getDotForm() {
        return m_oid.getDotForm();
    }
    
    /**
     * Compares the wrapped identifier directly against a raw identifier, ignoring names.
     */
    public boolean equals( ASN1ObjectIdentifier oid ) { return m_oid.equals( oid ); }
    /**
     * Names play no part, so two wrappers with different descriptions but the same identifier are
     * equal. A null argument throws NullPointerException when other.m_oid is read.
     */
    public boolean equals( OID other ) { return m_oid.equals( other.m_oid ); }

    /**
     * instanceof is false for null and for non-OID objects, so both return false before the cast.
     */
    @Override
    public boolean equals( Object other ) {
        if ( !(other instanceof OID) ) return false;
        return equals( (OID)other );
    }
    /**
     * Hashes only the wrapped identifier, matching equals. This is what lets the Factory's m_oids
     * map find the registered instance for a freshly built wrapper.
     */
    @Override
    public int hashCode() { return m_oid.hashCode(); }
    
    /**
     * Gives the wrapped identifier itself, not a copy made here.
     */
    public ASN1ObjectIdentifier getObjectIdentifier() {
        return m_oid;
    }
    
    /**
     * Writes the best available name for this identifier to sb. With includeTag true, the wrapped
     * identifier's tag goes first and a bracketed dot form follows the name. With includeTag
     * false, only the name appears. When no name can be found, the dot form is written alone,
     * without brackets, whatever includeTag says.
     */
    public void printTo( PrefixedStringBuffer sb, boolean includeTag ) {
        if ( includeTag ) m_oid.printTag( sb );
        // resolveDesc rather than getDesc, so unregistered wrappers still print a prefix-based
        // name when one of their prefixes is registered.
        String desc = resolveDesc();
        if ( null != desc ) {
            sb.append( desc );
            if ( includeTag ) {
                // Example for a registered entry: the tag, then "X500.attributes.commonName", then
                // the bracketed dot form.
                sb.append( '[' ).append( m_oid.getDotForm() ).append( ']' );
            }
        } else {
            sb.append( m_oid.getDotForm() );
        }
    }
    
    /**
     * Returns getDesc when set. Otherwise it searches the registry for the longest registered
     * prefix of this identifier that has a description and appends the remaining arcs to it. If no
     * prefix matches, including when the identifier has no arcs, the result is null.
     */
    public String resolveDesc() {
        
        String desc = getDesc();
        if ( null != desc ) return desc;
        
        // Starts from the full length and shortens by one arc per pass, so the longest matching
        // prefix is found first.
        int intParts[] = m_oid.getIntParts();
        String rightPart = "";
        for ( int ii = intParts.length; ii > 0; --ii ) {
            
            // Builds the dot form of the first ii arcs, which must match the registry's dot-form
            // keys exactly for the lookup to hit.
            String dotForm = ASN1ObjectIdentifier.makeDotForm(intParts, ii);
            OID oid = FACT.getByDotForm( dotForm );
            // A registered entry without a description is passed over, and the search continues
            // with a shorter prefix.
            if ( null != oid && null != oid.getDesc() ) {
                return oid.getDesc() +  rightPart;
            }
            
            rightPart = "." + intParts[ii-1] + rightPart; // next iteration is one OID shorter
        }
        
        // Reached only when no prefix down to a single arc is registered with a description.
        return null;
    }
    
    /**
     * Names a raw identifier. Only the exact registered entry is used; prefixes are not consulted,
     * so an unregistered identifier comes back as its plain dot form. longForm picks getDesc over
     * getSimpleDesc, and includeDotForm appends "[dotForm]" only when a name was found.
     */
    public static String describe(
            ASN1ObjectIdentifier aoid,
            boolean longForm,
            boolean includeDotForm )
    {
        // Returns the registered instance when there is one. Otherwise it returns a fresh wrapper
        // whose short name is null.
        OID oid = FACT.make( aoid );
        
        String desc = longForm ? oid.getDesc() : oid.getSimpleDesc();
        
        // Also the path for every unregistered identifier, even one with a registered prefix;
        // includeDotForm has no effect here.
        if ( null == desc ) return aoid.getDotForm();
        // Example for the RSA encryption entry with longForm false: "rsaEncryption" followed by
        // the bracketed dot form.
        if ( includeDotForm ) desc = desc + "[" + aoid.getDotForm() + "]";

        return desc;
    }
    
    /**
     * Holds three maps filled together by the private registering make, so an entry is in all of
     * them or in none. The public make methods and lookups never add entries. Wrappers they create
     * for unknown identifiers stay unregistered, are rebuilt on each call, and are equal to one
     * another by identifier.
     */
    public static class Factory {
        
        /**
         * Maps each registered wrapper to itself. Since equality is by identifier, any equal
         * wrapper serves as a key to fetch the first-registered instance.
         */
        private final Map<OID,OID>                          m_oids         = new HashMap<OID,OID>();
        /**
         * Lookup from a raw identifier, used by get and the public make.
         */
        private final Map<ASN1ObjectIdentifier,OID>         m_aoid2oid     = new HashMap<ASN1ObjectIdentifier,OID>();
        /**
         * Lookup by dot-form string, used by getByDotForm, the string-taking make and
         * resolveDesc's prefix search. It matches only the exact string the identifier produced at
         * registration.
         */
        private final Map<String,OID>                       m_dotform2oid  = new HashMap<String,OID>();
        
        /**
         * Private, so the FACT field in the enclosing class holds the only instance, and the
         * registry it carries is shared by all callers.
         */
        private Factory() { }
        
        /**
         * may return null
         */
        public OID get(
                ASN1ObjectIdentifier aoid )
        {
            // Never creates anything, so a null result means the identifier was not registered
            // during class initialization.
            return m_aoid2oid.get( aoid);
        }
        
        /**
         * Unlike get, never returns null: a miss yields a new, unregistered wrapper with null
         * descriptions.
         */
        public OID make(
                ASN1ObjectIdentifier aoid )
        {
            OID oid = m_aoid2oid.get( aoid );
            if ( null != oid ) return oid;
            
            // Not put into any map, so a later get or getByDotForm for this identifier still
            // returns null.
            oid = new OID ( aoid, null, null );
            oid.resolveDesc();
            return oid; // not registered
        }
        
        /**
         * The dot-form map is checked first. A miss parses the string into a new identifier and
         * wraps it unregistered. Unlike make with an identifier, no description lookup is
         * attempted.
         */
        public OID make(
                String dotForm )
        {
            OID oid = m_dotform2oid.get( dotForm );
            if ( null != oid ) return oid;
            
            // Parsing, and the handling of malformed strings, are left to the identifier factory.
            ASN1ObjectIdentifier aoid = ASN1ObjectIdentifier.FACT.make( dotForm );
            return new OID( aoid, null, null );
        }
        
        /**
         * Used only for roots: the parent description is null, so the entry's full name is desc
         * alone.
         */
        private OID make(
                String dotForm,
                String desc )
        {
            ASN1ObjectIdentifier aoid = ASN1ObjectIdentifier.FACT.make( dotForm );
            return make( aoid, null, desc );
        }
        
        /**
         * Used for children: base must already be built, since its identifier and full description
         * are read here, which is why parents are declared above children.
         */
        private OID make(
                OID base,
                String dotForm,
                String desc )
        {
            // The identifier factory builds the child from the base identifier and the relative
            // string. The Sun entry passes several arcs in one string this way.
            ASN1ObjectIdentifier aoid = ASN1ObjectIdentifier.FACT.make( base.m_oid, dotForm );
            return make( aoid, base.getDesc(), desc );
        }
        
        /**
         * Registers a new entry, or returns the existing one when an equal identifier is already
         * registered. In that case the new descriptions are dropped, and the constant refers to
         * the earlier object with the earlier names.
         */
        private OID make(
                ASN1ObjectIdentifier aoid,
                String parentDesc,
                String desc )
        {
            // flyweight-ish canonicalize: the first registration of an OID wins
            OID oid = new OID ( aoid, parentDesc, desc );
            // Looks up through m_oids, so only the identifier decides whether this counts as a
            // duplicate, not the names.
            OID canonical = getCanonical( oid );
            if ( null == canonical ) {
                // All three maps are written together. Writing only some of them would let the
                // identifier lookup and the dot-form lookup disagree about what is registered.
                m_oids.put( oid, oid );
                m_dotform2oid.put( oid.getDotForm(), oid );
                m_aoid2oid.put( aoid, oid );
                canonical = oid;
            }
            // Either the new instance or the earlier one. Callers cannot tell from the return
            // value which of the two happened.
            return canonical;
        }
        
        /**
         * Exact-string lookup in the dot-form map. It returns null for unregistered forms and
         * never creates a wrapper.
         */
        public OID getByDotForm(
                String dotForm )
        {
            return m_dotform2oid.get( dotForm );
        }
        
        /**
         * Swaps a wrapper for its registered twin when there is one, so its names become
         * available. Otherwise the argument is returned unchanged, never null.
         */
        public OID canonicalize(
                OID oid )
        {
            OID canonical = getCanonical( oid );
            return null != canonical ? canonical : oid;
        }
        
        /**
         * May return null. Matching uses OID equality, which compares only the wrapped
         * identifiers.
         */
        public OID getCanonical(
                OID oid )
        {
            return m_oids.get( oid );
        }
    }
    
}
