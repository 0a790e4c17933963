/*
 * Console-side client for two resources under the REST API link: webRes for the domains and
 * controllersRes for the domain controllers, both built once in the constructor and shared through
 * the instance from getInstance. The typed Jersey calls throw UniformInterfaceException on a
 * status of 300 or more. Each method catches it and logs the status and reason through logFailure,
 * so an error status never reaches the caller. Only getAllDomains reports a failure back, by
 * returning null. basicDomain checks the status itself instead.
 */
package com.minezo.api.ldap;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.resource.DomainControllers;
import com.minezo.resource.DomainInfo;
import com.minezo.resource.DomainType;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.ws.rs.core.MediaType;

/**
 * REST client of the domain list (/rest/domains, DomainList) and of the domain controller list
 * (/rest/controllers, Controllers).
 */
public class DomainHandler extends BaseHandler {
    private static final long serialVersionUID = 1L;
    public static final String baseURL = "/rest/domains";
    private static final String controllersURL = "/rest/controllers";

    private transient WebResource controllersRes;

    public DomainHandler() {
        // A failure is only logged; the handler is still created.
        try {
            webRes = client.resource(IWSSUtil.getRestApiLink() + baseURL);
            controllersRes = client.resource(IWSSUtil.getRestApiLink() + controllersURL);
        } catch (Exception e) {
            IWSSUtil.UI_err_println("Create Web Resource failed: " + e.getMessage());
        }
    }

    private static DomainHandler shandler;
    /**
     * Synchronized, so concurrent first calls create only one handler; later calls return that
     * one.
     */
    public static synchronized DomainHandler getInstance() {
        if (shandler == null) {
            shandler = new DomainHandler();
        }
        return shandler;
    }

    private static void logFailure(String what, UniformInterfaceException ue) {
        ClientResponse response = ue.getResponse();
        // Takes the status from the response carried by the exception, e.g. "Get domains failed.
        // The response code is 404 Not Found".
        IWSSUtil.UI_err_println(what + " failed. The response code is " + response.getClientResponseStatus().getStatusCode() + " " + response.getClientResponseStatus().getReasonPhrase());
    }

    public DomainInfo getAllDomains() {
        try {
            return webRes.accept(MediaType.APPLICATION_XML).get(DomainInfo.class);
        } catch (UniformInterfaceException ue) {
            logFailure("Get domains", ue);
            return null;
        }
    }

    /** Basic mode: the domain's controllers are found and tested by the server side. */
    public void basicDomain(String account, String password, String domainName, String encry) {
        Form form = new Form();
        form.add("bdn", domainName);
        form.add("admin", account);
        form.add("password", password);
        form.add("encry", encry);
        // Asking for a ClientResponse makes Jersey return any status without throwing, hence the
        // explicit check below; close releases the response whatever the status was.
        ClientResponse response = webRes.type(MediaType.APPLICATION_FORM_URLENCODED)
                .accept(MediaType.APPLICATION_XML).post(ClientResponse.class, form);
        if (response.getStatus() >= 300) {
            IWSSUtil.UI_err_println("Set basic domain failed. The response code is " + response.getStatus());
        }
        response.close();
    }

    public void postDomainType(DomainType domain) throws ServletException, IOException {
        DomainInfo info = new DomainInfo();
        // The resource takes a DomainInfo list, so the single domain is wrapped in a one-element
        // list; putDomainType does the same.
        info.getDomain().add(domain);
        try {
            webRes.type(MediaType.APPLICATION_XML).post(info);
        } catch (UniformInterfaceException ue) {
            logFailure("Add domain", ue);
        }
    }

    public void putDomainType(DomainType domain) throws ServletException, IOException {
        DomainInfo info = new DomainInfo();
        info.getDomain().add(domain);
        try {
            webRes.type(MediaType.APPLICATION_XML).put(info);
        } catch (UniformInterfaceException ue) {
            logFailure("Update domain", ue);
        }
    }

    public void deleteDomain(String id) {
        try {
            // Targets /rest/domains/{id}, while deleteAll deletes the whole collection resource.
            webRes.path(id).delete();
        } catch (UniformInterfaceException ue) {
            logFailure("Delete domain " + id, ue);
        }
    }

    public void deleteAll() {
        try {
            webRes.delete();
        } catch (UniformInterfaceException ue) {
            logFailure("Delete domains", ue);
        }
    }

    public void postDCServer(DomainControllers dcs) throws ServletException, IOException {
        try {
            // Controllers go to their own resource, /rest/controllers, not under the domain path.
            controllersRes.type(MediaType.APPLICATION_XML).post(dcs);
        } catch (UniformInterfaceException ue) {
            logFailure("Add domain controllers", ue);
        }
    }

    public void deleteAllServer() {
        try {
            controllersRes.delete();
        } catch (UniformInterfaceException ue) {
            logFailure("Delete domain controllers", ue);
        }
    }
}
