package com.minezo.framework.logging;

import com.minezo.util.logger.TmLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A system log: a file under a log directory (rotated to "&lt;file&gt;.1" at a size limit) and/or the
 * console. It can also take over System.out and System.err, whose lines then go into the log.
 */
public class TmSysLog extends TmLog {
    /** The process's own output streams, as they were before any log took them over. */
    private static final PrintStream ms_origOut = System.out;
    private static final PrintStream ms_origErr = System.err;
    /**
     * This is set once and never reset. From then on, no ConsoleHandler of any log writes
     * anything.
     */
    private static boolean ms_origClosed = false;
    /**
     * This per-thread flag is true while that thread is turning a captured line into a record.
     */
    private static final ThreadLocal<Boolean> ms_inCapture = new ThreadLocal<Boolean>();

    private final FileHandler m_fileHandler;
    private final ConsoleHandler m_consoleHandler;
    /**
     * This is also true when there is no file handler, since the console is then the only output.
     */
    private final boolean m_retainConsole;
    /**
     * These are non-null only after captureSystemStreams. close and
     * closeOriginalSystemOutputStreams use that to tell whether this log took over the streams.
     */
    private PrintStream m_capturedOut = null;
    private PrintStream m_capturedErr = null;

    /**
     * A file log; dir null gives a console log.
     * @param reconnect true appends to baseFile; false starts a new file baseFile_&lt;time&gt;.log
     * @param maxMB size limit in MB; 0 or less means no limit
     */
    public static TmSysLog make(String name, File dir, Level lvl, String baseFile, String enc, Formatter fmt,
                                boolean retainConsole, boolean captureSystem, boolean reconnect, int maxMB) {
        FileHandler fh = null;
        if (null != dir) {
            // With reconnect false, the name is baseFile + "_" + a yyyyMMdd-HHmmss timestamp +
            // ".log", opened without append.
            String fileName = reconnect ? baseFile
                    : baseFile + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
            fh = new FileHandler(new File(dir, fileName), enc, maxMB, reconnect, fmt);
        }
        // Without a file, the console is used even if retainConsole is false, so the log always
        // has an output.
        ConsoleHandler ch = (retainConsole || null == fh) ? new ConsoleHandler(fmt) : null;
        TmSysLog log = new TmSysLog(name, lvl, fh, ch, retainConsole || null == fh);
        if (captureSystem) {
            // Capture starts only after the handlers exist, so the first captured line already has
            // somewhere to go.
            log.captureSystemStreams();
        }
        return log;
    }

    /** A file log without console, capture or size limit, appending to baseFile. */
    public static TmSysLog make(String name, File dir, Level lvl, String baseFile, String enc, Formatter fmt) {
        // A maxMB of -1 means no size limit.
        return make(name, dir, lvl, baseFile, enc, fmt, false, false, true, -1);
    }

    /** A console log. */
    public static TmSysLog make(String name, Level lvl, Formatter fmt) {
        return new TmSysLog(name, lvl, null, new ConsoleHandler(fmt), true);
    }

    /** A console log. */
    public static TmSysLog make(Level lvl, Formatter fmt) {
        return make("console", lvl, fmt);
    }

    private TmSysLog(String name, Level lvl, FileHandler fh, ConsoleHandler ch, boolean retainConsole) {
        // An anonymous logger of its own, so two logs of one name (an old one and its replacement)
        // never share handlers.
        super(Logger.getAnonymousLogger());
        Logger logger = getLogger();
        // Records go only to this log's handlers, never also to the root logger's console handler.
        logger.setUseParentHandlers(false);
        // A null level becomes INFO.
        logger.setLevel((null != lvl) ? lvl : Level.INFO);
        m_fileHandler = fh;
        m_consoleHandler = ch;
        m_retainConsole = retainConsole;
        if (null != fh) logger.addHandler(fh);
        if (null != ch) logger.addHandler(ch);
    }

    /**
     * Logger.setLevel(null) makes the logger inherit its parent's level.
     */
    public void setLevel(Level lvl) {
        getLogger().setLevel(lvl);
    }

    public void setLogFileSizeLimit(int maxMB) {
        if (null != m_fileHandler) {
            // The new limit is checked at the next publish. A file already past it rotates after
            // its next record.
            m_fileHandler.setLimitMB(maxMB);
        }
    }

    /**
     * Closes the process's own output streams once the log has taken them over (a daemon lets go
     * of its terminal); nothing is closed while they are still needed for console output.
     */
    public void closeOriginalSystemOutputStreams() {
        // System.out, System.err and ms_origClosed are process-wide, so every log uses the class
        // lock for them.
        synchronized (TmSysLog.class) {
            // Only a log that captured the streams and does not use the console closes them, and
            // at most once per process.
            if (null == m_capturedOut || m_retainConsole || ms_origClosed) {
                return;
            }
            ms_origClosed = true;
            ms_origOut.close();
            ms_origErr.close();
        }
    }

    public void close() {
        synchronized (TmSysLog.class) {
            // A stream is restored only while it is still this log's. If another log captured the
            // stream later, that log's capture stays in place.
            if (null != m_capturedOut && System.out == m_capturedOut) System.setOut(ms_origOut);
            if (null != m_capturedErr && System.err == m_capturedErr) System.setErr(ms_origErr);
        }
        Logger logger = getLogger();
        // getHandlers returns an array, so removing handlers inside the loop does not disturb the
        // iteration.
        for (Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
            h.close();
        }
    }

