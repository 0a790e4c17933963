/*
 * Serves a REST resource that reads and writes the transparent-authentication settings kept in
 * commonldap/WMISetting.ini under the work path. The GET method maps two keys in the "common"
 * section to the boolean fields of a TransparentSetting, which is returned as XML. The PUT method
 * turns query flags into yes/no values, stores the admin user name and the form password, and
 * writes the file back. Each call opens the ini file afresh, so requests share no state.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.resource.TransparentSetting;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/transparent_setting")
public class TransparentAuth {
    @Context UriInfo uriInfo;
    @Context Request req;
    
    @GET
    @Produces("application/xml")
    public Response getTransparentSetting() {
        String inifile = null;
        IWSSINI clusterini = null;
        
        try {
            inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
            clusterini = new IWSSINI(inifile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        TransparentSetting setting = new TransparentSetting();
        // Only the exact lowercase "no" disables the flag; any other stored value, such as "yes"
        // or "NO", sets it to true.
        String enable = clusterini.GetKeyValue("common", "wmi_dcagent_enable");
        if (enable.compareTo("no") == 0)
            setting.setDcQuery(false);
        else
            setting.setDcQuery(true);
        
        enable = clusterini.GetKeyValue("common", "wmi_client_query_enable");
        if (enable.compareTo("no") == 0)
            setting.setWindowsClient(false);
        else
            setting.setWindowsClient(true);
        
        return Response.ok().entity(setting).build();
    }
    
    @PUT
    @Produces("application/xml")
    public Response updateTransparentSetting(
            @QueryParam("windows_client") String wmi ,
            @QueryParam("dc_query") String dc,
            @QueryParam("userName") String userName,
            @FormParam("password") String password) {
        String inifile = null;
        IWSSINI clusterini = null;

        try {
            inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
            clusterini = new IWSSINI(inifile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If a flag parameter is absent or is the literal "ignore", that key keeps its stored
        // value; any other value is normalised by toIniFlag.
        if (wmi != null && !wmi.equals("ignore"))
            clusterini.SetKeyValue("common", "wmi_client_query_enable", toIniFlag(wmi));
        if (dc != null && !dc.equals("ignore"))
            clusterini.SetKeyValue("common", "wmi_dcagent_enable", toIniFlag(dc));
        // The user name and password are written on every PUT, whatever the two flag parameters
        // hold.
        clusterini.SetKeyValue("common", "wmi_client_query_admin", userName);
        clusterini.SetKeyValue("common", "wmi_client_query_passwd", password);            
        clusterini.WriteConfig(inifile);
        
        return Response.ok().build();
    }

    /**
     * A case-insensitive "no" or "false" becomes "no", and anything else, for example "true", "1"
     * or "off", becomes "yes". The callers above check for null before calling.
     */
    private static String toIniFlag(String value) {
        if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false"))
            return "no";
        return "yes";
    }

}
