package com.minezo.framework.ctx;

/**
 * An immutable chain of services: append returns a new context and leaves this one as it is.
 * Lookup starts at the newest service, so a later service hides an earlier one of the same token.
 */
public final class Ctx {
    private final Ctx m_parent;
    private final Service m_service;

    /**
     * The root holds no service; get skips it.
     */
    public static Ctx makeRoot() { return new Ctx(null, null); }

    private Ctx(Ctx parent, Service service) {
        m_parent = parent;
        m_service = service;
    }

    public Ctx append(Service service) { return new Ctx(this, service); }

    public Service get(ServiceToken token) throws ServiceNotFoundException {
        // Walks from newest to root. Tokens match by identity, so equal-looking tokens are
        // different services.
        for (Ctx c = this; null != c; c = c.m_parent) {
            if ((null != c.m_service) && (token == c.m_service.getToken())) {
                return c.m_service;
            }
        }
        throw new ServiceNotFoundException("No service " + token + " in context");
    }
}
