/*
 * Serves one LDAP domain, chosen by the id given at construction, from the Domain_N sections of
 * LdapSetting.ini, whose count is held in LDAP_Setting/DomainNum. GET finds the first section with
 * that id and builds a DomainType with vendor, bind details, a prioritized server list and
 * authentication info, returned inside a DomainInfo list or as a 404 ErrorInfo. DELETE shifts each
 * later section down one index over the match and lowers DomainNum. On success it also sets
 * user_identification_solution to 1 in intscan.ini. Each call reloads the files it reads.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.resource.AuthAdvancedInfoType;
import com.minezo.resource.AuthInfoType;
import com.minezo.resource.DomainInfo;
import com.minezo.resource.DomainType;
import com.minezo.resource.ErrorInfo;
import com.minezo.resource.ServerListType;
import com.minezo.resource.ServerType;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class Domain {
UriInfo uriInfo;
Request req;
int id;
/**
 * The path is relative to the work path, and both methods load this file fresh on each request.
 */
final String configName="commonldap/LdapSetting.ini";

public Domain(UriInfo uriInfo, Request request, int iID) {
this.uriInfo = uriInfo;
this.req = request;
this.id = iID;
}

@GET
@Produces(MediaType.APPLICATION_XML)
public Response getDomain() {

String inifile = null;
IWSSINI clusterini = null;

try{
inifile = IWSSInfo.GetWorkPath()+configName;
clusterini = new IWSSINI(inifile);
}catch(Exception e)
{
e.printStackTrace();
}

// DomainNum must be present and numeric, because Integer.parseInt throws NumberFormatException
// otherwise.
String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
int isize = Integer.parseInt(size);

DomainInfo domain_list = new DomainInfo();
DomainType domain  = null;
ServerListType server_list = null;
ServerType server = null;
AuthInfoType auth_info = null;
String section_name = "Domain_";

for(int i=0; i<isize; i++)
{
if(Integer.parseInt(clusterini.GetKeyValue(section_name+i, "id")) != id)
continue;

domain = new DomainType();
// LDAPVendor stores the enum ordinal, so 0 maps to the first Vendor constant, and a value past the
// last constant throws ArrayIndexOutOfBoundsException.
DomainList.Vendor vendor = DomainList.Vendor.values()[Integer.parseInt(clusterini.GetKeyValue(section_name+i, "LDAPVendor"))];
domain.setVendor(vendor.toString());
domain.setBdn(clusterini.GetKeyValue(section_name+i, "BDN"));
domain.setAdministrator(clusterini.GetKeyValue(section_name+i, "User"));
domain.setPassword(clusterini.GetKeyValue(section_name+i, "Passwd"));
domain.setID(Integer.parseInt(clusterini.GetKeyValue(section_name+i, "id")));
domain.setMode(clusterini.GetKeyValue(section_name+i, "DomainMode"));
domain.setLdapsMode(Integer.parseInt(clusterini.GetKeyValue(section_name+i, "LdapsMode")));

//serverlist
server_list = new ServerListType();
// Hostname holds host:port entries separated by semicolons.
String[] servers = clusterini.GetKeyValue(section_name+i, "Hostname").split(";");
for(int j=0; j<servers.length; j++){
String[] dump = servers[j].split(":");
// Entries that do not split into exactly two parts are skipped, but priority keeps the entry's
// original position: "a:389;b;c:636" gives a priority 0 and c priority 2.
if(dump.length != 2) continue;
server=new ServerType();
server.setAddress(dump[0]);
server.setPort(Integer.parseInt(dump[1]));
server.setPriority(j);
server_list.getServer().add(server);
}
server_list.setRelationship(clusterini.GetKeyValue(section_name+i, "HighAvailability"));
domain.setServerlist(server_list);

//authInfo
auth_info = new AuthInfoType();
auth_info.setMode(clusterini.GetKeyValue(section_name+i, "Authentication"));
// KDC fields are read only when the mode differs from the simple constant, and simple mode leaves
// the advanced info unset.
if(auth_info.getMode().compareTo(DomainList.AuthMode.simple.toString()) != 0){
AuthAdvancedInfoType adv = new AuthAdvancedInfoType();
adv.setRealm(clusterini.GetKeyValue(section_name+i, "KDCRealm"));
adv.setDomain(clusterini.GetKeyValue(section_name+i, "KDCDomain"));
String sv = clusterini.GetKeyValue(section_name+i, "KDCServer");
adv.setKdcServer(sv);
adv.setKdcPort(clusterini.GetKeyValue(section_name+i, "KDCPort"));
auth_info.setAdvancedInfo(adv);
}
domain.setAuthinfo(auth_info);
domain_list.getDomain().add(domain);
// The scan stops at the first matching id.
break;
}

if(domain_list.getDomain().size() == 0)
{
ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("no domain  found in" + inifile);
return Response.status(Response.Status.NOT_FOUND).entity(error).build();
}

return Response.ok().entity(domain_list).build();
}

