package com.minezo.util;

import com.minezo.util.logger.TmLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * String properties whose keys pass through a canonicalizer: by default keys are trimmed and
 * lower-cased, so lookups ignore case; CANONICALIZE_NONE keeps keys exactly as written. Read and
 * written in java.util.Properties text form.
 */
public class Props {
    /** Turns a key into the form under which it is stored and looked up. */
    public interface Canonicalizer {
        String canonicalize(String key);
    }

    public static final Canonicalizer CANONICALIZE_NONE = new Canonicalizer() {
        public String canonicalize(String key) {
            return key;
        }
    };

    private static final Canonicalizer CANONICALIZE_LOWERCASE = new Canonicalizer() {
        public String canonicalize(String key) {
            // Locale.ROOT keeps lower-casing independent of the default locale, such as the
            // Turkish dotless i.
            return key.trim().toLowerCase(Locale.ROOT);
        }
    };

    private final Canonicalizer m_canon;
    /**
     * The TreeMap keeps the canonical keys sorted, which fixes the order of getKeys, store and
     * logTo.
     */
    private final Map<String, String> m_map = new TreeMap<String, String>();

    public Props() {
        this(CANONICALIZE_LOWERCASE);
    }

    public Props(Canonicalizer canon) {
        m_canon = canon;
    }

    public Canonicalizer getCanonicalizer() {
        return m_canon;
    }

    public synchronized String getProperty(String key) {
        return m_map.get(m_canon.canonicalize(key));
    }

    public synchronized String getProperty(String key, String dflt) {
        String val = getProperty(key);
        return (null != val) ? val : dflt;
    }

    public synchronized boolean containsKey(String key) {
        return m_map.containsKey(m_canon.canonicalize(key));
    }

    public synchronized String put(String key, String value) {
        return m_map.put(m_canon.canonicalize(key), value);
    }

    /**
     * This is not atomic: other's entries are copied under other's lock, then each put takes this
     * lock. Keys are canonicalized again by this object's canonicalizer.
     */
    public void putAll(Props other) {
        for (Map.Entry<String, String> ent : other.entries()) {
            put(ent.getKey(), ent.getValue());
        }
    }

    public synchronized String remove(String key) {
        return m_map.remove(m_canon.canonicalize(key));
    }

    /** The keys at the time of the call, in sorted order. */
    public synchronized Iterator<String> getKeys() {
        // The iterator is over a copy, so later changes neither show up in it nor break it.
        return new ArrayList<String>(m_map.keySet()).iterator();
    }

    public synchronized boolean isEmpty() {
        return m_map.isEmpty();
    }

    /** Adds the properties read from the stream (java.util.Properties.load format). */
    public void append(InputStream in) throws IOException {
        Properties loaded = new Properties();
        loaded.load(in);
        // With lower-casing, keys that differ only in case fall on one entry; which value remains
        // is not fixed, since the names come from a set.
        for (String key : loaded.stringPropertyNames()) {
            put(key, loaded.getProperty(key));
        }
    }

    /** Writes the properties in java.util.Properties.store format (ISO 8859-1, \\u escapes). */
    public void store(OutputStream out) throws IOException {
        Properties props = new Properties();
        for (Map.Entry<String, String> ent : entries()) {
            props.setProperty(ent.getKey(), ent.getValue());
        }
        // With a null comment, store writes only its date comment line before the properties.
        props.store(out, null);
        out.flush();
    }

    /** The properties as java.util.Properties text, readable with Properties.load. */
    public String serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            store(baos);
        } catch (IOException ex) {
            throw new TmProcessingRuntimeException("IOException writing to a ByteArrayOutputStream", ex);
        }
        String text = new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
        // Properties.store starts with a date comment, which would make equal properties differ.
        return text.startsWith("#") ? text.substring(text.indexOf('\n') + 1) : text;
    }

    /** Logs each property whose key starts with prefix (all if prefix is null), one a line. */
    public void logTo(TmLogger logger, String indent, String prefix) {
        // Nothing is formatted when the logger is not logging.
        if (!logger.isLogging()) return;
        // The prefix is canonicalized so it compares like the stored keys.
        String pfx = (null != prefix) ? m_canon.canonicalize(prefix) : null;
        for (Map.Entry<String, String> ent : entries()) {
            if (null == pfx || ent.getKey().startsWith(pfx)) {
                logger.log("{0}{1}={2}", indent, ent.getKey(), ent.getValue());
            }
        }
    }

    private synchronized ArrayList<Map.Entry<String, String>> entries() {
        ArrayList<Map.Entry<String, String>> rv = new ArrayList<Map.Entry<String, String>>();
        for (Map.Entry<String, String> ent : m_map.entrySet()) {
            // The entries are copied so callers can use them outside the lock without seeing later
            // changes.
            rv.add(new java.util.AbstractMap.SimpleImmutableEntry<String, String>(ent));
        }
        return rv;
    }
}
