/*
 * Builds a CSV report in a temporary file. A constructor creates the file and fixes the delimiter,
 * date pattern and character set; callers then append to it and finally read its path or copy it
 * out. Every writer opens the file in append mode, encodes its text with the configured character
 * set and adds the byte count to a running size, so the order of calls is the order of sections in
 * the file. A typical sequence is highlights, then constructReportFile for title, header and rows,
 * then generateScheduleRptCSV or GetTmpFile.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 *  usage: Call the constructFile to construct the CSV file and GetTmpFile() to get the CSV file filename
 *         example:
 *         CSVConstructor tmpCSV = new CSVConstructor();
 *         tmpCSV.constructFile(logvector);
 *         file1 = tmpCSV.GetTmpFile();
 *         tmpCSV = null;
 */
public class CSVConstructor {
	/* URL Report predefine report type*/
	public static final int RISKIEST_URL_BY_VIRUS = 0;
	/**
	 * These report type codes are passed unchanged to generateTitle, generateHeader and each
	 * entry's generateCSV, so their numeric values, not only their names, must agree with what
	 * those methods expect.
	 */
	public static final int	RISKIEST_URL_BY_USER = 1;
	public static final int MOST_VIOLATION_BY_USER = 2;
	public static final int	MOST_VIOLATION_BY_GROUP = 3;
	public static final int	MOST_BLOCKED_CATEGORIES = 4;
	public static final int MOST_BLOCKED_APPLETS = 5;
	public static final int	MOST_BLOCKED_URLS = 6;
	public static final int	MOST_BLOCKED_URLS_DAY = 7;
	public static final int	MOST_BLOCKED_URLS_HOUR = 8;
	public static final int	MOST_ACTIVE_USERS = 9;
	public static final int MOST_POPULAR_URLS = 10;
	public static final int	MOST_POPULAR_DOWNLOADS = 11;
	public static final int	MOST_POPULAR_SEARCH_ENGINES = 12;
	public static final int	DAILY_TRAFFIC_REPORT = 13;
	public static final int	ACTIVITY_LEVEL_DAY = 14;
	public static final int	ACTIVITY_LEVEL_HOUR = 15;
	public static final int	GRAYWARE_CATEGORY = 16;
	public static final int	GRAYWARE_DETECTION = 17;
	public static final int	GRAYWARE_USER = 18;
	public static final int	THREAT_SUMMARY_WEEK = 20;
	public static final int THREAT_SUMMARY_DAY = 21;
	public static final int CLEANUP_SUBTYPE = 22;
	public static final int CLEANUP_VIRUSNAME = 23;
	public static final int CLEANUP_IPADDRESS = 24;
	public static final int MOST_POPULAR_CATEGORIES = 25;
	public static final int TUNNEL_TRAP_REPORT = 27;
	/**
	 * The codes are not consecutive: PER_USER_REPORT takes 19, which falls between GRAYWARE_USER
	 * and THREAT_SUMMARY_WEEK, and no constant here takes 26, so any code that loops over a range
	 * of values would meet gaps.
	 */
	public static final int PER_USER_REPORT = 19;
	public static final int PER_USER_URL_VISITED = 28;


	/* per user report data types */
	public static final int MOST_POPULAR_SITES_USER_VISITS = 29;
	public static final int MOST_BLOCKED_URL_CATEGORIES_USER = 30;
	public static final int MOST_BLOCKED_URLS_USER = 31;
	public static final int URL_ACTIVITY_USER = 32;					/* For URL */
	public static final int URL_MOST_ACTIVE_USER = 33;				/* For URL */
	public static final int URL_MOST_ACTIVE_URL = 34;				/* For URL */
	/* monitor URL Report */
	public static final int MOST_MONITORED_CATEGORIES = 35;
	public static final int MOST_MONITORED_URLS = 36;
	public static final int URL_MOST_MONITOR_USER = 37;
	public static final int URL_MOST_MONITOR_URL = 38;
	public static final int MOST_MONITORED_URL_CATEGORIES_USER = 39;
	public static final int MOST_MONITORED_URLS_USER = 40;
	/* Warned URL Report */
	public static final int MOST_WARNED_CATEGORIES = 41;
	public static final int MOST_WARNED_URLS = 42;
	public static final int URL_MOST_WARNED_USER  = 43;
	public static final int URL_MOST_WARNED_URL = 44;
	public static final int MOST_WARNED_URL_CATEGORIES_USER = 45;
	public static final int MOST_WARNED_URLS_USER = 46;
	/* AppControl Report */
	public static final int MOST_TOP_PROTOCOL_USED = 47;
	public static final int MOST_TOP_ACTIVE_USER = 48;
	/* HTTP INSPECTION Report */
	public static final int MOST_HTTP_INSPECTION_BLOCKED_USERS = 49;
	public static final int MOST_HTTP_INSPECTION_MONITORED_USERS = 50;
	
