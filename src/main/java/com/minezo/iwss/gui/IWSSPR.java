/*
 * Fetches a PRInfo XML string for a requested type from IWSSJNI.GetPRInfo, parses it with IWSSXML,
 * and copies each PRInfo child value into fields that callers read through getters. All loading
 * happens in the constructor, so an instance is either filled or construction throws. Setters
 * ignore null, so keys missing from the XML leave fields at their defaults. isActive and the
 * is...Enabled methods derive booleans from the stored values, and main builds an IWSS instance
 * and prints every field.
 */
package com.minezo.iwss.gui;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class IWSSPR {
	/**
	 * Any exception from parsing or from IWSSJNI is caught here and its stack trace printed; a
	 * constructor failure skips all the field printouts.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("----- pr begin -----");
			IWSSPR pr = new IWSSPR(new String("IWSS"));
			System.out.println("----- pr end -----");
			System.out.println("IWS-SKYNET-AGENT-version:" + pr.GetVersion());
			System.out.println("IWS-SKYNET-AGENT-activation_code:" + pr.GetActivationCode());
			System.out.println("IWS-SKYNET-AGENT-seats:" + pr.GetSeats());
			System.out.println("IWS-SKYNET-AGENT-status:" + pr.GetStatus());
			System.out.println("IWS-SKYNET-AGENT-status_info:" + pr.GetStatusInfo());
			System.out.println("IWS-SKYNET-AGENT-status_code:" + pr.GetStatusCode());
			System.out.println("IWS-SKYNET-AGENT-expiration_date:" + pr.GetExpirationDate());
			System.out.println("IWS-SKYNET-AGENT-last_check_time:" + pr.GetLastCheckTime());
			System.out.println("IWS-SKYNET-AGENT-is_actived:" + (pr.isActive() ? "yes" : "no"));
			System.out.println("IWS-SKYNET-AGENT-is_dlp_enabled:" + pr.GetDLPEnabled());
			System.out.println("IWS-SKYNET-AGENT-is_urlf_enabled:" + pr.GetURLFEnabled());
			System.out.println("IWS-SKYNET-AGENT-is_customdefence_enabled:" + pr.GetCUSTOMDEnabled());
    } catch (Exception e) {
      e.printStackTrace();
		}
  }

  /**
   * A null type becomes LICENSE_IWSS, and the type is upper-cased so "iwss" and "IWSS" request the
   * same data. The raw XML is printed to standard output before parsing, and parser and I/O
   * exceptions from IWSSXML propagate to the caller.
   */
  public IWSSPR(String PRType) throws ParserConfigurationException, SAXException, IOException {

      if (PRType == null) {
        PRType = new String(IWSSPR.LICENSE_IWSS);
      }

      String IgnoreCaseType = null;
      IgnoreCaseType = PRType.toUpperCase();

      String prinfo = IWSSJNI.GetPRInfo(IgnoreCaseType);
      System.out.println(prinfo);
      ReadPRInfo(prinfo);
      System.out.println(DLPEnabled);
   }

  /**
   * Returns one of three fixed PRInfo XML strings chosen by exact, case-sensitive match on type.
   * Any other value, including LICENSE_DLP or a lowercase name, yields null, and a null type
   * throws NullPointerException from compareTo.
   */
  public String TGetPRInfo(String type) {
      String ppp = null;

      if (type.compareTo(IWSSPR.LICENSE_IWSS) == 0) {
        ppp = new String("<IWSSUI><PRInfo><LastCheckTime>12/25/2003</LastCheckTime><StatusCode>106</StatusCode><DetailInfoUrl>http//:www.yahoo.com?lang=E&BAE=fjdklsajfld</DetailInfoUrl><StatusInfo><b><ttt>The <jie>license will</jie> </ttt>be expired in <zang>20</zang> days.fdsafdsafdsa</b></StatusInfo><ExpirationDate>11 11 03</ExpirationDate><Status>Expired</Status><Version>Full</Version><Seats>800</Seats><ActivationCode>xxxxxxxxxxxxxxxxxxxx</ActivationCode></PRInfo></IWSSUI>");
      }
      else if (type.compareTo(IWSSPR.LICENSE_MMC) == 0) {
        ppp = new String("<IWSSUI><PRInfo><LastCheckTime>12/25/2003</LastCheckTime><StatusCode>104</StatusCode><DetailInfoUrl>http:www.yahoo.com</DetailInfoUrl><StatusInfo><b><c>The license will be</c> expired in 21 days.</b></StatusInfo><ExpirationDate>11 11 03</ExpirationDate><Status>Expired</Status><Version>Full</Version><Seats>800</Seats><ActivationCode>xxxxxxxxxxxxxxxxxxxx</ActivationCode></PRInfo></IWSSUI>");
      } else if (type.compareTo(IWSSPR.LICENSE_URLF) == 0) {
        ppp = new String("<IWSSUI><PRInfo><LastCheckTime>12/25/2003</LastCheckTime><StatusCode>105</StatusCode><DetailInfoUrl>http:www.yahoo.com</DetailInfoUrl><StatusInfo><b>The license will be expired in 22 </b>days.</StatusInfo><ExpirationDate>11 11 03</ExpirationDate><Status>Expired</Status><Version>Full</Version><Seats>800</Seats><ActivationCode>xxxxxxxxxxxxxxxxxxxx</ActivationCode></PRInfo></IWSSUI>");
      }
      return ppp;

	}

  /**
   * Copies each known key under the first PRInfo element into its field. IWSSXML matches key names
   * case-insensitively and returns null for an absent key, so the setter keeps the old value. It
   * returns "" for an empty element. Otherwise it returns the element's children re-serialised as
   * markup, so StatusInfo may hold text such as "<b>...</b>", with any <br> restored.
   */
  private void ReadPRInfo(String input_xmlinfo) throws ParserConfigurationException, SAXException, IOException {

      IWSSXML parsedinfo = new IWSSXML(input_xmlinfo);//analyse the xml format

		SetVersion(parsedinfo.GetKeyValue("PRInfo", "Version"));
		SetActivationCode(parsedinfo.GetKeyValue("PRInfo", "ActivationCode"));
		SetSeats(parsedinfo.GetKeyValue("PRInfo", "Seats"));
		SetStatus(parsedinfo.GetKeyValue("PRInfo", "Status"));
		SetExpirationDate(parsedinfo.GetKeyValue("PRInfo", "ExpirationDate"));
		SetDetailInfoUrl(parsedinfo.GetKeyValue("PRInfo", "DetailInfoUrl"));
		// An empty or non-numeric StatusCode makes Integer.parseInt throw NumberFormatException,
		// which escapes the constructor undeclared.
		SetStatusCode(parsedinfo.GetKeyValue("PRInfo", "StatusCode"));
		SetLastCheckTime(parsedinfo.GetKeyValue("PRInfo", "LastCheckTime"));
		SetStatusInfo(parsedinfo.GetKeyValue("PRInfo", "StatusInfo"));
		SetInstructionUrl(parsedinfo.GetKeyValue("PRInfo", "InstructionURL"));
		SetPRServerUrl(parsedinfo.GetKeyValue("PRInfo", "PRServerUrl"));
		SetDLPEnabled(parsedinfo.GetKeyValue("PRInfo", "DLPEnabled"));
		SetURLFEnabled(parsedinfo.GetKeyValue("PRInfo", "URLFEnabled"));
		SetCUSTOMDEnabled(parsedinfo.GetKeyValue("PRInfo", "CUSTOMDEnabled"));

	}

  //accessories
	public String GetVersion(){return Version;}
	/**
	 * Each setter ignores null so that a missing key cannot clear a value, and stores a new String
	 * built from the input.
	 */
	public void SetVersion(String inputstr){if(inputstr != null) {Version = new String(inputstr);}}

	public String GetActivationCode(){return ActivationCode;}
	public void SetActivationCode(String inputstr){if(inputstr != null) {ActivationCode = new String(inputstr);}}

	public String GetSeats(){return Seats;}
	public void SetSeats(String inputstr){if(inputstr != null) {Seats = new String(inputstr);}}

	public String GetStatus(){return Status;}
	public void SetStatus(String inputstr){if(inputstr != null) {Status = new String(inputstr);}}

	public String GetExpirationDate(){return ExpirationDate;}
  public void SetExpirationDate(String inputstr) {
		if (inputstr != null) {
			ExpirationDate = new String(inputstr);
		}
	}

	public String GetStatusInfo(){return StatusInfo;}
	public void SetStatusInfo(String inputstr){if(inputstr != null) {StatusInfo = new String(inputstr);}}

	public String GetDetailInfoUrl(){return DetailInfoUrl;}
	public void SetDetailInfoUrl(String inputstr){if(inputstr != null) {DetailInfoUrl = new String(inputstr);}}

	public int GetStatusCode(){return StatusCode;}
	public void SetStatusCode(String inputstr){if(inputstr != null){StatusCode = Integer.parseInt(inputstr);}}

	public String GetLastCheckTime(){return LastCheckTime;}
	public void SetLastCheckTime(String inputstr){if(inputstr != null) {LastCheckTime = new String(inputstr);}}

	public String GetPRServerUrl(){return PRServerUrl;}
	public void SetPRServerUrl(String inputstr){if(inputstr != null) {PRServerUrl = new String(inputstr);}}

	public String GetInstructionUrl(){return InstructionUrl;}
	public void SetInstructionUrl(String inputstr){if(inputstr != null) {InstructionUrl = new String(inputstr);}}

	public int GetReminderDays(){return ReminderDays;}
  public void SetReminderDays(String inputstr) {
    if (inputstr != null) {
      ReminderDays = Integer.parseInt(inputstr);
    }
  }

	public void SetDLPEnabled(String inputstr){if(inputstr != null ) {DLPEnabled = new String(inputstr);}}

	public String GetDLPEnabled(){return DLPEnabled;}

	public void SetURLFEnabled(String inputstr){if(inputstr != null ){URLFEnabled = new String(inputstr);}}

	public String GetURLFEnabled(){return URLFEnabled;}

	public void SetCUSTOMDEnabled(String inputstr){if(inputstr != null ){CUSTOMDEnabled = new String(inputstr);}}

	public String GetCUSTOMDEnabled(){return CUSTOMDEnabled;}

	/**
	 * Codes -1, 100, 103 and 104 mean inactive, and every other code means active; for example,
	 * 106 gives true and 104 gives false. A StatusCode that was never set stays at its default 0
	 * and so reports active.
	 */
	public boolean isActive() {
	    if(StatusCode == -1){return false;}
	    return ((StatusCode == 100 || StatusCode == 104 || StatusCode == 103)?false:true);
	}

	/**
	 * True only for the exact lowercase string "yes", so "Yes" or "1" give false. DLPEnabled must
	 * already be set because equals is called on it. isURLFEnabled and isCUSTOMDEnabled follow the
	 * same rule.
	 */
	public boolean isDLPEnabled() {
	    if(DLPEnabled.equals("yes")){return true;}
	    return false;
	}

	public boolean isURLFEnabled() {
	    if(URLFEnabled.equals("yes")){return true;}
	    return false;
	}

	public boolean isCUSTOMDEnabled() {
	    if(CUSTOMDEnabled.equals("yes")){return true;}
	    return false;
	}

  //datamember
  private String Version = null;
  private String ActivationCode = null;
  private String Seats = null;
  private String Status = null;
  private String ExpirationDate = null;
  private String StatusInfo = null;
  private String DetailInfoUrl = null;
  private String LastCheckTime = null;
  private String PRServerUrl = null;
  private String InstructionUrl = null;

	private String DLPEnabled = null;
	private String URLFEnabled = null;
	private String CUSTOMDEnabled = null;

  /**
   * Both default to 0. StatusCode is filled from the XML, while ReminderDays changes only through
   * SetReminderDays.
   */
  private int StatusCode;
  private int ReminderDays;

  /**
   * Type names for the constructor and TGetPRInfo; they are upper case so they match the
   * constructor's upper-cased input.
   */
  public static final String LICENSE_IWSS = "IWSS";
  public static final String LICENSE_URLF = "URLF";
  public static final String LICENSE_MMC  = "MMC";
  public static final String LICENSE_DLP  = "DLP";

  }
