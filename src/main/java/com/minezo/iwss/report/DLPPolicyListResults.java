package com.minezo.iwss.report;

//***************************************************************************
//  Class: DLPPolicyListResults
//  Provide DLP Policy list results and related functions
//****************************************************************************

public class DLPPolicyListResults {
	public String name; 
	public int frequency; 
	
	public DLPPolicyListResults(){
		
	}
	
	/**
	 * Holds one policy name with its frequency. A null vName throws here.
	 */
	public DLPPolicyListResults(String vName, int vFreq)
	{		
		name = new String(vName);
		frequency = vFreq;
	}
}
