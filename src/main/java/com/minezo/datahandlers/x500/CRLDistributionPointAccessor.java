package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.strings.ASN1IA5String;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.extensions.Ext_X500_cRLDistributionPoints;
import com.minezo.util.BasicCrypto;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Accessor for a distribution point: gives access to the URIs at which a CRL
 * may be downloaded for a distribution point (for checking certs of this
 * point).
 * <p>
 * Distribution points limited to particular reasons are not checked.
 * 
 */
public class CRLDistributionPointAccessor
{
    /**
     * Creates the accessor list for this cert.
     * 
     * @param cf The cert's factory.
     * @param cert The cert to get the CRL URI accessor from
     * 
     * @return The set of accessors created from the cert
     * 
     * @throws ParsingException If the cert can't be converted
     */
    public static CRLDistributionPointAccessor[] make(ASN1CoderFactory cf, X509Certificate cert)
        throws ParsingException
    { 
        // Converts the JDK certificate into X509Cert with the given coder factory. A failed
        // conversion surfaces as ParsingException.
        return make(X509Cert.FACT.convert(cf, cert));
    }
    
    /**
     * Creates the set of accessors for the cert.
     * 
     * @param cert The cert
     * 
     * @return The set (possibly null or empty)
     */
    public static CRLDistributionPointAccessor[] make(X509Cert cert)
    { 
        // Returns null when the extension is absent. Otherwise there is one accessor per
        // distribution point, so the array is empty when the extension lists none.
        Ext_X500_cRLDistributionPoints dpext =
            (Ext_X500_cRLDistributionPoints)cert.getTBSCert().getExtension(OID.OID_X500_CE_cRLDistributionPoints);

        if (null == dpext) {
            return null;
        }

        X500CRLDistributionPoints crldps = dpext.getCRLDistributionPoints();
        X500DistributionPoint[] dps = crldps.getDistributionPoints();
        CRLDistributionPointAccessor[] accessors = new CRLDistributionPointAccessor[dps.length];
        for (int ii = 0; ii < dps.length; ii++) {
            // Every accessor gets the same issuer name, taken from the cert's own issuer.
            accessors[ii] = make(cert.getTBSCert().getIssuerName(), dps[ii]);
        }
        
        return accessors;
    }

    /**
     * Creates an accessor
     * 
     * @param certIssuer The issuer of the certificate that is using the CRL
     *        distribution point.
     * @param dp The distribution point listing the places to go (if possible)
     *        to access the CRL of the point.
     * 
     * @return The accessor: this will never be null nor will any element of the
     *         URI list be null.
     */
    public static CRLDistributionPointAccessor make(X500RDNSequence certIssuer,
                                                    X500DistributionPoint dp)
    {
        X500ReasonFlags reasons = dp.getReasonFlags();
        X500GeneralNames cRLIssuer = dp.getCrlIssuer();
        X500DistributionPointName dpName = dp.getDistributionPoint();

        X500RDNSequence[] cRLIssuers = null;
        X500RelativeDistinguishedName nameRelativeToCRLIssuer = null;
        String[] dpUris = null;
        X500RDNSequence[] dpNames = null;
        
        // Only directory names are kept as CRL issuers and other name forms are dropped. The array
        // can therefore be empty even when a CRL issuer field is present.
        if (null != cRLIssuer) {
            List<X500RDNSequence> issuerList = new ArrayList<X500RDNSequence>();
            X500GeneralName[] gns = cRLIssuer.getNames();
            for (X500GeneralName gn : gns) {
                X500RDNSequence name = gn.getDirectoryName();
                if (null != name) {
                    issuerList.add(name);
                }
            }
            cRLIssuers = new X500RDNSequence[issuerList.size()];
            cRLIssuers = issuerList.toArray(cRLIssuers);
        }

        if (null != dpName) {
            nameRelativeToCRLIssuer = dpName.getNameRelativeToCRLIssuer();

            List<String> uriList = new ArrayList<String>();
            List<X500RDNSequence> nameList = new ArrayList<X500RDNSequence>();
            // An absent full name yields empty arrays, not null. So dpUris is non-null whenever a
            // distribution point name is present.
            X500GeneralName[] names = (null == dpName.getFullName()) ? new X500GeneralName[0] : dpName.getFullName().getNames();
            for (X500GeneralName name : names) {
                X500RDNSequence rdn = name.getDirectoryName();
                // A name that carries a directory name is treated only as such; its URI is looked
                // at only otherwise. Other name forms are dropped.
                if (null != rdn) {
                    nameList.add(rdn);
                } else {
                    ASN1IA5String uri = name.getURI();
                    if (null != uri) {
                        uriList.add(uri.getStringValue());
                    }
                }
            }
            dpNames = new X500RDNSequence[nameList.size()];
            dpNames = nameList.toArray(dpNames);
            
            dpUris = new String[uriList.size()];
            dpUris = uriList.toArray(dpUris);
        }

        return new CRLDistributionPointAccessor(certIssuer, 
                                                reasons, 
                                                cRLIssuers, 
                                                nameRelativeToCRLIssuer, 
                                                dpUris, 
                                                dpNames);
    }

