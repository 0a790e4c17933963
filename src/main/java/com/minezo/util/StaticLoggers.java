package com.minezo.util;

import com.minezo.util.logger.TmLog;
import com.minezo.util.logger.TmLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The static loggers of a package: warnings go to the package's logger, debug output to its
 * debug logger (both java.util.logging Loggers).
 */
public class StaticLoggers {
    public final TmLogger warn;
    public final TmLogger debug;

    /**
     * @param useParentHandlers whether records also go to the handlers of the parent loggers (and
     *        so to the root logger's output)
     */
    public StaticLoggers(String debugLoggerName, String loggerName, boolean useParentHandlers) {
        Logger logger = Logger.getLogger(loggerName);
        Logger debugLogger = Logger.getLogger(debugLoggerName);
        // Loggers are shared by name, so this setting applies to every user of these names.
        logger.setUseParentHandlers(useParentHandlers);
        debugLogger.setUseParentHandlers(useParentHandlers);
        warn = new TmLogger(new TmLog(logger), Level.WARNING);
        // FINE is below the usual INFO threshold of java.util.logging, so debug output appears
        // only if the level is lowered.
        debug = new TmLogger(new TmLog(debugLogger), Level.FINE);
    }
}
