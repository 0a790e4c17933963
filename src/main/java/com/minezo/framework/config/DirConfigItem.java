package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.io.File;

/**
 * A directory item; a relative path is taken relative to a base directory. An item made without
 * a default must be set.
 */
public class DirConfigItem extends ConfigItem {
    private final boolean m_required;
    private final File m_default;
    private final ConfigUtil.Check m_check;

    DirConfigItem(ConfigItemMgr mgr, String name, boolean required, File dflt, ConfigUtil.Check check) {
        super(mgr, name);
        m_required = required;
        m_default = dflt;
        m_check = check;
    }

    /** The directory (checked), the default if not set, null if neither. */
    public File getValue(TmLogger logger, Props props, File base) {
        return resolve(logger, getRaw(props), base);
    }

    public File getValue(TmLogger logger, String[] args, File base) {
        return resolve(logger, getRaw(args), base);
    }

    /** Checks dir as the item's own value is checked, with the given check. */
    public boolean validate(TmLogger logger, File dir, ConfigUtil.Check check) {
        return check.check(logger, dir, getQualifiedName(), "Directory");
    }

    /**
     * Blank counts as not set. A required item logs and still returns its default, which makeDir
     * sets to null for required items.
     */
    private File resolve(TmLogger logger, String val, File base) {
        if (null == val || 0 == val.trim().length()) {
            if (m_required) {
                logger.log("Required config item {0} is not set", getQualifiedName());
            }
            return m_default;
        }
        File dir = new File(val.trim());
        // With a null base, a relative path stays relative to the working directory.
        if (!dir.isAbsolute() && null != base) {
            dir = new File(base, val.trim());
        }
        // A failed check is only logged; the directory is returned anyway.
        if (null != m_check) {
            validate(logger, dir, m_check);
        }
        return dir;
    }

    @Override
    String describe(Props props) {
        String val = getRaw(props);
        // Shows the raw value, not resolved against a base. It shows "null (default)" when there
        // is neither a value nor a default.
        return (null != val) ? val : m_default + " (default)";
    }
}
