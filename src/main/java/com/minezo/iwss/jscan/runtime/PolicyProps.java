package com.minezo.iwss.jscan.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

public
class PolicyProps
{
    public static
    PolicyProps make(final String propString)
    {
        // A null string yields empty properties, so every lookup returns its default and getProp
        // logs an uninitialized warning.
        if ( propString == null )
            return new PolicyProps();
        
        final Properties props = new Properties();
        
        // Properties.load reads ISO 8859-1 input; each char is cut to its low byte, so characters
        // above 255 are altered rather than rejected.
        final byte[] propBytes = getAsciiBytes(propString);
        InputStream bin = new ByteArrayInputStream(propBytes);
        try {
            // A load failure is logged and whatever was parsed before it is kept rather than
            // discarded.
            props.load(bin);
        } catch (IOException ex) {
            System.err.println("Error loading Policy properties");
            ex.printStackTrace();
        }
        return new PolicyProps(props);
    }

    public
    boolean hasProps()
    {
        return 0 < m_props.size();
    }

    
    public static
    byte[] getAsciiBytes(final String stuff) {
        if (null==stuff || 0==stuff.length()) {
            return new byte[0];
        }
        final int len = stuff.length();
        final byte[] ret = new byte[stuff.length()];
        for (int ii=0;ii<len;ii++) {
            ret[ii] = (byte)stuff.charAt(ii);
        }
        return ret;
    }


    private final Properties m_props;

    public
    PolicyProps() {
        m_props = new Properties();
    }

    private
    PolicyProps(final Properties props) {
        m_props = props;
    }

    /**
     * Extract a String property from a Properties class instance.
     * @param key property key to match.
     * @param dflt the value to return if the property is not found.
     * @return the string value associated with the key, or dflt.
     */
    public
    String getStrProp(final String key, final String dflt) {
        final String pval = getProp(key);
        if (null == pval) {
            return dflt;
        }
        return pval;
    }

