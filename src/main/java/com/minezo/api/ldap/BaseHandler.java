package com.minezo.api.ldap;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.io.Serializable;

/**
 * Base of the REST clients that the console pages use to reach the console's own /rest
 * resources: a ready Jersey client, and the resource that each subclass points at its path.
 */
public class BaseHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are transient, and field initializers do not run on deserialization, so a
     * deserialized handler has a null client and a null webRes.
     */
    protected transient Client client = Client.create();
    protected transient WebResource webRes;
}
