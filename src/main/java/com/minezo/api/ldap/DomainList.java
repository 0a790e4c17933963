/*
 * Exposes LDAP domain settings as a REST resource under /domains, kept in an INI file under the
 * work path. The file holds a LDAP_Setting/DomainNum count of sections Domain_0 to Domain_{n-1},
 * plus a General/LdapMode switch set to "basic", "advanced" or "none". GET reads every counted
 * section back into DomainInfo XML. A form POST finds domain controllers with a detect script,
 * tests each one with a Kerberos test script, and writes section 0 in basic mode. An XML POST
 * appends or replaces a section, PUT updates the section whose stored id matches, and DELETE
 * zeroes the count. Each handler opens and writes the file itself, and create and delete also set
 * user_identification_solution in intscan.ini.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.ADDetecter;
import com.minezo.iwss.gui.ADHost;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.resource.AuthAdvancedInfoType;
import com.minezo.resource.AuthInfoType;
import com.minezo.resource.DomainInfo;
import com.minezo.resource.DomainType;
import com.minezo.resource.ErrorInfo;
import com.minezo.resource.ServerListType;
import com.minezo.resource.ServerType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/domains")
public class DomainList
{
    
    /**
     * Every handler joins this directly onto IWSSInfo.GetWorkPath() with no separator added, to
     * locate the INI file holding the LDAP_Setting, General and Domain_N sections.
     */
    final String configName = "commonldap/LdapSetting.ini";
    /**
     * Absolute path of the script that basicDomain hands to ADDetecter to discover domain
     * controllers for a DNS-style domain name.
     */
    final String detectTool = "/etc/iscan/commonldap/ADAutoDetect.sh";
    
    /**
     * The declaration order is significant: LDAPVendor stores the ordinal as a number,
     * getDomainList maps it back through values(), and the create and update handlers write 0 to 3
     * in this same order. For example, a stored "1" selects gnu, so reordering the constants would
     * change what existing files mean.
     */
    public enum Vendor
    {
        microsoft ( "Microsoft Active Directory" ), 
        gnu ( "Linux OpenLDAP Directory" ), 
        sun ("Sun LDAP" ),
        gnu2 ("Novell eDirectory" );
        
        
        /**
         * Display text that reaches clients through setVendor; the create and update handlers
         * match incoming vendor strings against prefixes of these texts.
         */
        private final String message;
        
        private Vendor(String message)
        {
            this.message = message;
        }
        
        /**
         * Returns the display text instead of the constant name, so Vendor.valueOf(v.toString())
         * does not round-trip; lookups go through the ordinal instead.
         */
        @Override
        public String toString()
        {
            return this.message;
        }
    }
    
    /**
     * toString is not overridden here, so AuthMode.kerberos.toString() yields "kerberos", which
     * the handlers compare against the stored Authentication value.
     */
    public enum AuthMode
    {
        simple,
        kerberos
    }
    
    /**
     * Only "advanced" is compared against a request's mode: createDomain writes server and auth
     * keys only for it, and updateDomain rejects any other value.
     */
    public enum DomainMode
    {
        basic,
        advanced
    }
    /**
     * Injected per request; it supplies the request path inside ErrorInfo bodies and the base of
     * the Location URI built in createDomain.
     */
    @Context
    UriInfo uriInfo;
    @Context
    Request req;
    
    /**
     * Builds one DomainType per counted section, in section order, and returns them all as XML
     * with status 200.
     */
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getDomainList()
    {
        String inifile = null;
        IWSSINI clusterini = null;
        try
        {
            inifile = IWSSInfo.GetWorkPath() + configName;
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // DomainNum is the only key checked for presence; the per-section keys parsed below are
        // assumed to exist for every index under the count.
        String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
        if (size == null)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("bad ldap config file" + inifile);
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity((Object)error).build();
        }
        // The count fixes the loop bound, so only sections Domain_0 to Domain_{isize-1} are read,
        // even if the file holds more.
        int isize = Integer.parseInt(size);
        DomainInfo domain_list = new DomainInfo();
        DomainType domain = null;
        ServerListType server_list = null;
        ServerType server = null;
        AuthInfoType auth_info = null;
        String section_name = "Domain_";
        for (int i = 0; i < isize; ++i)
        {
            domain = new DomainType();
            // The stored number indexes Vendor.values() directly, so "3" yields gnu2's text; any
            // value outside 0 to 3 throws instead of being mapped.
            Vendor vendor = Vendor.values()[Integer.parseInt(clusterini.GetKeyValue(section_name + i, "LDAPVendor"))];
            domain.setVendor(vendor.toString());
            // In advanced mode the stored distinguished name is returned unchanged; in basic mode
            // it is turned back into the dotted domain name that basicDomain was given.
            if (clusterini.GetKeyValue("General", "LdapMode").equals("advanced"))
            {
                domain.setBdn(clusterini.GetKeyValue(section_name +i, "BDN"));
            }
            else
            {
                // if ldap mode is "basic",we should transfer domain name to bdn
                String bdn = clusterini.GetKeyValue(section_name + i, "BDN");
                // Keeps the text after the last "=" of each comma-separated part and joins the
                // parts with dots. For "DC=corp, DC=example" the parts are "DC=corp" and "
                // DC=example", giving "corp" and "example", so the result is "corp.example". A
                // part with no "=" is kept whole, because lastIndexOf returns -1 and substring(0)
                // is the full part.
                String tmp = "";
                String[] components = bdn.split(",");
                for (int t = 0; t < components.length; t++)
                {
                    tmp += components[t].substring(components[t].lastIndexOf("=") + 1);
                    if( t != (components.length - 1))
                    {
                        tmp += ".";
                    }
                }
                domain.setBdn(tmp);
            }
            domain.setAdministrator(clusterini.GetKeyValue(section_name + i, "User"));
            domain.setPassword(clusterini.GetKeyValue(section_name + i, "Passwd"));
            // The id is independent of the section index; createDomain assigns it, and
            // updateDomain and the {id} sub-path look domains up by it.
            domain.setID(Integer.parseInt(clusterini.GetKeyValue(section_name + i, "id")));
            domain.setLdapsMode(Integer.parseInt(clusterini.GetKeyValue(section_name + i, "LdapsMode")));
            domain.setMode(clusterini.GetKeyValue(section_name + i, "DomainMode"));
            server_list = new ServerListType();
            // Hostname holds "host:port" entries separated by ";". Any entry that does not split
            // into exactly two fields is skipped. Priority is the entry's position in the string,
            // so skipped entries leave gaps: in "a:389;bad;b:636", b gets priority 2.
            String[] servers = clusterini.GetKeyValue(section_name + i, "Hostname").split(";");
            for (int j = 0; j < servers.length; ++j)
            {
                String[] dump = servers[j].split(":");
                if (dump.length == 2)
                {
                    server = new ServerType();
                    server.setAddress(dump[0]);
                    server.setPort(Integer.parseInt(dump[1]));
                    server.setPriority(j);
                    server_list.getServer().add(server);
                }
            }
            // HighAvailability is passed through as the relationship text without checking.
            server_list.setRelationship(clusterini.GetKeyValue(section_name + i, "HighAvailability"));
            domain.setServerlist(server_list);
            String AuthMethod = clusterini.GetKeyValue(section_name + i, "Authentication");
            // The stored method is trimmed and lowercased before use, so " Kerberos " still counts
            // as kerberos here and is returned as "kerberos".
            AuthMethod = AuthMethod.trim().toLowerCase();
            auth_info = new AuthInfoType();
            auth_info.setMode(AuthMethod);
            //"kerberos"
            if (AuthMethod.compareTo("kerberos") == 0)
            {
                AuthAdvancedInfoType adv = new AuthAdvancedInfoType();
                adv.setRealm(clusterini.GetKeyValue(section_name +i, "KDCRealm"));
                adv.setDomain(clusterini.GetKeyValue(section_name +i, "KDCDomain"));
                adv.setKdcServer(clusterini.GetKeyValue(section_name +i, "KDCServer"));
                auth_info.setAdvancedInfo(adv);
            }
            domain.setAuthinfo(auth_info);
            domain_list.getDomain().add(domain);
        }
        
        // When DomainNum is 0, this returns an empty DomainInfo with status 200.
        return Response.ok().entity((Object)domain_list).build();
    }
    
    /**
     * Converts a distinguished name to a dotted DNS name by keeping only the components that start
     * with "DC=", case-insensitively after trimming. For example, "OU=Sales, DC=corp, DC=example"
     * becomes "corp.example". The first DC component starts the result and each later one is
     * appended after a dot. Input with no comma is returned as is, so "corp.example" passes
     * through unchanged.
     */
    private String DomainNameToDNS( String name  )
    {
        if( -1 !=  name.indexOf(",") )
        {
            String newName = "";
            String[] ss = name.split(",");
            for (int i = 0; i < ss.length; i++)
            {
                ss[i] = ss[i].trim();
                if( false != ss[i].toUpperCase().startsWith("DC=") )
                {
                    if( newName == "" )
                    {
                        newName = ss[i].substring(3);
                    }
                    else
                    {
                        newName += "." + ss[i].substring(3);
                    }
                    
                }
            }
            return newName;
        }
        else
        {
            // the name must be dns format if no  ","
            return name;
        }
    }
    
    /**
     * The reverse of DomainNameToDNS: "corp.example" becomes "DC=corp, DC=example", with ", "
     * between components. getDomainList's basic branch reads this form back through
     * lastIndexOf("="), so the leading space does no harm there. Input with no dot is returned as
     * is.
     */
    private String DomainNameToDC( String name )
    {
        if( -1 != name.indexOf('.') )
        {
            String newName = "";
            String[] ss = name.split("\\.");
            for (int i = 0; i < ss.length; i++)
            {
                if( newName == "" )
                {
                    newName = "DC=" + ss[i];
                }
                else
                {
                    newName += (", DC=" + ss[i]);
                }
                
            }
            return newName;
        }
        else
        {
            // the name must be dn format if no "."
            return name;
        }
    }
    
    // escapes a value for use inside single quotes in a shell command
    private static String shellQuote(String value)
    {
        // Each single quote becomes quote, backslash-quote, quote. This closes the quoted run,
        // adds a literal quote and reopens the run, so "it's" becomes "it'\''s" inside the quotes
        // the caller adds. A null value is rendered as the text "null".
        return String.valueOf(value).replace("'", "'\\''");
    }
    
    /**
     * Runs the test script for one server, with Kerberos settings, and reports whether it printed
     * no error. The result depends only on the script's standard output and on exceptions; the
     * process exit status is not used. The last "Error:" line seen is the one that gets logged.
     */
    private boolean TestingADKerberos(String ldapHost, String basedn, String user, String password, String ldaps_mode, String kdcHost, String realm, String domain) 
    {
        final String testConfigureTool = "/etc/iscan/commonldap/test_tools/test_configure.sh";
        
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(testConfigureTool);
        // Of the options, only the vendor and the auth method are fixed values written without
        // shellQuote; every caller-supplied value is quoted.
        buffer.append(" --vendor='msldap'");
        buffer.append(" --hostname='" + shellQuote(ldapHost) + "'");
        buffer.append(" --basedn='" + shellQuote(basedn) + "'");
        buffer.append(" --user='" + shellQuote(user) + "'");
        buffer.append(" --password='" + shellQuote(password) + "'");
        buffer.append(" --ldaps_mode='" + shellQuote(ldaps_mode) + "'");
        buffer.append(" --authmethod=kerberos");
        buffer.append(" --kdcserver='" + shellQuote(kdcHost) + "'");
        buffer.append(" --kdcrealm='" + shellQuote(realm) + "'");
        buffer.append(" --kdcdomain='" + shellQuote(domain) + "'");
        
        
        String[] cmd ;
        String errorMessage = null;
        try 
        {
            // Passing an array stops Runtime.exec from splitting the string itself; /bin/sh -c
            // parses the whole command, which is why each value was single-quoted above.
            cmd = new String[3];
            cmd[0] = "/bin/sh";
            cmd[1] = "-c";
            cmd[2] = buffer.toString();
            Runtime rt = Runtime.getRuntime();
            Process pcs = rt.exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(pcs.getInputStream()));
            String line = null;
            // Output is read to end of stream before waitFor, so the loop ends only when the
            // script closes its standard output.
            while ( (line = bufferedReader.readLine()) != null)
            {
                if ( line.startsWith("Error:") )
                {
                    // substring(7) drops "Error:" and the one character after it, which the script
                    // is expected to print as a space: "Error: bad password" is stored as "bad
                    // password".
                    errorMessage = line.substring(7);
                }
            }
            
            try 
            {
                pcs.waitFor();
            }
            catch (InterruptedException e) 
            {
                e.printStackTrace();
                
                // An interrupted wait is treated as a failed test, so the method returns false
                // even if no error line was read.
                errorMessage = "Interrupted exception when test connection";
            }
        }
        catch (IOException e) 
        {
            e.printStackTrace();
            
            // A failure to start the shell or to read its output also counts as a failed test.
            errorMessage = "IO exception when test connection";
        }
        
        if( null == errorMessage )
        {
            System.out.println("TestingADKerberos() success ");
            return true;
        }
        
        System.out.println("TestingADKerberos() fail: " + errorMessage );
        
        return false;

    }
    
    /**
     * Takes a dotted domain name, admin account and password from a form. It keeps only the
     * discovered servers that pass the Kerberos test and, if any pass, rewrites section 0 in basic
     * mode. The file is written only on that success path; every error response leaves it
     * untouched.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Response basicDomain(@FormParam("bdn") String real_bdn, @FormParam("admin") String admin, @FormParam("password") String password, @FormParam("encry") String encry)
    {
        String inifile = null;
        IWSSINI clusterini = null;
        try
        {
            inifile = IWSSInfo.GetWorkPath() + configName;
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // basic mode always uses domain section 0
        String section_name = "Domain_";
        int i = 0;
        
        //we should decrypte the password which set by UI
        String tmpPS = null;
        // A value starting with "!CRYPT!" is treated as already encrypted and is decrypted for
        // detection and testing. The original request value is what gets stored later.
        if (password.startsWith("!CRYPT!"))
        {
            tmpPS = IWSSJNI.DecryptPasswd(password);
        }
        else
        {
            tmpPS = password;
        }
        //for bdn, eg: corp.example
        ADDetecter detecter = new ADDetecter(detectTool, admin, tmpPS, real_bdn, "2");
        
        // getAdHost fills both lists; a return of 0 is treated as success, and any other value
        // goes to the last error branch.
        ArrayList<ADHost> gc_hosts = new ArrayList<ADHost>();
        ArrayList<ADHost> dc_hosts = new ArrayList<ADHost>();
        if( 0 == detecter.getAdHost(gc_hosts, dc_hosts) )
        {
            if( 0 != gc_hosts.size() || 0 != dc_hosts.size() )
            {
                ArrayList<ADHost> serversList = null;
                
                String LDAP_servers = "";
                String KDC_servers = "";
                
                // Global catalog hosts are preferred whenever any were found; the DC list is used
                // only when the GC list is empty, and the two are never merged.
                if( 0 != gc_hosts.size() )
                {
                    serversList = gc_hosts;
                }
                else
                {
                    serversList = dc_hosts;
                }
                
                // This is overwritten on each passing server, so it ends as the LDAPS mode of the
                // last server that passed.
                int ldaps_mode = 0;
                
                for (int x=0; x < serversList.size(); x++)
                {
                    // The LDAP entry uses the detected port, while the KDC entry uses the same
                    // host on port 88, the standard Kerberos port.
                    String v1 = serversList.get(x).getHost() + ":" + serversList.get(x).getPort();
                    String v2 = serversList.get(x).getHost() + ":88";
                    
                    //for ldap server basedn: ou=xxx, dc=xxx, dc=xxx, dc=xxx
                    String basedn = DomainNameToDC(real_bdn);
                    
                    // For "corp.example", basedn is "DC=corp, DC=example", and domain and realm
                    // are both "CORP.EXAMPLE".
                    String domain = DomainNameToDNS(real_bdn).toUpperCase();
                    String realm =  DomainNameToDNS(real_bdn).toUpperCase();
                    
                    if( false != TestingADKerberos(v1, basedn, admin, tmpPS, String.valueOf(serversList.get(x).getLdapsMode()), v2, realm, domain) )
                    {
                        // Both strings grow together on each passing server, so they stay
                        // parallel. The first pass gives "h1:389" and "h1:88", and a second
                        // appends ";h2:636" and ";h2:88".
                        if( 0 != LDAP_servers.length() && 0 != KDC_servers.length() )
                        {
                            LDAP_servers += ( ";" + v1);
                            KDC_servers += (";" + v2);
                        }
                        else
                        {
                            LDAP_servers += ( v1);
                            KDC_servers += (v2);
                        }
                        
                        ldaps_mode = serversList.get(x).getLdapsMode();
                    }
                    
                }
                
                // At least one server passed the test, so section 0 is rewritten; keys such as id
                // and DomainMode are not written here.
                if( 0 != LDAP_servers.length() && 0 != KDC_servers.length() )
                {
                    System.out.println("Debug: LDAP servers value (" + LDAP_servers + ")" );
                    System.out.println("Debug: KDC servers value (" + KDC_servers + ")" );
                    
                    clusterini.SetKeyValue(section_name + i, "Hostname", LDAP_servers);
                    //"LDAPVendor" is set to AD
                    clusterini.SetKeyValue(section_name + i, "LDAPVendor", "0");
                    // The single LdapsMode stored for the section is the value taken from the last
                    // server that passed.
                    clusterini.SetKeyValue(section_name + i, "LdapsMode", String.valueOf(ldaps_mode) );
                    
                    // basic mode authenticates with kerberos
                    clusterini.SetKeyValue(section_name + i, "Authentication", AuthMode.kerberos.toString());
                    
                    // the mode is default to failover
                    clusterini.SetKeyValue(section_name +i, "HighAvailability", "failover");
                    
                    // change domain name to realm
                    String realm_name = DomainNameToDNS(real_bdn).toUpperCase();
                    clusterini.SetKeyValue(section_name +i, "KDCRealm", realm_name );
                    clusterini.SetKeyValue(section_name +i, "KDCDomain", realm_name );
                    
                    System.out.println("Debug: realm name and domain name: " + realm_name);
                    clusterini.SetKeyValue(section_name +i, "KDCServer", KDC_servers );
                    
                    System.out.println("Debug: BDN " + DomainNameToDC( real_bdn ) );
                    clusterini.SetKeyValue(section_name + i, "BDN", DomainNameToDC( real_bdn ) );
                    clusterini.SetKeyValue(section_name +i, "User", admin);
                    // Stores the password encrypted, taking the request value as is when it
                    // already has the marker prefix.
                    if (!password.startsWith("!CRYPT!"))
                    {
                        password = IWSSJNI.EncryptPasswd(password);
                    }
                    clusterini.SetKeyValue(section_name +i, "Passwd", password);
                    // Forcing the count to 1 means any other Domain_N sections stop being listed,
                    // although they stay in the file.
                    clusterini.SetKeyValue("LDAP_Setting", "DomainNum", "1");
                    clusterini.SetKeyValue("General", "LdapMode", "basic");
                    clusterini.WriteConfig(inifile);
                
                    return Response.ok().build();
                    
                }
                else
                {
                    // Detection found servers, but none passed the test, so the response is 400
                    // and the file is left unchanged.
                    System.out.println("fail to verify the configure");
                    ErrorInfo error = new ErrorInfo();
                    error.setMethod(this.req.getMethod());
                    error.setRequest(this.uriInfo.getRequestUri().getPath());
                    error.setReason("fail to verify the configure");
                    return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
                }
            }
            else
            {
                // Detection succeeded but returned no hosts at all; this reports the same reason
                // as the non-zero result below.
                System.out.println("autodetecttool can not discover domain controllers" );
                ErrorInfo error = new ErrorInfo();
                error.setMethod(this.req.getMethod());
                error.setRequest(this.uriInfo.getRequestUri().getPath());
                error.setReason("autodetecttool can not discover domain controllers");
                return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
            }
            
        }
        else
        {
            System.out.println("autodetecttool can not discover domain controllers" );
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("autodetecttool can not discover domain controllers");
            return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
        }
        
    }
    
    /**
     * Adds one domain from the XML body, or replaces section 0 when the file is not yet in
     * advanced mode. On success it responds 201 with the new id in the Location header.
     */
    @POST
    @Consumes( MediaType.APPLICATION_XML )
    
    public Response createDomain(DomainInfo domain_list) throws IOException
    {
        
        String inifile = null;
        IWSSINI clusterini = null;
        
        System.out.println("Debug: Call createDomain()");
        
        // A body with zero domains, or with more than one, is rejected before the file is opened.
        if (domain_list.getDomain().size() != 1)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("only one domain could be created each post");
            return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
        }
        try
        {
            inifile = IWSSInfo.GetWorkPath() + configName;
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
        if (size == null)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("bad config file" + inifile);
            System.out.println("Debug: Call createDomain() 2");
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity((Object)error).build();
        }
        int isize = Integer.parseInt(size);
        // The file may hold at most 10 counted domains; at 10 or more the request gets a 500.
        if (isize >= 10)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("domains exceed maximum threshold");
            System.out.println("Debug: Call createDomain() 3");
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity((Object)error).build();
        }
        String section_name = "Domain_";
        int iMaxID=0,iID=0;
        int i = 0;
        // In advanced mode the loop leaves i equal to the old count, so the new section is
        // appended. For example, DomainNum 2 with ids 3 and 7 gives section Domain_2, id 8 and
        // DomainNum 3. In basic or none mode, Domain_0 is overwritten with id 0, the count becomes
        // 1 and the mode switches to advanced.
        if( clusterini.GetKeyValue("General", "LdapMode").equals("advanced"))
        {
            for(;i<isize;++i)
            {
                iID = Integer.parseInt(clusterini.GetKeyValue(section_name +i, "id"));
                if( iMaxID < iID )
                    iMaxID = iID;
            }
            iMaxID++;
            isize++;
        }
        else
        {
            iMaxID = 0;
            isize = 1;
            clusterini.SetKeyValue("General", "LdapMode", "advanced");
        }
        DomainType domain = domain_list.getDomain().get(0);
        // Prefix matching gives the Vendor ordinals. Any text that matches none of the three
        // prefixes, including the sun entry's text, falls to 2.
        int vendor = 2;
        if (domain.getVendor().startsWith("Micro"))
        {
            vendor = 0;
        }
        else if (domain.getVendor().startsWith("Linux"))
        {
            vendor = 1;
        }
        else if (domain.getVendor().startsWith("Novell"))
        {
            vendor = 3;
        }    	
        clusterini.SetKeyValue(section_name +i, "LDAPVendor", String.valueOf(vendor));
        
        clusterini.SetKeyValue(section_name +i, "User", domain.getAdministrator());
        
        String ps = domain.getPassword();
        // Passwords without the "!CRYPT!" marker are encrypted before storing, so the file holds
        // only encrypted values.
        if(!ps.startsWith("!CRYPT!")){
            ps = IWSSJNI.EncryptPasswd(ps);
        }
        
        clusterini.SetKeyValue(section_name +i, "Passwd", ps);
        clusterini.SetKeyValue(section_name +i, "LdapsMode", String.valueOf(domain.getLdapsMode()));
        clusterini.SetKeyValue(section_name +i, "DomainMode", domain.getMode());
        clusterini.SetKeyValue(section_name +i, "id", String.valueOf(iMaxID));
        //"advanced"
        if (domain.getMode().compareTo(DomainMode.advanced.toString()) == 0)
        {
            ServerListType server_list = domain.getServerlist();
            if ((server_list == null) || (server_list.getServer().size() == 0))
            {
                
                ErrorInfo error = new ErrorInfo();
                error.setMethod(this.req.getMethod());
                error.setRequest(this.uriInfo.getRequestUri().getPath());
                error.setReason("bad request: no servers in domain under advanced mode");
                System.out.println("Debug: Call createDomain() 3");
                return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
            }
            // Each server adds "address:port;", leaving a trailing ";". The String.split in
            // getDomainList drops the trailing empty piece, so this does no harm there.
            String hostname = new String();
            for (int j = 0; j < server_list.getServer().size(); ++j)
            {
                hostname += server_list.getServer().get(j).getAddress();
                hostname += ":";
                hostname += server_list.getServer().get(j).getPort();
                hostname += ";";
            }
            clusterini.SetKeyValue(section_name +i, "Hostname", hostname);
            if (server_list.getRelationship() != null)
            {
                clusterini.SetKeyValue(section_name +i, "HighAvailability", server_list.getRelationship());
            }
            // The lowercased mode is matched by substring in order md5, kerberos, simple. For
            // example, "DIGEST-MD5" becomes "digest-md5", and a mode containing both md5 and
            // kerberos is stored as digest-md5.
            String AuthMethod = domain.getAuthinfo().getMode().toLowerCase();
            
            System.out.println("Debug: authentication method is ("+AuthMethod+")");
            
            if( AuthMethod.indexOf("md5") != -1)
            {
                AuthMethod = "digest-md5";
            }
            else if( AuthMethod.indexOf("kerberos") != -1)
            {
                AuthMethod = "kerberos";
            }
            else if( AuthMethod.indexOf("simple") != -1)
            {
                AuthMethod = "simple";
            }
            else
            {
                ErrorInfo error = new ErrorInfo();
                error.setMethod(this.req.getMethod());
                error.setRequest(this.uriInfo.getRequestUri().getPath());
                error.setReason("Unkown authentication method, only support simple/digest-md5/kerberos");
                System.out.println("Unkown authentication method, only support simple/digest-md5/kerberos");
                // Like the other error returns after SetKeyValue calls, this returns before
                // WriteConfig, so the file on disk is not changed.
                return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
                
            }
            
            clusterini.SetKeyValue(section_name +i, "Authentication", AuthMethod);
            //"kerberos"
            if (AuthMethod.compareTo("kerberos") == 0)
            {
                AuthAdvancedInfoType adv = domain.getAuthinfo().getAdvancedInfo();
                if (null == adv)
                {
                    ErrorInfo error = new ErrorInfo();
                    
                    error.setMethod(this.req.getMethod());
                    error.setRequest(this.uriInfo.getRequestUri().getPath());
                    error.setReason("bad request: no advanced auth info under advanced auth mode");
                    System.out.println("Debug: Call createDomain() 4");
                    return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
                }
                clusterini.SetKeyValue(section_name +i, "KDCRealm", adv.getRealm());
                clusterini.SetKeyValue(section_name +i, "KDCDomain", adv.getDomain());
                // The server and port fields are joined as "server:port", which is the form
                // getDomainList returns unchanged.
                clusterini.SetKeyValue(section_name +i, "KDCServer", adv.getKdcServer() +":"+adv.getKdcPort() );
            }
            else{
                // For non-Kerberos methods the KDC keys are set empty, which clears values left
                // over when Domain_0 is overwritten.
                clusterini.SetKeyValue(section_name + i, "KDCRealm", "");
                clusterini.SetKeyValue(section_name +i, "KDCDomain", "");
                clusterini.SetKeyValue(section_name +i, "KDCServer", "");
            }
        }
        clusterini.SetKeyValue(section_name +i, "BDN", domain.getBdn());
        // The count is set only after the section is filled, and the file is written once.
        clusterini.SetKeyValue("LDAP_Setting", "DomainNum", String.valueOf(isize));
        clusterini.WriteConfig(inifile);
        
        //should write to intscan.ini ,make sure that enable ldap
        //user_identification_solution = 3
        try
        {
            inifile = IWSSInfo.GetWorkPath() + "intscan.ini";
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A second INI file is opened and written separately; if the LDAP file write succeeded,
        // this one is still attempted on its own.
        clusterini.SetKeyValue("user-identification", "user_identification_solution", "3");
        clusterini.WriteConfig(inifile);
        
        // Builds the Location from the request path plus the new id, so a POST to /domains that
        // assigns id 8 yields /domains/8.
        URI uri = this.uriInfo.getAbsolutePathBuilder().path(String.valueOf(iMaxID)).build(new Object[0]);
        return Response.created(uri).build();
    }
    
    
    /**
     * Sub-resource locator for numeric ids; the id is the stored id, not a section index, and the
     * injected context is passed on so Domain can build its own error bodies.
     */
    @Path("{id:[0-9]*}")
    public Domain handleDomain(@PathParam("id")
    int id)
    {
        return new Domain(this.uriInfo, this.req, id);
    }
    
    /**
     * Replaces the fields of the one section whose stored id equals the body's id. If no section
     * matches, nothing is written and the response is still 200.
     */
    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    public Response updateDomain(DomainInfo domain_list) throws IOException
    {
        String inifile = null;
        IWSSINI clusterini = null;
        if (domain_list.getDomain().size() != 1)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("only one domain could be updated each put"+inifile);
            return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
        }
        try
        {
            inifile = IWSSInfo.GetWorkPath() + configName;
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
        if (size == null)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("bad config file"+inifile);
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity((Object)error).build();
        }
        int isize = Integer.parseInt(size);
        String section_name = "Domain_";
        for(int i= 0; i<isize;++i )
        {
            // Every counted section must have a parsable id, since the scan reads ids until it
            // finds a match.
            int iID = Integer.parseInt(clusterini.GetKeyValue(section_name +i, "id"));
            if( iID != domain_list.getDomain().get(0).getID() )
            {
                continue;
            }
            DomainType domain = domain_list.getDomain().get(0);
            clusterini.SetKeyValue(section_name +i, "BDN", domain.getBdn());
            int vendor = 2;
            if (domain.getVendor().startsWith("Micro"))
            {
                vendor = 0;
            }
            else if (domain.getVendor().startsWith("Linux"))
            {
                vendor = 1;
            }
            else if (domain.getVendor().startsWith("Novell"))
            {
                vendor = 3;
            }
            clusterini.SetKeyValue(section_name + i, "LDAPVendor", String.valueOf(vendor));
            
            clusterini.SetKeyValue(section_name +i, "User", domain.getAdministrator());
            String ps = domain.getPassword();
            if(!ps.startsWith("!CRYPT!")){
                ps = IWSSJNI.EncryptPasswd(ps);
            }
            clusterini.SetKeyValue(section_name +i, "Passwd", ps);
            clusterini.SetKeyValue(section_name +i, "DomainMode", domain.getMode());
            clusterini.SetKeyValue(section_name +i, "LdapsMode", String.valueOf(domain.getLdapsMode()));
            //"advanced"
            if (domain.getMode().compareTo(DomainMode.advanced.toString()) != 0)
            {
                return Response.status(Status.BAD_REQUEST).build();
            }
            
            ServerListType server_list = domain.getServerlist();
            if ((server_list == null) || (server_list.getServer().size() == 0))
            {
                ErrorInfo error = new ErrorInfo();
                error.setMethod(this.req.getMethod());
                error.setRequest(this.uriInfo.getRequestUri().getPath());
                error.setReason("bad request: no servers in domain under advanced mode");
                return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
            }
            AuthAdvancedInfoType	adv = domain.getAuthinfo().getAdvancedInfo();
            // The comparison here is exact and case-sensitive, unlike createDomain's lowercased
            // substring matching, so "Kerberos" skips this check and the KDC branch below.
            if (domain.getAuthinfo().getMode().compareTo(AuthMode.kerberos.toString()) == 0 && null == adv)
            {
                ErrorInfo error = new ErrorInfo();
                error.setMethod(this.req.getMethod());
                error.setRequest(this.uriInfo.getRequestUri().getPath());
                error.setReason("bad request: no advanced auth info under advanced auth mode");
                return Response.status(Status.BAD_REQUEST).entity((Object)error).build();
            }
            // Unlike createDomain, ";" goes only between entries, so no trailing separator is
            // stored.
            String hostname = new String();
            
            for (int j = 0; j < server_list.getServer().size(); ++j)
            {
                hostname += server_list.getServer().get(j).getAddress();
                hostname += ":";
                hostname += server_list.getServer().get(j).getPort();
                
                if (j < server_list.getServer().size() - 1)
                {
                    hostname += ";";
                }
            }
            
            clusterini.SetKeyValue(section_name +i, "Hostname", hostname);
            if (server_list.getRelationship() != null)
            {
                clusterini.SetKeyValue(section_name +i, "HighAvailability", server_list.getRelationship());
            }
            // The mode is stored exactly as sent and read back to decide whether KDC keys are
            // written. For other modes, existing KDC keys are left as they were.
            clusterini.SetKeyValue(section_name +i, "Authentication", domain.getAuthinfo().getMode());
            if (clusterini.GetKeyValue(section_name +i, "Authentication").compareTo(AuthMode.kerberos.toString()) == 0)
            {
                clusterini.SetKeyValue(section_name +i, "KDCRealm", adv.getRealm());
                clusterini.SetKeyValue(section_name +i, "KDCDomain", adv.getDomain());
                clusterini.SetKeyValue(section_name +i, "KDCServer", adv.getKdcServer() + ":" + adv.getKdcPort() );
                // Only updates write KDCPort as a separate key alongside the combined KDCServer
                // value.
                clusterini.SetKeyValue(section_name +i, "KDCPort", adv.getKdcPort() + "");
                
            } 
            
            // Updating any section forces advanced mode, and break stops after the first section
            // with a matching id.
            clusterini.SetKeyValue("General", "LdapMode", "advanced");
            clusterini.WriteConfig(inifile);
            break;
        }
        return Response.ok().build();
    }
    
    /**
     * Disables LDAP by zeroing the count and setting mode "none". The Domain_N sections remain in
     * the file but are no longer listed by getDomainList.
     */
    @DELETE
    public Response deleteDomains()
    {
        String inifile = null;
        IWSSINI clusterini = null;
        try
        {
            inifile = IWSSInfo.GetWorkPath() + configName;
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
        if (size == null)
        {
            ErrorInfo error = new ErrorInfo();
            error.setMethod(this.req.getMethod());
            error.setRequest(this.uriInfo.getRequestUri().getPath());
            error.setReason("bad config file" + inifile);
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity((Object)error).build();
        }
        // Zeroing DomainNum means a later createDomain sees a count of 0, and since the mode is
        // then not advanced, it restarts at Domain_0 with id 0.
        clusterini.SetKeyValue("LDAP_Setting", "DomainNum", "0");
        clusterini.SetKeyValue("General", "LdapMode", "none");
        //real time write
        clusterini.WriteConfig(inifile);
        
        //  should write to intscan.ini ,make sure that ldap is disabled
        //user_identification_solution = 1
        try
        {
            inifile = IWSSInfo.GetWorkPath() + "intscan.ini";
            clusterini = new IWSSINI(inifile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        clusterini.SetKeyValue("user-identification", "user_identification_solution", "1");
        clusterini.WriteConfig(inifile);
        
        // This is called only after both INI files have been written, as the last step before the
        // 200 response.
        com.minezo.api.ldap.DomainHandler.getInstance().deleteAllServer();
        return Response.ok().build();
    }
}
