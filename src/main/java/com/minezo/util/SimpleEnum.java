package com.minezo.util;

/**
 * Base of type-safe enumerations whose constants are compared by identity.
 */
public abstract class SimpleEnum {
    private final String m_desc;

    /**
     * desc is what toString returns; equals is not overridden, so comparison is by identity.
     */
    protected SimpleEnum(String desc) {
        m_desc = desc;
    }

    public String toString() {
        return m_desc;
    }
}
