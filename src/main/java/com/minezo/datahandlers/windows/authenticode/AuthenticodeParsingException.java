/*
 * Package-private ParsingException type for failures while decoding Authenticode signed content,
 * with an optional cause.
 */
package com.minezo.datahandlers.windows.authenticode;

import com.minezo.datahandlers.ParsingException;

class AuthenticodeParsingException extends ParsingException {
    AuthenticodeParsingException(String msg) {
        super(msg);
    }

    AuthenticodeParsingException(String msg, Throwable th) {
        super(msg, th);
    }
}
