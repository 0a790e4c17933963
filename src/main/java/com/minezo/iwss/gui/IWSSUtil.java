/*
 * Static helpers for a web admin console: ordering report folders by the age of their report.htm,
 * re-decoding form text, building HTML links, literal string and path editing, converting between
 * Properties and delimited strings, copying and deleting files, and launching system commands.
 * Settings come from IWSSInfo.GetKeyValue and file locations from IWSSInfo.GetWorkPath, and native
 * actions go through IWSSJNI. UI_out_println and UI_err_println print only while the Common/UIlog
 * key reads "1", and they re-read that key on each call. Most shell-level actions pass the
 * uihelper program one whole shell line as a single argument. exeBridgeCmd and exeUihelperCmd wait
 * for its exit code, while exeBeUihelperCmd does not wait. The class keeps no fields, so calls
 * share no state and need no order.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static methods and no fields; the empty public constructor creates an instance that
 * adds nothing.
 */
public class IWSSUtil {
    public IWSSUtil() {
    }

    /**
     * Returns the names ordered by the last-modified time of ReportPath + name + "/report.htm",
     * oldest first, or null for a null or empty list. A missing report.htm reads as time 0, so its
     * report sorts first. For times A=30, B=10, C=20 the list comes back as B, C, A.
     */
    public static String[] SortReportList(String ReportPath, String[] ReportList) {
        Vector ReportNameVector = new Vector();
        Vector ModifyTimeVector = new Vector();
        int pos = 0;
        String[] szRet = null;
        if (ReportList == null) {
            return null;
        } else {
            // The input is walked from the back and each name is insertion-sorted in front of any
            // entry with an equal or later time, so reports with equal times keep their original
            // order.
            for(int i = ReportList.length - 1; i >= 0; --i) {
                // ReportPath is joined to the name with no separator, so ReportPath must already
                // end with one.
                File fReportName = new File(CheckPathEndSlash(ReportPath + ReportList[i]) + "report.htm");
                if (fReportName != null) {
                    long ft = fReportName.lastModified();
                    
                    pos = ModifyTimeVector.size();
                    // The empty loop body is intended: the loop only moves pos back past every
                    // stored time at or after ft.
                    for(;pos > 0 && ft <= ((Long)ModifyTimeVector.get(pos - 1)).longValue(); --pos) {
                    }
                    ModifyTimeVector.add(pos, new Long(ft));
                    ReportNameVector.add(pos, ReportList[i]);
                }
            }
            
            if (ReportNameVector.size() <= 0) {
                return null;
            } else {
                szRet = new String[ReportNameVector.size()];
                for(int i = 0; i < ReportNameVector.size(); ++i) {
                    szRet[i] = (String)ReportNameVector.get(i);
                }
                return szRet;
            }
        }
    }

    /**
     * Re-decodes text whose chars hold raw UTF-8 bytes as ISO-8859-1 code points. Each char 0-255
     * becomes one byte, and those bytes are read as UTF-8, so "Ã©" (bytes C3 A9) becomes "é". Null
     * input gives "".
     */
    public static String ConvertRequestFormData(String szFormData) {
        String RetString = "";
        if (szFormData == null) {
            return RetString;
        } else {
            try {
                byte[] byte_string = szFormData.getBytes("ISO-8859-1");
                RetString = new String(byte_string, "UTF-8");
            } catch (UnsupportedEncodingException usuee) {
                RetString = "";
            }
            
            return RetString;
        }
    }

    /**
     * Builds one HTML anchor per comma-separated name. Each href is web_virinfo_url + "?VName=" +
     * the trimmed name, and the link text is that name, so "A, B" yields two links joined by ", ".
     * Names that are blank after trimming produce no link, and any exception returns "".
     */
    public static String VirusEncyclopedia(String vName) {
        String RetString = "";
        if (vName != null && vName.trim().compareToIgnoreCase("") != 0) {
            try {
                String szPath = IWSSInfo.GetKeyValue("Scan-configuration", "web_virinfo_url");
                szPath = szPath + "?VName=";
                String[] vNAmeAry = vName.split(",");
                for(int i = 0; i < vNAmeAry.length; ++i) {
                    String Temp = vNAmeAry[i].trim();
                    if (Temp.compareToIgnoreCase("") != 0) {
                        RetString = RetString + "<a href=\"" + szPath + Temp + "\" target=new>" + Temp + "</a>";
                        // The separator depends on the position in the split array, not on whether
                        // a later name produces a link.
                        if (i < vNAmeAry.length - 1) {
                            RetString = RetString + ", ";
                        }
                    }
                }
            } catch (Exception e) {
                RetString = "";
            }            
            return RetString;
        } else {
            return RetString;
        }
    }

