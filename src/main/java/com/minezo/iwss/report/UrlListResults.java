/*
 * Plain record pairing a URL with an activity code and how often it occurred.
 */
package com.minezo.iwss.report;

public class UrlListResults{
	public int activity;
	public String url;
	public int frequency;
	
	public UrlListResults() {
	}
	
	public UrlListResults(int urlActivity, String inputUrl, int urlfrequency) {
		activity = urlActivity;
		url = new String(inputUrl);
		frequency = urlfrequency;
	}
}
