package com.minezo.iwss.deploywizard.model;

/**
 * One IPMI sensor reading: sensor type, status, and "EntityID SensorID value". The getters are
 * what the JSON answer of HardwareStatusDoShow.get_info is made of.
 */
public class HardwareStatus {
	/**
	 * Fields start as empty strings, so the getters return "" rather than null for anything not
	 * set.
	 */
	private String type = "", status = "", infomation = "";

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getInfomation() {
		return infomation;
	}
	public void setInfomation(String infomation) {
		this.infomation = infomation;
	}
}