@DELETE
public Response deleteDomain() {
String inifile = null;
IWSSINI clusterini = null;

try{
inifile = IWSSInfo.GetWorkPath()+configName;
clusterini = new IWSSINI(inifile);
}catch(Exception e)
{
e.printStackTrace();
}

String size = clusterini.GetKeyValue("LDAP_Setting", "DomainNum");
int isize = Integer.parseInt(size);

String section_name = "Domain_";
boolean bFound = false;
// After the match, each later section i is copied into section i-1. Example: with four sections
// and the match at Domain_1, DomainNum becomes 3, then Domain_2 is copied into Domain_1 and
// Domain_3 into Domain_2.
for(int i=0; i<isize; i++)
{
if(bFound == false)
{
if(Integer.parseInt(clusterini.GetKeyValue(section_name+i, "id")) == id)
{
// DomainNum drops by one at the match, so later scans stop before the old last section.
clusterini.SetKeyValue("LDAP_Setting", "DomainNum", String.valueOf(isize-1));
bFound = true;
}
}
else
{
// All fourteen keys of each later section are copied one index down. A key added to Domain_N
// sections must be added here too, or its old value stays in the shifted slot.
clusterini.SetKeyValue(section_name+(i-1), "LDAPVendor", clusterini.GetKeyValue(section_name+i, "LDAPVendor"));
clusterini.SetKeyValue(section_name+(i-1), "BDN", clusterini.GetKeyValue(section_name+i, "BDN"));
clusterini.SetKeyValue(section_name+(i-1), "User", clusterini.GetKeyValue(section_name+i, "User"));
clusterini.SetKeyValue(section_name+(i-1), "Passwd", clusterini.GetKeyValue(section_name+i, "Passwd"));
clusterini.SetKeyValue(section_name+(i-1), "LdapsMode", clusterini.GetKeyValue(section_name+i, "LdapsMode"));
clusterini.SetKeyValue(section_name+(i-1), "id", clusterini.GetKeyValue(section_name+i, "id"));
clusterini.SetKeyValue(section_name+(i-1), "DomainMode", clusterini.GetKeyValue(section_name+i, "DomainMode"));
clusterini.SetKeyValue(section_name+(i-1), "Hostname", clusterini.GetKeyValue(section_name+i, "Hostname"));
clusterini.SetKeyValue(section_name+(i-1), "HighAvailability", clusterini.GetKeyValue(section_name+i, "HighAvailability"));
clusterini.SetKeyValue(section_name+(i-1), "Authentication", clusterini.GetKeyValue(section_name+i, "Authentication"));
clusterini.SetKeyValue(section_name+(i-1), "KDCRealm", clusterini.GetKeyValue(section_name+i, "KDCRealm"));
clusterini.SetKeyValue(section_name+(i-1), "KDCDomain", clusterini.GetKeyValue(section_name+i, "KDCDomain"));
clusterini.SetKeyValue(section_name+(i-1), "KDCServer", clusterini.GetKeyValue(section_name+i, "KDCServer"));
clusterini.SetKeyValue(section_name+(i-1), "KDCPort", clusterini.GetKeyValue(section_name+i, "KDCPort"));
}
}

// Only a match writes LdapSetting.ini. With no match, neither file is written and 404 is returned.
if(bFound){
clusterini.WriteConfig(inifile);
try{
// clusterini is reused for intscan.ini only after LdapSetting.ini has been saved.
inifile = IWSSInfo.GetWorkPath()+"intscan.ini";
clusterini = new IWSSINI(inifile);
}catch(Exception e){e.printStackTrace();}
// The value 1 is written to the user-identification section on every successful delete.
clusterini.SetKeyValue("user-identification", "user_identification_solution", "1");
clusterini.WriteConfig(inifile);
return Response.ok().build();
}

ErrorInfo error = new ErrorInfo();
error.setMethod(req.getMethod());
error.setRequest(uriInfo.getRequestUri().getPath());
error.setReason("no such domain with id:"+ id);
return Response.status(Response.Status.NOT_FOUND).entity(error).build();
}}
