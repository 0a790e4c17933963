package com.minezo.framework.ctx;

/**
 * Names a service held in a {@link Ctx} and the type its object must have.
 */
public final class ServiceToken {
    private final String m_name;
    private final Class<?> m_type;

    /**
     * Without equals or hashCode, tokens compare by identity, so every user must share one
     * instance.
     */
    public ServiceToken(String name, Class<?> type) {
        m_name = name;
        m_type = type;
    }

    public Class<?> getType() { return m_type; }

    @Override
    public String toString() { return m_name + " (" + m_type.getName() + ")"; }
}
