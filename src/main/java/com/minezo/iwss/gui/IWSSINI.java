/*
 * Holds INI-style settings in an IWSSXML object, filled by parsing a file line by line, from an
 * XML string, or from HTTP form parameters. WriteConfig merges the stored values back into the
 * file: each existing key line gets its stored value, other lines are kept, and the result passes
 * through a temporary file. Reading and writing a file both hold an IWSSJNI lock on the file name
 * plus ".lock" and release it before returning. The section_name field is shared by ParseOneLine
 * and WriteOneLine, which update it at each header, so lines must be fed in file order.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class IWSSINI{
	/**
	 * Section currently in effect; set by [header] lines and by form parameter names.
	 */
	String section_name;
	/**
	 * The file constructor sets this true and clears it when the file is missing; the form
	 * constructor leaves it false.
	 */
	boolean validate_ini;
	public IWSSINI() {
	}
	public IWSSINI(String filename)
	throws ParserConfigurationException, SAXException, IOException
	{
		validate_ini = true;

		iwssxmlobj = new IWSSXML();		
		if ( iwssxmlobj == null )
		{
			validate_ini = false;
		}

		m_cur_file_name = filename;
		
		String lockfilename = filename;
		lockfilename = lockfilename + ".lock";
		int lockHandle = IWSSJNI.GetFileLockHandle(lockfilename);
		IWSSJNI.LockFile(lockHandle);
		
		try
		{
			BufferedReader ini_in =
			  new BufferedReader(
			    new InputStreamReader(
			      new FileInputStream(filename), "utf-8"));
			if ( ini_in == null ) 
			{
				validate_ini = false;
				IWSSJNI.UnlockFile(lockHandle);
				IWSSJNI.CloseFileLockHandle(lockHandle);
				return;
			}
			
			String oneline = ini_in.readLine();
			if ( oneline != null && oneline.length() > 0 && oneline.charAt(0)==0xFEFF )
			{
				oneline = oneline.substring(1);			
			}
			while(oneline != null)
			{
				ParseOneLine(oneline);
				oneline = ini_in.readLine();
			}
			ini_in.close();
			validate_ini = true;

		}
		catch(FileNotFoundException e1)
		{
			System.out.println("-----error 1: " + e1.toString());
			validate_ini = false;
			IWSSJNI.UnlockFile(lockHandle);
			IWSSJNI.CloseFileLockHandle(lockHandle);
			return;
		}
		catch(IOException e2)
		{
			System.out.println("-----error 2: " + e2.toString());
			IWSSJNI.UnlockFile(lockHandle);
			IWSSJNI.CloseFileLockHandle(lockHandle);
			return;
		}

		IWSSJNI.UnlockFile(lockHandle);
		IWSSJNI.CloseFileLockHandle(lockHandle);
	}

	public IWSSINI(String inputxml, int type)
	throws ParserConfigurationException, SAXException, IOException
	{
		iwssxmlobj = new IWSSXML(inputxml);
		if ( iwssxmlobj == null )
		{
			validate_ini = false;
		}		
	}
    public IWSSINI(HttpServletRequest formrequest) 
    throws ParserConfigurationException, SAXException, IOException
	{
		iwssxmlobj = new IWSSXML();		
		if ( iwssxmlobj == null )
		{
			validate_ini = false;
		}		
		
		validate_ini = false;
		
		Enumeration enumeration_para = formrequest.getParameterNames();
        	        
		while(enumeration_para.hasMoreElements() )
		{
			String input_name = (String)enumeration_para.nextElement();
		    String input_value = formrequest.getParameter(input_name);
		    // Turns the parameter back into ISO-8859-1 bytes and decodes them as UTF-8, recovering
		    // UTF-8 form text that was read as Latin-1 one byte per char.
		    String decoded_input_value = 
		    	new String(input_value.getBytes("ISO-8859-1"), "utf-8");
		    String key_name;
		    
            if (input_name.indexOf("__") > 0)                
            {
            	String tmp_section_name = input_name.substring(0, input_name.indexOf("__"));
            	key_name = input_name.substring(input_name.indexOf("__") + 2);
            	section_name = tmp_section_name.replace('_', '-');
            }
            else
            {
                section_name = new String("NOSECTION"); 
                key_name = new String(input_name);
           	}
            InsertKeyValue(section_name, key_name, decoded_input_value);
		}
		// Kept so WriteOneLine can attach audit entries to this request.
		m_cur_http_request = formrequest;

	}

	public boolean IWSSINI_IsValidated() {
		return validate_ini;
	}
	
	/**
	 * A missing key comes back as an empty string, so callers cannot tell it from an empty value;
	 * iwssxmlobj must be set, which the no-argument constructor does not do.
	 */
	public String GetKeyValue(String section_name, String key_name) {
		String empty_str = new String("");
		String key_value = iwssxmlobj.GetKeyValue(section_name, key_name);
		if (key_value == null)
			return empty_str;
		else
			return key_value;			
	}
	
	boolean ParseOneLine(String oneline) {
		oneline = oneline.trim();
		if ( oneline.startsWith(new String("#")) ||
			 oneline.startsWith(new String(".")) ||
			 oneline.startsWith(new String(";")) ||
			 oneline.startsWith(new String("0")) ||
			 oneline.startsWith(new String("1")) ||
			 oneline.startsWith(new String("2")) ||
			 oneline.startsWith(new String("3")) ||
			 oneline.startsWith(new String("4")) ||
			 oneline.startsWith(new String("5")) ||
			 oneline.startsWith(new String("6")) ||
			 oneline.startsWith(new String("7")) ||
			 oneline.startsWith(new String("8")) ||
			 oneline.startsWith(new String("9"))) {
			return true;
		}
		
		if ( oneline.startsWith(new String("[")) ) { //parse section_name
			// The last character is dropped whatever it is, and spaces stay until the first key
			// under this header is stored, so "[Scan Config]" files keys under "Scan-Config".
			section_name = oneline.substring(1, oneline.length() - 1).trim();
			return true;
		}
		
		// parse key_name (and add section_name if necessary)
		if ( section_name == null ) {
			section_name = new String("NOSECTION");
			return true;
		}
		
		// indexOf > 0 demands a non-empty key: "Timeout = 30" yields key "Timeout" and value "30",
		// while "=30" returns false.
		if ( oneline.indexOf('=') > 0 ) {
			String key_name = oneline.substring(0, oneline.indexOf('=')).trim();
			String key_value = oneline.substring(oneline.indexOf('=') + 1).trim();

		    if ( section_name == null ) {
		    	IWSSUtil.UI_out_println("section_name is NULL, ("+  key_name + " = " + key_value + ")");
		    	return false;
		    }
		    
		    if ( section_name.indexOf(" ") > 0 )
		    {
		    	section_name = section_name.replace(' ','-');
		    }

		    // Spaces become hyphens so names match what WriteOneLine looks up; "Max Size" is
		    // stored as "Max-Size".
		    if ( key_name.indexOf(" ") > 0 )
		    {
		    	key_name = key_name.replace(' ','-');
		    }
			
		    InsertKeyValue(section_name, key_name, key_value);
			
			return true;
		}
		else {
			return false;
		}		
	}
	
    /**
     * Any exception from the XML store becomes false.
     */
    public boolean InsertKeyValue(String sectionname, String key_name, String key_value) {
    	try {
    		boolean retvalue = iwssxmlobj.InsertKeyValue(sectionname, key_name, key_value);
    		return retvalue;
        	}catch(Exception ex){
            return false;
        }    	
	}
	
	/**
	 * Logs each call to the console, masking values of keys named Password or Passwd in any letter
	 * case.
	 */
	public boolean SetKeyValue(String sectionname, String key_name, String key_value) {
		try {
			// password values are not written to the console
			String logged_value = ("Password".equalsIgnoreCase(key_name) || "Passwd".equalsIgnoreCase(key_name))
					? "******" : key_value;
			System.out.println("SetKeyValue, file: " + m_cur_file_name + ", sec: " + sectionname + 
					", key: " + key_name + ", val: " + logged_value);
			
    		boolean retvalue = iwssxmlobj.SetKeyValue(sectionname, key_name, key_value);
    		return retvalue;
        	}catch(Exception ex){
        	System.out.println("SetKeyValue failed");
            return false;
        }
	}
	
	/**
	 * Writes one output line: # comments and other lines without a key are copied trimmed, headers
	 * update section_name, and a key line takes the stored value when one exists. Keys held only
	 * in memory are never added, since output lines come solely from the existing file.
	 */
	boolean WriteOneLine(BufferedWriter ini_out, String oneline) throws IOException {
		String toneline = oneline.trim();

		if ( toneline.startsWith(new String("#")) ) { // #comment line
		 	ini_out.write(toneline);
		 	ini_out.newLine();
			return true;
		}
		
		if ( toneline.startsWith(new String("[")) ) { // [section_name] line
			section_name = toneline.substring(1, toneline.length() - 1).trim().replace(' ','-');
			ini_out.write(toneline);
		 	ini_out.newLine();
			return true;
		}
		
		//key_name=key_value
		if ( toneline.indexOf('=') > 0 ) {
			String key_name = toneline.substring(0, toneline.indexOf('=')).trim();

			// Spaces are hyphenated for the lookup only; the written line keeps the file's key,
			// trimmed.
			String key_value = iwssxmlobj.GetKeyValue(section_name, key_name.replace(' ','-'));
			if ( key_value == null ) { //Not change the original key_name=key_value
				ini_out.write(toneline);
		 		ini_out.newLine();
			}
			else {
				// Rewritten lines lose their spacing: "Timeout = 30" becomes "Timeout=45" when 45
				// is stored.
				ini_out.write(key_name + "=" + key_value);
		 		ini_out.newLine();
		 		
		 		String orig_key_value = 
		 			toneline.substring(toneline.indexOf('=') +1, toneline.length());
		 	
		 		if ( orig_key_value == null ) orig_key_value = "";
		 		if ( key_value == null ) key_value = "";
		 		
				String trim_orig_key_value = orig_key_value.trim();
			 	String trim_key_value = key_value.trim();
			 	
			 	if ( key_name == null ) key_name = "";
			 	
			 	// Both sides get the same placeholder for password keys, so password changes never
			 	// reach the audit log.
			 	if ( key_name.equalsIgnoreCase("Password") 
			 		|| key_name.equalsIgnoreCase("Passwd")
			 	) {
			 		trim_orig_key_value = "password";
			 		trim_key_value = "password";
			 	}
					
			 	// Example: "Timeout = 30" with stored "45" logs "changed a.ini: [sec] Timeout=45(
			 	// 30)", keeping the untrimmed original in parentheses.
			 	if ( !trim_orig_key_value.equals(trim_key_value) )
			 	{
					// Change value of original key_name=key_value
					String msg = "changed " + m_cur_file_name + ": [" +  section_name + "] "+ key_name + "=" + key_value
							+ "("+ orig_key_value + ")";
		
					// Auditing needs a request from the form constructor or setCurrentHttpRequest;
					// logging failures are ignored.
					if ( null != m_cur_http_request )
					{
					try{
						AuditTrailLogger.getInstance().log(m_cur_http_request, msg);
						}
						catch (IOException e){
						}
					}
					else {
						System.out.println("IWSSINI:m_cur_http_request = null");
					} 
			 	}
			}
			
    		
			return true;
		}
		else {
			ini_out.write(toneline);
	 		ini_out.newLine();
			return true;
		}
	}
	
	void AddNewLine(BufferedWriter ini_out) {
	}
	
	public boolean WriteConfig(String filename) {
		System.out.println("write config: " + filename);
		// Synchronizing on the class object serializes writes from every instance in this JVM, on
		// top of the IWSSJNI lock on the .lock file.
		synchronized (getClass()){
		boolean main_ini = false;
		m_cur_file_name = filename;
		
		// Only paths containing intscan.ini or imss.ini call IWSSInfo.SetChangeFlag after a
		// successful write.
		if ( filename.indexOf("intscan.ini") >= 0 || filename.indexOf("imss.ini") >= 0 ){
			main_ini = true;
		}
		
		String lockfilename = filename;
		lockfilename = lockfilename + ".lock";
		int lockHandle = IWSSJNI.GetFileLockHandle(lockfilename);
		IWSSJNI.LockFile(lockHandle);

		try{
			BufferedReader ini_in = 
			  new BufferedReader(
			    new InputStreamReader(
			      new FileInputStream(filename), "utf-8"));
			if ( ini_in == null )
			{
				IWSSJNI.UnlockFile(lockHandle);
				IWSSJNI.CloseFileLockHandle(lockHandle);
				return false;
			}
			
			// The merge goes to filename.tmp first, and the original is reopened for writing only
			// after it is finished, because WriteOneLine reads the old lines while the new ones
			// are written.
			String tmp_filename = new String(filename + ".tmp");
			BufferedWriter ini_out = 
				new BufferedWriter(
				  new OutputStreamWriter(
				    new FileOutputStream(tmp_filename), "utf-8"));
			if ( ini_out == null )
			{
				ini_in.close();
				IWSSJNI.UnlockFile(lockHandle);
				IWSSJNI.CloseFileLockHandle(lockHandle);
				return false;
			}
	
			String oneline = ini_in.readLine();
			if ( oneline != null && oneline.length() > 0 && oneline.charAt(0)==0xFEFF )
			{
				oneline = oneline.substring(1);			
			}			
			
			while(oneline != null)
			{
				WriteOneLine(ini_out, oneline);
				oneline = ini_in.readLine();
			}
			
			AddNewLine(ini_out);
				
			ini_in.close();
			ini_out.close();
	
			// copy the temporary file back over the original
			ini_in = 
				  new BufferedReader(
				    new InputStreamReader(
				      new FileInputStream(tmp_filename), "utf-8"));
			if ( ini_in == null )
			{
				IWSSJNI.UnlockFile(lockHandle);
				IWSSJNI.CloseFileLockHandle(lockHandle);
				return false;
			}
			
			ini_out = 
				new BufferedWriter(
				  new OutputStreamWriter(
				    new FileOutputStream(filename), "utf-8"));
			if ( ini_out == null )
			{
				ini_in.close();
				IWSSJNI.UnlockFile(lockHandle);
				IWSSJNI.CloseFileLockHandle(lockHandle);
				return false;
			}
	
			oneline = ini_in.readLine();
			if ( oneline != null && oneline.length() > 0 && oneline.charAt(0)==0xFEFF )
			{
				oneline = oneline.substring(1);			
			}						
					
			while(oneline != null)
			{
				ini_out.write(oneline);
		 		ini_out.newLine();
	
				oneline = ini_in.readLine();
			}
	
			ini_in.close();
			ini_out.close();		
			
			if ( main_ini == true )
			{
				IWSSInfo.SetChangeFlag();
			}
	
			IWSSJNI.UnlockFile(lockHandle);
			IWSSJNI.CloseFileLockHandle(lockHandle);
	
			// True only after both passes finish; file or I/O errors release the lock and return
			// false.
			return true;
		}
		catch(FileNotFoundException e1)
		{
			System.out.println("-----error 1: " + e1.toString());
			IWSSJNI.UnlockFile(lockHandle);
			IWSSJNI.CloseFileLockHandle(lockHandle);
			return false;
		}
		catch(IOException e2)
		{
			System.out.println("-----error 2: " + e2.toString());
			IWSSJNI.UnlockFile(lockHandle);
			IWSSJNI.CloseFileLockHandle(lockHandle);
			return false;
		}
	}	
  }
	public IWSSXML GetXMLObject() {
		return iwssxmlobj;
	}

	public void setCurrentHttpRequest(HttpServletRequest _request){
		m_cur_http_request = _request;
	}
	
	IWSSXML iwssxmlobj = null;
	String m_cur_file_name = "";
	HttpServletRequest m_cur_http_request = null;
}
