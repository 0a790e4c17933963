package com.minezo.util;

/**
 * A source of imports that tells its listeners of each one.
 */
public interface ImportMonitor {
    /**
     * l is told of each import made after it is added.
     */
    void addImportListener(ImportListener l);

    void removeImportListener(ImportListener l);
}
