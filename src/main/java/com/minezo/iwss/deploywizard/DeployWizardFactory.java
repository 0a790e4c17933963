/*
 * Maps a wizard type string to a new DeployWizard implementation, using exact, case-sensitive
 * string comparison. The tests run in sequence and the first match returns, so each call yields a
 * fresh instance and no state is shared between callers. "parent" and "child" both produce the
 * same cluster class.
 */
package com.minezo.iwss.deploywizard;

import com.minezo.iwss.deploywizardImpl.DeployWizardBridge;
import com.minezo.iwss.deploywizardImpl.DeployWizardCluster;
import com.minezo.iwss.deploywizardImpl.DeployWizardForwardProxy;
import com.minezo.iwss.deploywizardImpl.DeployWizardICAP;
import com.minezo.iwss.deploywizardImpl.DeployWizardNetwork;
import com.minezo.iwss.deploywizardImpl.DeployWizardProductActivation;
import com.minezo.iwss.deploywizardImpl.DeployWizardReverseProxy;
import com.minezo.iwss.deploywizardImpl.DeployWizardSimpleTrans;
import com.minezo.iwss.deploywizardImpl.DeployWizardStaticRoutes;
import com.minezo.iwss.deploywizardImpl.DeployWizardSystemTime;
import com.minezo.iwss.deploywizardImpl.DeployWizardWCCP;
import com.minezo.iwss.deploywizardImpl.DeployWizardWelcome;

public class DeployWizardFactory {

	/* factory pattern, create deploy wizard; null for an unknown type */
	static public DeployWizard createDeployWizard( String wizardType ){
		// A null wizardType throws NullPointerException here, because equals is called on it;
		// callers must pass a non-null value. "Welcome" or "WELCOME" falls through to null.
		if (wizardType.equals( "welcome" ) ){
			return new DeployWizardWelcome();
		}
		if (wizardType.equals( "bridge" ) ){
			return new DeployWizardBridge();
		}
		if (wizardType.equals( "forward" ) ){
			return new DeployWizardForwardProxy();
		}
		if (wizardType.equals( "reverse" ) ){
			return new DeployWizardReverseProxy();
		}
		if (wizardType.equals( "simple" ) ){
			return new DeployWizardSimpleTrans();
		}
		if (wizardType.equals( "icap" ) ){
			return new DeployWizardICAP();
		}
		if (wizardType.equals( "wccp" ) ){
			return new DeployWizardWCCP();
		}
		
		// Both cluster roles share one implementation, so the created object cannot tell which of
		// the two strings selected it.
		if (wizardType.equals( "parent" ) ){
			return new DeployWizardCluster();
		}
		if (wizardType.equals( "child" ) ){
			return new DeployWizardCluster();
		}	
		
		if (wizardType.equals( "network" ) ){
			return new DeployWizardNetwork();
		}
		if (wizardType.equals( "staticroutes" ) ){
			return new DeployWizardStaticRoutes();
		}
		if (wizardType.equals( "systemtime" ) ){
			return new DeployWizardSystemTime();
		}
		if (wizardType.equals( "activation" ) ){
			return new DeployWizardProductActivation(); 
		}
		return null;
	}

}
