package com.minezo.framework.logging;

import com.minezo.util.logger.TmLogger;

import java.util.logging.Level;

/**
 * The loggers of one log, one per level.
 */
public class TmLoggerSet {
    /** Writes whenever the log is on at all: at minLevel, which the configured level may not exceed. */
    public final TmLogger always;
    public final TmLogger error;
    public final TmLogger warn;
    public final TmLogger info;
    public final TmLogger debug;
    public final TmLogger debugFiner;
    public final TmLogger debugFinest;
    /** Run-time diagnostics (queue lengths, timings). */
    public final TmLogger diag;
    /** The result of each dispatched request. */
    public final TmLogger dispatch;
    /** Test output, written only at level TEST. */
    public final TmLogger test;

    /**
     * @param minLevel the highest level the log may be set to (null: SEVERE)
     */
    public TmLoggerSet(TmSysLog log, Level minLevel) {
        // With a null minLevel, always writes at SEVERE, the same threshold as error.
        always = new TmLogger(log, (null != minLevel) ? minLevel : Level.SEVERE);
        error = new TmLogger(log, Level.SEVERE);
        warn = new TmLogger(log, Level.WARNING);
        info = new TmLogger(log, Level.INFO);
        debug = new TmLogger(log, Level.FINE);
        debugFiner = new TmLogger(log, Level.FINER);
        debugFinest = new TmLogger(log, Level.FINEST);
        // CONFIG (700) lies between INFO (800) and FINE (500), so diag output appears at level
        // CONFIG or anything finer.
        diag = new TmLogger(log, Level.CONFIG);
        // This has the same level as info, so the log level alone cannot show one without the
        // other.
        dispatch = new TmLogger(log, Level.INFO);
        test = new TmLogger(log, TmLogLevel.TEST);
    }
}
