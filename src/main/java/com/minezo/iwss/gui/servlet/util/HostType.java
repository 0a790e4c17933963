/*
 * Maps device roles to lower-case names and back, and picks a role from HA flags. Parsing ignores
 * case, and any unmatched or null text falls back to SERVER.
 */
package com.minezo.iwss.gui.servlet.util;

public enum HostType {
    SERVER,HAPAIR,PARENT,CHILD;

    public String getName() {
        return toString().toLowerCase();
    }

    public static HostType getFor(String type) {
        if (SERVER.getName().equalsIgnoreCase(type))
            return SERVER;

        if (HAPAIR.getName().equalsIgnoreCase(type))
            return HAPAIR;

        if (PARENT.getName().equalsIgnoreCase(type))
            return PARENT;

        if (CHILD.getName().equalsIgnoreCase(type))
            return CHILD;

        return SERVER;
    }

    /**
     * Non-members are SERVER whatever isParent says; for example, (true, false) gives CHILD.
     */
    public static HostType getDevType(boolean isHaMember, boolean isParent) {
        return !isHaMember ? SERVER : (isParent ? PARENT : CHILD);
    }
}
