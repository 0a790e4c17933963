package com.minezo.framework.ctx;

/**
 * No service of the requested token is in the context.
 */
public class ServiceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked. Ctx.get throws it when no service in the chain has the token.
     */
    public ServiceNotFoundException(String msg) { super(msg); }
}
