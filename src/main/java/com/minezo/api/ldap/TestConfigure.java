/*
 * Checks whether an LDAP configuration works by running an external shell script against one or
 * more servers, behind a form-POST endpoint. When a hostname is posted, only that host is tried.
 * Otherwise the base DN is turned into a dotted domain name and WmiDCDetecter.getDC discovers
 * domain controllers; each one adds a host, a KDC host and an LDAPS mode at the same index of
 * three parallel vectors. Hosts are tried in order: the first run whose output has no "Error:"
 * line ends the request with 200, and if every host fails, the last error text is returned with
 * 400.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.resource.DomainControllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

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

@Path("/testConfiguration")
public class TestConfigure {
    @Context UriInfo uriInfo;
    @Context Request req;
    
    /**
     * Script run once per candidate host; its path is the first word of the shell command string
     * built in test_configure.
     */
    final String testConfigureTool = "/etc/iscan/commonldap/test_tools/test_configure.sh";
    
    /**
     * Turns a DN such as "OU=Sales, DC=corp, DC=example" into "corp.example". The DN is split on
     * commas and each part is trimmed; only parts starting with DC= (any case) are kept, their
     * text after the first three characters joined with dots. Input without a comma is returned
     * unchanged.
     */
    private String DomainNameToDNS(String name)
    {
        if (-1 != name.indexOf(",")) {
            String  newName = "";
        
            String[] ss =  name.split(",");
            for (int i = 0; i<ss.length; i++) {
                ss[i] = ss[i].trim();
                if ( false != ss[i].toUpperCase().startsWith("DC=")) {
                    // The first DC component starts the name, and each later one is appended after
                    // a dot.
                    if (newName == "") {
                       newName = ss[i].substring(3);
                    }else {
                       newName = newName + "." + ss[i].substring(3);
                    }
                }
            }
            return newName;
        }else
            return name;
    }
    
    /**
     * Goes the other way: "corp.example" becomes "DC=corp, DC=example", with each dot-separated
     * label prefixed by DC= and joined by ", ". A name with no dot is returned unchanged.
     */
    private String DomainNameToDC(String name)
    {
        if (-1 != name.indexOf('.')) {
            String  newName = "";
            String[] ss = name.split("\\.");
            for (int i = 0; i < ss.length; i++) {
                if (newName == "") {
                    newName = "DC=" + ss[i];
                } else {
                    newName = newName + ", DC=" + ss[i];
                }
            }
            return newName;
        }else
            return name;
    }
    
    private void DbgPrintf(String s)
    {
        System.out.println("Debug: " + s);
    }

    // Wraps a value in single quotes for /bin/sh, escaping embedded quotes
    private String shellQuote(String s)
    {
        // Example: it's becomes 'it'\''s', which closes the quote, emits an escaped quote and
        // reopens it. String.valueOf turns null into the word null, so a missing parameter reaches
        // the script as that word.
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public Response test_configure(
            @FormParam("vendor") String vendor,
            @FormParam("hostname") String hostname,
            @FormParam("basedn") String basedn,
            @FormParam("user") String user,
            @FormParam("password") String password,
            @FormParam("LdapsMode") String LdapsMode,
            @FormParam("authmethod") String authmethod,
            @FormParam("kdcserver") String kdcserver,
            @FormParam("kdcrealm") String kdcrealm,
            @FormParam("kdcdomain") String kdcdomain
            ) {
        
        DbgPrintf("vendor     = " + vendor );
        DbgPrintf("hostname   = " + hostname );
        DbgPrintf("basedn     = " + basedn );
        DbgPrintf("user       = " + user );
        // The password is masked here; its value is not passed to the debug output.
        DbgPrintf("password   = xxxxxx"  );
        DbgPrintf("ldaps_mode = " + LdapsMode );
        DbgPrintf("authmethod = " + authmethod);
        DbgPrintf("kdcserver  = " + kdcserver);
        DbgPrintf("kdcrealm   = " + kdcrealm);
        DbgPrintf("kdcdomain  = " + kdcdomain);

        // Any method value containing md5 is replaced by the single name digest-md5, which is what
        // the script receives.
        if (authmethod.contains("md5")) {
            authmethod = "digest-md5";
        }
        
        // Passwords with the !CRYPT! prefix are decrypted through the native helper; others are
        // used as posted.
        if (password.startsWith("!CRYPT!")) {
            password = IWSSJNI.DecryptPasswd(password);
        }
        
        // Parallel vectors read together by index in the test loop: the LDAP host, the KDC host
        // and the LDAPS mode of the same candidate server.
        Vector v_host = new Vector();
        Vector v_kdc = new Vector();
        Vector v_mode = new Vector();
        
        // A posted hostname means one explicit server, with its posted LDAPS mode and KDC server;
        // the posted realm and domain are kept as given.
        if (null != hostname) {
            v_host.addElement(hostname);
            v_mode.addElement(LdapsMode);
            if (null != kdcserver) {
                v_kdc.addElement(kdcserver);
            }
        }else {
            String domainName = DomainNameToDNS(basedn);
            // The first discovery pass is basic mode with a plain-text password (encry "true") and
            // finddc "false", which merges global catalog and DC hosts. If it finds nothing, the
            // next call retries with finddc "true" for DC hosts only. In basic mode getDC returns
            // at most two hosts.
            DomainControllers servers = WmiDCDetecter.getDC(domainName, user, password, "true", "true", "false");
            if (servers == null || servers.getController() == null ||
                             servers.getController().size() == 0) {
                servers = WmiDCDetecter.getDC(domainName, user, password, "true", "true", "true");
                if (servers == null || servers.getController() == null ||
                             servers.getController().size() == 0) {
                    return Response.status(Status.BAD_REQUEST).entity("fail to detect LDAP servers").build();
                }
            }
            
            for (int i = 0; i < servers.getController().size(); i++) {
                String s = servers.getController().get(i).getHostname();
                v_host.addElement(s);
                // Detected hostnames have the form host:port, so the KDC host is everything before
                // the last colon. For example, "dc1.corp.example:389" gives "dc1.corp.example".
                v_kdc.addElement(s.substring(0, s.lastIndexOf(':')));
                v_mode.addElement(
                        String.valueOf(servers.getController().get(i).getLdapsMode()));
            }
            // For discovered servers, the upper-cased domain (e.g. CORP.EXAMPLE) replaces any
            // posted realm and KDC domain.
            kdcrealm = domainName.toUpperCase();
            kdcdomain = domainName.toUpperCase();
        }
        
        String error_message = null;
        // error_message is reset for each host, so after the loop it holds only the last host's
        // failure.
        for (int i=0; i<v_host.size(); i++) {
            error_message = null;
            String ldap_host = v_host.elementAt(i).toString();
            StringBuffer buffer = new StringBuffer();
            buffer.append(testConfigureTool);
            // Every value is single-quoted because the whole string is parsed by /bin/sh -c; a
            // form value with spaces or shell characters stays one argument.
            buffer.append(" --vendor=" + shellQuote(vendor) );
            buffer.append(" --hostname=" + shellQuote(ldap_host));
            buffer.append(" --basedn=" + shellQuote(basedn));
            buffer.append(" --user=" + shellQuote(user));
            buffer.append(" --password=" + shellQuote(password));
            buffer.append(" --ldaps_mode=" + shellQuote((String) v_mode.elementAt(i)));

            buffer.append(" --authmethod=" + shellQuote(authmethod) );

            // Kerberos options are added only when the method is kerberos (case-insensitive),
            // using the KDC host at this host's index.
            if( authmethod.toLowerCase().equals( "kerberos" ) ) {
                String kdc_host = v_kdc.elementAt(i).toString();
                buffer.append(" --kdcserver=" + shellQuote(kdc_host) );
                buffer.append(" --kdcrealm=" + shellQuote(kdcrealm));
                buffer.append(" --kdcdomain=" + shellQuote(kdcdomain));
            }

            try {
                // The shell receives the built string as its single -c argument and undoes the
                // quoting from shellQuote when it splits arguments.
                String[]cmd = new String[3];
                if (true) { 
                    cmd[0] = "/bin/sh";
                    cmd[1] = "-c";
                    cmd[2] = buffer.toString();
                }
                Runtime rt = Runtime.getRuntime();
                Process pcs = rt.exec(cmd);
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(pcs.getInputStream()));
                String line = null;
                // Standard output is read to the end. A line starting "Error:" sets the message to
                // its text after the first seven characters ("Error:" and the one character after
                // it), and a later such line overwrites an earlier one.
                while( (line = bufferedReader.readLine()) != null ) {
                    if (line.startsWith("Error:")) {
                        error_message = line.substring(7);
                    }
                }
                try {
                    // The exit code is not consulted, so whether a host passes depends only on
                    // whether an Error: line appeared.
                    pcs.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    error_message = "Interrupted exception when test connection";
                }            
            } catch (IOException e) {
                e.printStackTrace();
                error_message = "IO exception when test connection";
            }            
            // The first host without an error ends the request with an empty 200, and the
            // remaining hosts are not tried.
            if (null == error_message) {
                return Response.ok().build();
            }
        }// for
        // A null message here means the loop ran no iteration, because any iteration that leaves
        // it null has already returned.
        if (null == error_message ) {
                error_message = "Unknown error when testing configure";
        }
        return Response.status(Status.BAD_REQUEST).entity(error_message).build();
    }
}
