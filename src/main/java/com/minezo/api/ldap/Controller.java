/*
 * Serves one domain-controller entry, chosen by the id given at construction, from the dc-agent
 * section of commonldap/WMISetting.ini under the work path. GET scans the numbered dcserver_* keys
 * and returns the first entry whose id matches, wrapped in a DomainControllers list. DELETE
 * removes the matching entry by shifting each later entry down one slot and lowering the total.
 * Both methods reload the file on each call and answer with an ErrorInfo body when the count key
 * is missing or no entry matches.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.resource.DCInfoType;
import com.minezo.resource.DomainControllers;
import com.minezo.resource.ErrorInfo;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class Controller {
UriInfo uriInfo;
Request req;
/**
 * Matched against each dcserver_idN value, so entries are found by their stored id and not by slot
 * position.
 */
int id;

public Controller(UriInfo uriInfo, Request request, int iID) {
this.uriInfo = uriInfo;
this.req = request;
this.id = iID;
}

@GET
@Produces(MediaType.APPLICATION_XML)
public Response getController() {

String inifile = null;
IWSSINI clusterini = null;

try{
inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
clusterini = new IWSSINI(inifile);
}catch(Exception e)
{
e.printStackTrace();
}

String size = clusterini.GetKeyValue("dc-agent", "dcserver_total_num");
// Without dcserver_total_num the slots cannot be scanned, so this is reported as a server error
// rather than not-found.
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
for(int i=0; i<isize; i++)
{
// Slots run from 0 to total minus one, and each slot's id is parsed before comparing, so a
// non-numeric id throws NumberFormatException.
if(Integer.parseInt(clusterini.GetKeyValue(section_name, "dcserver_id"+i)) != id)
continue;

dc = new DCInfoType();
dc.setHostname(clusterini.GetKeyValue(section_name, "dcserver_name"+i));
dc.setUser(clusterini.GetKeyValue(section_name, "dcserver_admin"+i));
dc.setPass(clusterini.GetKeyValue(section_name, "dcserver_passwd"+i));
dc.setId(Integer.parseInt(clusterini.GetKeyValue(section_name, "dcserver_id"+i)));
controller_list.getController().add(dc);
// Only the first match is returned, and later slots with the same id are not read.
break;
}

clusterini.WriteConfig(inifile);
// An empty list means no slot carried the id, which gives 404.
if(controller_list.getController().size() == 0)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("no dc server  found in" + inifile);
return Response.status(Response.Status.NOT_FOUND).entity(error).build();
}

return Response.ok().entity(controller_list).build();
}



@DELETE
public Response deleteDomain() {
String inifile = null;
IWSSINI clusterini = null;

try{
inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
clusterini = new IWSSINI(inifile);
}catch(Exception e)
{
e.printStackTrace();
}

String size = clusterini.GetKeyValue("dc-agent", "dcserver_total_num");
if(size == null)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("bad ldap config file"+ inifile);
return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
}

String section_name = "dc-agent";
int isize = Integer.parseInt(size);
boolean bFound = false;
// Once the match is found, each later slot i is copied into slot i-1. Example: with four slots and
// the match at slot 1, the total becomes 3, then slot 2 is copied into 1 and slot 3 into 2.
for(int i=0; i<isize; i++)
{
if(bFound == false)
{
if(Integer.parseInt(clusterini.GetKeyValue(section_name, "dcserver_id"+i)) == id)
{
// The total is lowered once, at the match, so later scans stop before the old last slot.
clusterini.SetKeyValue("dc-agent", "dcserver_total_num", String.valueOf(isize-1));
bFound = true;
}
}
else
{
clusterini.SetKeyValue(section_name, "dcserver_name"+(i-1), clusterini.GetKeyValue(section_name, "dcserver_name"+i));
clusterini.SetKeyValue(section_name, "dcserver_admin"+(i-1), clusterini.GetKeyValue(section_name, "dcserver_admin"+i));
clusterini.SetKeyValue(section_name, "dcserver_passwd"+(i-1), clusterini.GetKeyValue(section_name, "dcserver_passwd"+i));
clusterini.SetKeyValue(section_name, "dcserver_id"+(i-1), clusterini.GetKeyValue(section_name, "dcserver_id"+i));
}
}

// This write happens whether or not a match was found, and the 404 response comes after it.
clusterini.WriteConfig(inifile);

if(bFound)
return Response.ok().build();

ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("no such domain with id:"+ id);
return Response.status(Response.Status.NOT_FOUND).entity(error).build();
}}
