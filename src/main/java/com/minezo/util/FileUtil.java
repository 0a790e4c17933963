package com.minezo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** Writes content in the given encoding to dir/name+suffix, replacing any such file. */
    public static File writeFile(File dir, String name, String suffix, String content,
                                 UnicodeUtil.Encoding encoding) throws IOException {
        File file = new File(dir, name + suffix);
        // An existing file is truncated; the stream is closed even if the write fails.
        OutputStream out = new FileOutputStream(file);
        try {
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException.
            out.write(content.getBytes(encoding.getName()));
        } finally {
            out.close();
        }
        return file;
    }
}
