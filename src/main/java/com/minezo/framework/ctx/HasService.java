package com.minezo.framework.ctx;

/**
 * Something that can be registered in a {@link Ctx}.
 */
public interface HasService {
    /**
     * Declares IncompatibleServiceException, which Service.make throws when an object is not of
     * its token's type.
     */
    Service asService() throws IncompatibleServiceException;
}
