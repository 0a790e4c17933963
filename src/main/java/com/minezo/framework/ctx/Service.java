package com.minezo.framework.ctx;

/**
 * An object registered under a {@link ServiceToken}.
 */
public final class Service {
    private final ServiceToken m_token;
    private final Object m_service;

    /** The object must be an instance of the token's type. */
    public static Service make(ServiceToken token, Object service) throws IncompatibleServiceException {
        // isInstance is false for null, so null is refused. Since the type is checked once here,
        // getService can be cast to the token's type.
        if (!token.getType().isInstance(service)) {
            throw new IncompatibleServiceException("Service object for " + token
                    + " is a " + ((null == service) ? "null" : service.getClass().getName()));
        }
        return new Service(token, service);
    }

    private Service(ServiceToken token, Object service) {
        m_token = token;
        m_service = service;
    }

    public ServiceToken getToken() { return m_token; }

    public Object getService() { return m_service; }
}