    private void captureSystemStreams() {
        synchronized (TmSysLog.class) {
            // Lines written to System.out become INFO records, and lines written to System.err
            // become WARNING records.
            m_capturedOut = new PrintStream(new LineCapture(Level.INFO), true);
            m_capturedErr = new PrintStream(new LineCapture(Level.WARNING), true);
            System.setOut(m_capturedOut);
            System.setErr(m_capturedErr);
        }
    }

    /** Turns the lines written to a system stream into log records. */
    private final class LineCapture extends OutputStream {
        private final Level m_level;
        private final java.io.ByteArrayOutputStream m_line = new java.io.ByteArrayOutputStream();

        LineCapture(Level level) {
            m_level = level;
        }

        @Override
        public synchronized void write(int b) {
            // '\n' ends a line and '\r' is dropped, so CRLF and LF give the same record. Text with
            // no final newline stays buffered.
            if ('\n' == b) {
                flushLine();
            } else if ('\r' != b) {
                m_line.write(b);
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            // Bytes are fed one at a time so line splitting applies. The method lock keeps a
            // single write's bytes together against other writers.
            for (int i = off; i < off + len; ++i) write(b[i]);
        }

        private void flushLine() {
            // Bytes are decoded only at the end of a line, so a multi-byte character split across
            // writes is still decoded whole.
            String line = m_line.toString();
            m_line.reset();
            // A failure inside the log that prints to System.err must not loop back into it.
            if (Boolean.TRUE.equals(ms_inCapture.get())) return;
            ms_inCapture.set(Boolean.TRUE);
            try {
                // The "{0}" pattern keeps braces or quotes in captured text from being read as
                // MessageFormat placeholders.
                log(m_level, "{0}", line);
            } finally {
                ms_inCapture.set(Boolean.FALSE);
            }
        }
    }

    /** Writes formatted records to the original System.out. */
    private static final class ConsoleHandler extends Handler {
        ConsoleHandler(Formatter fmt) {
            setFormatter(fmt);
        }

        @Override
        public void publish(LogRecord rec) {
            // Once the original streams are closed, records are discarded without notice.
            if (!isLoggable(rec) || ms_origClosed) return;
            // The lock on the shared stream keeps records from several logs from interleaving on
            // the console.
            synchronized (ms_origOut) {
                ms_origOut.print(getFormatter().format(rec));
                ms_origOut.flush();
            }
        }

        @Override
        public void flush() {
            ms_origOut.flush();
        }

        @Override
        public void close() {
            // This only flushes, and the process's own stdout stays open.
            flush();
        }
    }

    /** Writes formatted records to a file; past the size limit the file moves to "&lt;file&gt;.1". */
    private static final class FileHandler extends Handler {
        private final File m_file;
        private final String m_enc;
        private long m_limit;
        /**
         * This counts the bytes in the current file: its length at open when appending, plus every
         * byte written since.
         */
        private long m_size;
        private Writer m_out;
        private CountingStream m_count;

        FileHandler(File file, String enc, int maxMB, boolean append, Formatter fmt) {
            m_file = file;
            // A null encoding means UTF-8.
            m_enc = (null != enc) ? enc : "UTF-8";
            setFormatter(fmt);
            setLimitMB(maxMB);
            open(append);
        }

        synchronized void setLimitMB(int maxMB) {
            // The arithmetic is done in long, so 5 MB gives 5,242,880 bytes and 2048 MB does not
            // overflow int.
            m_limit = (0 < maxMB) ? maxMB * 1024L * 1024L : 0;
        }

        private void open(boolean append) {
            try {
                m_count = new CountingStream(new FileOutputStream(m_file, append));
                m_out = new OutputStreamWriter(m_count, m_enc);
                // When appending, the existing length counts toward the limit, so a reopened file
                // that is nearly full rotates soon.
                m_size = append ? m_file.length() : 0;
            } catch (IOException ex) {
                // With m_out null, publish writes nothing from then on.
                m_out = null;
                reportError("Cannot open log file " + m_file, ex, java.util.logging.ErrorManager.OPEN_FAILURE);
            }
        }

        @Override
        public synchronized void publish(LogRecord rec) {
            if (!isLoggable(rec) || null == m_out) return;
            try {
                m_out.write(getFormatter().format(rec));
                // The flush pushes the encoded bytes through the counting stream before take(), so
                // m_size is exact.
                m_out.flush();
                m_size += m_count.take();
                // The limit is checked after writing, so a file can exceed it by up to one record.
                if (0 < m_limit && m_size >= m_limit) {
                    rotate();
                }
            } catch (IOException ex) {
                reportError("Cannot write log file " + m_file, ex, java.util.logging.ErrorManager.WRITE_FAILURE);
            }
        }

        private void rotate() throws IOException {
            m_out.close();
            File old = new File(m_file.getPath() + ".1");
            old.delete();
            m_file.renameTo(old);
            // The new file starts empty, with m_size at 0.
            open(false);
        }

        @Override
        public synchronized void flush() {
            try {
                if (null != m_out) m_out.flush();
            } catch (IOException ex) {
                // ignored
            }
        }

        @Override
        public synchronized void close() {
            try {
                if (null != m_out) m_out.close();
            } catch (IOException ex) {
                // ignored
            }
            // After close, publish and flush do nothing.
            m_out = null;
        }
    }

    /** Counts the bytes written through it. */
    private static final class CountingStream extends java.io.FilterOutputStream {
        private long m_written = 0;

        CountingStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            ++m_written;
        }

        /**
         * This override matters because FilterOutputStream's own version writes one byte at a
         * time.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            m_written += len;
        }

        /**
         * This returns the bytes counted since the previous call and restarts the count at 0.
         */
        long take() {
            long n = m_written;
            m_written = 0;
            return n;
        }
    }
}
