package com.minezo.util.logger;

/**
 * A logger that discards everything.
 */
public class TmLoggerNull extends TmLogger {
    public TmLoggerNull() {
        // A null log makes isLogging false, so every call is dropped.
        super(null, null);
    }
}
