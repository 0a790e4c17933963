package com.minezo.iwss.wmi;

/**
 * A domain controller that the WMI agent queries for user logons (WMISetting.ini [dc-agent]).
 * status is "0" for a server read from the settings, "1" for one found by auto-detection;
 * flag is "on" or "off"; password is kept encrypted.
 */
public class DCServer {
    /**
     * Every field starts as the empty string, so getters return "" rather than null unless a
     * setter stored null.
     */
    private String hostname = "";
    private String ip = "";
    private String admin = "";
    private String password = "";
    private String flag = "";
    private String errorMessage = "";
    private String status = "";

    public DCServer() {
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value exactly as given. Nothing in this class encrypts or decrypts it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
