/*
 * Holds one patch record: id, name, title, description, install date text, whether it can be
 * rolled back, and which services its removal restarts. getAffectedComp turns those restart flags
 * into one localized warning sentence.
 */
package com.minezo.iwss.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemPatch {
	private int id;
	private String name;
	private String info;
	private String desc;
	/**
	 * Set only by the five-argument constructor and has no setter; installDateStr is separate and
	 * starts empty.
	 */
	private Date installDate =null;
	private String installDateStr="";
	private boolean uninstallable=false;
	private boolean restartUI=false;
	private boolean restartWeb=false;
	private boolean restartMail=false;
	private boolean restartSystem=false;
	/**
	 * Stays true unless setApplicationPatchType changes it.
	 */
	private boolean isApplicationPatch=true;

	private static SimpleDateFormat dFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
    
	
	public SystemPatch() {}

	/**
	 * Leaves installDateStr empty and every flag false.
	 */
	public SystemPatch(int i, String n, String in, String de, Date d) {
		id = i;
		name = n;
		info = in;
		desc = de;
		installDate = d;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getDesc() {
		return desc;
	}

	public Date getInstallDate() {
		return installDate;
	}

	public String getInstallDateStr() {
		return installDateStr;
	}
	public boolean canUnInstall(){
		return uninstallable;
	}
	/**
	 * The argument becomes the value canUnInstall returns.
	 */
	public void setUnInstallable(boolean installable){
		uninstallable=installable;
	}
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInfo(String info) {
		this.info=info;
	}

	public void setDesc(String desc) {
		this.desc=desc;
	}
	public void setInstallDateStr( String dateStr) {
		this.installDateStr=dateStr;
	}
	public boolean isRestartUI() {
		return restartUI;
	}
	public boolean isRestartWeb() {
		return restartWeb;
	}
	public boolean isRestartMail() {
		return restartMail;
	}
	public boolean isRestartSystem() {
		return restartSystem;
	}
	public void setRestartUI(boolean bol){
		restartUI=bol;
	}
	public void setRestartWeb(boolean bol){
		restartWeb=bol;
	}
	public void setRestartMail(boolean bol){
		restartMail=bol;
	}
	public void setRestartSystem(boolean bol){
		restartSystem=bol;
	}
	public void setApplicationPatchType(boolean bol){
		isApplicationPatch=bol;
	}
	public boolean isApplicationPatchType(){
		return this.isApplicationPatch;	
	}
	/**
	 * Appends the flagged parts in a fixed order (UI, web, mail, system), each followed by a
	 * space, then wraps them. With only the web and mail flags set, this gives "<interrupt text>:
	 * HTTP FTP SMTP POP3 ." The result is empty when no restart flag is set.
	 */
	public String getAffectedComp(){
		String retStr="";
		if(restartUI){
			retStr+=(MessageResourcesMgr.mrAdmin.getMessage("admin.uninstall_patch.web_console"));
			retStr+=" ";
		}
		if(restartWeb)
			retStr+="HTTP FTP ";
		if(restartMail)
			retStr+="SMTP POP3 ";
		if(restartSystem){
			retStr+=(MessageResourcesMgr.mrAdmin.getMessage("admin.uninstall_patch.system_reboot"));
			retStr+=" ";
		}
		if(retStr.length()>0){
			retStr=MessageResourcesMgr.mrAdmin.getMessage("admin.uninstall_patch.interrupt")+": "+retStr+".";
		}
		return retStr;
	}
}
