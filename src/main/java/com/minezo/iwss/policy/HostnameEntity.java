/*
 * A policy entity for a host, with entity type id 3, shown by its host name.
 */
package com.minezo.iwss.policy;

public class HostnameEntity extends PolicyEntity {
    private String Hostname;
    public String toString()
    {
      return Hostname;
    }
    public int getEntityTypeID()
    {
      return 3;
    }
    HostnameEntity(int id,String hostname,PolicyItem pi,int priority)
	{
    	super(id,pi,priority);
    	Hostname=hostname;
	}
    /**
     * Hostname is left null by this constructor, so toString returns null.
     */
    public HostnameEntity(int id) {
      super(id);
    }
    
    /**
     * Creates a hostname entity by name only, without an id (-1).
     */
    public HostnameEntity(String hostname) {
    	super(-1);
    	Hostname=hostname;
    }
}
