/*
 * Holds one discovered host: name, port, measured response time, type tag and integer ldaps_mode.
 * All of these are set once in the constructor and read through getters, except type, which has no
 * getter.
 */
package com.minezo.iwss.gui;

public class ADHost {
    public ADHost(String host, int port, Double res_time, String type, int ldaps_mode)
    {
    	this.port = port;
    	this.host = host;
    	this.res_time = res_time;
    	this.type = type;
    	this.ldaps_mode = ldaps_mode;
    }

    public int getPort ()
    {
    	return port;
    }

    public String getHost ()
    {
    	return host;
    }

    public Double getResTime ()
    {
    	return res_time;
    }

    public int getLdapsMode ()
    {
    	return ldaps_mode;
    }


	protected int port;
	protected String host;
	protected Double res_time;
	protected String type;
	protected int ldaps_mode;
}
