package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the configuration items of a class. An item's property name is the manager's prefix and
 * the item's name; a manager made under a parent adds its prefix to the parent's.
 */
public class ConfigItemMgr {
    /** The daemon's settings: "jscan." names. */
    public static final ConfigItemMgr ROOT_CFGMGR = new ConfigItemMgr(null, "ROOT", "jscan.");

    private final String m_name;
    private final String m_prefix;
    private final List<ConfigItem> m_items = new ArrayList<ConfigItem>();
    private final List<ConfigItemMgr> m_children = new ArrayList<ConfigItemMgr>();

    /** A manager without prefix. */
    public static ConfigItemMgr make(String name) {
        return new ConfigItemMgr(null, name, "");
    }

    public static ConfigItemMgr make(String name, String prefix) {
        return new ConfigItemMgr(null, name, prefix);
    }

    /** A manager under parent, with the parent's prefix. */
    public static ConfigItemMgr make(ConfigItemMgr parent, String name) {
        return new ConfigItemMgr(parent, name, "");
    }

    /** A manager under parent; its prefix is the parent's followed by prefix. */
    public static ConfigItemMgr make(ConfigItemMgr parent, String name, String prefix) {
        return new ConfigItemMgr(parent, name, prefix);
    }

    private ConfigItemMgr(ConfigItemMgr parent, String name, String prefix) {
        m_name = name;
        // Prefixes join: parent "jscan." and prefix "db." give "jscan.db.". The parent's prefix is
        // copied now, so later items keep it.
        m_prefix = ((null != parent) ? parent.m_prefix : "") + prefix;
        if (null != parent) {
            // Locks the parent, as logAll does when it copies the child list.
            synchronized (parent) {
                parent.m_children.add(this);
            }
        }
    }

    String getPrefix() {
        return m_prefix;
    }

    /**
     * Synchronized because items may be made from several threads; logAll copies the list under
     * the same lock.
     */
    synchronized void register(ConfigItem item) {
        m_items.add(item);
    }

    public BoolConfigItem makeBool(String name, boolean dflt) {
        return new BoolConfigItem(this, name, dflt);
    }

    public StrConfigItem makeStr(String name, String dflt) {
        return new StrConfigItem(this, name, dflt, null);
    }

    /** A string item that takes only one of valid (any case). */
    public StrConfigItem makeStr(String name, String dflt, String[] valid) {
        return new StrConfigItem(this, name, dflt, valid);
    }

    public IntConfigItem makeInt(String name, int dflt, IntConfigItem.Range range) {
        return new IntConfigItem(this, name, dflt, range);
    }

    /** A directory item that must be set. */
    public DirConfigItem makeDir(String name, ConfigUtil.Check check) {
        return new DirConfigItem(this, name, true, null, check);
    }

    /** A directory item with a default (may be null); check null means unchecked. */
    public DirConfigItem makeDir(String name, File dflt, ConfigUtil.Check check) {
        return new DirConfigItem(this, name, false, dflt, check);
    }

    public FileConfigItem makeFile(String name, ConfigUtil.Check check) {
        return new FileConfigItem(this, name, check);
    }

    /** An item naming a subclass of superclass (dflt where not set; may be null). */
    public <T> ClassConfigItem makeClass(String name, Class<T> superclass, Class<? extends T> dflt) {
        return new ClassConfigItem(this, name, superclass, dflt);
    }

    /** Properties from name=value arguments. */
    public static Props argsToProps(String[] args) {
        Props props = new Props();
        if (null == args) {
            return props;
        }
        for (String arg : args) {
            // Only the first "=" splits, so "a=b=c" gives name "a" and value "b=c". The name is
            // trimmed and the value is not. An argument with no "=", or one that starts with "=",
            // throws. A null element throws NullPointerException.
            int idx = arg.indexOf('=');
            if (0 >= idx) {
                throw new TmConfigRuntimeException("Argument is not name=value: " + arg);
            }
            props.put(arg.substring(0, idx).trim(), arg.substring(idx + 1));
        }
        return props;
    }

    /** Properties from java.util.Properties text. */
    public static Props deserializeProperties(String text) {
        Props props = new Props();
        if (null == text) {
            return props;
        }
        // Properties text is Latin-1; other characters go in as \\u escapes.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c > 0xff) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        try {
            // Every character is now below 0x100, so ISO_8859_1 maps each one to a single byte
            // with nothing lost.
            props.append(new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.ISO_8859_1)));
        } catch (IOException ex) {
            throw new TmConfigRuntimeException("Cannot read properties: " + ex);
        }
        return props;
    }

    /** Logs each item of this manager and the managers under it with its value in props. */
    public void logAll(TmLogger logger, String indent, Props props) {
        // Returns before describe is called when nothing would be written.
        if (!logger.isLogging()) {
            return;
        }
        List<ConfigItem> items;
        List<ConfigItemMgr> children;
        // Copies are taken under the lock and logging runs outside it. A slow logger therefore
        // does not hold the manager, and items registered meanwhile do not disturb the loops.
        synchronized (this) {
            items = new ArrayList<ConfigItem>(m_items);
            children = new ArrayList<ConfigItemMgr>(m_children);
        }
        for (ConfigItem item : items) {
            logger.log("{0}{1} = {2}", indent, item.getQualifiedName(), item.describe(props));
        }
        for (ConfigItemMgr child : children) {
            // Children get the same indent, so nested managers are not indented further.
            child.logAll(logger, indent, props);
        }
    }

    @Override
    public String toString() {
        return m_name + " (" + m_prefix + ")";
    }
}
