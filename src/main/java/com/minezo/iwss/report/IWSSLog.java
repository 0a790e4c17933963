package com.minezo.iwss.report;

/**
 * This class is the abstraction supporting all logs
 */

public interface IWSSLog
{
	/**
	 * Returns one log entry as a delimited line, with its date formatted by dateFormatString.
	 */
	public String generateCSV(int reportType, String delimiter, String dateFormatString);	
}
