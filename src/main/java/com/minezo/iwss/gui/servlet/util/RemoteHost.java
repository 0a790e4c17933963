/*
 * Host credentials for SSH login. The password is held in stored form and decrypted through
 * Util.decryptValue on every getPw call.
 */
package com.minezo.iwss.gui.servlet.util;

public class RemoteHost implements RemoteHostInfo {
    protected final String m_ip;
    protected final String m_user;
    protected final String m_pw;

    /**
     * The user is fixed to root; the IP and stored password are kept as given.
     */
    public static RemoteHost make(String xml, String Ip, String hostpw) {
        return new RemoteHost("root", Ip, hostpw);
    }

    protected RemoteHost(String user, String ip, String pw) {
        m_user = user;
        m_ip = ip;
        m_pw = pw;
    }

    @Override
    public String getIp() {
        return m_ip;
    }

    @Override
    public String getUser() {
        return m_user;
    }

    @Override
    public String getPw() {
        return Util.decryptValue(m_pw);
    }

    @Override
    public boolean loginEnabled() {
        // Tests the stored password, not the decrypted one, for null.
        return null != m_user && null != m_pw;
    }
}
