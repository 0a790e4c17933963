package com.minezo.util.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input stream with whole-stream helpers.
 */
public class TmInputStream extends FilterInputStream {
    private static final int BUFFER_SIZE = 8192;

    public TmInputStream(InputStream in) {
        super(in);
    }

    /** Reads the rest of the stream. */
    public byte[] readAll() throws IOException {
        // The whole rest of the stream is held in memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transferAll(out);
        return out.toByteArray();
    }

    /** Copies the rest of the stream to out. */
    public void transferAll(OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int n;
        // Only -1 ends the loop. A read of 0 bytes just continues, and each read may block.
        while (0 <= (n = read(buf, 0, buf.length))) {
            out.write(buf, 0, n);
        }
    }

    /** Closes the stream, ignoring a failure to close. */
    public void closeit() {
        try {
            // A failing close is swallowed; callers get no signal.
            close();
        } catch (IOException ex) {
            // nothing to do: the data has been read or the read has failed already
        }
    }
}
