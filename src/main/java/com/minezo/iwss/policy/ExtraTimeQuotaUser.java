/*
 * Holds one user's extra time-quota record as six mutable fields: a name, a digest string, a quota
 * with its unit code, an extra quota and the time consumed so far. Values come in through the
 * constructor and each can be read or replaced on its own; nothing here computes with them.
 */
package com.minezo.iwss.policy;

public class ExtraTimeQuotaUser {

	
	private String userName;
	private String digest;
	private int timeQuota; 
	private int timeQuotaUnit;
	private int extraQuota; 
	private int timeConsumption;

  
  /**
   * Codes for timeQuotaUnit; neither the constructor nor setTimeQuotaUnit checks that a value is
   * one of them.
   */
  public static final int UNIT_MINUTE = 0;
  public static final int UNIT_HOUR = 1;

  public ExtraTimeQuotaUser(String strUser, String strDigest, int iTimeQuota,int iTimeQuotaUnit, int iExtraQuota,int iTimeConsumption) {
    this.userName = strUser;
    this.digest = strDigest;
    this.timeQuota = iTimeQuota;
    this.timeQuotaUnit = iTimeQuotaUnit;
    this.extraQuota = iExtraQuota;
    this.timeConsumption = iTimeConsumption;
    
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getDigest() {
    return digest;
  }

  public void setDigest(String digest) {
    this.digest = digest;
  }

  public int getTimeQuota() {
    return timeQuota;
  }

  public void setTimeQuota(int timeQuota) {
    this.timeQuota = timeQuota;
  }

  public int getTimeQuotaUnit() {
    return timeQuotaUnit;
  }

  public void setTimeQuotaUnit(int timeQuotaUnit) {
    this.timeQuotaUnit = timeQuotaUnit;
  }

  public int getExtraQuota() {
    return extraQuota;
  }

  public void setExtraQuota(int extraQuota) {
    this.extraQuota = extraQuota;
  }

  public int getTimeConsumption() {
    return timeConsumption;
  }

  public void setTimeConsumption(int timeConsumption) {
    this.timeConsumption = timeConsumption;
  }
}
