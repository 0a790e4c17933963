/*
 * Holds four content-cache statistics as strings that start empty, with a plain getter and setter
 * for each and no parsing or checks.
 */
package com.minezo.iwss.deploywizard.model;

public class ContentCache {
	/**
	 * Values are kept as text, so any number formatting is left to the code that fills them, and
	 * each setter stores null as given.
	 */
	private String request_hit = "";
	private String byte_hit = "";
	private String disk_usage = "";
	private String numbers_objects = "";
	public String getRequest_hit() {
		return request_hit;
	}
	public void setRequest_hit(String request_hit) {
		this.request_hit = request_hit;
	}
	public String getByte_hit() {
		return byte_hit;
	}
	public void setByte_hit(String byte_hit) {
		this.byte_hit = byte_hit;
	}
	public String getDisk_usage() {
		return disk_usage;
	}
	public void setDisk_usage(String disk_usage) {
		this.disk_usage = disk_usage;
	}
	public String getNumbers_objects() {
		return numbers_objects;
	}
	public void setNumbers_objects(String numbers_objects) {
		this.numbers_objects = numbers_objects;
	}
	
}
