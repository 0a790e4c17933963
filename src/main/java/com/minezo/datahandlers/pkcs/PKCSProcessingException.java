package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ProcessingException;

/** Indicates a problem with processing some code.
 */
class PKCSProcessingException extends ProcessingException {
    /**
     * Package-private; other code handles it as a ProcessingException.
     */
    PKCSProcessingException(String msg) {
        super(msg);
    }

    PKCSProcessingException(String msg, Throwable th) {
        super(msg, th);
    }
}
