/*
 * Sends the LDAP cache setting from a console page to LDAPSettingResource as XML, through the one
 * shared handler from getInstance. An error status is logged, not thrown.
 */
package com.minezo.api.ldap;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.resource.LDAPSetting;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.ws.rs.core.MediaType;

/**
 * REST client of the LDAP cache setting (/rest/ldap_setting, LDAPSettingResource).
 */
public class LDAPSettingHandler extends BaseHandler {
    private static final long serialVersionUID = 1L;
    public static final String baseURL = "/rest/ldap_setting";

    public LDAPSettingHandler() {
        try {
            webRes = client.resource(IWSSUtil.getRestApiLink() + baseURL);
        } catch (Exception e) {
            IWSSUtil.UI_err_println("Create Web Resource failed: " + e.getMessage());
        }
    }

    private static LDAPSettingHandler shandler;
    /**
     * Lazily creates one handler; synchronized, so concurrent first callers share it.
     */
    public static synchronized LDAPSettingHandler getInstance() {
        if (shandler == null) {
            shandler = new LDAPSettingHandler();
        }
        return shandler;
    }

    /**
     * expireTime is the TTL number, ttlType its unit, mode the LDAP mode ("basic"/"advanced").
     * A page posted without the TTL fields leaves the setting as it is.
     */
    public void putSetting(String ttlType, String expireTime, String mode)
            throws ServletException, IOException {
        if (ttlType == null || expireTime == null) {
            return;
        }
        LDAPSetting setting = new LDAPSetting();
        setting.setTtlType(ttlType);
        // A non-numeric expireTime throws NumberFormatException here, before any request is sent.
        setting.setTtl(Integer.parseInt(expireTime));
        setting.setMode(mode);
        try {
            // LDAPSettingResource answers 400 for a negative TTL and 500 when its ini file cannot
            // be opened; both end in the catch and are logged with code and reason.
            webRes.type(MediaType.APPLICATION_XML).put(setting);
        } catch (UniformInterfaceException ue) {
            ClientResponse response = ue.getResponse();
            IWSSUtil.UI_err_println("Update LDAP setting failed. The response code is " + response.getClientResponseStatus().getStatusCode() + " " + response.getClientResponseStatus().getReasonPhrase());
        }
    }
}
