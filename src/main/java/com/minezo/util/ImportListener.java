package com.minezo.util;

/**
 * Told of each import, with the import's parameters (for a certificate: origin URL, subject DN,
 * serial number in hex, issuer DN).
 */
public interface ImportListener {
    /**
     * The params are positional; their meaning depends on what was imported.
     */
    void importPerformed(String[] params);
}
