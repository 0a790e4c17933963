/*
 * Pairs a policy item with its rule Properties and a policy ID; the ID is -1 when the two-argument
 * constructor is used. PolicyType.SetRulefromPost reads this object from the session to reach the
 * item being edited.
 */
package com.minezo.iwss.policy;

import java.util.Properties;

public class PolicySetting {
	
	private PolicyItem item = null;
	private Properties rule = null;
	private int policyid =-1;
	
	
	public PolicySetting(PolicyItem item, Properties rule) {
		this.item = item;
		this.rule = rule;
	}
	
	public PolicySetting(PolicyItem item, Properties rule,int policyid) {
		this.item = item;
		this.rule = rule;
		this.policyid =policyid;
	}
	
	public Properties getRule()
	{
		return rule;
	}
	
	public void setRule(Properties rule)
	{
		this.rule= rule;
	}
	
	public PolicyItem getItem() {
		return item;
	}

	public void setItem(PolicyItem item) {
		this.item = item;
	}
	
	public void setPolicyid(int policyid) {
		this.policyid = policyid;
	}
	
	public int getPolicyid() {
		return policyid;
	}
}
