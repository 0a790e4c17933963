package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A string item, optionally limited to a list of valid values. A value checked against the list
 * comes back as the interned list entry (any case is accepted), so it can be compared with ==.
 */
public class StrConfigItem extends ConfigItem {
    private static final String STORE_KEY_PHRASE = "com.minezo.framework.config.StrConfigItem:";
    private static final int IV_LEN = 12;

    private final String m_default;
    private final String[] m_valid;

    StrConfigItem(ConfigItemMgr mgr, String name, String dflt, String[] valid) {
        super(mgr, name);
        // Interned so the default compares with == like the list entries check returns.
        m_default = (null != dflt) ? dflt.intern() : null;
        m_valid = valid;
    }

    public String getValue(TmLogger logger, Props props) {
        return getValue(logger, props, m_default);
    }

    /** The value, or dflt where it is not set (or not valid). */
    public String getValue(TmLogger logger, Props props, String dflt) {
        return check(logger, getRaw(props), dflt);
    }

    /** The value given in key=value arguments, or dflt. */
    public String getFrom(String[] args, String dflt) {
        String val = getRaw(args);
        return (null != val) ? val : dflt;
    }

    /**
     * The value; where it is not set, that is logged and the item's default is used (dflt if the
     * item has none).
     */
    public String getFrom(TmLogger logger, Props props, String dflt) {
        // Here the item's default wins over dflt, the reverse of getValue(logger, props, dflt). An
        // invalid value falls back the same way.
        String fallback = (null != m_default) ? m_default : dflt;
        String val = getRaw(props);
        if (null == val) {
            logger.log("Config item {0} is not set - using {1}", getQualifiedName(), String.valueOf(fallback));
            return fallback;
        }
        return check(logger, val, fallback);
    }

    private String check(TmLogger logger, String val, String dflt) {
        if (null == val) {
            return dflt;
        }
        if (null == m_valid) {
            return val;
        }
        // Only matching trims. With no list, the raw value is returned untrimmed.
        String v = val.trim();
        for (String ok : m_valid) {
            if (ok.equalsIgnoreCase(v)) {
                // Returns the list entry, not the input: "YES" against {"yes"} yields the interned
                // "yes".
                return ok.intern();
            }
        }
        logInvalid(logger, val, "valid: " + Arrays.toString(m_valid), dflt);
        return dflt;
    }

    /** The stored value as encryptAndStoreValue stored it, decrypted; null if absent or not readable. */
    public String getAndDecryptValue(TmLogger logger, Props props) {
        String stored = getRaw(props);
        if (null == stored) {
            // When not set, the item's default is returned as is, without decryption.
            return m_default;
        }
        try {
            // Stored form: Base64 of a 12-byte IV, then ciphertext with a 16-byte tag. A 5-byte
            // UTF-8 value stores 12+5+16 = 33 bytes, or 44 Base64 characters.
            byte[] data = Base64.getDecoder().decode(stored.trim());
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // Bad Base64, or fewer than IV_LEN bytes, throws IllegalArgumentException. Altered or
            // truncated data fails the tag check with a GeneralSecurityException. Both are caught
            // below.
            c.init(Cipher.DECRYPT_MODE, storeKey(), new GCMParameterSpec(128, data, 0, IV_LEN));
            return new String(c.doFinal(data, IV_LEN, data.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException ex) {
            logger.log("Stored value of {0} cannot be decrypted: {1}", getQualifiedName(), ex.toString());
            return null;
        }
    }

    /** Stores value encrypted under this item's name (removes it for null). */
    public boolean encryptAndStoreValue(TmLogger logger, Props props, String value) {
        if (null == value) {
            // Removing the property makes later reads give the default.
            props.remove(getQualifiedName());
            return true;
        }
        try {
            byte[] iv = new byte[IV_LEN];
            // A fresh random IV each call: the same value stored twice gives different text. GCM
            // needs an IV that is never reused under one key.
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, storeKey(), new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, IV_LEN + ct.length);
            System.arraycopy(ct, 0, data, IV_LEN, ct.length);
            props.put(getQualifiedName(), Base64.getEncoder().encodeToString(data));
            return true;
        } catch (GeneralSecurityException ex) {
            logger.log("Value of {0} cannot be encrypted: {1}", getQualifiedName(), ex.toString());
            return false;
        }
    }

    /**
     * The key is the first 16 bytes of SHA-256 over the phrase and the qualified name (AES-128). A
     * value decrypts only under the same qualified name, so renaming the item or its prefix makes
     * stored values unreadable.
     */
    private SecretKeySpec storeKey() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((STORE_KEY_PHRASE + getQualifiedName()).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    @Override
    String describe(Props props) {
        String val = getRaw(props);
        return (null != val) ? val : m_default + " (default)";
    }
}
