/*
 * Finds Active Directory domain controllers with the ADAutoDetect.sh script through ADDetecter. It
 * serves both a POST endpoint and TestConfigure, which calls the static getDC directly. In basic
 * mode the caller's domain and account are probed once and at most two hosts are returned.
 * Otherwise every Domain_N section of LdapSetting.ini whose LDAPVendor is 0 is probed with its
 * stored account and its base DN turned into a dotted domain, collecting up to three hosts per
 * domain. Each host becomes a DCInfoType (host:port, IP, user, stored password, LDAPS mode, id -1)
 * in one DomainControllers list.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.ADDetecter;
import com.minezo.iwss.gui.ADHost;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.resource.DCInfoType;
import com.minezo.resource.DomainControllers;
import com.minezo.resource.ErrorInfo;

import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/wmi_domain_controllers")
public class WmiDCDetecter {
    @Context UriInfo uriInfo;
    @Context Request req;
    /**
     * Path relative to IWSSInfo.GetWorkPath(); read only outside basic mode.
     */
    static final String configName = "commonldap/LdapSetting.ini";
    static final String detectTool = "/etc/iscan/commonldap/ADAutoDetect.sh";

    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/xml")
    public Response getDomainControllers(
            @FormParam("domain") String domain,
            @FormParam("username") String username,
            @FormParam("password") String password,
            @FormParam("isBasic") String isBasic,
            @DefaultValue("false") @FormParam("finddc") String finddc,
            @FormParam("encry") String encry )        
    {
        // The form fields map one-to-one onto getDC's parameters. An empty list is reported as 400
        // with an ErrorInfo body giving method, path and reason.
        DomainControllers answer =  getDC(domain, username, password, encry, isBasic, finddc);
    
        if (null == answer || 0 == answer.getController().size()) {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(req.getMethod());
            error.setRequest(uriInfo.getRequestUri().getPath());            
            error.setReason("autodetecttool can not discover domain controllers");
            
            return  Response.status(Status.BAD_REQUEST).entity(error).build();
        }
        else {
            return Response.ok().entity(answer).build();          
        }
    }
    
    /**
     * Flags are the strings "true" or "false", compared exactly. In basic mode, encry "false"
     * means the password arrives encrypted and is decrypted only for detection; the returned
     * entries keep the password exactly as passed in. When nothing is found the result is an empty
     * list, not null.
     */
    public static DomainControllers
    getDC(String domain, String username, String password,
            String encry, String isBasic, String finddc) {
        
        DomainControllers controller_list = new DomainControllers();
        DCInfoType dc = null;

        if (isBasic.equals("true")) {
            String storedPass = password;
            if (encry.equals("false")) {
                password = IWSSJNI.DecryptPasswd(password);
            }
            ADDetecter detecter = new ADDetecter(WmiDCDetecter.detectTool, username, password, domain,
                    "2");
            ArrayList<ADHost> gc_hosts = new ArrayList<ADHost>();
            ArrayList<ADHost> dc_hosts = new ArrayList<ADHost>();
            // getAdHost fills both lists in place: global catalog hosts first, DC hosts second.
            detecter.getAdHost(gc_hosts, dc_hosts);
            
            ArrayList<ADHost> list = null;
            // finddc "true" keeps only DC hosts. Otherwise DC hosts are appended after global
            // catalog hosts, so with one GC and three DCs the two entries returned are the GC and
            // then the first DC.
            if (finddc.equals("true")) {
                list = dc_hosts;
            } else {
                gc_hosts.addAll(dc_hosts);
                list = gc_hosts;
            }
            
            int max = list.size();
            // Add most two single for client use
            final int dc_max = 2;
            if (max > dc_max) max = dc_max;
            
            // Entries keep list order, so the first host found becomes the first controller
            // returned.
            for (int i = 0; i < max; i++) {
                dc = new DCInfoType();
                dc.setHostname(list.get(i).getHost() + ":" + list.get(i).getPort());
                dc.setIp(list.get(i).getHost());
                dc.setUser(username);
                dc.setPass(storedPass);
                dc.setLdapsMode(list.get(i).getLdapsMode());
                dc.setId( -1);
    
                controller_list.getController().add(dc);
            }
            
            return controller_list;
        } else { 
            String inifile = null;
            IWSSINI clusterini = null;
    
            try {
                inifile = IWSSInfo.GetWorkPath() + WmiDCDetecter.configName;
                clusterini = new IWSSINI(inifile);
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            // DomainNum gives how many sections, Domain_0 up to Domain_{n-1}, are read.
            String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
            int isize = Integer.parseInt(size);
            String user = null;
            String pass = null;
            String domain2 = null;
            String vendor = null;
            String section_name = "Domain_";
    
            for (int i = 0; i < isize; i++) {
                user = clusterini.GetKeyValue(section_name + i, "User");
                pass = clusterini.GetKeyValue(section_name + i, "Passwd");
                domain2 = clusterini.GetKeyValue(section_name + i, "BDN");
                String tmp = "";
                // The base DN becomes a dotted domain by taking each comma-separated component's
                // text after its last "=". For example, "DC=corp,DC=example" gives "corp.example".
                // Non-DC components such as OU=Sales are kept as labels too.
                String[] components = domain2.split(",");
                for (int t = 0; t < components.length; t++) {
                    tmp = tmp + components[t].substring(components[t].lastIndexOf("=") + 1);
                    if (t != components.length - 1)
                        tmp = tmp + ".";
                }
                vendor = clusterini.GetKeyValue(section_name + i, "LDAPVendor");
                // Only vendor 0 sections are probed. The stored password is decrypted for
                // detection, but the stored form is what goes into the results.
                if ( vendor.compareTo("0") == 0) {
                    String storedPass = pass;
                    pass = IWSSJNI.DecryptPasswd(pass);
                    ADDetecter detecter = new ADDetecter(WmiDCDetecter.detectTool, user, pass, tmp,
                            "2");
                    ArrayList<ADHost> gc_hosts = new ArrayList<ADHost>();
                    ArrayList<ADHost> dc_hosts = new ArrayList<ADHost>();
                    // A section counts only when detection returns 0 and finds at least one DC
                    // host; otherwise it is skipped, even if global catalog hosts were found.
                    if (0 == detecter.getAdHost(gc_hosts, dc_hosts)) {
                        if (0 == dc_hosts.size()) continue;
                        
                        ArrayList<ADHost> list = null;
                        // Here finddc picks one list without merging. Up to three hosts per domain
                        // are added, so two domains can yield six entries.
                        if (finddc.equals("true")) {
                            list = dc_hosts;
                        } else {
                            list = gc_hosts;
                        }
                        
                        int max = list.size();
                        final int dc_max = 3;
                        if (max > dc_max)
                            max = dc_max;
                        // firstly set the host and port
                        for (int j = 0; j < max; j++) {
                            dc = new DCInfoType();
                            dc.setHostname(list.get(
                                                    j).getHost() + ":" + list.get(j).getPort());
                            dc.setIp(list.get(j).getHost());
                            dc.setUser(user);
                            dc.setPass(storedPass);
                            dc.setLdapsMode(list.get(j).getLdapsMode() );
                            dc.setId( -1);
                
                            controller_list.getController().add(dc);     
                        }          
                    }
                }
            }
    
        return controller_list;
        }
    }
}
