/*
 * Returns one user's groups as an Accounts XML list in response to a GET. The native
 * SearchUserGroups call returns an XML string, which IWSSXML parses. A non-empty err value under
 * IWSSUI becomes a 500 with an ErrorInfo body, and a null string or no entries gives 404.
 * Otherwise each value under IWSSUI is added as a name.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.IWSSXML;
import com.minezo.resource.Accounts;
import com.minezo.resource.ErrorInfo;

import java.io.UnsupportedEncodingException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/user_groups")
public class UserGroups {
    @Context UriInfo uriInfo;
    @Context Request req;
    
    @GET
    @Produces("application/xml")
    public Response getUserGroups(
            @QueryParam("user") String user
            ) throws UnsupportedEncodingException {  
            
        // A missing user query parameter is rejected with 400 before the native search runs.
        if( null==user ) {
            return Response.status(Status.BAD_REQUEST).build();
        }

        String grplist = null;
        Accounts accounts = new Accounts();   

        // The second argument is passed as 0; a null result is answered with 404 in the final
        // branch.
        grplist = IWSSJNI.SearchUserGroups(user, 0);   
        if (grplist != null) {
            IWSSXML listxml = null;

            try {
                listxml = new IWSSXML(grplist);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listxml.GetKeyValue("IWSSUI","err") != null &&
                    listxml.GetKeyValue("IWSSUI", "err").compareTo("") != 0) {
                IWSSUtil.UI_out_println("search error: " + grplist);
                ErrorInfo error = new ErrorInfo();
                // Method and path come from the injected request context, so the error body names
                // the call that failed.
                error.setMethod(req.getMethod());
                error.setRequest(uriInfo.getRequestUri().getPath());
                error.setReason(listxml.GetKeyValue("IWSSUI", "err"));

                return Response.status(Status.INTERNAL_SERVER_ERROR).
                        entity(error).build();
            }

            if (listxml.GetLength("IWSSUI") < 1) {
                return Response.status(Status.NOT_FOUND).build();
            }

            // Each indexed value under IWSSUI becomes one name, added in index order.
            for (int i = 0; i < listxml.GetLength("IWSSUI"); i++) {
                String username = listxml.GetValueByIndex("IWSSUI", i);
                accounts.getName().add(username);    
            }

            return Response.ok().entity(accounts).build();
        } else {
            return Response.status(Status.NOT_FOUND).build();
        }

    }
}
