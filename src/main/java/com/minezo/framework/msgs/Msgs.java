package com.minezo.framework.msgs;

import com.minezo.util.logger.TmLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The localized messages of one language, read from the files &lt;section&gt;_&lt;lang&gt;.properties of
 * a messages directory. A message is named by its section (its {@link Mgr}) and id; where no file
 * holds it, its default (English) text is used.
 */
public class Msgs {
    private static final String FILE_SUFFIX = ".properties";

    /** The messages of one section; a section's Mgr makes them. */
    public static final class Mgr {
        /**
         * There is one Mgr per section name for the whole process.
         */
        private static final Map<String, Mgr> ms_mgrs = new HashMap<String, Mgr>();

        private final String m_section;

        /** The manager of a section (one per name). */
        public static Mgr get(String section) {
            // The lock makes two threads asking for a new section get the same manager.
            synchronized (ms_mgrs) {
                Mgr mgr = ms_mgrs.get(section);
                if (null == mgr) {
                    mgr = new Mgr(section);
                    ms_mgrs.put(section, mgr);
                }
                return mgr;
            }
        }

        private Mgr(String section) {
            m_section = section;
        }

        /**
         * Every call makes a new Msg. Ids are not checked for duplicates.
         */
        public Msg makeMsg(String id, String dflt) {
            return new Msg(m_section, id, dflt);
        }
    }

    /** One message: section, id and default text. */
    public static final class Msg {
        private final String m_section;
        private final String m_id;
        private final String m_default;

        private Msg(String section, String id, String dflt) {
            m_section = section;
            m_id = id;
            m_default = dflt;
        }

        public String getDefault() {
            return m_default;
        }

        @Override
        public String toString() {
            // "section.id" is the form used in the log line when a translation is missing.
            return m_section + "." + m_id;
        }
    }

    private final String m_lang;
    private final Map<String, Properties> m_sections;

    /**
     * Reads every &lt;section&gt;_&lt;lang&gt;.properties file of messagesDir. A file that cannot be read
     * is logged to problems; a language without files leaves the defaults in use.
     */
    public static Msgs load(TmLogger problems, TmLogger info, File messagesDir, String lang) {
        // A TreeMap keeps the logged list of section names sorted.
        Map<String, Properties> sections = new TreeMap<String, Properties>();
        // For example, lang "de" gives the suffix "_de.properties", and the file
        // "errors_de.properties" becomes section "errors".
        String suffix = "_" + lang + FILE_SUFFIX;
        // listFiles returns null for a missing or unreadable directory. Then there are no
        // sections, and every message uses its default.
        File[] files = (null != messagesDir) ? messagesDir.listFiles() : null;
        if (null != files) {
            for (File f : files) {
                String name = f.getName();
                // A file named only by the suffix would give an empty section name, so it is
                // skipped, and so are directories.
                if (!name.endsWith(suffix) || name.length() == suffix.length() || !f.isFile()) {
                    continue;
                }
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(f)) {
                    props.load(in);
                } catch (IOException ex) {
                    problems.log("Failure reading messages file {0}: {1}", f.getAbsolutePath(), ex.toString());
                    // The section of an unreadable file is left out entirely, so its messages fall
                    // back to defaults without a per-message log line.
                    continue;
                }
                sections.put(name.substring(0, name.length() - suffix.length()), props);
            }
        }
        info.log("Localized messages for language \"{0}\": {1} section(s) {2}", lang, sections.size(), sections.keySet());
        return new Msgs(lang, sections);
    }

    private Msgs(String lang, Map<String, Properties> sections) {
        m_lang = lang;
        m_sections = sections;
    }

    /** The localized text; the default where the language has none (logged where its section file lacks it). */
    public String getMessage(TmLogger logger, Msg msg) {
        Properties section = m_sections.get(msg.m_section);
        String text = (null != section) ? section.getProperty(msg.m_id) : null;
        if (null != text) {
            return text;
        }
        // A section with no file falls back silently on every call. Only a file that exists but
        // lacks the id is logged.
        if (null != section) {
            logger.log("No \"{0}\" message {1} - using the default text", m_lang, msg);
        }
        return msg.getDefault();
    }

    /** A section's messages as "key=value" lines (empty if the language has no such section). */
    public String serializeSection(String section) {
        Properties props = m_sections.get(section);
        StringBuilder sb = new StringBuilder();
        if (null != props) {
            for (String key : new java.util.TreeSet<String>(props.stringPropertyNames())) {
                // Keys are sorted, and newlines in values become spaces so that each entry stays
                // on one line.
                sb.append(key).append('=').append(props.getProperty(key).replace("\n", " ")).append('\n');
            }
        }
        return sb.toString();
    }
}
