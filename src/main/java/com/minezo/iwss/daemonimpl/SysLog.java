package com.minezo.iwss.daemonimpl;

import com.minezo.framework.logging.LogLineFormatter;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.logging.TmSysLog;

import java.io.File;
import java.util.logging.Formatter;
import java.util.logging.Level;

// this class uses TmDaemonConfig.MIN_LOGGING_LEVEL

//Private System Log class
abstract class SysLog {

  private SysLog() {
  }

  public static final String BOOTSTRAP_LOGGER_NAME= "iwss.bootstrap";
  public static final String EMERGENCY_LOGGER_BASE_FILE_NAME= "jscan_emergency";
  private static final Object ms_configLock= new Object();
  private static TmSysLog ms_logImpl= null;

  private static final String LOG_FILE_ENCODING= "UTF-8";

  // Creates a basic log if none exists yet
  static void initBasic() {
    // All changes to ms_logImpl happen under ms_configLock, so two threads cannot both create a
    // bootstrap log.
    synchronized (ms_configLock) {
      if (null != ms_logImpl)
        return;
      ms_logImpl= initializeLog(Level.INFO, BOOTSTRAP_LOGGER_NAME, ms_logImpl);
    }
  }

  static void init(File  logDir,
                   Level lvl,
                   String baseFileName,
                   String loggerName,
                   boolean retainConsole,
                   boolean captureSystem,
                   boolean reconnectToLog,
                   int fileSizeMaxMB
                   ) 
  {
    synchronized (ms_configLock) {
      TmSysLog newImpl= TmSysLog.make(loggerName, logDir, lvl, baseFileName, LOG_FILE_ENCODING,
                                      new LogLineFormatter(),
                                      retainConsole, captureSystem, reconnectToLog, fileSizeMaxMB);

      // Swap in the new log before closing the old one, so callers under the lock never see a
      // closed instance.
      TmSysLog oldImpl= ms_logImpl;
      ms_logImpl= newImpl;
      // The first full init has no earlier log to close; instead it closes the original system
      // output streams once.
      if (null != oldImpl)
        oldImpl.close();
      else
        ms_logImpl.closeOriginalSystemOutputStreams();
    }
  }
  
  static TmLoggerSet initEmergency() {
    File currentDir= new File(".");
    // use the current directory only when it is writable by the current user
    try {
      // A directory that cannot be checked counts as unwritable; null is passed on to
      // TmSysLog.make as the log directory.
      if (!currentDir.canWrite()) {
        currentDir= null;
      }
    } catch (Error err) {
      currentDir= null;
    } catch (Exception ex) {
      currentDir= null;
    }
    
    // init with minimal options
    synchronized (ms_configLock) {
      // A size limit of -1 is passed to TmSysLog.make for the emergency log.
      init(currentDir, Level.INFO, EMERGENCY_LOGGER_BASE_FILE_NAME,
           BOOTSTRAP_LOGGER_NAME,
           true, // retain console
           false, // capture system streams
           false, // reconnect to log
           -1 // file size limit
           );
    }
    return new TmLoggerSet(ms_logImpl, TmDaemonConfig.MIN_LOGGING_LEVEL);
  }
    

  // Creates a new instance of TmLoggerSet
  static TmLoggerSet getLoggerSet() {
    initBasic();
    return new TmLoggerSet(ms_logImpl, TmDaemonConfig.MIN_LOGGING_LEVEL);
  }

  // Sets the log level
  static void setLevel(Level l) {
    // Without this, ms_logImpl could still be null on first use.
    initBasic(); // need to make sure the log impl is ready before calling
                 // setLevel
    ms_logImpl.setLevel(l);
  }

  // Sets the max file size in megabytes for a log
  static void setLogFileSizeLimit(int logFileSizeMaxMB) {
    // Unlike setLevel, this does not call initBasic, so ms_logImpl must already be set.
    ms_logImpl.setLogFileSizeLimit(logFileSizeMaxMB);
  }

  static void close() {
    // Closing before any init is a no-op; ms_logImpl stays set after close.
    if (null == ms_logImpl)
      return;

    ms_logImpl.close();
  }

  //WARNING: must have ms_configLock when calling these methods.
  private static TmSysLog initializeLog(Level lvl, String loggerName, TmSysLog oldImpl) {
    // An existing log is returned unchanged, so reinitializeLog only runs when none exists.
    if (null != oldImpl)
      return oldImpl;

    Formatter fmt= new LogLineFormatter();

    TmSysLog rv= reinitializeLog(lvl, fmt, loggerName, oldImpl);
    return rv;
  }

  // WARNING: must have ms_configLock before calling
  private static TmSysLog reinitializeLog(Level lvl, Formatter fmt, String loggerName, TmSysLog oldImpl) {
    TmSysLog newImpl= TmSysLog.make(loggerName, lvl, fmt);
    if (null != oldImpl)
      oldImpl.close();

    return newImpl;
  }

}
