package com.minezo.util.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A TmReader over a file, read through a memory-mapped window of the file that moves with the
 * reads. Duplicates share the open file; closing the reader made by makeLE closes it.
 */
public class TmMappedFileReader extends TmReader {
    /** How the file is read. */
    public enum Mode {
        /** Read-only mapping of the file. */
        NORMAL
    }

    private final FileChannel m_channel;
    private final long m_length;
    private final int m_windowSize;
    private final boolean m_owner;
    private MappedByteBuffer m_window;
    private long m_windowStart;

    /** Opens file for little-endian reading through a window of windowSize bytes. */
    public static TmMappedFileReader makeLE(File file, int windowSize, Mode mode) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        FileChannel channel = raf.getChannel();
        try {
            // If the constructor throws, for example on a window size of 0, the file is closed
            // before rethrowing.
            return new TmMappedFileReader(channel, channel.size(), windowSize, true);
        } catch (RuntimeException ex) {
            raf.close();
            throw ex;
        }
    }

    private TmMappedFileReader(FileChannel channel, long length, int windowSize, boolean owner) {
        // A window of 0 would map nothing, and readAt would then loop without progress.
        if (0 >= windowSize) throw new IllegalArgumentException("Window size " + windowSize);
        m_channel = channel;
        m_length = length;
        m_windowSize = windowSize;
        m_owner = owner;
    }

    public long getLength() {
        return m_length;
    }

    public TmReader duplicate() {
        // The duplicate does not own the channel, so closing it leaves the file open for the
        // others. It maps its own windows.
        TmMappedFileReader dup = new TmMappedFileReader(m_channel, m_length, m_windowSize, false);
        dup.setOffset(getOffset());
        return dup;
    }

    public void close() {
        // The mapping is released only when the buffer is garbage collected.
        m_window = null;
        if (!m_owner) return;
        try {
            m_channel.close();
        } catch (IOException ex) {
            // nothing to do: the file was only read
        }
    }

    protected void readAt(long pos, byte[] b, int off, int len) throws IOException {
        while (0 < len) {
            // Any position outside the current window remaps, including reads that go backwards.
            if (null == m_window || pos < m_windowStart || pos >= m_windowStart + m_window.limit()) {
                m_windowStart = pos;
                // The window starts at pos itself and is cut at the file end. For example, length
                // 10000, window 4096 and pos 8192 map 1808 bytes.
                m_window = m_channel.map(FileChannel.MapMode.READ_ONLY, pos, Math.min(m_windowSize, m_length - pos));
            }
            // This fits an int, since pos lies inside a window of at most m_windowSize bytes.
            int inWindow = (int) (pos - m_windowStart);
            int n = Math.min(len, m_window.limit() - inWindow);
            for (int i = 0; i < n; ++i) b[off + i] = m_window.get(inWindow + i);
            pos += n;
            off += n;
            len -= n;
        }
    }
}
