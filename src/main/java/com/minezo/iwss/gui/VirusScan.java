/*
 * Reads virus-scan settings for either FTP or HTTP traffic, with the protocol chosen once at
 * construction. Each getter branches on the stored type. FTP reads always go through the static
 * IWSSInfo lookup. HTTP reads use IWSSInfo as well, or the IWSSINI object passed in, or the
 * "Scan-configuration" section, depending on the setting. Most values come back as stored. A few
 * are reduced to a yes/no answer, split into a number and a unit, or filtered against a fixed list
 * of block types. A static helper appends a spyware name to an exception list file kept in the
 * work directory.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VirusScan {
    /**
     * 0 means FTP and 1 means any other protocol; only the constructor sets it, and every getter
     * branches on it.
     */
    int type;
    public VirusScan(String protocol)
    {
        // The match ignores case, so "FTP" or "Ftp" selects FTP, while "http", "https" or any
        // other text gives type 1.
        if ( protocol.compareToIgnoreCase("ftp") == 0) type = 0;
        else type = 1;
    }

    public String GetAction() throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
            return IWSSInfo.GetKeyValue("http","action");
        else
        {
            String tmpaction = IWSSInfo.GetKeyValue("ftp","action");
            // Only for FTP, the four clean variants collapse to "clean", so "CleanMove" returns
            // "clean". Any other value, or null, passes through unchanged, and the HTTP branch
            // returns its value raw.
            if( tmpaction != null && (tmpaction.compareToIgnoreCase("clean") == 0 ||
                tmpaction.compareToIgnoreCase("cleanpass") == 0 ||
                tmpaction.compareToIgnoreCase("cleandelete") == 0 ||
                tmpaction.compareToIgnoreCase("cleanmove") == 0 ) ) tmpaction = "clean";
            return tmpaction;
        }
    }

    public String GetUCAction() throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
            return IWSSInfo.GetKeyValue("http","ucaction");
        else
            return IWSSInfo.GetKeyValue("ftp","ucaction");
    }

    public String GetPasswordPAction() throws ParserConfigurationException, SAXException, IOException
    {
        // HTTP takes this setting from the "Scan-configuration" section rather than "http".
        if(type == 1)
            return IWSSInfo.GetKeyValue("Scan-configuration","password_protected_zip");
        else
            return IWSSInfo.GetKeyValue("ftp","password_protected_zip");
    }

    public String GetSpywareAction() throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
        {
            String tmpret = IWSSInfo.GetKeyValue("http","spyware_scan_enabled");
            // A missing HTTP key is reported as "no".
            if (tmpret == null) tmpret = new String("no");
            return tmpret;
        }
        else
        {
            //still no spyware scan on ftp
            return null;
        }
    }

    public String GetMacroAction() throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
        {
            // When macroscan is "no" in any case, "no" is returned instead of the macro_act value.
            // This step expects macroscan to be present.
            if(IWSSInfo.GetKeyValue("Scan-configuration","macroscan").compareToIgnoreCase("no") == 0)
                return new String("no");
            return IWSSInfo.GetKeyValue("Scan-configuration","macro_act");
        }
        else
        {
            if( IWSSInfo.GetKeyValue("ftp","macroscan").compareToIgnoreCase("no") == 0 )
                return new String("no");
            return IWSSInfo.GetKeyValue("ftp","macro_act");
        }
    }

    public String GetMacroScan() throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
            return IWSSInfo.GetKeyValue("Scan-configuration","macroscan");
        else
            return IWSSInfo.GetKeyValue("ftp","macroscan");
    }

    public String GetEncrypt() throws ParserConfigurationException, SAXException, IOException
    {
        return IWSSInfo.GetKeyValue("Scan-configuration","BackupEncode");
    }

    /**
     * For FTP, plugin_ini is never used, so only HTTP needs it. True only when the level equals
     * "scanall" ignoring case. IsScanInteli and IsScanExt follow the same pattern with their own
     * token.
     */
    public boolean IsScanAll(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        String level=null;
        if(type == 1)
            level = plugin_ini.GetKeyValue("http","level");
        else
            level = IWSSInfo.GetKeyValue("ftp","level");
        if( level.compareToIgnoreCase("scanall") == 0 )
            return true;
        else return false;
    }

    public boolean IsScanInteli(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        String level=null;
        if(type == 1)
            level = plugin_ini.GetKeyValue("http","level");
        else
            level = IWSSInfo.GetKeyValue("ftp","level");
        if( level.compareToIgnoreCase("scanintelli") == 0 )
            return true;
        else return false;
    }

    public boolean IsScanExt(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        String level=null;
        if(type == 1)
            level = plugin_ini.GetKeyValue("http","level");
        else
            level = IWSSInfo.GetKeyValue("ftp","level");
        if( level.compareToIgnoreCase("scanext") == 0 )
            return true;
        else return false;
    }

    public boolean IsJava() throws ParserConfigurationException, SAXException, IOException
    {
        String blocktypelist=null;
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        // indexOf matches a substring of the whole list, not a whole word, so any entry that
        // contains "java" also counts.
        if(blocktypelist.indexOf("java") >= 0) return true;
        else return false;
    }

    public boolean IsExec() throws ParserConfigurationException, SAXException, IOException
    {
        String blocktypelist=null;
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        if(blocktypelist.indexOf("exec") >= 0) return true;
        else return false;
    }

    public boolean IsDoc() throws ParserConfigurationException, SAXException, IOException
    {
        String blocktypelist=null;
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        if(blocktypelist.indexOf("office") >= 0) return true;
        else return false;
    }

    public boolean IsMedia() throws ParserConfigurationException, SAXException, IOException
    {
        String blocktypelist=null;
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        if(blocktypelist.indexOf("audiovideo") >= 0) return true;
        else return false;
    }

    public boolean IsImage() throws ParserConfigurationException, SAXException, IOException
    {
        String blocktypelist=null;
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        if(blocktypelist.indexOf("picture") >= 0) return true;
        else return false;
    }

    public boolean IsCompress() throws ParserConfigurationException, SAXException, IOException
    {
        String blocktypelist=null;
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        // The token is "archiv", so an entry such as "archive" also matches here.
        if(blocktypelist.indexOf("archiv") >= 0) return true;
        else return false;
    }

    /**
     * Returns the block-type entries that are not in FixedList, joined by single spaces. For
     * example, "java foo exec bar" yields "foo bar".
     */
    public String GetOthers() throws ParserConfigurationException, SAXException, IOException
    {
        String otherlist = new String("");
        String blocktypelist=null;
        // Each lookup appends a space to the word, so the word must be followed by a space inside
        // this list. "archiv" is found as a fixed type, but "archive" (looked up as "archive ") is
        // not and counts as other.
        String FixedList = new String("java archiv office exec audiovideo picture ");
        if(type == 1)
            blocktypelist = IWSSInfo.GetKeyValue("Scan-configuration","block_types");
        else
            blocktypelist = IWSSInfo.GetKeyValue("ftp","block_types");
        while(blocktypelist.length()>0)
        {
            while(blocktypelist.charAt(0) == ' ') blocktypelist = blocktypelist.substring(1);
            int pos = blocktypelist.indexOf(" ");
            // Leading spaces were just removed, so pos is either positive or -1 for the final
            // word.
            if(pos>0)
            {
                String oneword = blocktypelist.substring(0,pos);
                if(FixedList.indexOf(oneword+" ") < 0)
                {
                	// The first collected word is added without a leading separator.
                	if(otherlist.length()==0)
                        otherlist += oneword;
                    else
                        otherlist = otherlist + " " + oneword;
                }
                blocktypelist = blocktypelist.substring(pos+1);
            }
            else
            {
                String oneword = blocktypelist.substring(0);
                if(FixedList.indexOf(oneword+" ") < 0)
                    otherlist = otherlist + " " + oneword;
                // This empties the list, which ends the loop.
                blocktypelist = blocktypelist.substring(blocktypelist.length());
    		}
        }
        if(otherlist != null) otherlist = otherlist.trim();
        return otherlist;
    }

    public String GetFileNumber(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
            return plugin_ini.GetKeyValue("http","extract_limit_count");
        else
            return IWSSInfo.GetKeyValue("ftp","extract_limit_count");
    }

    /**
     * The stored limit is a number followed by a one-character unit. This method returns the
     * number part, so "10M" gives "10". A value of a single character is returned unchanged.
     */
    public String GetFileSize(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        String filesize = null;
        if(type == 1)
            filesize = plugin_ini.GetKeyValue("http","extract_limit_size");
        else
            filesize = IWSSInfo.GetKeyValue("ftp","extract_limit_size");
        // Trailing NUL characters are dropped first, so the unit is the last visible character.
        while(filesize.charAt(filesize.length()-1)==(char)0)
            filesize=filesize.substring(0,filesize.length()-1);
        if(filesize.length()>1)
            filesize=filesize.substring(0,filesize.length()-1);
        return filesize;
    }

    /**
     * Returns the last character as the unit, so "10M" gives "M". A value of a single character is
     * returned as it is, so "5" gives "5".
     */
    public String GetUnit(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        String filesize = null;
        if(type == 1)
            filesize = plugin_ini.GetKeyValue("http","extract_limit_size");
        else
            filesize = IWSSInfo.GetKeyValue("ftp","extract_limit_size");
        while(filesize.charAt(filesize.length()-1)==(char)0)
            filesize=filesize.substring(0,filesize.length()-1);
        if(filesize.length()>1)
            filesize=filesize.substring(filesize.length()-1);
        return filesize;
    }

    public String GetPercent(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
            return plugin_ini.GetKeyValue("http","extract_limit_ratio");
        else
            return IWSSInfo.GetKeyValue("ftp","extract_limit_ratio");
    }

    public String GetLayer(IWSSINI plugin_ini) throws ParserConfigurationException, SAXException, IOException
    {
        if(type == 1)
            return plugin_ini.GetKeyValue("http","decompress_layer_limit");
        else
            return IWSSInfo.GetKeyValue("ftp","decompress_layer_limit");
    }

    /**
     * Appends the name as its own line to spywareExceptionList.ini in IWSSInfo.WorkPath. It
     * returns false if any step throws.
     */
    public static boolean addSpywareException(String spywareName) {
        boolean result = true;
        String exceptionListFileName = "spywareExceptionList.ini";
        StringBuffer sb = null;
        String iniFilePath = null;
        BufferedWriter bf = null;
        BufferedReader br = null;
        File iniFile = null;
        boolean endsWithNewLine = false;
        try {
            sb = new StringBuffer();
            // No separator is inserted, so WorkPath must already end with one.
            sb.append(IWSSInfo.WorkPath);
            sb.append(exceptionListFileName);
            iniFilePath = sb.toString();
            iniFile = new File(iniFilePath);

            long fileSize = iniFile.length(); //iniFile.length() may return 0 if the file doesn't exist.
            // For a non-empty file, the last character is checked so the new entry starts on a
            // fresh line. An empty or absent file needs no leading line break.
            if (fileSize > 0) {
                br = new BufferedReader(new FileReader(iniFilePath));
                // Skips to the final position so the next read returns the last character. A file
                // ending in "\r\n" also counts as ending with '\n'.
                br.skip(fileSize - 1);
                endsWithNewLine = (((char)(br.read())) == '\n');
                br.close();
            } else
                endsWithNewLine = true;

            // Append mode keeps the existing entries.
            bf = new BufferedWriter(new FileWriter(iniFilePath, true));
            if (!endsWithNewLine)
                bf.newLine();
            bf.write(spywareName, 0, spywareName.length());
            bf.newLine();
            bf.flush();
            bf.close();
        } catch (Exception e) {
            // Read and write failures are both reported only through the false result.
            result = false;
        }
        return result;
    }


}
