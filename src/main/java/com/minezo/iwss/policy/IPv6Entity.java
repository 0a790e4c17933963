/*
 * Holds an IPv6 address string as given, without parsing, and reports entity type 4, the ID
 * IPAddressEntity uses for a single address.
 */
package com.minezo.iwss.policy;

public class IPv6Entity extends PolicyEntity{
	private String  IPv6; 

	public String toString(){
		return IPv6;
	}
	
	public int getEntityTypeID(){
		return 4;
	}
	
	IPv6Entity(int id, String ipv6, PolicyItem pi, int priority){
		super(id, pi, priority);
		IPv6 = ipv6;
	}
	
	public IPv6Entity(int id){
		super(id);
	}
	public IPv6Entity(String ipv6){
		super(-1);
		this.IPv6 = ipv6;
	}
}
