package com.minezo.datahandlers.x500;

/**
 * Carries a Desc naming the general category of the problem, plus optional extra text. The
 * exception message combines the two.
 */
public class X500CertificateException extends X500ProcessingException
{
    /** Invalid action specified. */
    public static final X500CertificateException.Desc INVALID_ACTION = new X500CertificateException.Desc( "Invalid action" );
    /** Exception caught. */
    public static final X500CertificateException.Desc EXCEPTION = new X500CertificateException.Desc( "Exception caught" );
    /** Signature is invalid. */
    public static final X500CertificateException.Desc INVALID_SIGNATURE = new X500CertificateException.Desc( "The signature in the certificate is not valid" );
    /** Certificate revoked. */
    public static final X500CertificateException.Desc INVALID_REVOKED = new X500CertificateException.Desc( "The certificate was revoked" );
    /** Certificate not yet valid. */
    public static final X500CertificateException.Desc INVALID_NOTBEFORE = new X500CertificateException.Desc( "The certificate is not yet valid" );
    /** Certificate has expired. */
    public static final X500CertificateException.Desc INVALID_EXPIRED = new X500CertificateException.Desc( "The certificate has expired" );
    /** Unknown or untrusted certificate authority. */
    public static final X500CertificateException.Desc CA_UNTRUSTED = new X500CertificateException.Desc( "A certificate authority in the certification chain is not trusted" );
    /** Path to trusted certificate authority too long. */
    public static final X500CertificateException.Desc INVALID_PATH_LENGTH = new X500CertificateException.Desc( "The certificate path(or chain) to a trusted authority is too long" );
    /** Certificate construction error. */
    public static final X500CertificateException.Desc CONSTRUCTION_ERROR = new X500CertificateException.Desc( "There was an error when constructing the certificate" );
    /** Problem with the public key */
    public static final X500CertificateException.Desc INVALID_PUBLIC_KEY = new X500CertificateException.Desc( "A problem with the public key" );
    /** The version is invalid */
    public static final X500CertificateException.Desc INVALID_VERSION = new X500CertificateException.Desc( "Certificate version is invalid" );
    /** The format is incorrect */
    public static final X500CertificateException.Desc INVALID_FORMAT = new X500CertificateException.Desc( "Certificate format is invalid" );
    /** The encoding is incorrect */
    public static final X500CertificateException.Desc INVALID_ENCODING = new X500CertificateException.Desc( "Certificate encoding is invalid" );
    /** Problem encountered signing the certificate */
    public static final X500CertificateException.Desc SIGNATURE_ERROR = new X500CertificateException.Desc( "A problem was encountered signing the certificate" );


    /**
     * Construct this exception with an error message.
     * @param msg The error message.
     */
    public X500CertificateException( String msg )
    {
        this( (Desc)null, msg, null );
    }


    /**
     * Construct this exception with an error message and exception.
     * @param msg The error message.
     * @param th The encapsulated exception.
     */
    public X500CertificateException( String msg, Throwable th )
    {
        this( (Desc)null, msg, th );
    }


    /**
     * Construct this exception given a description.
     * @param desc The description of the problem.
     */
    public X500CertificateException( X500CertificateException.Desc desc )
    {
        this( desc, (String)null, null );
    }


    /**
     * Construct this exception given a description and encapsulated exception.
     * @param desc The description of the problem.
     * @param th The encapsulated exception.
     */
    public X500CertificateException( X500CertificateException.Desc desc, Throwable th )
    {
        this( desc, (String)null, th );
    }


    /**
     * Construct this exception given a description and additional descriptive text.
     * @param desc The description of the problem.
     * @param msg Additional descriptive text.
     */
    public X500CertificateException( X500CertificateException.Desc desc, String msg )
    {
        this( desc, msg, null );
    }


    /**
     * Construct this exception given a description, additional descriptive text and
     * encapsulated exception.
     * @param desc The description of the problem.
     * @param moreData Additional descriptive text.
     * @param th The encapsulated exception.
     */
    public X500CertificateException( X500CertificateException.Desc desc, String moreData, Throwable th )
    {
        // The message is built from the Desc passed in, before the fallback is applied. For
        // example, a null Desc with msg "bad" gives the message ": bad".
        super( getDescription( desc, moreData ), th );
        // When no Desc is given, the category falls back to EXCEPTION if a cause is present and to
        // INVALID_ACTION otherwise. getDesc() therefore never returns null, while the message
        // still leaves out the fallback text.
        m_desc = ( null != desc ? desc : ( null != th ? EXCEPTION : INVALID_ACTION ) );
        m_moreData = moreData;
    }


    /**
     * Gets this exception's description.
     * @return This exception's description
     */
    public X500CertificateException.Desc getDesc()
    {
        return m_desc;
    }


    /**
     * Gets any additional descriptive data.
     * @return Any additional descriptive data.
     */
    public String getMoreData()
    {
        return m_moreData;
    }


    /**
     * Gets the error description.
     * @return The error description.
     */
    public String getErrorDescription()
    {
        // This always gives the effective category text, including the fallback, unlike the
        // exception message.
        return m_desc.toString();
    }



    /**
     * Gets a detailed error description, describing both the general error type and specific error.
     * @param desc Description of the general error type.
     * @param moreDesc Description of the specific error.
     * @return Detailed error description.
     */
    private static String getDescription( Desc desc, String moreDesc )
    {
        final String descStr = ( null != desc ? desc.m_desc : "" );
        // A null moreDesc adds nothing. Otherwise ": " joins the two parts, so INVALID_VERSION
        // with "v9" reads "Certificate version is invalid: v9".
        return descStr + ( null == moreDesc ? "" : ( ": " + moreDesc ) );
    }


    protected final Desc m_desc;
    protected final String m_moreData;



    /**
     * Describes context of an X.509 exception.
     */
    public static class Desc
    {
        /**
         * Construct this description.
         * @param desc The description string.
         */
        protected Desc( String desc )
        {
            m_desc = desc;
        }


        /**
         * Returns this X500CertificateException.Desc's string value.
         * @return This X500CertificateException.Desc's string value.
         */
        @Override
        public String toString()
        {
            return m_desc;
        }


        private final String m_desc;
    }

}