	/* BOT Report */
	public static final int MOST_DETECTED_BOTS = 62;
	public static final int MOST_BOT_INFECTED_USERS = 63;
	
	/* Most Violations Report */
	public static final int MOST_VIOLATIONS_APP_ACTIVEX_POLICY = 51;
	public static final int MOST_VIOLATIONS_APP_CONTROL_POLICY = 52;
	public static final int MOST_VIOLATIONS_ACCESS_QUOTA_POLICY = 53;
	public static final int MOST_VIOLATIONS_DLP_POLICY = 54;
	public static final int MOST_VIOLATIONS_FTP_SCAN_POLICY = 55;
	public static final int MOST_VIOLATIONS_HTTP_INSPECTION_POLICY = 56;
	public static final int MOST_VIOLATIONS_HTTP_MALWARE_POLICY = 57;
	public static final int MOST_VIOLATIONS_HTTPS_DESCRYPTION_POLICY = 58;
	public static final int MOST_VIOLATIONS_URL_FILTERING_POLICY = 59;
	
	/*DLP Report */
	public static final int MOST_DLP_BLOCKED_USERS = 60;
	public static final int MOST_DLP_MONITORED_USERS = 61;
	
	/**
	 * Initial value of currentReportType; it matches no switch case, so constructFile run before a
	 * type is set writes no title or header.
	 */
	public static final int NO_REPORT_TYPE_SELECTED = -1;
	
	/**
	 * Static and shared by every instance; it is copied into the UrlCategory_Report header object
	 * for the URL_MOST_* types, so it must be set before constructFile runs for those types.
	 */
	public static String m_strCategoryName = "";
	
	/**
	 * @uml.property  name="logPath"
	 */
	private String logPath;
	/**
	 * @uml.property  name="logFilename"
	 */
	private String logFilename;

	/**
	 * used delimiter between each object
	 * @uml.property  name="logDelimiter"
	 */
	private String logDelimiter;


	/**
	 * @uml.property  name="dateFormatString"
	 */
	private String dateFormatString; // used the date format in the log

	// character set
	/**
	 * @uml.property  name="characterFormat"
	 */
	private String characterFormat;


	/**
	 * Every written section ends with a bare line feed, with no carriage return, whatever the
	 * delimiter or character set.
	 */
	final private String NEWLINE = "\n";
	final private String DEFAULT_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
	final private String DEFAULT_CHAR_FORMAT = "utf-8";

	/**
	 * @uml.property  name="filesize"
	 */
	private int filesize;

	/**
	 * @uml.property  name="distinguishedTrafficFlag"
	 */
	private boolean distinguishedTrafficFlag;

	/**
	 * @uml.property  name="currentReportType"
	 */
	private int currentReportType;


	/**
	 * A null or empty dateFormat falls back to DEFAULT_DATE_FORMAT; the temp file is created here,
	 * so every instance owns a distinct file from construction on.
	 */
	public CSVConstructor(String delimiter, String dateFormat)  {
		logDelimiter = new String(delimiter);
		// compareToIgnoreCase against the empty string is zero only for an empty string, so the
		// test means a non-empty pattern was given.
		if (dateFormat != null && dateFormat.compareToIgnoreCase("") != 0)
			dateFormatString = new String(dateFormat);
		else
			dateFormatString = new String(DEFAULT_DATE_FORMAT);
		// The boolean result of Createtmplogfile is ignored; on failure logPath stays null, and
		// later writes fail inside their own try blocks.
		Createtmplogfile();
		filesize = 0;
		distinguishedTrafficFlag = false;
		currentReportType = NO_REPORT_TYPE_SELECTED;
		SetCharacterFormat();
	}

