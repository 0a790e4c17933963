/*
 * Holds one infection-count row, a name and how many infections it has, and formats it with a
 * header and title read from the csv_header section of resource/rb_java.txt under the work path.
 * Report type 0 selects the per-site labels and 1 the per-user labels.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

public class Most_infection_hits implements IWSSReport {
    public String name;
    public int infection_count;
    public int type;



    public Most_infection_hits() {
    };

    /**
     * new String(inputName) throws NullPointerException when inputName is null.
     */
    public Most_infection_hits(String inputName, int inputInfectCount, int inputType)
    {
        name = new String(inputName);
        infection_count = inputInfectCount;
        type = inputType;
    }

    /**
     * Writes the localized name and infection_count, each followed by the delimiter, for every
     * report type; neither reportType nor dateFormatString changes the output.
     */
    public String generateCSV(int reportType, String delimiter,
                              String dateFormatString)
    {
        StringBuffer logEntryBuffer = new StringBuffer();

    	logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(name));
        logEntryBuffer.append(delimiter);

        logEntryBuffer.append(infection_count);
        logEntryBuffer.append(delimiter);
        return(logEntryBuffer.toString());
    }

  public String generateHeader(int reportType,String delimiter)
  {
        StringBuffer logEntryBuffer = new StringBuffer();
    String nameHeader = null;
    String infectionCountHeader = null;

    try {
      IWSSINI javaini = new IWSSINI(
          IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

      // 0: by site, 1: by user
      if (reportType == 0) {
          nameHeader = javaini.GetKeyValue("csv_header", "MostInfectionHits_Name_Site");
          infectionCountHeader = javaini.GetKeyValue("csv_header", "MostInfectionHits_InfectionCount_Site");
      }
      else if (reportType == 1)
      {
          nameHeader = javaini.GetKeyValue("csv_header", "MostInfectionHits_Name_User");
          infectionCountHeader = javaini.GetKeyValue("csv_header", "MostInfectionHits_InfectionCount_User");
      }

      // Both labels must be non-empty or the header is empty. Types other than 0 and 1 leave them
      // null and so also give an empty header, as does any exception, which is only printed.
      if ((nameHeader != null) && !nameHeader.equals("") &&
          (infectionCountHeader != null) && !infectionCountHeader.equals("")) {
        logEntryBuffer.append(nameHeader);
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(infectionCountHeader);
        logEntryBuffer.append(delimiter);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return(logEntryBuffer.toString());
  }

    public String generateTitle(int reportType)
    {
        String result = null;

        try {
            IWSSINI javaini = new IWSSINI(
                    IWSSInfo.GetWorkPath() + "resource/rb_java.txt");

            // Returns the looked-up title unchecked for types 0 and 1; other types and failures
            // give an empty string.
            if (reportType == 0) {
                result = javaini.GetKeyValue("csv_header", "MostInfectionHits_Title_Site");
            }
            else if (reportType == 1)
            {
                result = javaini.GetKeyValue("csv_header", "MostInfectionHits_Title_User");
            }
            else
                result = "";
        } catch (Exception e) {
            result = "";
        }

        return(result);
    }



}
