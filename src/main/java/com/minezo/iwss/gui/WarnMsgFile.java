/*
 * Reads and writes one warning-message file as UTF-8 text. The path is given directly or looked up
 * from IWSSInfo by section and key. GetContent returns the whole file without a leading byte order
 * mark. SaveFile replaces the file's contents. The synchronized Save* methods all delegate to
 * SaveFile, so saves through one instance never overlap.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class WarnMsgFile {
    private String filename=null;
    public WarnMsgFile(String filename_)
    {
        filename=filename_;
    }
    /**
     * If the lookup throws, the error is printed and filename stays null. After that, GetContent
     * returns "" and SaveFile returns false.
     */
    public WarnMsgFile(String sectionName,String keyName)
    {
        try{
            filename=IWSSInfo.GetKeyValue(sectionName,keyName);
        }catch(Exception e)
        { System.out.println(e.toString());
        }
    }
    public String GetContent()
    {
        String outputstr=new String("");
        String oneline=new String("");
        char tmpbuf[]=new char[1024];
        int readoffset=0;
        int readlen=0;

        if(filename==null) return outputstr;
        try{
            BufferedReader cfg_in=new BufferedReader(new InputStreamReader (new FileInputStream(filename), "utf-8"));
            if(cfg_in==null) return outputstr;
            // The file is read in 1024-character chunks, and the first chunk is handled separately
            // so the mark check runs only once.
            readlen=cfg_in.read(tmpbuf,readoffset,1024);
            if(readlen > 0) oneline=new String(tmpbuf,0,readlen); // Handle an empty file.
		// skip the UTF-8 byte order mark
		if (oneline != null && oneline.length()>0 && oneline.charAt(0) == 65279) {
			oneline = oneline.substring(1);
		}
            for( ; ; )
            {
                outputstr=outputstr+oneline;
                // The loop continues only while a read fills the whole buffer. After an exactly
                // full last chunk, the next read returns -1 and ends it.
                if(readlen != 1024) break;
                readlen=cfg_in.read(tmpbuf,0,1024);
                if(readlen <= 0) break;
                oneline=new String(tmpbuf,0,readlen);
            }
            cfg_in.close();
            return outputstr;
        }catch(Exception e1)
        { System.out.println("-----Warning(GetContent): File is not existed"+e1.toString());
          outputstr=new String("");
          return outputstr;
        }
    }
    public boolean SaveFile(String inputstr)
    {
        if(filename==null)return false;
        try{
            // FileOutputStream without append truncates the file before writing.
            BufferedWriter cfg_out=new BufferedWriter(new OutputStreamWriter (new FileOutputStream(filename), "utf-8"));
            if(cfg_out==null) return false;
            // Each character is treated as one ISO-8859-1 byte and the bytes are decoded as UTF-8.
            // This rebuilds text whose UTF-8 bytes arrived as separate characters, so "Ã©" becomes
            // "é".
            String input_value = new String(inputstr.getBytes("ISO-8859-1"),"utf-8");
            cfg_out.write(input_value);
            cfg_out.close();
            return true;
        }catch(Exception e1)
        {
            System.out.println("-----Error(SaveFile): "+e1.toString());
        }
        return false;
    }
    /**
     * The lock is this instance, so two WarnMsgFile objects on the same path are not serialized
     * against each other.
     */
    public synchronized boolean Saveuploadwarnmsg(String inputstr)
    { return SaveFile(inputstr); }
    public synchronized boolean Savedownloadwarnmsg(String inputstr)
    { return SaveFile(inputstr); }
    public synchronized boolean Saveurlblockwarnmsg(String inputstr)
    { return SaveFile(inputstr); }
    public synchronized boolean Savefiletypewarnmsg(String inputstr)
    { return SaveFile(inputstr); }

    public synchronized boolean Savemmcwarnmsg(String inputstr) { return SaveFile(inputstr); }
    public synchronized boolean Savecommonwarnmsg(String inputstr)
    { return SaveFile(inputstr); }

    public synchronized boolean Savehttpswarnmsg(String inputstr)
    { return SaveFile(inputstr); }
}