    /**
     * Constructs the accessor.
     * 
     * @param certIssuer The issuer of the certificate whose CRL is sought.
     * @param reasons The reasons covered by the CRL (which ones can be
     *        delivered by using this URI).
     * @param cRLIssuers The directory names of the CRL issuer (possibly null).
     * @param nameRelativeToCRLIssuer The name relative to the issuer (possibly
     *        null, if we listed a name of this form)
     * @param uris The uris at which you can retrieve the CRL.
     * @param names The X500 names of the entry at which the CRL may be found.
     */
    private CRLDistributionPointAccessor(X500RDNSequence certIssuer,
                                         X500ReasonFlags reasons,
                                         X500RDNSequence[] cRLIssuers,
                                         X500RelativeDistinguishedName nameRelativeToCRLIssuer,
                                         String[] uris,
                                         X500RDNSequence[] names)
    {
        m_certIssuer = certIssuer;
        
        m_reasons = reasons;
        
        m_cRLIssuers = cRLIssuers;
        
        m_nameRelativeToCRLIssuer = nameRelativeToCRLIssuer;
        
        m_uris = uris;
        m_names = names;
        
        // Both lists are worked out once here. A null uris array gives null for both.
        m_HTTPURIs = selectHTTPProtocols(uris);
        m_FileURIs = selectFileProtocols(uris);
    }

    /**
     * Whether the CRL of this distribution point can be fetched and checked.
     * 
     * @return True if no reasons restrict the CRL, any named CRL issuer is the
     *   cert's issuer, and an http(s) or file URI is available.
     */
    public boolean canCheck()
    {
        if (null != m_reasons) {
            // CRLs limited to some reasons are not handled
            return false;
        }

        // An empty issuer array acts like no issuer list at all. More than one issuer name is not
        // handled.
        if ((null != m_cRLIssuers) && (0 < m_cRLIssuers.length)) {
            if (1 < m_cRLIssuers.length) {
                return false;
            }

            // we have one issuer name, which must be the same as the cert's.
            if (!m_certIssuer.equals(m_cRLIssuers[0])) {
                return false;
            }
        }

        return (null != m_HTTPURIs) || (null != m_FileURIs);
    }

    /**
     * Obtains the CRL from our URIs (if accessible).
     * 
     * @return The CRL, possibly null if access is not possible.
     */
    public X509CRL accessCRL()
    {
        if (!canCheck()) {
            return null;
        }

        // http(s) URIs are tried first. File URIs are used only when every http(s) attempt yields
        // no CRL.
        X509CRL crl = getCRL(m_HTTPURIs);
        if (null != crl) {
            return crl;
        }

        return getCRL(m_FileURIs);
    }

