/*
 * Holds the time settings a deploy wizard step collects: how time is set, two NTP servers, sync
 * flags and interval, a date and time, and a continent and city. Most String setters skip null so
 * the empty-string defaults stay, while setTimeSetMethod stores whatever it gets. The interval is
 * filled in lazily from SystemTimeUtil on its first read while it is still empty.
 */
package com.minezo.iwss.deploywizard.model;

import com.minezo.iwss.deploywizard.SystemTimeUtil;

public class SystemTime {

	private String timeSetMethod = "no";
	
	private String priNTPServer = "";
	
	private String secNTPServer = "";

	private boolean autoSyn = false;
	
	private String interval = "";

	private boolean deploySyn = false;
	
	/**
	 * Unlike the other strings these have no default, so getDate and getTime return null until a
	 * non-null value is set.
	 */
	private String date;
	
	private String time;
	
	private String continent = "";
	
	private String city = "";
	
	public SystemTime() {
		
	}

	public String getPriNTPServer() {
		return priNTPServer;
	}

	public void setPriNTPServer(String priNTPServer) {
		if (priNTPServer != null)
			this.priNTPServer = priNTPServer;
	}

	public String getSecNTPServer() {
		return secNTPServer;
	}

	public void setSecNTPServer(String secNTPServer) {
		if (secNTPServer != null)
			this.secNTPServer = secNTPServer;
	}

	public boolean isAutoSyn() {
		return autoSyn;
	}

	public void setAutoSyn(boolean autoSyn) {
		this.autoSyn = autoSyn;
	}

	public String getInterval() {
		// An empty interval is replaced by the default and kept in the field, so the lookup only
		// repeats while the value stays empty.
		if (interval.equals(""))
			interval = SystemTimeUtil.getDefaultIntervalValue();
		return interval;
	}

	public void setInterval(String interval) {
		if (interval != null)
			this.interval = interval;
	}

	public boolean isDeploySyn() {
		return deploySyn;
	}

	public void setDeploySyn(boolean deploySyn) {
		this.deploySyn = deploySyn;
	}

	public String getContinent() {
		return continent;
	}

	public void setContinent(String continent) {
		if (continent != null)
			this.continent = continent;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		if (city != null)
			this.city = city;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		if(date != null)
			this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		if(time != null)
			this.time = time;
	}

	public String getTimeSetMethod() {
		return timeSetMethod;
	}

	public void setTimeSetMethod(String timeSetMethod) {
		this.timeSetMethod = timeSetMethod;
	}
}
