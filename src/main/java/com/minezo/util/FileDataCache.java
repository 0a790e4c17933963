package com.minezo.util;

import com.minezo.util.logger.TmLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The contents of the files with a given suffix in one directory, read once into memory. Files
 * are named by their file name ("X.class"); getDataFor also takes the name under the URI path
 * ("uriPath/X" or "uriPath/X.class").
 */
public class FileDataCache {
    private final String m_uriPrefix;
    private final String m_suffix;
    private final Map<String, byte[]> m_data;

    /**
     * Reads the files; a directory or file that cannot be read is reported to problems and left
     * out.
     */
    public static FileDataCache make(TmLogger problems, File dir, String desc, String uriPath, String suffix) {
        Map<String, byte[]> data = new TreeMap<String, byte[]>();
        // listFiles returns null if dir is missing, is not a directory or cannot be read.
        File[] files = dir.listFiles();
        if (null == files) {
            problems.log("{0} directory {1} cannot be read", desc, dir.getAbsolutePath());
        } else {
            for (File file : files) {
                // Subdirectories and files without the suffix are skipped; the suffix test is
                // case-sensitive.
                if (!file.isFile() || !file.getName().endsWith(suffix)) continue;
                try {
                    data.put(file.getName(), Files.readAllBytes(file.toPath()));
                } catch (IOException ex) {
                    problems.log("{0} {1} cannot be read: {2}", desc, file.getAbsolutePath(), ex.toString());
                }
            }
        }
        // The map is unmodifiable, so entrySet callers cannot add or remove entries.
        return new FileDataCache(uriPath, suffix, Collections.unmodifiableMap(data));
    }

    private FileDataCache(String uriPath, String suffix, Map<String, byte[]> data) {
        // A slash is appended so that "uri" matches "uri/X" but not "uriX".
        m_uriPrefix = uriPath.endsWith("/") ? uriPath : uriPath + "/";
        m_suffix = suffix;
        m_data = data;
    }

    /** The files' data by file name. */
    public Set<Map.Entry<String, byte[]>> entrySet() {
        return m_data.entrySet();
    }

    /** The data of the named file, or null if there is none. */
    public byte[] getDataFor(String name) {
        String key = name;
        if (key.startsWith(m_uriPrefix)) {
            key = key.substring(m_uriPrefix.length());
        } else if (0 <= key.indexOf('/')) {
            return null;
        }
        // The suffix is optional. With suffix ".class", both "uri/X" and "X.class" find X.class.
        if (!key.endsWith(m_suffix)) key = key + m_suffix;
        return m_data.get(key);
    }
}