    /**
     * Tries to connect to one (first successful) of the uris in the list to
     * obtain the CRL stuff.
     * 
     * @param uriStrs The things to give a go, in order.
     * 
     * @return The first crl obtained using this scheme, or null if we got
     *         nothing (or the set was empty).
     */
    private static X509CRL getCRL(String[] uriStrs)
    {
        if ((null == uriStrs) || (0 == uriStrs.length)) {
            return null;
        }

        for (String uriStr : uriStrs) {
            X509CRL crl = getCRL(uriStr);
            if (null != crl) {
                return crl;
            }
        }

        return null;
    }

    /**
     * Tries to fetch and parse the CRL at a single uri.
     * 
     * @param uriStr The uri to read from.
     * 
     * @return The crl, or null if it couldn't be read or parsed.
     */
    private static X509CRL getCRL(String uriStr)
    {
        InputStream is;
        try {
            URI uri = new URI(uriStr);
            // Every failure to open or parse returns null rather than throwing, so the caller
            // moves on to the next URI.
            URLConnection conn = uri.toURL().openConnection();

            is = conn.getInputStream();
        }
        catch (URISyntaxException e) {
            return null;
        }
        catch (MalformedURLException e) {
            return null;
        }
        catch (IOException e) {
            return null;
        }

        CertificateFactory fact = BasicCrypto.getCertificateFactory();

        try {
            // The stream is closed in the finally block whether parsing succeeds or fails.
            return (X509CRL)fact.generateCRL(is);
        }
        catch (CRLException e) {
            return null;  // bad CRL at the URI
        }
        finally {
            try {
                is.close();
            }
            catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Selects the http and https uris.
     * 
     * @param uris The overall set.
     * @return The http(s) uris, or null if there are none.
     */
    private static String[] selectHTTPProtocols(String[] uris)
    {
        String[] protos = new String[] { "http:", "https:", };
        
        return selectProtocols(protos, uris);
    }

    /**
     * Selects the file uris.
     * 
     * @param uris The overall set.
     * @return The file uris, or null if there are none.
     */
    private static String[] selectFileProtocols(String[] uris)
    {
        String[] protos = new String[] { "file:", };
        
        return selectProtocols(protos, uris);
    }

    /**
     * Culls out the uris with the given protocol from the overall set.
     * 
     * @param protocol the protocols to select on (forms as found in the input).
     * @param uris The overall set.
     * 
     * @return The set of uris that are of the given protocol (null if none are
     *         of this protocol).
     */
    private static String[] selectProtocols(String[] protocol, String[] uris)
    {
        if (null == uris) {
            return null;
        }

        List<String> uriList = new ArrayList<String>();
        
        for (String uri : uris) {
            for (String proto : protocol) {
                // Matching is a case-sensitive prefix test. "http:" and "https:" can never both
                // match one string, so no URI is added twice.
                if (uri.startsWith(proto)) {
                    uriList.add(uri);
                }
            }
        }
        
        // An empty result becomes null, which canCheck relies on to tell whether any usable URI
        // exists.
        if (0 == uriList.size()) {
            return null;
        }

        String[] dpUris = new String[uriList.size()];
        return uriList.toArray(dpUris);
    }

    /**
     * The reasons covered by the CRL (null if not restricted).
     */
    private final X500ReasonFlags m_reasons;

    /**
     * The directory names of the CRL issuer (null if none was listed).
     */
    private final X500RDNSequence[] m_cRLIssuers;
    
    /**
     * The distribution point name relative to the CRL issuer, if given.
     */
    private final X500RelativeDistinguishedName m_nameRelativeToCRLIssuer;
    
    /**
     * The URIs at which the CRL may be read.
     */
    private final String[] m_uris;
    
    /**
     * The directory names at which the CRL may be found.
     */
    private final X500RDNSequence[] m_names;

    /**
     * The issuer of the cert
     */
    private final X500RDNSequence m_certIssuer;
    
    /**
     * The http uris found in the URI array: null if there are none.
     */
    private final String[] m_HTTPURIs;
    
    /**
     * The file uris found in the URI array: null if there are none.
     */
    private final String[] m_FileURIs;
}