    /**
     * Prefixes the current Date and prints only when Common/UIlog reads "1". Any exception,
     * including a failed settings read, is swallowed, so callers can log without a try block.
     */
    public static void UI_out_println(String szMessage) {
        try {
            String sEnableUILog = IWSSInfo.GetKeyValue("Common", "UIlog");
            if (sEnableUILog != null && sEnableUILog.compareToIgnoreCase("1") == 0 && szMessage != null) {
                System.out.println((new Date()).toString() + ": " + szMessage);
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Same as UI_out_println, except that it writes to standard error.
     */
    public static void UI_err_println(String szMessage) {
        try {
            String sEnableUILog = IWSSInfo.GetKeyValue("Common", "UIlog");
            if (sEnableUILog != null && sEnableUILog.compareToIgnoreCase("1") == 0 && szMessage != null) {
                System.err.println((new Date()).toString() + ": " + szMessage);
            }

        } catch (Exception e) {
            
        }
    }

    /**
     * Replaces every literal occurrence of old_str, with no regex, and returns "" for a null src.
     * Scanning resumes after each match, so inserted text is never re-scanned: MyReplace("a\\b",
     * "\\", "\\\\") yields a, two backslashes, then b. old_str must be non-empty, because an empty
     * match at index 0 never advances the scan.
     */
    public static String MyReplace(String src, String old_str, String new_str) {
        String RetStr = "";
        int old_str_index = -1;
        String szTemp = src;
        if (src == null) {
            return RetStr;
        } else {
            for(old_str_index = szTemp.indexOf(old_str); old_str_index >= 0; old_str_index = szTemp.indexOf(old_str)) {
                RetStr = RetStr + szTemp.substring(0, old_str_index) + new_str;
                szTemp = szTemp.substring(old_str_index + old_str.length());
            }
            
            RetStr = RetStr + szTemp;
            return RetStr;
        }
    }

    /** True when url names no scheme and no host, so a redirect to it stays on this console. */
    public static boolean IsLocalUrl(String url) {
        // Protocol-relative "//host" and backslash forms are rejected before parsing, because
        // browsers following the WHATWG URL rules treat "\" like "/" and could read these as
        // another host.
        if (url == null || url.startsWith("//") || url.startsWith("\\") || url.startsWith("/\\")) {
            return false;
        }
        try {
            URI uri = new URI(url);
            return !uri.isAbsolute() && uri.getRawAuthority() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Returns true when the request comes from this machine. The first case is a Host header of
     * "localhost" from a loopback address. The second is any loopback remote address. The third is
     * a remote address whose string equals the address InetAddress.getLocalHost reports. Any
     * exception, including a failed name lookup, returns false.
     */
    public static boolean CheckLocalHost(HttpServletRequest request) {
        String hostnamefromrequest = "";
        String hostnamefromlocal = "";
        String remoteaddr = "";
        try {
            hostnamefromrequest = request.getHeader("host");
            if (hostnamefromrequest != null) {
                // Drops the port, so "localhost:8080" compares as "localhost".
                hostnamefromrequest = hostnamefromrequest.split(":")[0];
                UI_out_println("hostnamefromrequest: " + hostnamefromrequest);
                if (hostnamefromrequest.compareToIgnoreCase("localhost") == 0 && isLoopbackAddr(request.getRemoteAddr())) {
                    return true;
                }
            }

            remoteaddr = request.getRemoteAddr();
            UI_out_println("remote addre : " + remoteaddr);

            if (remoteaddr == null || remoteaddr.compareToIgnoreCase("") == 0) {
                return false;
            }

            if (isLoopbackAddr(remoteaddr)) {
                return true;
            }

            // This is a plain string comparison against a single local address. A request that
            // reaches another of this host's interfaces fails here.
            hostnamefromlocal = InetAddress.getLocalHost().getHostAddress();
            UI_out_println("hostnamefromlocal: " + hostnamefromlocal);
            if (hostnamefromlocal == null || hostnamefromlocal.compareToIgnoreCase("") == 0) {
                return false;
            }

            if (remoteaddr.compareToIgnoreCase(hostnamefromlocal) != 0) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null or empty input is false. For an IP literal, getByName does no lookup; for a name it
     * resolves the name, and resolution failures propagate to the caller.
     */
    private static boolean isLoopbackAddr(String addr) throws Exception {
        return addr != null && addr.length() > 0 && InetAddress.getByName(addr).isLoopbackAddress();
    }

    /**
     * Acts only on "install" or "uninstall", ignoring case, and silently does nothing for null or
     * any other value. It runs install_greh.exe through cmd.exe with -i or -u, with the working
     * directory set to the work path plus UtilBin\WCCP and separators converted by FormatPath.
     */
    public static void install_greh(String szAction) {
        if (szAction == null) {
            return;
        }

        if (szAction.compareToIgnoreCase("install") == 0 || szAction.compareToIgnoreCase("uninstall") == 0) {
            try {
                String szPath = IWSSInfo.GetWorkPath() + "UtilBin\\WCCP";
                String szWorkPath = FormatPath(szPath);
                File fWorkPath = new File(szWorkPath);
                if (fWorkPath == null) {
                    UI_out_println("Fail to init File");
                }
                
                String cmdstr = "cmd.exe /C \"install_greh.exe";
                if (szAction.compareToIgnoreCase("install") == 0) {
                    cmdstr = cmdstr + " -i\"";
                } else {
                    cmdstr = cmdstr + " -u\"";
                }

                UI_out_println("cmdstr: " + cmdstr);
                Process pCmd = Runtime.getRuntime().exec(cmdstr, null, fWorkPath);
                UI_out_println("exit value: " + pCmd.exitValue());
                return;
            } catch (Exception e) {
                System.out.println("Error from install_greh" + e.toString());
            }
        }
    }

    /**
     * Returns the raw value of the first pair whose name equals szKey, ignoring case, with no
     * URL-decoding. For "A=1&b=2&b=3" and key "b" this is "2". A bare "b" gives "", and an absent
     * key gives null. For "k=x=y" the value is "x", because only the text up to the second '=' is
     * kept.
     */
    public static String GetQueryStringKey(String szQueryString, String szKey) {
        if (szQueryString == null || szQueryString.compareToIgnoreCase("") == 0) {
            return null;
        }
        
        String sRet = null;
        String[] szQueryAry = szQueryString.split("&");
        // A string made only of '&', such as "&&", splits into zero elements, because split drops
        // trailing empty strings.
        if (szQueryAry.length < 1) {
            return null;
        }
        
        for(int i = 0; i < szQueryAry.length; ++i) {
            String[] szKeyAry = szQueryAry[i].split("=");
            if (szKeyAry[0].compareToIgnoreCase(szKey) == 0) {
                if (szKeyAry.length < 2) {
                    return "";
                }
                return szKeyAry[1];
            }
        }
        return sRet;
    }

    /**
     * The comparison is case-insensitive whatever bIgnoreCase says. bIgnoreCase is only the result
     * returned when the map is null or the key's value is missing or empty.
     */
    public static boolean EqualPropertyString(Properties _query, String szKey, String szValue, boolean bIgnoreCase) {
        if (_query == null) {
            return bIgnoreCase;
        } else {
            String szTemp = _query.getProperty(szKey);
            if (szTemp != null && 0 != szTemp.length()) {
                return szTemp.equalsIgnoreCase(szValue);
            } else {
                return bIgnoreCase;
            }
        }
    }

    /**
     * A missing or empty value counts as not equal.
     */
    public static boolean EqualPropertyString(Properties _query, String szKey, String szValue) {
        return EqualPropertyString(_query, szKey, szValue, false);
    }

    /**
     * Writes each entry as name=value followed by strSyntax, so {a=1} with ";" gives "a=1;" with a
     * trailing separator. Entries come in propertyNames enumeration order, not insertion order.
     * _query must not be null.
     */
    public static String ComposeStrfromProperties(Properties _query, String strSyntax) {
        String strRet = "";
        Enumeration en = _query.propertyNames();
        while (en.hasMoreElements()) {
            String name = en.nextElement().toString();
            String v = _query.getProperty(name);
            strRet = strRet + name + "=" + v + strSyntax;
        }
        return strRet;
    }

    /**
     * Parses the delimited form made by ComposeStrfromProperties. Each split char becomes a
     * newline, and backslashes are doubled so that Properties.load keeps them literal: "a=1;b=c\d"
     * with ';' gives a=1 and b=c\d. load still trims leading blanks, skips lines starting with '#'
     * or '!', and accepts ':' as a separator. Chars above 255 are lost in the ISO-8859-1 encoding.
     * A null _str throws, and a load failure returns null.
     */
    public static Properties ConvertStrtoProperties(String _str, char split) {
        Properties p = new Properties();
        if (p == null) {
            return null;
        } else {
            String strProperties = "";
            strProperties = _str.replace(split, '\n');
            strProperties = MyReplace(strProperties, "\\", "\\\\");
            try {
                p.load(new ByteArrayInputStream(strProperties.getBytes("ISO-8859-1")));
            } catch (Exception e) {
                System.out.println("Exception in IWSSUtil.ConvertStrtoProperties: " + e.toString());
                p = null;
            }

            return p;
        }
    }

    /**
     * Copies bytes in 512-byte chunks, creating or truncating strDestination. It returns false on
     * any exception, such as a missing source or a directory given as the source.
     */
    public static boolean CopyFile(String strSource, String strDestination) {
        byte[] b = new byte[512];

        boolean bRet;
        try {
            FileInputStream fi = new FileInputStream(strSource);
            FileOutputStream fo = new FileOutputStream(strDestination);
        
            int len;
            while((len = fi.read(b)) != -1) {
                fo.write(b, 0, len);
            }

            fi.close();
            fo.close();
            bRet = true;
        } catch (Exception e) {
            System.out.println("from API IWSSUtil/CopyFile: " + e.toString());
            bRet = false;
        }

        return bRet;
    }

    /**
     * Logs a CM event with severity 2 and an empty message, using the Utilbin/slf2.ldf definition
     * under the work path. The log directory is Common/CMLOGPath, or the work path plus "Log" when
     * that key is absent. All failures are ignored.
     */
    public static void WriteCMConfigChangeEvent() {
        int SeverityLevel = 2;
        try {
            String WorkPath = IWSSInfo.GetWorkPath();
            String szFile = WorkPath + "Utilbin/slf2.ldf";
            String szlogpath = IWSSInfo.GetKeyValue("Common", "CMLOGPath");
            if (szlogpath == null) {
                szlogpath = WorkPath + "Log";
            }

            IWSSJNI.WriteEventLog(szFile, szlogpath, new String("CM"), SeverityLevel, new String(""));
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Copies only the direct entries of szFromDir into szToDir and creates szToDir if needed. Each
     * CopyFile result is ignored, so true means only that the source could be listed. Subdirectory
     * entries fail inside CopyFile and are logged there. The source list is null when szFromDir is
     * not a readable directory.
     */
    public static boolean CopyFiles(String szFromDir, String szToDir) {
        File fromdir = new File(szFromDir);
        if (fromdir == null) {
            return false;
        } else {
            File todir = new File(szToDir);
            if (todir == null) {
                return false;
            } else {
                if (!todir.exists() && !todir.mkdirs()) {
                    return false;
                } else {
                    String[] list = fromdir.list();
                    if (list == null) {
                        return false;
                    }

                    for(int i = 0; i < list.length; ++i) {
                        CopyFile(CheckPathEndSlash(szFromDir) + list[i], CheckPathEndSlash(szToDir) + list[i]);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Deletes a directory tree depth-first, or a single file when szPath is not a directory.
     * delete results are not checked, so any entry that cannot be removed leaves its parent
     * directories in place.
     */
    public static void DeleteFiles(String szPath) {
        File dir = new File(szPath);
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] list = dir.list();

                for(int i = 0; i < list.length; ++i) {
                    File f = new File(szPath, list[i]);
                    if (f.isDirectory()) {
                        DeleteFiles(CheckPathEndSlash(szPath) + list[i]);
                        f.delete();
                    } else {
                        f.delete();
                    }
                }

                dir.delete();
            } else {
                dir.delete();
            }

        }
    }
    
    /**
     * Deletes the entries directly under szPath that are at least two hours old and keeps szPath
     * itself. Age is the entry's own lastModified, so a directory goes by its own timestamp, not
     * its newest content. At 10:00, an entry stamped 07:59 is removed and one stamped 08:30 stays.
     */
    public static void DeleteSubFiles(String szPath) {
        File dir = new File(szPath);
        long nowInMili = new Date().getTime();
        // 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms.
        long sub2hrs = 2 * 60 * 60 * 1000;
        
        if (dir == null) return;
        
        if (dir.isDirectory()) {
            String[] list = dir.list();
            if (list == null || list.length < 1)
                return;
            
            for(int i = 0; i < list.length; ++i) {
                File f = new File(szPath, list[i]);
                if (f == null) continue; 
                long filemodifiedTime = f.lastModified();
                // lastModified returns 0 when the time cannot be read, and such entries are
                // skipped rather than treated as very old.
                if (filemodifiedTime <= 0) continue;
                if ((nowInMili - filemodifiedTime) >= sub2hrs){
                    if (f.isDirectory()) {
                        DeleteFiles(CheckPathEndSlash(szPath) + list[i]);
                        f.delete();
                    } else {
                        f.delete();
                    }
                }
            }            
        }
    }

    /**
     * Appends the separator the path already uses. A '/' anywhere wins, so "a/b\c" gets "/".
     * Otherwise a '\' gives "\", so "C:\a" becomes "C:\a\". A path with neither gets
     * File.separator, and "" becomes just the separator. szPath must not be null.
     */
    public static String CheckPathEndSlash(String szPath) {
        String szRet = "";
        if (szPath.indexOf(47) >= 0) {
            if (szPath.charAt(szPath.length() - 1) != '/') {
                szRet = szPath.concat("/");
            } else {
                szRet = szPath;
            }
        } else if (szPath.indexOf(92) >= 0) {
            if (szPath.charAt(szPath.length() - 1) != '\\') {
                szRet = szPath.concat("\\");
            } else {
                szRet = szPath;
            }
        } else if (!szPath.endsWith(File.separator)) {
            szRet = szPath.concat(File.separator);
        } else {
            szRet = szPath;
        }

        return szRet;
    }

    /**
     * Converts both slash kinds to the platform separator. On Linux, "x\UtilBin\WCCP" becomes
     * "x/UtilBin/WCCP". An empty input returns "".
     */
    public static String FormatPath(String szPath) {
        char sep = File.separatorChar;
        String szRet = "";
        if (szPath.length() > 0) {
            if (sep == '/') {
                szRet = szPath.replace('\\', sep);
            } else {
                szRet = szPath.replace('/', sep);
            }
        }

        return szRet;
    }

    /**
     * Tests a database connection and reports the result as XML. error_no is 1 on success, or -1
     * with the driver message passed through JdbcHelper.escapeUnicode. When checkit is 1, the DSN,
     * the user and the decrypted password come from the Database settings section; otherwise the
     * given arguments are used. It returns null if settings, decryption or IWSSXML throw.
     */
    public static IWSSXML CheckDatabase(int checkit, String szDSN, String szUser, String szPwd) {
        String szUID = "";
        String szPWD = "";
        String xml_string = "<connectdb><error_no>1</error_no><error_msg>Successful!</error_msg></connectdb>";

        try {
            if (checkit != 1) {
                szUID = szUser;
                szPWD = szPwd;
            } else {
                szDSN = IWSSInfo.GetKeyValue("Database", "DSN");
                IWSSInfo.GetKeyValue("Database", "JdbcUrl");
                IWSSInfo.GetKeyValue("Database", "JdbcDriver");
                szUID = IWSSInfo.GetKeyValue("Database", "User");
                if (IWSSInfo.GetKeyValue("Database", "Password") != null) {
                    szPWD = IWSSJNI.DecryptPasswd(IWSSInfo.GetKeyValue("Database", "Password"));
                } else {
                    szPWD = "";
                }
            }

            JdbcHelper jh = new JdbcHelper("ODBC bridge", szDSN, null, null, null, szUID, szPWD);

            try {
                jh.testJdbcConnection();
            } catch (Exception se) {
                String szMsg = se.getLocalizedMessage();
                szMsg = JdbcHelper.escapeUnicode(szMsg);
                xml_string = "<connectdb><error_no>-1</error_no><error_msg>JDBC-ODBC BRIDGE: " + szMsg + "</error_msg></connectdb>";
            }

            IWSSXML iXML = new IWSSXML(xml_string);
            
            return iXML;
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * True only when the first line of prd.passwd under the work path, read as UTF-8 without its
     * line terminator, equals szPassword exactly. A missing file or a null szPassword ends in the
     * catch and gives false.
     */
    public static boolean CheckScheduleReportSecure(String szPassword) {
        try {
            String PrdFileName = IWSSInfo.GetWorkPath() + "prd.passwd";
            BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(PrdFileName), "utf-8"));
            if (f == null) {
                return false;
            }

            String PasswdLine = f.readLine();
            if (PasswdLine != null && PasswdLine.compareTo(szPassword) == 0) {
                f.close();
                return true;
            }

            f.close();
        } catch (Exception err) {
            System.out.println("-----error 1: " + err.toString());
            return false;
        }

        return false;
    }

    /**
     * Creates the temp file in the work path's "tmp" directory. That directory must exist and
     * prefix must be at least three chars, or createTempFile throws and null is returned. A null
     * suffix gives ".tmp".
     */
    public static File createTempFile_iwss(String prefix, String suffix) {
        File tf = null;

        try {
            String szPath = IWSSInfo.GetWorkPath() + "tmp";
            File f = new File(szPath);
            if (f != null) {
                tf = File.createTempFile(prefix, suffix, f);
            } else {
                tf = File.createTempFile(prefix, suffix);
            }
        } catch (Exception err) {
            System.out.println("exception in IWSSUtil.createTempFile_iwss : " + err.toString());
            tf = null;
        }

        return tf;
    }

    /**
     * Checks an inclusive range and requires the canonical decimal form. "010" parses to 10 but
     * differs from "10", so leading zeros, a '+' sign and spaces are rejected. Null and
     * non-numeric input give false.
     */
    public static boolean IsNumberRange(String value, int min, int max) {
        int v;
        
        try {
            v = Integer.parseInt(value);
        } catch(NumberFormatException e) {
            return false;
        }
        
        if(value.compareToIgnoreCase(Integer.toString(v))!=0)
            return false;
        
        if(v < min ||v > max)
            return false;
        
        return true;
    }

    public static boolean IsIP( String ip_str ) {
        String[] iparr30 = ip_str.split("\\.");
        
        if(iparr30.length!= 4)
            return false;

        // Check first section
        if(IsNumberRange( iparr30[0], 1, 255) == false)
            return false;

        // Check second section
        if(IsNumberRange( iparr30[1], 0, 255) == false)
            return false;

        // Check third section
        if(IsNumberRange( iparr30[2], 0, 255) == false)
            return false;
        
        // Check fourth section
        if(IsNumberRange( iparr30[3], 0, 255) == false)
            return false;

        return true;        
    }    
    
    /**
     * Needs at least two space-separated tokens and returns "" otherwise. The first two tokens go
     * through ResourceInfo.Get_deny_allow_LocalizedStr and form "(first) second". A third token is
     * appended raw after " ~ ", and any further tokens are ignored.
     */
    public static String ShowPortRule(String szRule) {
        String[] vNAmeAry = szRule.split(" ");
        String szResult = "";

        if (vNAmeAry == null || vNAmeAry.length < 2)
            return szResult;
        
        szResult = "(" + ResourceInfo.Get_deny_allow_LocalizedStr(vNAmeAry[0]) + ") " + ResourceInfo.Get_deny_allow_LocalizedStr(vNAmeAry[1]);
        if (vNAmeAry.length >= 3) {
            szResult += " ~ " + vNAmeAry[2];
        }

        return szResult;
    }
    
    /**
     * Exit code 1 from the "-q" query means enabled. Exit code 0, -1 when the command could not
     * run, and any other code all read as disabled.
     */
    public static boolean isFaiOpenEnable() {
        int status = exeRelayCmd("-q");
        
        if (status == 1)
            return true;
        else if (status == 0)
            return false;
        else
            return false;
    }
    
    /**
     * Only exit code 0 counts as success, for both this method and disableFailOpen.
     */
    public static boolean enableFailOpen() {
        int status = exeRelayCmd("-e");
        
        if (status == 0) 
            return true;
        else
            return false;
    }
    
    public static boolean disableFailOpen() {
        int status = exeRelayCmd("-d");
        
        if (status == 0) 
            return true;
        else
            return false;
    }
    
    /**
     * The single command string is split on whitespace by exec. The call waits for the command,
     * and -1 means it could not start or the wait was interrupted.
     */
    public static int exeRelayCmd(String para) {
        int status = -1;
        String cmd = "/sbin/failopen " + para;

        try {
           UI_out_println("*** command str ***--> " + cmd);
           Process pCmd = Runtime.getRuntime().exec(cmd, null, null);
           status = pCmd.waitFor();
           UI_out_println("*** exit value: " + status);
       } catch (Exception e) {
           System.out.println("Error from failopen command " + e.toString());
       }
       
       return status;
    }
    
    /**
     * Stops the firewall, sets the group's rule value with glcfg, and starts the firewall again.
     * This is one shell line, and group_name goes through shellQuote so it stays a single word.
     */
    public static int updateFirewallRule(String group_name, int fwRule) {
        String[] cmd = new String[2];
        cmd[0] = "/etc/iscan/AdminUI/uihelper";
        cmd[1] = "/etc/init.d/rcFirewall stop;" +
                 "/opt/TrendMicro/GoldenGate/bin/glcfg /etc/conf/ggb.conf set iwsa " + shellQuote(group_name) + " " + fwRule + ";" +
                 "/etc/init.d/rcFirewall start";

        return exeBridgeCmd(cmd);
    }
    
    /**
     * Wraps the text in single quotes and turns each inner quote into '\'' (close, escaped quote,
     * reopen), so "it's" becomes 'it'\''s'. Null becomes the empty word ''.
     */
    public static String shellQuote(String s) {
        if (s == null) {
            return "''";
        }
        return "'" + s.replace("'", "'\\''") + "'";
    }
    
    /**
     * "on" restarts networking normally, and "off" brings it back with rcNetwork standalone. Both
     * then restart the firewall and the proxy and ftp services. Any other value runs nothing and
     * returns -1, and a null value throws.
     */
    public static int turnBridgeMode(String value) {
        int status = -1;
        String[] cmd = new String[2];
        
        if (value.equalsIgnoreCase("on")) {
            cmd[0] = "/etc/iscan/AdminUI/uihelper"; 
            cmd[1] = "/etc/init.d/rcNetwork stop;" +
                     "/etc/init.d/rcFirewall stop;" +
                     "/etc/init.d/rcNetwork start;" +
                     "/etc/init.d/rcFirewall start;" +
                     "/etc/iscan/S99ISproxy stop;" +
                     "/etc/iscan/S99ISproxy start;" +
                     "/etc/iscan/S99ISftp restart";

            status = exeBridgeCmd(cmd);            
        } else if (value.equalsIgnoreCase("off")){
            cmd[0] = "/etc/iscan/AdminUI/uihelper";
            cmd[1] = "/etc/init.d/rcNetwork stop;" +
                     "/etc/init.d/rcFirewall stop;" +
                     "/etc/init.d/rcNetwork standalone;" +
                     "/etc/init.d/rcFirewall start;" +
                     "/etc/iscan/S99ISproxy stop;" +
                     "/etc/iscan/S99ISproxy start;" +
                     "/etc/iscan/S99ISftp restart";

            status = exeBridgeCmd(cmd);    
        }
        
        return status;
    }
    
    /**
     * Restarts the VLAN configuration and then the firewall, and returns exeBridgeCmd's exit code.
     */
    public static int DeployVLANSettings() {
        int status = -1;
        String[] cmd = new String[2];
        cmd[0] = "/etc/iscan/AdminUI/uihelper";
        cmd[1] = "/etc/init.d/rcNetwork vlan_stop;" +
                 "/etc/init.d/rcNetwork vlan_start;" +
                 "/etc/init.d/rcFirewall restart";
  
        return  exeBridgeCmd(cmd);
    }
    
    /**
     * Runs the route script through uihelper and returns its exit code.
     */
    public static int DeploySRouteSettings() {
       int status = -1;
       String[] cmd = new String[2];
       cmd[0] = "/etc/iscan/AdminUI/uihelper";
       cmd[1] = "/etc/init.d/rcRoute.sh"; 
       
        return  exeBridgeCmd(cmd);
    }
    
    /**
     * The array form of exec passes para[1] as one argument, with no whitespace splitting. The log
     * line reads para[0] and para[1], so a shorter array throws and lands in the catch. The result
     * is the exit code, or -1 if the command could not be started or waited for.
     */
    public static int exeBridgeCmd(String[] para) {
        int status = -1;

        try {
           UI_out_println("*** bridge command str ***--> " + para[0] + " " + para[1]);
           Process pCmd = Runtime.getRuntime().exec(para, null, null);
           status = pCmd.waitFor();
           UI_out_println("*** exit value: " + status);
       } catch (Exception e) {
           System.out.println("Error from bridge command " + e.toString());
       }
       
       return status;
    }
    
    /** Runs one shell line through uihelper, as exeBridgeCmd does, and returns its exit code. */
    public static int exeUihelperCmd(String desc, String cmdline) {
        return exeUihelperCmd(desc, cmdline, null);
    }

    /** As exeUihelperCmd(desc, cmdline); the caller's uihelper token goes to uihelper as its second argument. */
    public static int exeUihelperCmd(String desc, String cmdline, String token) {
        int status = -1;

        try {
            UI_out_println("*** uihelper command (" + desc + ") ***--> " + cmdline);
            ProcessBuilder pb = new ProcessBuilder(uihelperCmd(cmdline, token));
            // Standard error is merged into standard output, and the JVM's output is inherited.
            // The child writes straight to the console log and cannot block on an unread pipe.
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            // Blocks the calling thread until the command exits.
            status = pb.start().waitFor();
            UI_out_println("*** exit value: " + status);
        } catch (Exception e) {
            System.out.println("Error from uihelper command " + desc + ": " + e.toString());
        }

        return status;
    }

    /** Starts one shell line through uihelper in the background, without waiting for it. */
    public static void exeBeUihelperCmd(String desc, String cmdline) {
        try {
            UI_out_println("*** uihelper background command (" + desc + ") ***--> " + cmdline);
            // The Process is not kept, so the exit code is never collected.
            ProcessBuilder pb = new ProcessBuilder(uihelperCmd(cmdline, null));
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            pb.start();
        } catch (Exception e) {
            System.out.println("Error from uihelper command " + desc + ": " + e.toString());
        }
    }

    /** Runs one shell line through uihelper and returns its standard output, or null if it cannot start. */
    public static InputStream exeUihelperCmdWithReturn(String desc, String cmdline) {
        try {
            UI_out_println("*** uihelper command (" + desc + ") ***--> " + cmdline);
            ProcessBuilder pb = new ProcessBuilder(uihelperCmd(cmdline, null));
            // Only standard error is inherited. The caller owns the returned stdout stream and
            // should read it to the end and close it, because unread output can stall the child
            // once the pipe buffer fills.
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            return pb.start().getInputStream();
        } catch (Exception e) {
            System.out.println("Error from uihelper command " + desc + ": " + e.toString());
            return null;
        }
    }

    /**
     * Builds a two-element command, or a three-element one when a token is given, with the shell
     * line always as the second element.
     */
    private static String[] uihelperCmd(String cmdline, String token) {
        if (token == null) {
            return new String[] {"/etc/iscan/AdminUI/uihelper", cmdline};
        }
        return new String[] {"/etc/iscan/AdminUI/uihelper", cmdline, token};
    }

    /** Reloads the firewall rules. */
    public static int updateFirewallRule() {
        String[] cmd = new String[2];
        cmd[0] = "/etc/iscan/AdminUI/uihelper";
        cmd[1] = "/etc/init.d/rcFirewall restart";

        // Same path as exeBridgeCmd, so -1 means the restart could not be run.
        return exeBridgeCmd(cmd);
    }

    public static void CommandMailDaemon(String action) {
        // Sends the action to the "mail" service through IWSSJNI.ServiceAction.
        IWSSJNI.ServiceAction("mail", action);
    }

    public static void SystemEventLogF(int eventId, int module, String text) {
        try {
            // The parameters arrive as eventId, module but are passed on as module, eventId, and
            // any exception is only printed.
            IWSSJNI.SystemEventLogF(module, eventId, text);
        } catch (Exception e) {
            System.out.println("Error from SystemEventLogF " + e.toString());
        }
    }

    /** Base URL of this console's own REST service on 127.0.0.1, with the protocol and port of [http] iscan_web_protocol and iscan_web_server. */
    public static String getRestApiLink() {
        String protocol = null;
        String server = null;
        try {
            protocol = IWSSInfo.GetKeyValue("http", "iscan_web_protocol");
            server = IWSSInfo.GetKeyValue("http", "iscan_web_server");
        } catch (Exception e) {
        }
        if (protocol == null || protocol.length() == 0) {
            protocol = "http";
        }
        String link = protocol + "://127.0.0.1";
        if (server != null && server.length() > 0) {
            link = link + ":" + server.substring(server.lastIndexOf(':') + 1);
        }
        return link;
    }

    /** File-name safe Base64 (URL alphabet, no padding) of the UTF-8 bytes of a name. */
    public static String getBASE64Ext(String s) {
        if (s == null) {
            return "";
        }
        try {
            // "ab" encodes as "YWI", with the trailing "=" dropped.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Decodes Base64, in either alphabet, to UTF-8 text; null for null or malformed input. */
    public static String getFromBASE64(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Maps the URL alphabet's '-' and '_' back to '+' and '/' for the basic decoder, which
            // accepts missing padding, so "YWI" decodes to "ab". Malformed input throws inside the
            // try and returns null.
            return new String(Base64.getDecoder().decode(s.replace('-', '+').replace('_', '/')), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Whole text of a UTF-8 file, a relative path taken under the work path; null if it cannot be read. */
    public static String readContentFromFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            File f = new File(path);
            if (!f.isAbsolute()) {
                // The relative path is appended straight to GetWorkPath, which relies on that path
                // ending in a separator, as the "tmp" and "prd.passwd" uses here do.
                f = new File(IWSSInfo.GetWorkPath() + path);
            }
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            System.out.println("from API IWSSUtil/readContentFromFile: " + e.toString());
            return null;
        }
    }

    /** Copies a file or a directory tree; false if anything could not be copied. */
    public static boolean CopyFilesRecursive(String szFrom, String szTo) {
        File from = new File(szFrom);
        if (!from.isDirectory()) {
            // A plain file is copied directly. A path that is neither a file nor a directory gives
            // false.
            return from.isFile() && CopyFile(szFrom, szTo);
        }
        File to = new File(szTo);
        if (!to.isDirectory() && !to.mkdirs()) {
            return false;
        }
        String[] list = from.list();
        if (list == null) {
            return false;
        }
        boolean bRet = true;
        // The loop keeps going after a failure so that as much as possible is copied, but any
        // failure makes the result false.
        for (int i = 0; i < list.length; ++i) {
            if (!CopyFilesRecursive(CheckPathEndSlash(szFrom) + list[i], CheckPathEndSlash(szTo) + list[i])) {
                bRet = false;
            }
        }
        return bRet;
    }

    /** Number of ethN network interfaces. */
    public static int getEthCount() {
        // List is null when the directory is missing or unreadable, giving 0. Names such as lo,
        // eth0, eth1 and bond0 count 2.
        String[] nics = new File("/sys/class/net").list();
        int count = 0;
        if (nics != null) {
            for (int i = 0; i < nics.length; ++i) {
                if (nics[i].matches("eth[0-9]+")) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Inserts ch before each run of interval chars, starting at the front. Strings no longer than
     * interval come back unchanged. The loop bound is the original length, so for "abcdefgh", '-'
     * and 3 the inserts land at 0, 4 and 8, giving "-abc-def-gh". A null s throws inside the try
     * and returns null.
     */
    public static String insertCharInString(String s, char ch, int interval) {
        StringBuffer sb = null;
        
        try {
            int len = s.length();
            if (len <= interval){
                return s;
            }
            
            sb = new StringBuffer(s);
            // Each step advances by interval plus one, to skip the char just inserted.
            for (int i = 0; i < len; i += interval, i++) {
                sb.insert(i, ch);
            }
        } catch (Exception e) {
            System.out.println("Error from insertCharInString()");
        }
        
        return (sb == null? s : sb.toString());
    }
    
    /**
     * Fills hostInfo[0] with the host and hostInfo[1] with the port, so the array needs at least
     * two slots. "host:8443" splits on ':'. A value without ':' is taken as the port, with the
     * local host name as the host. ":8443" or "host:" yields one token and returns false, and a
     * missing setting or lookup error also returns false.
     */
    public static boolean getAdminHostnamePort(String[] hostInfo) {
        boolean status = true;
        StringTokenizer stn = null;
        
        try {
            String string = IWSSInfo.GetKeyValue("http", "iscan_web_server");
            if (string.indexOf(':') != -1) {
                stn = new StringTokenizer(string, ":");
                // StringTokenizer skips empty tokens, so only text on both sides of a ':' yields
                // two tokens. Anything after a second ':' is ignored.
                if (stn.countTokens() > 1) {
                    hostInfo[0] = stn.nextToken();
                    hostInfo[1] = stn.nextToken();
                } else {
                    status = false;
                }
            } else {
                hostInfo[1] = string;
                hostInfo[0] = InetAddress.getLocalHost().getHostName();    
            }
        } catch (Exception e) {
            System.out.println("Error from getAdminHostnamePort()");
            status = false;
        }        
        return status;
    }
    
    /**
     * This method and the getters below pass straight through to IWSSJNI, with no caching or error
     * handling.
     */
    public static int GetEntityStatus() {
        return IWSSJNI.GetEntityStatus();
    }
    
    public static String GetEntityDisplayName() {
        return IWSSJNI.GetEntityDisplayName();
    }
    
    public static String GetTMCMServer() {
        return IWSSJNI.GetTMCMServer();
    }
    
    public static int GetTMCMPort() {
        return IWSSJNI.GetTMCMPort();
    }
    
    public static String GetTMCMSSL() {
        return IWSSJNI.GetTMCMSSL();
    }
    
    public static String GetForwardSSL() {
        return IWSSJNI.GetForwardSSL();
    }
    
    public static String GetWebUserName() {
        return IWSSJNI.GetWebUserName();
    }
    
    /**
     * The stored value goes through IWSSJNI.DecryptPasswd before it is returned, as in
     * GetProxyPwd.
     */
    public static String GetWebUserPwd() {
        return IWSSJNI.DecryptPasswd(IWSSJNI.GetWebUserPwd());
    }
    
    public static int GetProxyEnable() {
        return IWSSJNI.GetProxyEnable();
    }
    
    public static String GetProxyServer() {
        return IWSSJNI.GetProxyServer();
    }
    
    public static String GetProxyType() {
        return IWSSJNI.GetProxyType();
    }
    
    public static int GetProxyPort() {
        return IWSSJNI.GetProxyPort();
    }
    
    public static String GetProxyUserName() {
        return IWSSJNI.GetProxyUserName();
    }
    
    public static String GetProxyPwd() {
        return IWSSJNI.DecryptPasswd(IWSSJNI.GetProxyPwd());
    }
    
    public static String GetForwardIP() {
        return IWSSJNI.GetForwardIP();
    }
    
    public static int GetForwardPort() {
        return IWSSJNI.GetForwardPort();
    }
    
    public static int SetRRPSetting(String szServer, String szLogServer, int ServerType, String szMessageServer, String szRootCertPath, String szRegistrationPwd, 
                                    int ServerPort, String szAgentName, String szRegChallengeCode, int Enable, String szProxyServer, String szProxyPwd, 
                                    String strHeartbeat, int nHeartbeatInterval, String strRegularkey, int nRetry) {
        // -99 is returned when any conversion, encryption or the native call throws.
        int result = -99;
        
        try{
            // szServer is run through Convert8859String and then unescapeUnicode, and both
            // passwords go through EncryptPasswd before the native call. All other arguments pass
            // through unchanged.
            result = IWSSJNI.SetRRPSetting(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(szServer)),
                                            szLogServer,
                                            ServerType,
                                            szMessageServer,
                                            szRootCertPath,
                                            IWSSJNI.EncryptPasswd(szRegistrationPwd),
                                            ServerPort,
                                            szAgentName,
                                            szRegChallengeCode,
                                            Enable,
                                            szProxyServer,
                                            IWSSJNI.EncryptPasswd(szProxyPwd),
                                            strHeartbeat,
                                            nHeartbeatInterval,
                                            strRegularkey,
                                            nRetry);
        }catch(Exception e){
            return result;
        }
        
        return result;        
    }
}
