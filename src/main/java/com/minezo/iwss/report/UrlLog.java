/*
 * Holds one URL access log record and renders it as a delimited CSV row. The constructor replaces
 * null strings with "" before copying them, so every field is non-null when generateCSV runs. The
 * category column is resolved from a numeric id, a custom name or the raw text, and a protocol
 * column is added when IWSSInfo.ISHTTPS() is true.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportGeneration;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UrlLog implements IWSSLog {
	
	public String url;
	public Date urlDate;
	public String userId;
	public String clientIP;
	public String serverIP;	
	public String domain;
	public String path;
	public String category;
	public int categorytype;
	public String custom_ct_name;
	public String protocol;

	public UrlLog() {
	}
	
	public UrlLog(String inputUrl, long inputDate, String urlUserId, String inputClientIP, String inputServerIP, String inputDomain, String inputPath, String inputCategory, String inputcustom_ct_name1, int inputCategoryType, String inputProtocol) {
		String nothing = "";
		// Null checks come first because copying a null String would throw NullPointerException.
		if(inputUrl == null)
			inputUrl = nothing;
		if(urlUserId == null)
			urlUserId = nothing;
		if(inputClientIP == null)
			inputClientIP = nothing;
		if(inputServerIP == null)
			inputServerIP = nothing;
		if(inputDomain == null)
			inputDomain = nothing;
		if(inputPath == null)
			inputPath = nothing;		
		if(inputCategory == null)
			inputCategory = nothing;		
		if(inputcustom_ct_name1 == null)
			inputcustom_ct_name1 = nothing;		
		if(inputProtocol == null)
			inputProtocol = nothing;
					
		url = new String(inputUrl);
		// inputDate is in seconds since the epoch and is scaled to milliseconds.
		urlDate = new Date(inputDate*1000);
		userId = new String(urlUserId);
		clientIP = new String(inputClientIP);
		serverIP = new String(inputServerIP);
		domain = new String(inputDomain);
		path = new String(inputPath);
		category = new String(inputCategory);
		categorytype = inputCategoryType;
		custom_ct_name = new String(inputcustom_ct_name1);
		protocol = new String(inputProtocol);
						
	}
	
	
    //generate delimited log string for CSV file
	public String generateCSV(int reportType, String delimiter, String dateFormatString) 
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		
		SimpleDateFormat dateFormatter= new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);
				
		// Columns are URL, date, localized user, client IP, server IP, domain, path, category and
		// optional protocol, each followed by the delimiter.
		logEntryBuffer.append(url);
		logEntryBuffer.append(delimiter);
		dateFormatter.format(urlDate, logEntryBuffer, fieldpos);
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
		logEntryBuffer.append(delimiter);	
		logEntryBuffer.append(clientIP);
		logEntryBuffer.append(delimiter);	
		logEntryBuffer.append(serverIP);
		logEntryBuffer.append(delimiter);	

		logEntryBuffer.append(domain);
		logEntryBuffer.append(delimiter);	

		logEntryBuffer.append(path);
		logEntryBuffer.append(delimiter);	
		
		String categoryString = null;
		try {
			// Example: category "12" with categorytype 1 writes custom_ct_name, and "12" with
			// categorytype 0 writes staticGetUrlCategory(12). Non-numeric text such as "News", or
			// an empty string, fails to parse and is written as-is whatever the type.
			int categoryNum = Integer.parseInt(category);
			if (categorytype == 1){
				categoryString = custom_ct_name;
			}else{		
				categoryString = ReportGeneration.staticGetUrlCategory(categoryNum);
			}
		} catch (NumberFormatException e) {
			categoryString = new String(category);
		}
		
		logEntryBuffer.append(categoryString);
		logEntryBuffer.append(delimiter);
		
		if(IWSSInfo.ISHTTPS())
		{
			logEntryBuffer.append(protocol );
			logEntryBuffer.append(delimiter);
		}
		return logEntryBuffer.toString();
	}
	
}
