/*
 * Tests whether a Windows client at a given IP can be reached with an account, using
 * HTTPUserConfigDC.testIP in client mode, and returns the outcome as a Connectivity list with one
 * entry. With basic "true" the posted account is used. Otherwise the account comes from the first
 * Domain_N section of LdapSetting.ini with LDAPVendor 0 and both User and Passwd present. The
 * entry's result is true when testIP's text starts with OK, and that text is kept as its info.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.wmi.HTTPUserConfigDC;
import com.minezo.resource.Connectivity;
import com.minezo.resource.ErrorInfo;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/windows_client_status")
public class WmiTestClient {
    @Context UriInfo uriInfo;
    @Context Request req;
    
    final String configName = "commonldap/LdapSetting.ini";
    
    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/xml")
    public Response getClientAccount( 
            @FormParam("ip") String ip_addr,
            @FormParam("username") String username,
            @FormParam("password") String password,
            @FormParam("encry") String encry,
            @FormParam("basic") String basic
            ) {
        
        // A missing or empty ip is rejected with 400 before any account is chosen.
        if ( null == ip_addr  || ip_addr.compareTo("") == 0 ) {
            return Response.status(Status.BAD_REQUEST).build();
        }

        String result = null;
        Connectivity.Entry entry = new Connectivity.Entry();
        Connectivity conn = new Connectivity();
        
        // get specific account to test
        if (basic.equals("true") ) {
            // encry "false" marks the posted password as encrypted, so it is decrypted before the
            // test.
            if (encry.equals("false")) {
                password = IWSSJNI.DecryptPasswd(password);
            }
            result = HTTPUserConfigDC.testIP( username, password,
                    ip_addr, "client" );
            // Port 0 and an empty domain are filled in; only the IP, the returned text and the
            // result flag vary.
            entry.setIp(ip_addr);
            entry.setPort(0);
            entry.setDomain("");
            entry.setInfo(result);
            
            if( result.startsWith("OK") ) {
                entry.setResult(true);
            } else {
                entry.setResult(false);
            }
            conn.getEntry().add(entry);
            return Response.ok().entity(conn).build();
        } else {
            String inifile = null;
            IWSSINI clusterini = null;
    
            try {
                inifile = IWSSInfo.GetWorkPath() + configName;
                clusterini = new IWSSINI(inifile);
            } catch (Exception e) {
                e.printStackTrace();
                // A config file that cannot be opened yields 500 with no body.
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
            
            String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum" );
            // A missing DomainNum yields 500, with the file path appended to the reason.
            if (size == null) {
                ErrorInfo error = new ErrorInfo();
                error.setMethod(req.getMethod());
                error.setRequest(uriInfo.getRequestUri().getPath());
                error.setReason("bad ldap config file" +  inifile);
                return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();            
            }
            
            int isize = Integer.parseInt(size);
            String user = null;
            String pass = null;
            String section_name = "Domain_";
            String vendor = null;
            
            // Sections are scanned from Domain_0 upward. The first vendor-0 section with both User
            // and Passwd present decides the answer, and later sections are not consulted.
            for( int i = 0; i<isize; i++ ) {
                vendor = clusterini.GetKeyValue(section_name + i, "LDAPVendor");
                if ( vendor.compareTo("0") == 0 ) {
                    user = clusterini.GetKeyValue(section_name + i, "User");
                    pass = clusterini.GetKeyValue(section_name + i, "Passwd");
                    pass = IWSSJNI.DecryptPasswd(pass);
                    if( user != null && pass != null ) {
                        result = HTTPUserConfigDC.testIP( user, pass,  ip_addr, "client" );
                        entry.setIp(ip_addr);
                        entry.setPort(0);
                        entry.setDomain("");
                        entry.setInfo(result);
                        
                        if( result.startsWith("OK") ) {
                            entry.setResult(true);
                        } else {
                            entry.setResult(false);
                        }
                        conn.getEntry().add(entry);
                        return Response.ok().entity(conn).build();
                    }// not null
                }
            }
            // no have configed account can be used
            return Response.status(Status.NOT_FOUND).build();
        }        
    }
}
