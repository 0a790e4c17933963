/*
 * Lists the regular files in the diagnostic report folder and returns them sorted by name as rows
 * of [file name, size]. The folder comes from key ReportPath in section Common of
 * diagnostic_tool.ini under the work path. The method returns null when the ini cannot be opened,
 * the key is missing, the path is not a directory or it holds no files.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
* 
*   Generate the list of files in the diagnostic report folder
* 
**/

public class DiagnosticReportList {

  /**
   * Shared by all instances and formatted in the default locale; the constructor caps it at two
   * fraction digits.
   */
  private static NumberFormat nformat = NumberFormat.getInstance();

  public DiagnosticReportList() {
    nformat.setMaximumFractionDigits(2);
  }

  public String[][] getFileNames() {
    IWSSINI pini = null;
    String[][] list = null;
    String reportPath = null;
    Vector tempVec = new Vector();
    Map tempMapLen = new HashMap();
    
    try {
      pini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator
                         + "diagnostic_tool.ini");
      
    } catch (Exception e) {
      e.printStackTrace();
    }

    // If opening the ini failed, pini is null, tempVec stays empty and null is returned.
    if (pini != null) {
      reportPath = pini.GetKeyValue("Common", "ReportPath");
      if (reportPath != null) {
        File reportDir = new File(reportPath);
        if (reportDir.isDirectory()) {
          File [] fList = reportDir.listFiles();
          if (fList != null && fList.length > 0) {
            for (int i=0; i<fList.length; i++) {
              if (!fList[i].isDirectory()) {
                tempVec.add(fList[i].getName());
                tempMapLen.put(fList[i].getName(), new Long(fList[i].length()));
              }
            }
          }
        }
      }
    }

    if (tempVec.size()>0) {
      // Natural String order, so names sort case-sensitively.
      Collections.sort(tempVec);
      list =  new String[tempVec.size()][2];
      for(int j=0; j<tempVec.size(); j++) {
        list[j][0] = (String)tempVec.get(j);
        Long sizeObj = (Long)tempMapLen.get((String)tempVec.get(j));
        String sizeStr = null;
        double sizeK =  0;
        if(sizeObj != null) {
          // Bytes become kilobytes, e.g. 1536 bytes gives "[1.5K]" and 1000 bytes gives "[0.98K]".
          sizeK = sizeObj.doubleValue()/1024;
        }
        String sizeKStr = nformat.format(sizeK);
        sizeStr =  "[" + sizeKStr + "K]";
        list[j][1] = sizeStr;
      }
    }
    return list;
  }
  
}
