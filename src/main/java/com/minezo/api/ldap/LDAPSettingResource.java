/*
 * Handles PUT /ldap_setting. It opens the ini file under the work path, checks the setting, then
 * writes its three fields and saves the file. A bad setting or an unreadable file gets an
 * ErrorInfo body with status 400 or 500 instead.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.resource.ErrorInfo;
import com.minezo.resource.LDAPSetting;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * The LDAP cache setting that LDAPSettingHandler.putSetting sends: TTL, its unit and the LDAP mode
 * it was set for, kept in commonldap/LdapSetting.ini [General] ttl, ttl_type, ttl_mode.
 */
@Path("/ldap_setting")
public class LDAPSettingResource {
    final String configName = "commonldap/LdapSetting.ini";
    @Context UriInfo uriInfo;
    @Context Request req;

    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    public Response updateSetting(LDAPSetting setting) {
        String inifile = null;
        IWSSINI clusterini = null;
        try {
            inifile = IWSSInfo.GetWorkPath() + configName;
            clusterini = new IWSSINI(inifile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file check comes first, so a missing file gives 500 even when the setting is also
        // bad; a TTL of 0 passes, and only negative ones are refused.
        if (clusterini == null || setting.getTtlType() == null || setting.getTtl() < 0) {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason(clusterini == null ? "bad ldap config file" + inifile : "bad request: no valid ttl");
            // The ErrorInfo names the HTTP method and request path, so the caller can tell which
            // call failed.
            return Response.status(clusterini == null ? Status.INTERNAL_SERVER_ERROR : Status.BAD_REQUEST).entity(error).build();
        }
        clusterini.SetKeyValue("General", "ttl", String.valueOf(setting.getTtl()));
        clusterini.SetKeyValue("General", "ttl_type", setting.getTtlType());
        clusterini.SetKeyValue("General", "ttl_mode", setting.getMode());
        // Writes the updated values back to the same path they were read from.
        clusterini.WriteConfig(inifile);
        return Response.ok().build();
    }
}