	/**
	 * Same setup as the two-argument constructor, with the delimiter fixed to a comma.
	 */
	public CSVConstructor(String dateFormat)  {
		logDelimiter = new String(",");
		Createtmplogfile();
		if (dateFormat != null && dateFormat.compareToIgnoreCase("") != 0)
			dateFormatString = new String(dateFormat);
		else
			dateFormatString = new String(DEFAULT_DATE_FORMAT);
		filesize = 0;
		distinguishedTrafficFlag = false;
		currentReportType = NO_REPORT_TYPE_SELECTED;
		SetCharacterFormat();
	}

	/**
	 * Comma delimiter and the default date pattern, for example 03/05/2024 02:07:09 PM style
	 * output.
	 */
	public CSVConstructor()  {
		logDelimiter = new String(",");
		Createtmplogfile();
		dateFormatString = new String(DEFAULT_DATE_FORMAT);
		filesize = 0;
		distinguishedTrafficFlag = false;
		currentReportType = NO_REPORT_TYPE_SELECTED;
		SetCharacterFormat();
	}
	
	/**
	 * Reads the csvcharformat key of the Common section; this runs in every constructor, so the
	 * setting is fixed per instance unless this method is called again.
	 */
	public String SetCharacterFormat()
	{
		try
		{
        	// The value names the encoding handed to String.getBytes in every writer, so an
        	// unknown name makes those writes throw and be caught there.
        	characterFormat = IWSSInfo.GetKeyValue("Common", "csvcharformat");
		}
		catch (Exception e)
		{
			// A lookup failure is treated like a missing key, so the file falls back to UTF-8
			// instead of failing construction.
			characterFormat = null;
			e.printStackTrace();
		}
        // Both null and empty values lead to DEFAULT_CHAR_FORMAT; the chosen name is also returned
        // to the caller.
        if (characterFormat == null || characterFormat.equals(""))
        	characterFormat = DEFAULT_CHAR_FORMAT;

        return characterFormat;
	}
	public String GetTmpFile()  { return logPath;}
	public String GetFilename()  { return logFilename;}
	/**
	 * Counts only the bytes appended through this instance, header and BOM included, not the size
	 * read back from disk.
	 */
	public int GetFileSize()  { return filesize;}

	/**
	 * delete the temp log file
	 */
	public void CleanTmpFile() {
		// Removes the file at logPath; logPath itself is kept, so GetTmpFile still returns the
		// now-deleted path.
		File tmplogfile = new File(logPath);
		if (tmplogfile != null)
			tmplogfile.delete();
	}

	/**
	 * Create the temp Log file which will used
	 *
	 *@return boolean              The result of creating temp file
	 */
	private boolean Createtmplogfile()  {
		try {
			// Create the log file
			File tmplogfile = IWSSUtil.createTempFile_iwss("iwsslogcsv", ".csv");
			logPath = tmplogfile.getPath();
			logFilename = tmplogfile.getName();
		}  // try
		catch (Exception ioe) {
            // On failure the error is printed and logPath and logFilename keep their previous
            // values, null for a new instance.
            System.out.println("The error: " + ioe.toString());
            return false;
        }  // catch
		return true;
	} // createtmplogfile(

	public boolean getDistinguishedTrafficFlag() { return distinguishedTrafficFlag;}

    public void setDistinguishedTrafficFlag(boolean flag) { this.distinguishedTrafficFlag = flag;}

	public int getReportType() { return currentReportType;}

	/**
	 * The type stays in effect for later constructFile calls until it is set again.
	 */
	public void setReportType(int rType) { currentReportType = rType;}	
	/**
     * Add the specify user name to the bottom of file
     *
     * @param specificuser user name
     */
    public void AddUserName(String specificuser)
    {
        // The name is written as one line with no delimiter or quoting, so a name containing the
        // delimiter splits into several CSV fields.
        String          input_username = specificuser + NEWLINE;

    	try	{
			// Append mode keeps everything written before; the stream is opened and closed again
			// on each call.
			FileOutputStream fout = new FileOutputStream(logPath, true);
            byte[] buffer = input_username.getBytes(characterFormat);
			fout.write(buffer, 0, buffer.length );
			filesize = filesize + buffer.length;
            fout.close();
		}
		catch(Exception ee) {
			// A failed write is only printed; the caller gets no signal, and filesize is not
			// increased.
			System.out.println("Error from CSVConstructor.AddUserName() for per user report:" + ee.toString());
		}
    }

    
	/**
	 * A zero periodFrom means no date range: both period strings stay empty and the delegated
	 * method prints the all-dates label in both rows. For example, periodFrom 0 and periodTo 1000
	 * give two all-dates rows, because periodTo is only formatted when periodFrom is non-zero.
	 */
	public void addReportHighlights(String createBy, String serverName, String groupBy, long periodFrom, long periodTo, String chartType, String distFlag)  {	
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		String strPeriodFrom = "";
		String strPeriodTo = "";
		
		if(periodFrom != 0){		
			strPeriodFrom = dateFormatter.format(new Date(periodFrom ));
			strPeriodTo = dateFormatter.format(new Date(periodTo ));
		}
		// A single space is passed as the protocol value, and it is written only when the protocol
		// row is enabled.
		addReportHighlights(createBy, serverName, groupBy, " ", strPeriodFrom, strPeriodTo, chartType, distFlag);
			
	}
    

