/*
 * Serves the /controllers REST resource, which reads, rebuilds and clears a domain controller list
 * kept as numbered keys in the "dc-agent" section of WMISetting.ini under the work path. GET reads
 * dcserver_total_num and builds a DomainControllers entity from the matching indexed keys. POST
 * uses its body only for a size check, then regenerates the entries from LdapSetting.ini domains
 * whose LDAPVendor is "0". DELETE sets the count to zero. Each method opens the INI file afresh
 * and saves it with WriteConfig, and per-id paths go to a Controller sub-resource.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.resource.DCInfoType;
import com.minezo.resource.DomainControllers;
import com.minezo.resource.ErrorInfo;

import java.io.IOException;
import java.net.URI;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/controllers")
public class Controllers {
/**
 * Injected per request and used to fill ErrorInfo with the HTTP method and path, and to build the
 * Location URI after POST.
 */
@Context UriInfo uriInfo;
@Context Request req;

@GET
@Produces(MediaType.APPLICATION_XML)
public Response getControllers() {

String inifile = null;
IWSSINI clusterini = null;

try{
inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
clusterini = new IWSSINI(inifile);
}catch(Exception e)
{
e.printStackTrace();
}

// The stored count decides how many indexed keys are read; if it is missing, the response is 500
// with an ErrorInfo naming the file.
String size = clusterini.GetKeyValue("dc-agent", "dcserver_total_num");
if(size == null)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("bad ldap config file"+ inifile);
return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
}
int isize = Integer.parseInt(size);

DomainControllers controller_list = new DomainControllers();
DCInfoType dc  = null;
String section_name = "dc-agent";
// Index i selects keys with suffix i; a count of 2 reads dcserver_name0 and dcserver_name1, and
// each controller's id is its index.
for(int i=0; i<isize; i++)
{
dc = new DCInfoType();
dc.setHostname(clusterini.GetKeyValue(section_name, "dcserver_name"+i));
dc.setUser(clusterini.GetKeyValue(section_name, "dcserver_admin"+i));
dc.setPass(clusterini.GetKeyValue(section_name, "dcserver_passwd"+i));
dc.setId(i);
controller_list.getController().add(dc);
}

clusterini.WriteConfig(inifile);
return Response.ok().entity(controller_list).build();
}

@POST
@Consumes(MediaType.APPLICATION_XML)
public Response createControllers(DomainControllers controller_list) throws IOException {
String inifile = null;
IWSSINI clusterini = null;
String ldap_inifile = null;
IWSSINI ldap_ini = null;

// The posted entries are only counted, never stored, so a body with more than ten entries gets 400
// before any file is touched.
if(controller_list.getController().size() > 10)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("only ten controllers could be created each post");
return Response.status(Response.Status.BAD_REQUEST).entity(error).build();
}

try{
inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
clusterini = new IWSSINI(inifile);

ldap_inifile = IWSSInfo.GetWorkPath() + "commonldap/LdapSetting.ini";
ldap_ini = new IWSSINI(ldap_inifile);
}catch(Exception e)
{
e.printStackTrace();
}

int dcserver_num = 0;
String size = clusterini.GetKeyValue("dc-agent", "dcserver_total_num");
if(size == null)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("bad config file"+ inifile);
return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
}

int isize = Integer.parseInt(size);
// A stored count of 10 or more stops the rebuild with 500.
if(isize >= 10)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("controllers exceed maximum threshold");
return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
}

// Rebuild the controller list from the hosts of every domain with LDAP vendor 0
String val = ldap_ini.GetKeyValue("LDAP_Setting", "DomainNum");
int domain_num = Integer.parseInt(val);
// Domain sections are named Domain_0 up to Domain_(DomainNum-1).
for(int i=0; i<domain_num; i++)
{
String sec = "Domain_" + i;
val = ldap_ini.GetKeyValue(sec, "LDAPVendor");
if(val.equals("0"))
{
val = ldap_ini.GetKeyValue(sec, "Hostname");
// Hostname holds semicolon-separated host:port pairs; "a:389;b:389" gives controllers a and b, and
// any piece without exactly one colon is skipped.
String[] host_list = val.split(";");
if(host_list != null)
{
for(int j=0; j<host_list.length; j++)
{
String[] host_info = host_list[j].split(":");
if(host_info != null && host_info.length == 2)
{
// dcserver_num starts at 0, so entries are rewritten from index 0 over any existing ones, all
// sharing the domain's User and Passwd.
clusterini.SetKeyValue("dc-agent", "dcserver_id"+dcserver_num, String.valueOf(dcserver_num));
clusterini.SetKeyValue("dc-agent", "dcserver_name"+dcserver_num, host_info[0]);
clusterini.SetKeyValue("dc-agent", "dcserver_ip"+dcserver_num, "");
clusterini.SetKeyValue("dc-agent", "dcserver_admin"+dcserver_num, ldap_ini.GetKeyValue(sec, "User"));
clusterini.SetKeyValue("dc-agent", "dcserver_passwd"+dcserver_num, ldap_ini.GetKeyValue(sec, "Passwd"));
dcserver_num++;
}
}
}
}
}

// The count is written after the loop so it equals the number of entries set; GET reads only below
// it.
clusterini.SetKeyValue("dc-agent", "dcserver_total_num", String.valueOf(dcserver_num));
clusterini.WriteConfig(inifile);


// The Location ends with the new count, so three hosts give /controllers/3.
URI uri = uriInfo.getAbsolutePathBuilder().path(String.valueOf(dcserver_num)).build();
return Response.created(uri).build();
}



/**
 * Only path segments made of digits route here; the Controller gets the same context and the
 * parsed index.
 */
@Path("{id:[0-9]*}")
public Controller handleController(@PathParam("id") int id) {
return new Controller(uriInfo, req, id);
}


@DELETE
public Response deleteDomains() {
String inifile = null;
IWSSINI clusterini = null;

try{
inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
clusterini = new IWSSINI(inifile);
}catch(Exception e)
{
e.printStackTrace();
}

// Only the count is reset; the indexed keys stay in the file, but GET skips them because it reads
// only below the count.
clusterini.SetKeyValue("dc-agent", "dcserver_total_num", "0");
clusterini.WriteConfig(inifile);
return Response.ok().build();
}

}
