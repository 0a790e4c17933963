/*
 * Static helpers for DCS handling. One checks whether a host, port and GUID triple appears in the
 * configured DCS server list. Two others look up register error and cleanup action texts in the
 * rb_java_dcs.txt resource under the work path. Each call reads its file anew, with no shared
 * state.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DCSUtil
{
  public DCSUtil() {  }

  /**
   * Returns true only when some itemlist entry's first three non-blank words equal hostname, port
   * and GUID, compared case-insensitively. Any null argument or any listed exception while loading
   * the list gives false.
   */
  public static boolean IsInDCSServerlist(String hostname, String portnum, String guid)
  {
    if((hostname==null) || (portnum==null) || (guid==null))
      return false;

    IWSSXML      listxml = null;

    try {
      // The list file path comes from the dcs_list key of the DCS section; the second argument is
      // passed as given to SecurityConfig.
      SecurityConfig serverlist = new SecurityConfig(IWSSInfo.GetKeyValue("DCS","dcs_list"),
                                                   3);
      listxml = serverlist.GetConfigXML();
    } catch (ParserConfigurationException e1) {
      System.out.println("error in cgiLog: "+e1.toString());
      return false;
    } catch (SAXException e2) {
      System.out.println("error in cgiLog: "+e2.toString());
      return false;
    } catch (IOException e3) {
      System.out.println("error in cgiLog: "+e3.toString());
      return false;
    }
  
    for(int i=0; i<listxml.GetLength("itemlist"); i++)
    {
      String oneline = listxml.GetValueByIndex("itemlist",i);
      String[] ipport = oneline.split(" ");
      String ipstr = "";
      String portstr = "";
      String guidstr = "";
      for(int j=0; j<ipport.length; j++)
      {
        if((ipport[j].compareToIgnoreCase("") != 0) && (ipstr.compareToIgnoreCase("") == 0))
        {
          ipstr = ipport[j];
        }
        else if((ipport[j].compareToIgnoreCase("") != 0) && (portstr.compareToIgnoreCase("") == 0))
        {
          portstr = ipport[j];
        }
        else if((ipport[j].compareToIgnoreCase("") != 0) && (guidstr.compareToIgnoreCase("") == 0))
        {
          // The triple is tested once the third non-blank word is read. Later words are ignored,
          // and an entry with fewer than three words never matches.
          guidstr = ipport[j];
          if((portstr.compareToIgnoreCase(portnum) == 0) &&
             (ipstr.compareToIgnoreCase(hostname) == 0) &&
             (guidstr.compareToIgnoreCase(guid) == 0))
            return true;
        }
      }
    }      
    return false;
  }
  
  /**
   * Falls back to the othererror text when the key is missing or empty. If the resource cannot be
   * read, the exception's text becomes the returned message.
   */
  public static String GetRegisterError(String errorkey)
  {
    String errorstr = "";
    try {
      IWSSINI rb = new IWSSINI(IWSSUtil.CheckPathEndSlash(IWSSInfo.GetWorkPath()) + "resource" + File.separator + "rb_java_dcs.txt");
      errorstr = rb.GetKeyValue("register",errorkey);
      if((errorstr == null) || (errorstr.compareToIgnoreCase("") == 0))
        errorstr = rb.GetKeyValue("register","othererror");
    } catch (Exception e) {
      errorstr = e.toString();
    }
    return errorstr;
  }
  
  /**
   * Maps 3 to clean_success, 4 to clean_fail and every other value to connection_fail, then reads
   * that key from the cleanupaction section. A missing key gives "Unknown"; a read failure is only
   * printed and leaves the empty string.
   */
  public static String GetCleanupAction(int action_value)
  {
    String actionstr = "";
    String actionkey = "";
    if(action_value==3)
      actionkey = "clean_success";
    else if(action_value==4)
      actionkey = "clean_fail";
    else
      actionkey = "connection_fail";

    try {
      IWSSINI rb = new IWSSINI(IWSSUtil.CheckPathEndSlash(IWSSInfo.GetWorkPath()) + "resource" + File.separator + "rb_java_dcs.txt");
      actionstr = rb.GetKeyValue("cleanupaction",actionkey);
      if(actionstr==null)
        actionstr = "Unknown";
    } catch (Exception e) {
      System.out.println("error in DCSUtil.GetCleanupAction(): " + e.toString());
    }
    return actionstr;
  }
}
