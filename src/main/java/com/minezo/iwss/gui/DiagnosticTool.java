/*
 * Reports the diagnostic tool as enabled only when key Enable in section Common of its ini equals
 * "1"; a missing file or key gives false.
 */
package com.minezo.iwss.gui;

import java.io.File;

public class DiagnosticTool {

  public boolean isEnabled() {
    IWSSINI      pini=null;
    String       enable = null ;
    try {
      pini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "diagnostic_tool.ini");;
    } catch (Exception e) {
       e.printStackTrace();
    }
    if (pini != null) {
      enable = pini.GetKeyValue("Common", "Enable");
    }
    if ("1".equals(enable)) {
      return true;
    } 
    return false;
  }
}
