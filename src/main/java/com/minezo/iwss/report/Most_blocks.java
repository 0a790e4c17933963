/*
 * Holds one row of a ranked count report (a name, a hit count and an optional extra count) and
 * turns it into delimited text. generateCSV writes the row. generateHeader and generateTitle look
 * up column labels and the report title in the csv_header section of resource/rb_java.txt under
 * the work path, choosing keys by the same integer report type. Each lookup opens that file anew,
 * so nothing is cached between calls. Each line generateCSV writes, and each non-empty header,
 * ends with a trailing delimiter, and unknown report types yield an empty header or title.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

public class Most_blocks implements IWSSReport {
    public String name;
    public int type;
    public int hits;
    /**
     * Second count, written only for report types 41, 42, 45 and 46, placed between the name and
     * the hits.
     */
    public int extradata;
    int report_type;


    public Most_blocks() {
    };

    /**
     * new String(inputName) throws NullPointerException when inputName is null, so a missing name
     * fails here rather than when the row is written.
     */
    public Most_blocks(String inputName, int inputHits, int inputType, int inputextra)
    {
        name = new String(inputName);
        hits = inputHits;
        extradata = inputextra;
        type = inputType;
    }

    /**
     * Builds the name, the optional extradata, then hits, each followed by the delimiter;
     * dateFormatString is not used. For example, type 42 with name example.com, extradata 5, hits
     * 7 and a comma delimiter gives example.com,5,7, with the trailing comma.
     */
    public String generateCSV(int reportType, String delimiter,
                              String dateFormatString)
    {
        StringBuffer logEntryBuffer = new StringBuffer();

        // category reports show the localized category name
        if ((reportType == 4) ||
            (reportType == 41) ||
            (reportType == 35)) {
            logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(name));
        } else if (reportType == 3) {
            // For type 3 the names None and group, compared ignoring case, are merged under one
            // localized All Others label; any other name is written as stored.
            if ((name.compareToIgnoreCase("None") != 0) &&
                (name.compareToIgnoreCase("group") != 0)){
                logEntryBuffer.append(name);
            }
            else {
                logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr("All Others"));
            }
        } else {
            logEntryBuffer.append(name);
        }
        logEntryBuffer.append(delimiter);

        // warned reports carry an extra count column
        if ((reportType == 41)||
            (reportType == 45) || (reportType == 42)||
            (reportType == 46)) {
            // The extra count comes before hits, so the row order for these types is name,
            // extradata, hits.
            logEntryBuffer.append(extradata);
            logEntryBuffer.append(delimiter);
        }

        logEntryBuffer.append(hits);
        logEntryBuffer.append(delimiter);
        return(logEntryBuffer.toString());
    }

  /**
   * Picks the name and hits label keys for the report type, and several type pairs share keys,
   * such as 35 and 39 or 41 and 45. Types without a case leave both labels null, and the method
   * then returns an empty string.
   */
  public String generateHeader(int reportType,String delimiter)
  {
        StringBuffer logEntryBuffer = new StringBuffer();
    String nameHeader = null;
    String hitsHeader = null;
    String extraHeader = null;

    try {
      IWSSINI javaini = new IWSSINI(
          IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

      switch (reportType) {
        case 2:
                nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Name_User");
                hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Hits_User");
              break;

        case 3:
          nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Name_Group");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Hits_Group");
          break;
        case 4:
          nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Name_Category");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Hits_Category");
          break;
        case 5:
          nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Name_MMC");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Hits_MMC");
          break;
        case 6:
          nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Name_Site");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Hits_Site");
          break;
        case 27:
          nameHeader = javaini.GetKeyValue("csv_header", "Tunnel_Trap_Report_Name");
          hitsHeader = javaini.GetKeyValue("csv_header", "Tunnel_Trap_Report_Hits");
          break;
        case 30:
          nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Url_Categories_User_Name");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Url_Categories_User_Hits");
          break;
        case 31:
          nameHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Urls_User_Name");
          hitsHeader = javaini.GetKeyValue("csv_header", "MostBlocks_Urls_User_Hits");
      	  break;
      	case 35:
      	case 39:
      		nameHeader = javaini.GetKeyValue("csv_header", "MostMonitor_Name_Category");
      		hitsHeader = javaini.GetKeyValue("csv_header", "Common_Monitor");
      		break;
      	case 36:
      	case 40:
      		nameHeader = javaini.GetKeyValue("csv_header", "MostMonitor_Name_Site");
      		hitsHeader = javaini.GetKeyValue("csv_header", "Common_Monitor");
      		break;
      	case 41:
      	case 45:
           nameHeader = javaini.GetKeyValue("csv_header", "MostWarned_Name_Category");
           hitsHeader = javaini.GetKeyValue("csv_header", "Common_Warned_Continue");
           extraHeader = javaini.GetKeyValue("csv_header", "Common_Warned");
      	  break;
      	case 42:
      	case 46:
           nameHeader = javaini.GetKeyValue("csv_header", "MostWarned_Name_Site");
           hitsHeader = javaini.GetKeyValue("csv_header", "Common_Warned_Continue");
           extraHeader = javaini.GetKeyValue("csv_header", "Common_Warned");
      	  break;

      }

      // Both labels must be non-null and non-empty or nothing is written. The extra label is
      // appended third only when it too is present, so types without one produce two columns.
      if ((nameHeader != null) && !nameHeader.equals("") &&
          (hitsHeader != null) && !hitsHeader.equals("")) {
        logEntryBuffer.append(nameHeader);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(hitsHeader);
        logEntryBuffer.append(delimiter);

        if ((extraHeader != null) && !extraHeader.equals("")) {
          logEntryBuffer.append(extraHeader);
          logEntryBuffer.append(delimiter);
        }

      }

    } catch (Exception e) {
      // Any failure, such as loading the resource file, is printed and the buffer is returned as
      // is; because appends start only after all lookups, a failed lookup leaves it empty.
      e.printStackTrace();
    }

    return(logEntryBuffer.toString());
  }

    /**
     * Maps each report type to its own title key, including separate keys for 39, 40, 45 and 46,
     * which share header keys. Any other type, or any exception, gives an empty string, and a
     * found value is returned without the null or empty check that generateHeader applies.
     */
    public String generateTitle(int reportType)
    {
        String result = null;

        try {
            IWSSINI javaini = new IWSSINI(
                    IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

            switch (reportType) {
                case 2:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Title_User");
                    break;

                case 3:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Title_Group");
                    break;
                case 4:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Title_Category");
                    break;
                case 5:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Title_MMC");
                    break;
                case 6:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Title_Site");
                    break;
                case 27:
                    result = javaini.GetKeyValue("csv_header", "Tunnel_Trap_Report_Title");
                    break;
                case 30:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Url_Categories_User_Title");
                    break;
                case 31:
                    result = javaini.GetKeyValue("csv_header", "MostBlocks_Urls_User_Title");
                    break;
                case 35:
                	result = javaini.GetKeyValue("csv_header", "MostMonitor_Title_Category");
                	break;
                case 36:
                	result = javaini.GetKeyValue("csv_header", "MostMonitor_Title_Site");
                	break;	
                case 39:
                	result = javaini.GetKeyValue("csv_header", "MostMonitor_Url_Categories_User_Title");
                	break;
                case 40:
                	result = javaini.GetKeyValue("csv_header", "MostMonitor_Urls_User_Title");
                	break;
                case 41:
                     result = javaini.GetKeyValue("csv_header", "MostWarned_Title_Category");
                     break;
                case 42:
                     result = javaini.GetKeyValue("csv_header", "MostWarned_Title_Site");
                     break;	
                case 45:
                     result = javaini.GetKeyValue("csv_header", "MostWarned_Url_Categories_User_Title");
                     break;
                case 46:
                     result = javaini.GetKeyValue("csv_header", "MostWarned_Urls_User_Title");
                     break;
                default: 
                	result = "";
                	break;
            }

        } catch (Exception e) {
            result = "";
        }

        return(result);
    }

}
