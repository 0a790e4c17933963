/*
 * Reads the whole text of the file named by a config item. The caller's dflt is returned when the
 * item is blank, when the optional check fails, or when reading fails; the last two cases are
 * logged. describe shows the raw setting, or "(not set)".
 */
package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A file item.
 */
public class FileConfigItem extends ConfigItem {
    private final ConfigUtil.Check m_check;

    FileConfigItem(ConfigItemMgr mgr, String name, ConfigUtil.Check check) {
        super(mgr, name);
        m_check = check;
    }

    /** The file's text (UTF-8); dflt where the item is not set or the file cannot be read. */
    public String getUTF8Contents(TmLogger logger, Props props, String dflt) {
        String val = getRaw(props);
        if (null == val || 0 == val.trim().length()) {
            return dflt;
        }
        // The trimmed path is used as given, so a relative path resolves against the process
        // working directory.
        File f = new File(val.trim());
        // With no check set, reading is tried directly, and any failure is caught below.
        if (null != m_check && !m_check.check(logger, f, getQualifiedName(), "File")) {
            return dflt;
        }
        try {
            // The whole file is read into memory. Bytes that are not valid UTF-8 are replaced, not
            // rejected.
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            logger.log("Failure reading file {0} of {1}: {2}", f.getAbsolutePath(), getQualifiedName(), ex.toString());
            return dflt;
        }
    }

    @Override
    String describe(Props props) {
        String val = getRaw(props);
        return (null != val) ? val : "(not set)";
    }
}
