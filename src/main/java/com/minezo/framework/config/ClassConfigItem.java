package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

/**
 * An item naming a class that must be a given class or a subclass of it.
 */
public class ClassConfigItem extends ConfigItem {
    private final Class<?> m_superclass;
    private final Class<?> m_default;

    ClassConfigItem(ConfigItemMgr mgr, String name, Class<?> superclass, Class<?> dflt) {
        super(mgr, name);
        m_superclass = superclass;
        m_default = dflt;
    }

    /** The class (the default where not set); null, with the problem logged, if it is not usable. */
    public Class<?> getValue(TmLogger logger, Props props, ClassLoader loader) {
        String val = getRaw(props);
        // A blank or whitespace-only value counts as unset and gives the default, which may itself
        // be null.
        if (null == val || 0 == val.trim().length()) {
            return m_default;
        }
        Class<?> cls;
        try {
            // Static initializers run here. ExceptionInInitializerError and NoClassDefFoundError
            // are both LinkageErrors, so they are caught below.
            cls = Class.forName(val.trim(), true, loader);
        } catch (ClassNotFoundException | LinkageError ex) {
            logger.log("Config value for {0}: class {1} cannot be loaded: {2}", getQualifiedName(), val, ex.toString());
            // A bad value gives null, not the default, so callers can tell a misconfiguration from
            // an unset item.
            return null;
        }
        // This also accepts the superclass itself, and classes implementing it when it is an
        // interface.
        if (!m_superclass.isAssignableFrom(cls)) {
            logger.log("Config value for {0}: class {1} is not a {2}", getQualifiedName(), val, m_superclass.getName());
            return null;
        }
        return cls;
    }

    @Override
    String describe(Props props) {
        String val = getRaw(props);
        // The raw text is shown even when the class cannot be loaded or has the wrong type.
        return (null != val) ? val : ((null != m_default) ? m_default.getName() + " (default)" : "(not set)");
    }
}