	/**
	 * Same as the overload above, but the caller supplies the protocol text.
	 */
	public void addReportHighlights(String createBy, String serverName, String groupBy, String protoBy, long periodFrom, long periodTo, String chartType, String distFlag)  {
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		String strPeriodFrom = "";
		String strPeriodTo = "";
		
		if(periodFrom != 0){		
			strPeriodFrom = dateFormatter.format(new Date(periodFrom ));
			strPeriodTo = dateFormatter.format(new Date(periodTo ));
		}
		addReportHighlights(createBy, serverName, groupBy, protoBy, strPeriodFrom, strPeriodTo, chartType, distFlag);
			
	}
    
    
	/**
	 * String-period form without a protocol; empty period strings select the all-dates label.
	 */
	public void addReportHighlights(String createBy, String serverName, String groupBy, String periodFrom, String periodTo, String chartType, String distFlag)  {
    	addReportHighlights(createBy, serverName, groupBy, " ", periodFrom, periodTo, chartType, distFlag);
    }
	    
    /**
     * Writes a block of label and value rows: title, column titles, created by, server, optional
     * group by, optional protocol, from, to, chart type and distinguished-traffic flag, then a
     * blank line. Each label comes from the csv_header section of the resource file, and each row
     * is label, delimiter, value.
     */
    public void addReportHighlights(String createBy, String serverName, String groupBy, String protoBy, String periodFrom, String periodTo, String chartType, String distFlag)  {
        try	{
            FileOutputStream fout = new FileOutputStream(logPath, true);
            // The resource file is read on every call; a missing key gives whatever GetKeyValue
            // returns for it, which is appended as is.
            IWSSINI         javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            StringBuffer    outputBuffer = new StringBuffer();
        	String			temp;
        	
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Title");
            outputBuffer.append(temp);
            outputBuffer.append(NEWLINE);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Description_Title");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Information_Title");
            outputBuffer.append(temp);
            outputBuffer.append(NEWLINE);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Created_By");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            outputBuffer.append(createBy);
            outputBuffer.append(NEWLINE);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Server");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            outputBuffer.append(serverName);
            outputBuffer.append(NEWLINE);
            // A null or empty groupBy leaves out the whole group-by row, not just its value.
            if (groupBy == null || groupBy.equals(""))
            {
                // No need to include GroupBy here
            }
            else
            {
	            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Group_By");
	            outputBuffer.append(temp);
	            outputBuffer.append(logDelimiter);
	            outputBuffer.append(groupBy);
	            outputBuffer.append(NEWLINE);
	        }

	        // The protocol row appears only when IWSSInfo reports HTTPS, so the number of rows in
	        // this block depends on that setting.
	        if(IWSSInfo.ISHTTPS()){
	        	temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Protocol");
		        outputBuffer.append(temp);
		        outputBuffer.append(logDelimiter);
		        outputBuffer.append(protoBy);
		        outputBuffer.append(NEWLINE);
	        }
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Report_From");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            // A null periodFrom or periodTo throws here; the exception is caught below and nothing
            // is appended, because the file is written only once, after the whole block is built.
            if (periodFrom.equals(""))
            {
            	temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Report_AllDates");
            	outputBuffer.append(temp);
            }
            else
            	outputBuffer.append(periodFrom);

            outputBuffer.append(NEWLINE);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Report_To");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            if (periodTo.equals(""))
            {
            	temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Report_AllDates");
            	outputBuffer.append(temp);
            }
            else
            	outputBuffer.append(periodTo);
            outputBuffer.append(NEWLINE);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Chart_Type");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            outputBuffer.append(chartType);
            outputBuffer.append(NEWLINE);
            temp = javaini.GetKeyValue("csv_header", "ReportHighlights_Distinguished_Block_Traffic");
            outputBuffer.append(temp);
            outputBuffer.append(logDelimiter);
            outputBuffer.append(distFlag);
            outputBuffer.append(NEWLINE);
            outputBuffer.append(NEWLINE);

            // The whole block is encoded and written at once, so a failure before this point
            // leaves the file unchanged.
            byte[] highlightBytes = outputBuffer.toString().getBytes(characterFormat);
            fout.write(highlightBytes,0, highlightBytes.length);
            filesize = filesize + highlightBytes.length;
            fout.close();
        }
        catch(Exception e) {
            System.out.println("Error from CSVConstructor.AddReportHighlights() for per user report:" + e.toString());
        }
    }
 
    /**
     * Stores the type and the flag on the instance before building; they stay set for any later
     * constructFile call.
     */
    public boolean constructReportFile(int rType, boolean distFlag, Object logEntries)
    {
    	setReportType(rType);
    	setDistinguishedTrafficFlag(distFlag);
		
    	return constructFile(logEntries);  
    }
    
	/**
	 * generate the CSV file according to the Object parameter
	 * only a Vector of log entries is accepted
	 */
	@SuppressWarnings("unchecked")
	public boolean constructFile(Object logEntries)  {
		// Holds the byte length of the most recent write; it is only used to advance filesize.
		int             byteread = 0;
       	int entryCount = 0;
        long timePassed=0;
       	Object logEntry = null;
        // The date pattern object is created here, but entries receive the pattern string and
        // format dates themselves.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition   pos = new FieldPosition(0);

        try  {
            if ( logEntries instanceof Vector)  {
                FileOutputStream fout = new FileOutputStream(logPath, true);
                // UTF-8 byte order mark
                byte[] bom = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
				// The three UTF-8 byte order mark bytes are appended on every call, whatever
				// characterFormat is, at the current end of the file, so they lead the file only
				// when nothing was written before, for example before the highlights.
				fout.write(bom, 0, 3);
				filesize += bom.length;

                // Only Vector is accepted; the cast to a raw Vector lets entries of mixed types be
                // handled one by one below.
                entryCount = ((Vector) logEntries).size();
                StringBuffer logEntryBuffer = new StringBuffer();
                IWSSReport reportHeaderObj = null;
                /**for report header*/
                switch(currentReportType)
                {
                case RISKIEST_URL_BY_VIRUS:
                case RISKIEST_URL_BY_USER:
                	reportHeaderObj = new Most_infection_hits();
                	break;
                case MOST_VIOLATION_BY_USER:
                case MOST_VIOLATION_BY_GROUP:
                case MOST_BLOCKED_CATEGORIES:
                case MOST_BLOCKED_APPLETS:
                case MOST_BLOCKED_URLS:
                     reportHeaderObj = new Most_blocks();
                    break;
                case MOST_BLOCKED_URLS_DAY:
                	reportHeaderObj = new Blocked_sites_by_week();
                	break;
                case MOST_BLOCKED_URLS_HOUR:
                	reportHeaderObj = new Blocked_sites_by_day();
                	break;
                case MOST_ACTIVE_USERS:
                	reportHeaderObj = new Most_active_users();
                	break;
                case MOST_POPULAR_URLS:
                case MOST_POPULAR_SEARCH_ENGINES:
                	reportHeaderObj = new Most_popular_sites();
                	break;
                case MOST_POPULAR_DOWNLOADS:
                	reportHeaderObj = new Popular_file_type();
                	break;
                case DAILY_TRAFFIC_REPORT:
                	reportHeaderObj = new KB_traffic_report();
                	break;
                case ACTIVITY_LEVEL_DAY:
                	reportHeaderObj = new Activity_level_week();
                	break;                	
                case ACTIVITY_LEVEL_HOUR:
                	reportHeaderObj = new Activity_level_day();
                	break;
                // The per-user report reuses the hourly activity header object.
                case PER_USER_REPORT:
                	reportHeaderObj = new Activity_level_day();
                	break;
                case GRAYWARE_CATEGORY:
                case GRAYWARE_DETECTION:
                case GRAYWARE_USER:
                	reportHeaderObj = new Spyware_Report();
                	break;
                case THREAT_SUMMARY_WEEK:
                case THREAT_SUMMARY_DAY:
                	reportHeaderObj = new ThreatSummary();
                	break;
                case CLEANUP_SUBTYPE:
        		case CLEANUP_VIRUSNAME:
        		case CLEANUP_IPADDRESS:
                	reportHeaderObj = new Cleanup_Report();
                	break;
                case MOST_POPULAR_CATEGORIES:
                	reportHeaderObj = new KeyValue();
                	break;
                 case TUNNEL_TRAP_REPORT:
                	 reportHeaderObj = new Most_blocks();	
            		break;
                case PER_USER_URL_VISITED:
                case MOST_POPULAR_SITES_USER_VISITS:
                	reportHeaderObj = new Most_popular_sites();
                	break;
                case MOST_BLOCKED_URL_CATEGORIES_USER:
                case MOST_BLOCKED_URLS_USER:
                case MOST_MONITORED_CATEGORIES:
                case MOST_MONITORED_URLS:
                case MOST_MONITORED_URL_CATEGORIES_USER:
                case MOST_MONITORED_URLS_USER:
                case MOST_WARNED_CATEGORIES:
                case MOST_WARNED_URLS:   
                case MOST_WARNED_URL_CATEGORIES_USER:
                case MOST_WARNED_URLS_USER:          	
                	reportHeaderObj = new Most_blocks();
                	break;
                case URL_ACTIVITY_USER:
                	reportHeaderObj = new Most_popular_sites();
                	break;
                case URL_MOST_ACTIVE_USER:
                case URL_MOST_ACTIVE_URL:
                case URL_MOST_MONITOR_USER:
                case URL_MOST_MONITOR_URL:
                case URL_MOST_WARNED_USER:
                case URL_MOST_WARNED_URL:                	
                	// This header object needs the category name, which is taken from the shared
                	// static field.
                	reportHeaderObj = new UrlCategory_Report();
                	((UrlCategory_Report) reportHeaderObj).strCategoryName = m_strCategoryName;
                	break;
                case MOST_TOP_PROTOCOL_USED:
                	reportHeaderObj = new AppControl_Report();
                	break;
                case MOST_TOP_ACTIVE_USER:
                	reportHeaderObj = new AppControl_Report();
                	break;
                case MOST_HTTP_INSPECTION_BLOCKED_USERS:
                case MOST_HTTP_INSPECTION_MONITORED_USERS:                	
                	reportHeaderObj = new HttpInspection_Report();
                	break;	
                default:
                	break;
                }// end of switch

                // Title and header are written only when the type matched a case; otherwise the
                // file goes straight from the BOM to the rows.
                if (reportHeaderObj != null)
                {
                	logEntryBuffer.append(reportHeaderObj.generateTitle(this.currentReportType));
                	logEntryBuffer.append(NEWLINE);
                	// Without distinguished traffic, these three types use a header variant of the
                	// matching report class; the casts hold because the switch created exactly
                	// that class for each of these types.
                	if (!distinguishedTrafficFlag && (currentReportType == MOST_POPULAR_DOWNLOADS 
                													|| currentReportType== MOST_POPULAR_URLS 
                													|| currentReportType == MOST_ACTIVE_USERS) )
                	{
                		if(currentReportType == MOST_POPULAR_DOWNLOADS)
                			logEntryBuffer.append(((Popular_file_type)reportHeaderObj).generateUndistinguishedHeader(this.currentReportType, logDelimiter));
                		else if(currentReportType == MOST_POPULAR_URLS)
                			logEntryBuffer.append(((Most_popular_sites)reportHeaderObj).generateUndistinguishedHeader(this.currentReportType, logDelimiter));
                		else if (currentReportType == MOST_ACTIVE_USERS)
                			logEntryBuffer.append(((Most_active_users)reportHeaderObj).generateUndistinguishedHeader(this.currentReportType, logDelimiter));
                	}
                	else
                		logEntryBuffer.append(reportHeaderObj.generateHeader(this.currentReportType, logDelimiter));
                	
                	logEntryBuffer.append(NEWLINE);

					String logEntryLine = logEntryBuffer.toString();
                	byte[] lineBytes = logEntryLine.getBytes(characterFormat);
                	
                	byteread = lineBytes.length;
                	fout.write(lineBytes, 0, byteread);
                	filesize +=byteread;
                	// The buffer is cleared after each write so that it can be reused for the next
                	// line without a new allocation.
                	logEntryBuffer.delete(0, logEntryBuffer.length());
                }

                // One line per entry: the entry formats itself for the current report type, and
                // the line is written before the next entry is read, so the whole report is never
                // held in memory.
                for (int i=0; i<entryCount; i++)  {
                    logEntry = ((Vector) logEntries).elementAt(i);
                    if ( logEntry instanceof IWSSLog ) {
                    	String onelinelog = ((IWSSLog) logEntry).generateCSV(currentReportType, logDelimiter, dateFormatString);
                    	// A null row from a log entry is skipped entirely, with no line feed, so
                    	// filtered entries leave no blank line.
                    	if(onelinelog == null)
                    		continue;
                    	logEntryBuffer.append( onelinelog );
                    }
                    else if ( logEntry instanceof IWSSReport ) {
                    	/*For distinguished traffic report type, no uncategorized*/
                       	if (!distinguishedTrafficFlag && 
                       		(currentReportType == MOST_POPULAR_URLS || currentReportType == MOST_POPULAR_DOWNLOADS 
                       															|| currentReportType == MOST_ACTIVE_USERS) )
                    	{
                    		if(logEntry instanceof Most_active_users)
                    			logEntryBuffer.append(((Most_active_users)logEntry).generateUndistinguishedCSV(logDelimiter, dateFormatString));
                    		else if(logEntry instanceof Most_popular_sites)
                       			logEntryBuffer.append(((Most_popular_sites)logEntry).generateUndistinguishedCSV( logDelimiter, dateFormatString));
                    		else if(logEntry instanceof Popular_file_type)
                    			logEntryBuffer.append(((Popular_file_type)logEntry).generateUndistinguishedCSV( logDelimiter, dateFormatString));
                    		else
                    			logEntryBuffer.append( ((IWSSReport) logEntry).generateCSV(currentReportType, logDelimiter, dateFormatString) );
                    	}
                    	else
                        	logEntryBuffer.append( ((IWSSReport) logEntry).generateCSV(currentReportType, logDelimiter, dateFormatString) );
                    }

					// This line feed is also written for entries that are neither IWSSLog nor
					// IWSSReport, so each such entry becomes an empty line.
					logEntryBuffer.append(NEWLINE);

					String logEntryLine = logEntryBuffer.toString();
                	byte[] lineBytes = logEntryLine.getBytes(characterFormat);
                	byteread = lineBytes.length;
                	fout.write(lineBytes, 0, byteread);
                	filesize +=byteread;
                	logEntryBuffer.delete(0, logEntryBuffer.length());
                }

				// A final empty line ends the data section; with no entries, the file holds the
				// BOM, any title and header, and this line.
				logEntryBuffer.append(NEWLINE);

				String logEntryLine = logEntryBuffer.toString();
            	byte[] lineBytes = logEntryLine.getBytes(characterFormat);
            	byteread = lineBytes.length;
            	fout.write(lineBytes, 0, byteread);
            	filesize +=byteread;
                fout.close();
            }  // if
			else
            {
                // A non-Vector argument only prints a message; nothing is written and the method
                // still returns true.
                IWSSUtil.UI_out_println("Incorrect parameter type: logEntry is supposed to be a Vector");
            } // else
        }  // try
        catch(Exception e){
			// Any failure returns false, but bytes already written stay in the file and are
			// already counted in filesize.
			e.printStackTrace();
			return false;
		}
        return true;
	}  // constructFile


    /**
     *
     * @param strRptPath		Schedule Report Destination Path
     * @return					Generate CSV Report Success or Not
     */
    public boolean generateScheduleRptCSV(String  strRptPath)
	{
        // The destination name is fixed, so an existing report.csv in that directory is the copy
        // target each time.
        String strDestFile = strRptPath + "/report.csv";

        System.out.println("prepare generate csv file:" + logPath + "  ==> " + strDestFile);

        // The temp file is deleted only after a successful copy; on failure it is kept and false
        // is returned, so the caller can retry or clean it up.
        if(IWSSUtil.CopyFile(logPath, strDestFile))
        	CleanTmpFile();
        else
        	return false;

        return true;
	}
    
    /**
     * Appends every element of data to result in order; a failure such as a null array returns
     * false, and elements added before the failure stay in result.
     */
    public static boolean copyArrayToVector(Object[] data, Vector result) {
    	boolean returnVal = true;
    	try {
    		int dataLength = data.length;
    		for (int i = 0; i < data.length; i++)
                result.add(data[i]);
    	} catch (Exception e) {
    		returnVal = false;
    	}
    	return returnVal;
    }
}  // CSVConstructor
