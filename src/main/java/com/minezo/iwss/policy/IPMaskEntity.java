/*
 * Holds an IP mask string exactly as given, with no parsing or checks; it reports entity type 7
 * and prints the string unchanged.
 */
package com.minezo.iwss.policy;

public class IPMaskEntity extends PolicyEntity{
	private String  IPMask; 

	public String toString(){
		return IPMask;
	}
	
	public int getEntityTypeID(){
		return 7;
	}
	
	IPMaskEntity(int id, String mask, PolicyItem pi, int priority){
		super(id, pi, priority);
		IPMask = mask;
	}
	
	public IPMaskEntity(int id){
		super(id);
	}
	public IPMaskEntity(String mask){
		super(-1);
		this.IPMask = mask;
	}
}
