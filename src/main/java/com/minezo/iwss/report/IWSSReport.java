/*
 * Contract for report rows: a CSV line per row plus a title and column header per report type.
 * CsvResFileReportSection is the resource section that implementations read.
 */
package com.minezo.iwss.report;

public interface IWSSReport
{
	public static final String CsvResFileReportSection="csv_header"; 

	public String generateCSV(int reportType, String delimiter, String dateFormatString);	
	public String generateTitle(int reportType);
	public String generateHeader(int reportType, String delimiter);
}
