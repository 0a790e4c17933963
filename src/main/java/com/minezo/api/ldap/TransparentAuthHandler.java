/*
 * Acts as the client side of the transparent_setting REST resource, sending requests through a
 * Jersey web resource built from the REST API link. putSetting sends the flags and user name as
 * query parameters and the password as a url-encoded form body, which matches how the server reads
 * them. getSetting fetches the XML representation of the settings. When the server returns an
 * error status, the failure is logged with UI_err_println and not rethrown. empty skips REST
 * entirely and clears the stored admin credentials straight in the ini file.
 */
package com.minezo.api.ldap;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.representation.Form;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.resource.TransparentSetting;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.ws.rs.core.MediaType;

public class TransparentAuthHandler extends BaseHandler {
    private static final long serialVersionUID = 1L;
    public static final String baseURL = "/rest/transparent_setting";
    
    public TransparentAuthHandler(){
        // A failure here is only logged, so getSetting checks webRes for null before using it.
        try {
            webRes = client.resource(IWSSUtil.getRestApiLink() + baseURL);
        } catch (Exception e) {
            IWSSUtil.UI_err_println("Create Web Resource failed: " + e.getMessage());          
        }
    }
    
    private static TransparentAuthHandler shandler;
    /**
     * Builds the handler on the first call and returns that same instance on every later call.
     */
    public static TransparentAuthHandler getInstance() {
        if (shandler == null) {
            shandler = new TransparentAuthHandler();
        }
        return shandler;
    }
    public void putSetting(String windows_client, 
            String dc_query, String userName, String password )
            throws ServletException, IOException {        
        try {
            Form form = new Form();
            // The server binds password with @FormParam and the other three values with
            // @QueryParam, so the body must be sent as form-urlencoded for the binding to work.
            form.add("password", password);
            webRes.queryParam("windows_client", windows_client)
            .queryParam("dc_query", dc_query).queryParam("userName", userName)
            .type(MediaType.APPLICATION_FORM_URLENCODED).put(form);
        } catch (UniformInterfaceException ue) {
            // Only error-status responses are caught here, and the method returns normally after
            // the status code and reason phrase are logged.
            ClientResponse response = ue.getResponse();
            IWSSUtil.UI_err_println("Update TransparentAuth failed. The response code is " + response.getClientResponseStatus().getStatusCode() + " " + response.getClientResponseStatus().getReasonPhrase() );
        }
    }
    public TransparentSetting getSetting() {
        if ( null == webRes ) {
            return null;
        }
        
        TransparentSetting client = null;
        // The anonymous subclass keeps the type argument at runtime so that Jersey can unmarshal
        // the XML body into a TransparentSetting.
        GenericType<TransparentSetting> genericType = new 
        GenericType<TransparentSetting>(){};
        try {
            client = webRes.accept(MediaType.APPLICATION_XML)
                .get(genericType);
        } catch (UniformInterfaceException ue) {
            ClientResponse response = ue.getResponse();
            IWSSUtil.UI_err_println("Get TransparentAuth failed. The response code is " + response.getClientResponseStatus().getStatusCode() + " " + response.getClientResponseStatus().getReasonPhrase() );
        }
        // Stays null when the request returned an error status.
        return client;
        
    }
    
    /**
     * Writes empty strings to the admin and password keys and leaves both enable flags unchanged,
     * editing the local file directly rather than going through the PUT endpoint.
     */
    public void empty() {
        String inifile = null;
        IWSSINI clusterini = null;
        
        try {
            inifile = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
            clusterini = new IWSSINI(inifile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        clusterini.SetKeyValue("common", "wmi_client_query_admin", "");
        clusterini.SetKeyValue("common", "wmi_client_query_passwd", "");

        clusterini.WriteConfig(inifile);
    }
}
