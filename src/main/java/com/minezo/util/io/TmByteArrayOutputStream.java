package com.minezo.util.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose data can be taken without a copy.
 */
public class TmByteArrayOutputStream extends ByteArrayOutputStream {
    public TmByteArrayOutputStream(int size) {
        // Sizes below 32, including 0 or negative, still give a 32-byte buffer.
        super(Math.max(size, 32));
    }

    /**
     * The data written so far, then empties the stream. When the buffer is exactly full it is
     * handed over without copying.
     */
    public synchronized byte[] toByteArrayDirectReset() {
        byte[] rv;
        if (count == buf.length) {
            rv = buf;
            // A fresh buffer, so later writes cannot change the array just returned.
            buf = new byte[32];
        } else {
            rv = toByteArray();
        }
        reset();
        return rv;
    }
}
