/*
 * Holds one row of a site or URL activity report, such as a URL with its hit, block and unblock
 * counts, an optional category, timestamp and action, and writes it as delimited text. Each
 * constructor fills only the fields its report needs, so the report type passed to generateCSV
 * must suit the constructor used: types 28 and 32 read timestamp, and 10 and 32 read category.
 * generateHeader and generateTitle read labels from the csv_header section of resource/rb_java.txt
 * under the work path, keyed by the same report type, and emit columns in the order generateCSV
 * writes them. A second pair, generateUndistinguishedCSV and generateUndistinguishedHeader,
 * produces a shorter URL, hits and category row.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportGeneration;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Most_popular_sites implements IWSSReport {
    public String url;
    public int hits;
    public int block_count;
    public int unblock_count;
    /**
     * Built from a long that generateCSV treats as seconds: it multiplies getTime() by 1000 before
     * formatting, so a stored value of 1 prints as one second after the epoch.
     */
    public Timestamp timestamp;
    static String selectedsign = null;
    /**
     * Code passed to UrlFilterLog.getActionDesc for type 28 rows; only the last constructor sets
     * it, and it is written only when block_count is positive.
     */
    public int action;
    /**
     * Normally a numeric category id as text; when it does not parse as an integer, the text
     * itself is written as the label.
     */
    public String category;
    /**
     * Value 1 means the category label comes from custom_ct_name instead of the numeric category
     * lookup.
     */
    public int categorytype;
    public String custom_ct_name;

    public Most_popular_sites() {};

    /**
     * new String on the URL, and on category in the overloads that take one, throws
     * NullPointerException for a null argument.
     */
    public Most_popular_sites(String inputUrl, int inputHits, int inputBlockCount, int inputUnblockCount)
    {
        url = new String(inputUrl);
        hits = inputHits;
        block_count = inputBlockCount;
        unblock_count = inputUnblockCount;
    }

    public Most_popular_sites(String inputUrl, String category, String inputcustom_ct_name,
    						 int inputcategorytype, int inputHits, int inputBlockCount, int inputUnblockCount)
    {
        url = new String(inputUrl);
        this.category = new String(category);
        hits = inputHits;
        block_count = inputBlockCount;
        unblock_count = inputUnblockCount;
        categorytype = inputcategorytype;
        custom_ct_name = inputcustom_ct_name;
    }

    /**
     * Leaves categorytype at 0, so unless the field is set later, rows built here resolve category
     * through the numeric lookup or fall back to its raw text.
     */
    public Most_popular_sites(String inputUrl, String category, int inputHits, int inputBlockCount, int inputUnblockCount, long inputTimestamp)
    {
        url = new String(inputUrl);
        this.category = new String(category);
        hits = inputHits;
        block_count = inputBlockCount;
        unblock_count = inputUnblockCount;
        timestamp = new Timestamp(inputTimestamp);
    }

    public Most_popular_sites(String inputUrl, String category, String inputcustom_ct_name, 
    				int inputcategorytype, int inputHits, int inputBlockCount, 
    				int inputUnblockCount, long inputTimestamp)
    {
        url = new String(inputUrl);
        this.category = new String(category);
        hits = inputHits;
        block_count = inputBlockCount;
        unblock_count = inputUnblockCount;
        timestamp = new Timestamp(inputTimestamp);
        categorytype = inputcategorytype;
        custom_ct_name = inputcustom_ct_name;
    }

    public Most_popular_sites(String inputUrl, int inputHits, int inputBlockCount, int inputUnblockCount, long inputTimestamp, int inputAction)
    {
        url = new String(inputUrl);
        hits = inputHits;
        block_count = inputBlockCount;
        unblock_count = inputUnblockCount;
        timestamp = new Timestamp(inputTimestamp);
        action = inputAction;
    }

    /**
     * Chooses columns by report type, each followed by the delimiter. Types 12 and 29 write url
     * and hits; 28 writes date, action and url; 32 writes date, category and url. Any other type
     * writes url, block, unblock and hit counts, plus the category for type 10. The date pattern
     * is compiled on every call, even for types that print no date, so an invalid pattern throws
     * IllegalArgumentException for all of them.
     */
    public String generateCSV(int reportType, String delimiter,
                              String dateFormatString)
    {
        StringBuffer logEntryBuffer = new StringBuffer();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition fieldpos = new FieldPosition(0);

        if (reportType == 12) {

            logEntryBuffer.append(url);
            logEntryBuffer.append(delimiter);

            logEntryBuffer.append(hits);
            logEntryBuffer.append(delimiter);
        }
        else if (reportType == 28)
        {
            //Date: 日期Blocked: 是否blocked URL: URL
            Date thisdate = new Date(timestamp.getTime() * 1000);
            // Appends the formatted date directly into the buffer; FieldPosition(0) only records a
            // field's position and does not change the text.
            dateFormatter.format(thisdate, logEntryBuffer, fieldpos);
            logEntryBuffer.append(delimiter);

            // Rows without blocks get a single space instead of an action description; with
            // blocks, the action code is turned into a localized description.
            if (block_count > 0) {
                logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(UrlFilterLog.getActionDesc(action)));
            }
            else {
                logEntryBuffer.append(" ");
            }
            logEntryBuffer.append(delimiter);

            logEntryBuffer.append(url);
            logEntryBuffer.append(delimiter);
        }
        else if (reportType == 29)
        {
            logEntryBuffer.append(url);
            logEntryBuffer.append(delimiter);
            logEntryBuffer.append(hits);
            logEntryBuffer.append(delimiter);
        }
        else if (reportType == 32) {
            //Date: 日期Category: 網站類別 URL: URL
            Date thisdate = new Date(timestamp.getTime() * 1000);
            dateFormatter.format(thisdate, logEntryBuffer, fieldpos);
            logEntryBuffer.append(delimiter);

            String categoryString = null;
            try {
            	// Here categorytype is checked before parsing, so a custom category (type 1) shows
            	// custom_ct_name even if category is not numeric; otherwise a non-numeric category
            	// falls back to its own text.
            	if (categorytype == 1)
            		categoryString = custom_ct_name;
            	else {
            		int categoryNum = Integer.parseInt(category);
                	categoryString =
                    	ReportGeneration.staticGetUrlCategory(categoryNum);
            	}
            } catch (NumberFormatException e) {
                categoryString = new String(category);
            }
                    
            logEntryBuffer.append(categoryString);
            logEntryBuffer.append(delimiter);
			            
            logEntryBuffer.append(url);
            logEntryBuffer.append(delimiter);
        }
        else {
            logEntryBuffer.append(url);
            logEntryBuffer.append(delimiter);

            logEntryBuffer.append(block_count);
            logEntryBuffer.append(delimiter);

            logEntryBuffer.append(unblock_count);
            logEntryBuffer.append(delimiter);

            logEntryBuffer.append(hits);
            logEntryBuffer.append(delimiter);

            if (reportType == 10) {
                String categoryString = null;
                try {
                	// Parsing happens before the categorytype test, so unlike type 32 a
                	// non-numeric category is written as raw text even when categorytype is 1; for
                	// example, category abc with categorytype 1 gives abc, not custom_ct_name.
                	int categoryNum = Integer.parseInt(category);
                	if (categorytype == 1)
                		categoryString = custom_ct_name;
                	else
                		categoryString =
                    		ReportGeneration.staticGetUrlCategory(categoryNum);
                } catch (NumberFormatException e) {
                    categoryString = new String(category);
                }

                logEntryBuffer.append(categoryString);
                logEntryBuffer.append(delimiter);
            }
        }
        return(logEntryBuffer.toString());
    }

    /**
     * Writes url, hits and category, the column order generateUndistinguishedHeader emits for type
     * 10, leaving out block counts. dateFormatString is still compiled into a formatter, but no
     * date is written.
     */
    public String generateUndistinguishedCSV(String delimiter,
            String dateFormatString)
    {
        StringBuffer logEntryBuffer = new StringBuffer();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition fieldpos = new FieldPosition(0);
		logEntryBuffer.append(url);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(hits);
        logEntryBuffer.append(delimiter);

        String categoryString = null;
        try {
        	// Same parse-first rule as the type 10 branch of generateCSV.
        	int categoryNum = Integer.parseInt(category);
        	if (categorytype == 1)
        		categoryString = custom_ct_name;
        	else
        		categoryString =
            		ReportGeneration.staticGetUrlCategory(categoryNum);
        } catch (NumberFormatException e) {
            categoryString = new String(category);
        }

        logEntryBuffer.append(categoryString);
        logEntryBuffer.append(delimiter);
        return (logEntryBuffer.toString());
    }

     /**
      * Only type 10 yields columns; any other type returns an empty string. Labels are appended
      * without a null check, so a lookup that returned null would appear as the text null, since
      * StringBuffer writes null that way.
      */
     public String generateUndistinguishedHeader(int reportType,
             String delimiter)
     {
       StringBuffer logEntryBuffer = new StringBuffer();
       String urlHeader = null;
       String timestampHeader = null;
       String hitsHeader = null;
       String blockCountHeader = null;
       String unblockCountHeader = null;
       String categoryHeader = null;

       try {
         IWSSINI javaini = new IWSSINI(
             IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
         //undistinguished and most popular sites
         if (reportType == 10) {
             urlHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Url_Site");
             hitsHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Hits_Site");
             categoryHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Category");

             logEntryBuffer.append(urlHeader);
             logEntryBuffer.append(delimiter);

             logEntryBuffer.append(hitsHeader);
             logEntryBuffer.append(delimiter);

             logEntryBuffer.append(categoryHeader);
             logEntryBuffer.append(delimiter);
         }
       } catch (Exception e) {
         e.printStackTrace();
       }

       return (logEntryBuffer.toString());
    }

  /**
   * Each branch looks up its labels and appends them in the column order generateCSV uses for that
   * type; types other than 10, 12, 28, 29 and 32 give an empty string. Unlike the Most_blocks
   * header, labels here are appended without checking for null or empty values.
   */
  public String generateHeader(int reportType,String delimiter)
  {
        StringBuffer logEntryBuffer = new StringBuffer();
    String urlHeader = null;
    String timestampHeader = null;
    String hitsHeader = null;
    String blockCountHeader = null;
    String unblockCountHeader = null;
    String categoryHeader = null;

    try {
      IWSSINI javaini = new IWSSINI(
          IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

      if (reportType == 10) {
          urlHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Url_Site");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Hits_Site");
          blockCountHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Block_Site");
          unblockCountHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Unblock_Site");
          categoryHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Category");
    
          logEntryBuffer.append(urlHeader);
          logEntryBuffer.append(delimiter);
    
          logEntryBuffer.append(blockCountHeader);
          logEntryBuffer.append(delimiter);
    
          logEntryBuffer.append(unblockCountHeader);
          logEntryBuffer.append(delimiter);
    
          logEntryBuffer.append(hitsHeader);
          logEntryBuffer.append(delimiter);
    
          logEntryBuffer.append(categoryHeader);
          logEntryBuffer.append(delimiter);
      }
      else if (reportType == 12) {
        urlHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Url_SearchEngine");
        hitsHeader = javaini.GetKeyValue("csv_header", "MostPopularSites_Hits_SearchEngine");

        logEntryBuffer.append(urlHeader);
        logEntryBuffer.append(delimiter);

        logEntryBuffer.append(hitsHeader);
        logEntryBuffer.append(delimiter);
      }
      else if (reportType == 28)
      {
          urlHeader = javaini.GetKeyValue("csv_header", "Peruser_URL_visited_url");
          String blockedHeader = javaini.GetKeyValue("csv_header", "Peruser_URL_visited_blocked");
          String dateHeader = javaini.GetKeyValue("csv_header", "Peruser_URL_visited_date");
          
          logEntryBuffer.append(dateHeader);
          logEntryBuffer.append(delimiter);
          
          logEntryBuffer.append(blockedHeader);
          logEntryBuffer.append(delimiter);
          
          logEntryBuffer.append(urlHeader);
          logEntryBuffer.append(delimiter);
      }
      else if (reportType == 29)
      {
          urlHeader = javaini.GetKeyValue("csv_header", "Peruser_Most_Popular_Sites_Url");
          hitsHeader = javaini.GetKeyValue("csv_header", "Peruser_Most_Popular_Sites_Hits");
	      
          logEntryBuffer.append(urlHeader);
          logEntryBuffer.append(delimiter);
          
          logEntryBuffer.append(hitsHeader);
          logEntryBuffer.append(delimiter);
      }
      else if (reportType == 32){
      	String dateHeader = javaini.GetKeyValue("csv_header", "Peruser_Url_Activity_User_Date");
      	categoryHeader = javaini.GetKeyValue("csv_header", "Peruser_Url_Activity_User_Category");
      	urlHeader = javaini.GetKeyValue("csv_header", "Peruser_Url_Activity_User_Url");
          
 		logEntryBuffer.append(dateHeader);
      	logEntryBuffer.append(delimiter);
      	
      	logEntryBuffer.append(categoryHeader);
      	logEntryBuffer.append(delimiter);
      	
      	logEntryBuffer.append(urlHeader);
      	logEntryBuffer.append(delimiter);
      }
    } catch (Exception e) {
      // Lookups in each branch finish before any append, so a failure during them is printed and
      // an empty string is returned.
      e.printStackTrace();
    }

    return(logEntryBuffer.toString());
  }

    /**
     * Returns the title looked up for types 10, 12, 28, 29 and 32 as is; other types, and any
     * exception, give an empty string.
     */
    public String generateTitle(int reportType)
    {
        String result = null;

        try {
            IWSSINI javaini = new IWSSINI(
                    IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

            if (reportType == 10) {
                result = javaini.GetKeyValue("csv_header", "MostPopularSites_Title_Site");
            }
            else if (reportType == 12)
            {
                result = javaini.GetKeyValue("csv_header", "MostPopularSites_Title_SearchEngine");
            }
            else if (reportType == 28)
            {
                result = javaini.GetKeyValue("csv_header", "Peruser_URL_visited_Title");
            }
            else if (reportType == 29)
            {
                result = javaini.GetKeyValue("csv_header", "Peruser_Most_Popular_Sites_Title");
            }
            else if (reportType == 32)
            {
                result = javaini.GetKeyValue("csv_header", "Peruser_Url_Activity_User_Title");
            }
            else
                result = "";
        } catch (Exception e) {
            result = "";
        }

        return(result);
    }

}
