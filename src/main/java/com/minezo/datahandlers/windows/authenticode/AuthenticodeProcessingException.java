/*
 * Public ProcessingException type for Authenticode processing failures, such as being unable to
 * obtain or produce the signature digest.
 */
package com.minezo.datahandlers.windows.authenticode;

import com.minezo.datahandlers.ProcessingException;

public class AuthenticodeProcessingException extends ProcessingException {
    public AuthenticodeProcessingException(String msg) {
        super(msg);
    }

    public AuthenticodeProcessingException(String msg, Throwable th) {
        super(msg, th);
    }
}
