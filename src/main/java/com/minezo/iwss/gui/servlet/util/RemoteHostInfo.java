/*
 * Connection details that RemoteCmdUtil.getSsh needs, gated by loginEnabled before any connection
 * attempt.
 */
package com.minezo.iwss.gui.servlet.util;

public interface RemoteHostInfo {
    String getIp();
    String getUser();
    String getPw();
    boolean loginEnabled();
}
