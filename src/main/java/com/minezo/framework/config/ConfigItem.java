package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

/**
 * A configuration item: a property named by its manager's prefix and its own name.
 */
public abstract class ConfigItem {
    private final String m_qualifiedName;

    /**
     * The prefix is read once here, so it is fixed into the name when the item is made.
     * Registering puts the item in its manager's log of all settings.
     */
    protected ConfigItem(ConfigItemMgr mgr, String name) {
        m_qualifiedName = mgr.getPrefix() + name;
        mgr.register(this);
    }

    public String getQualifiedName() {
        return m_qualifiedName;
    }

    /** The value as set, or null. */
    protected String getRaw(Props props) {
        return (null != props) ? props.getProperty(m_qualifiedName) : null;
    }

    /** The value as set in key=value arguments, or null. */
    protected String getRaw(String[] args) {
        String pfx = m_qualifiedName + "=";
        if (null != args) {
            for (String arg : args) {
                // The name matches in any case, so "Jscan.Port=1" matches "jscan.port". The first
                // match wins, and the value after "=" comes back untrimmed.
                if (null != arg && arg.regionMatches(true, 0, pfx, 0, pfx.length())) {
                    return arg.substring(pfx.length());
                }
            }
        }
        return null;
    }

    /** The value to show for props in a log of all settings. */
    abstract String describe(Props props);

    protected void logInvalid(TmLogger logger, String val, String why, Object dflt) {
        logger.log("Config value for {0} is invalid ({1}): \"{2}\" - using {3}",
                   m_qualifiedName, why, val, String.valueOf(dflt));
    }
}
