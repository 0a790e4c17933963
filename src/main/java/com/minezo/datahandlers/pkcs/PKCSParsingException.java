package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;

/** Exceptions to be used only by classes in this package.
 */
class PKCSParsingException extends ParsingException {
    /**
     * Package-private, so only this package can throw it; callers see it as a ParsingException.
     */
    PKCSParsingException(String msg) {
        super(msg);
    }

    PKCSParsingException(String msg, Throwable th) {
        super(msg, th);
    }
}
