/*
 * Holds four activation code strings and a matching activated flag for each, as a plain bean. Code
 * setters ignore null and keep the current value, which starts empty; the flags start false and
 * are stored as given.
 */
package com.minezo.iwss.deploywizard.model;

public class ProductActivation {
	private String IWSVA = "";
	private String IWSVAURL = "";
	private String IWSVAMMC = "";
	private String IWSVADLP = "";
	/**
	 * The flags are independent of the codes: setting a code does not set its flag, and setting a
	 * flag does not touch the code.
	 */
	private boolean actived = false;
	private boolean URLActived = false;
	private boolean MMCActived = false;
	private boolean DLPActived = false;
	public String getIWSVA() {
		return IWSVA;
	}
	public void setIWSVA(String iWSVA) {
		if (iWSVA != null) {
			this.IWSVA = iWSVA;
		}
	}
	public String getIWSVAURL() {
		return IWSVAURL;
	}
	public void setIWSVAURL(String iWSVAURL) {
		if (iWSVAURL != null) {
			this.IWSVAURL = iWSVAURL;
		}
	}
	public String getIWSVAMMC() {
		return IWSVAMMC;
	}
	public void setIWSVAMMC(String iWSVAMMC) {
		if (iWSVAMMC != null) {
			this.IWSVAMMC = iWSVAMMC;
		}
	}
	public String getIWSVADLP() {
		return IWSVADLP;
	}
	public void setIWSVADLP(String iWSVADLP) {
		if (iWSVADLP != null) {
			this.IWSVADLP = iWSVADLP;
		}
	}
	public boolean isActived() {
		return actived;
	}
	public void setActived(boolean actived) {
		this.actived = actived;
	}
	public boolean isURLActived() {
		return URLActived;
	}
	public void setURLActived(boolean uRLActived) {
		URLActived = uRLActived;
	}
	public boolean isMMCActived() {
		return MMCActived;
	}
	public void setMMCActived(boolean mMCActived) {
		MMCActived = mMCActived;
	}
	public boolean isDLPActived() {
		return DLPActived;
	}
	public void setDLPActived(boolean dLPActived) {
		DLPActived = dLPActived;
	}	
	
}