    /**
     * Extract and base-64 decode a String property from a Properties class
     * instance assuming the value is in "UTF-8" character encoding.
     * @param key property key to match.
     * @param dflt the value to return if the property is not found.
     * @return the string value associated with the key, or dflt.
     */
    public
    String getB64StrProp(final String key, final String dflt) {
        final String b64val = getProp(key);
        if (null == b64val) {
            return dflt;
        }
        try {
            // The string is decoded from UTF-8 after Base64; an unsupported encoding gives the
            // default.
            return new String(Base64.decode(b64val), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            //maybe the JVM does not support UTF-8 encoding
            System.err.println("UTF-8 encoding not recognized");
            e.printStackTrace();
            return dflt;
        }
    }

    /**
     * Extract a numeric int property from a Properties class instance.
     * @param key property key to match.
     * @param dflt the value to return if the property is not found.
     * @return the numeric value associated with the key, or dflt.
     */
    public
    int getIntProp(final String key, final int dflt) {
        final String pval = getProp(key);
        if (null == pval) {
            return dflt;
        }
        // An empty value counts as unset and returns the default without the invalid-value
        // warning.
        if ("".equals(pval)) {
            return dflt;
        }
        try {
            return Integer.parseInt(pval);
        } catch (NumberFormatException e) {
            System.err.println("The value for numeric configuration property \"" + key + "\" is invalid, using \"" + dflt + "\" as default value");
            return dflt;
        }
    }

    /**
     * Extract a boolean property from a Properties class instance.
     * @param key property key to match.
     * @param dflt the value to return if the property is not found.
     * @return the boolean value associated with the key, or dflt if not
     *      found.
     */
    public
    boolean getBoolProp(final String key, final boolean dflt) {
        final String pval = getProp(key);
        if (null == pval) {
            return dflt;
        }
        if ("".equals(pval)) {
            return dflt;
        }
        // Words are compared case-insensitively in pairs: yes/no, true/false, on/off,
        // enable/disable and enabled/disabled; anything else logs a warning and yields the
        // default.
        if ("yes".equalsIgnoreCase(pval)) {
            return true;
        }
        if ("no".equalsIgnoreCase(pval)) {
            return false;
        }
        if ("true".equalsIgnoreCase(pval)) {
            return true;
        }
        if ("false".equalsIgnoreCase(pval)) {
            return false;
        }
        if ("on".equalsIgnoreCase(pval)) {
            return true;
        }
        if ("off".equalsIgnoreCase(pval)) {
            return false;
        }
        if ("enable".equalsIgnoreCase(pval)) {
            return true;
        }
        if ("disable".equalsIgnoreCase(pval)) {
            return false;
        }
        if ("enabled".equalsIgnoreCase(pval)) {
            return true;
        }
        if ("disabled".equalsIgnoreCase(pval)) {
            return false;
        }
        System.err.println("The value for boolean configuration property \"" + key + "\" is invalid, using \"" + dflt + "\" as default value");
        return dflt;
    }


    /**
     * Extract a String property from the Properties by appending a global
     * prefix name associated with this policy and the supplied key.
     * @param prefix a string identifying the class of policy.
     * @param pkey the property key to look up.
     * @param dflt the default value to return if the value cannot be found.
     * @return the mapped string value, or dflt.
     */
    public
    String getStrPolicyProp(final String prefix, final String pkey, final String dflt) {
        final String key = composeKey(prefix, pkey);
        return getStrProp(key, dflt);
    }

    /**
     * Extract an int property from the Properties by appending a global
     * prefix name associated with this class and the supplied key.
     * @param prefix a string identifying the class of policy.
     * @param pkey the property key to look up.
     * @param dflt the default value to return if the value cannot be found.
     * @return the mapped int value, or dflt.
     */
    public
    int getIntPolicyProp(final String prefix, final String pkey, final int dflt) {
        final String key = composeKey(prefix, pkey);
        return getIntProp(key, dflt);
    }

    /**
     * Extract a boolean property from the Properties by appending
     * a global prefix name associated with this class and the supplied key.
     * @param prefix a string identifying the class of policy.
     * @param pkey the property key to look up.
     * @param dflt the default value to return if the value cannot be found.
     * @return the mapped boolean value, or dflt.
     */
    public
    boolean getBoolPolicyProp(final String prefix, final String pkey, final boolean dflt) {
        final String key = composeKey(prefix, pkey);
        return getBoolProp(key, dflt);
    }


    /**
     * Return the property string value tied to the key, or null if the
     * value cannot be found.
     * @param key The policy key name.
     * @return The mapped value, or null.
     */
    private
    String getProp(final String key) {
        // An empty map is only logged; the lookup still runs and returns null.
        if ( 0 == m_props.size() ) {
            System.err.println("-- PolicyProps uninitialized on access of '" + key + "'");
        }
        return m_props.getProperty(key);
    }

    /**
     * Compute our property name key based on the provided key and
     * the provided prefix name.
     * @param prefix the prefix name, or null for none.
     * @param key the property name to associate with the prefix name.
     * @return The computed property key name.
     */
    private
    String composeKey(final String prefix, final String key) {
        // With prefix "net" and key "bind_enable" the key becomes "net.bind_enable"; a null prefix
        // uses the key as is.
        return prefix == null ? key : prefix+"."+key;
    }
    
	/**
	 * Dump current config properties, mainly used for debugging
	 */
	public void dbgDumpProps() {
		System.err.println("Current policy properties:");
		if ( 0 == m_props.size() ) {
			System.err.println("\t(-none - uninitialized-)");
			return;
		}
		final Enumeration iter = m_props.keys();
		while (iter.hasMoreElements()) {
			final String key = (String)iter.nextElement();
			final String val = m_props.getProperty(key);
			System.err.println("\t"+key+": "+val);
		}
	}
}
