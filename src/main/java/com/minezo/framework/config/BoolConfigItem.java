/*
 * A boolean configuration item read from Props or from name=value arguments, which falls back to
 * its default when unset or unparsable.
 */
package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

/**
 * A true/false item.
 */
public class BoolConfigItem extends ConfigItem {
    private final boolean m_default;

    BoolConfigItem(ConfigItemMgr mgr, String name, boolean dflt) {
        super(mgr, name);
        m_default = dflt;
    }

    public boolean getValue(TmLogger logger, Props props) {
        return parse(logger, getRaw(props));
    }

    public boolean getValue(TmLogger logger, String[] args) {
        return parse(logger, getRaw(args));
    }

    /**
     * An unset value gives the default without logging; a value that ConfigUtil.parseBool rejects
     * with null is logged as invalid and also gives the default.
     */
    private boolean parse(TmLogger logger, String val) {
        if (null == val) {
            return m_default;
        }
        Boolean b = ConfigUtil.parseBool(val);
        if (null == b) {
            logInvalid(logger, val, "not true or false", m_default);
            return m_default;
        }
        return b.booleanValue();
    }

    @Override
    String describe(Props props) {
        String val = getRaw(props);
        // An unset item with default false shows "false (default)".
        return (null != val) ? val : m_default + " (default)";
    }
}
