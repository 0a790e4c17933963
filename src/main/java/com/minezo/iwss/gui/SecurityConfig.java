/*
 * Loads a line-based rule file into an IWSSXML item list and writes submitted rule lines back to
 * the same file. GetConfigXML re-reads the file on every call, skips blank and '#' lines, and
 * checks each remaining line according to type: 1 as an allow/deny port rule, 2 as an IP, range or
 * mask, and any other value passes the line through unchanged. WriteConfig takes the "itemlist"
 * request values and hands them to CommonWriteConfig. That method creates a missing file, or
 * rewrites an existing one through a ".tmp" copy that keeps the old blank and comment lines and
 * audit-logs each item.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;

public class SecurityConfig {
	private String filename; 
	private IWSSXML ConfigXML;
	/**
	 * Selects the parser in GetOneItem: 1 means port rules, 2 means IP rules, and anything else
	 * keeps lines as they are.
	 */
	private int type ;
	/**
	 * Set by either WriteConfig overload so that OverwriteConfig can attribute audit entries;
	 * while it is null, entries are logged as "unknown_uid".
	 */
	private javax.servlet.http.HttpServletRequest m_cur_http_request = null;
	public SecurityConfig(String file, int InputType){
		this.filename=file;
		this.type=InputType;
		ConfigXML=null;
	} 
	public IWSSXML GetConfigXML(){
		// A new IWSSXML is built on each call, so the result reflects the file's current contents;
		// if the file is missing, the returned list is empty.
		ReadConfigFile();
		return ConfigXML;
	}
	private boolean IsFileExist(String file){
		File f;
		f=new File(file);
		return f.exists();
	}	
	private void ReadConfigFile(){
		
		try {
			ConfigXML= new IWSSXML();
		}catch(Exception x){
			return;
		}
		if (ConfigXML==null) return;
		try{
			if (IsFileExist(filename)==false) {			//check file if exist
				IWSSUtil.UI_out_println("file " + filename + " doesn't exist");
				return;
			}
				
			// open file and read to buffer 
			BufferedReader ReadBuf=new BufferedReader(new InputStreamReader(new FileInputStream(filename),"utf-8"));
			if( ReadBuf==null )
				return ;
			String str=ReadBuf.readLine();
			// Strips a leading UTF-8 byte order mark so that the first line's '#' or rule text is
			// seen correctly.
			if( str!=null && str.length()>0 && str.charAt(0)=='\uFEFF')
				str=str.substring(1);
			while(str!=null){
				String trim=str.trim();
		
				// Lines that GetOneItem rejects (returns null) are dropped silently, so a
				// malformed rule never reaches the item list.
				if (trim.length()>0 && trim.charAt(0)!='#'){		//check every line from buff
					String OneItem=GetOneItem(trim);		//get one item from line
					if (OneItem!=null){	
						ConfigXML.InsertKeyValue("itemlist","item",OneItem);
					} 
				}
				str=ReadBuf.readLine();
			}
			ReadBuf.close();
			return ;

		}	catch(FileNotFoundException e){
			System.out.println("-----error 1: "+e.toString());
		}	catch(IOException e){
			System.out.println("-----error 2: "+e.toString());
		}

		return ;
	}
	private String GetOneItem(String line){
		// Cuts a trailing inline comment such as "allow 80 # web"; position 0 needs no check
		// because the caller already skipped lines that start with '#'.
		if (type==1||type==2 ){		// if type = ip or port, neglect the '#'
			int flag=line.indexOf('#');
			if (flag>0){
				line=line.substring(0, flag).trim();
			}
			
		}
		if (type==1){			// for port, "Allow/Deny ports" 		
			return GetPortLine(line);
		}else if (type==2 ){     // for ip rules 	
			return GetIPLine(line);
		}else{
			return GetIPPortLine(line);
		}
	}
	
	private String GetIPPortLine(String line){
		return line;
	}
	private String GetPortLine(String line){
		String type="";
		// Splitting on a single space leaves empty strings where spaces repeat, which the two
		// while loops below skip.
		String[] p=line.split(" ");			// split the line from " " ,so that you can get several part,each part separted by " "
		int tmp;
		if (p.length<2) {			// Allow/Deny  port
			return null;
		}				
		if (p[0].compareToIgnoreCase("deny")!=0 && p[0].compareToIgnoreCase("allow")!=0){
			return null;
		}
		
		// The keyword is lower-cased, so "Allow 80" yields "allow 80".
		type=p[0].toLowerCase()+" ";		// update type ,  "deny ";
		
		tmp=1;		// port low range
		int size=p.length;
		
		// p[1] exists because of the length check above; the loop then walks past empty tokens up
		// to the first port or "all".
		while(p[tmp].compareTo("")==0){		// if there is a empty position, continue
			tmp++;
			if (tmp>(size-1)) return null;
		}
		if (p[tmp].compareToIgnoreCase("all")==0){		// "allow/deny" "all"
			return type+"all";
		}
		
		if(IsNumberRange(p[tmp],0,65535)==false) return null; 
		type=type+p[tmp]; //  "allow 110"
		
		// A single port ends here; otherwise the next non-empty token is the high end, so "deny
		// 1000   2000" yields "deny 1000 2000", and any tokens after it are ignored.
		if (tmp==(size-1)) return type;
		// check port high range
		tmp=tmp+1;
		while(p[tmp].compareTo("")==0){		// if there is a empty position, continue
			tmp++;
			if (tmp>(size-1)) return null;
		}
		if(IsNumberRange(p[tmp],0,65535)==false) return null; 
		return type+" "+p[tmp];
	}

	private String GetIPLine(String ip){
		String re="";
		
		String p[]=ip.split("-");
		if (p.length==2){
			if (IsIP(p[0].trim())==false) return null;			// check first part of IP rules
			re=p[0].trim()+"-";
			if (IsIP(p[1].trim())==true) return re+p[1].trim();	// authenticate second part, it could be "ip" or "ip/mask"
			ip=p[1].trim();											// ready to use to "ip/mask" to check
			
		} else if (p.length==1){	
			ip=p[0].trim();											// ready to use to "ip/mask" to check
		} else return null;
		
		String t[]=ip.trim().split("/");
		if (IsIP(t[0])==false) return null;
		re=re+t[0];
		if (t.length==1) return re;
		else if (t.length==2) {
			if (IsIP(t[1])==true) return re+"/"+t[1];
			if (IsNumberRange(t[1],0,32)==false)return null;
			else return re+"/"+t[1];
		} else return null;
		
	}
	/**
	 * Requires exactly four dot-separated numbers, with the first octet from 1 to 255 and the
	 * others from 0 to 255.
	 */
	private boolean IsIP(String line){		// only check "ip" not "ip/mask"
		String tt[]=line.split("\\.");
		if (tt.length!=4) return false;
		if (IsNumberRange(tt[0],1,255)==false) return false;
		if (IsNumberRange(tt[1],0,255)==false) return false;
		if (IsNumberRange(tt[2],0,255)==false) return false;
		if (IsNumberRange(tt[3],0,255)==false) return false;
		return true;
		
	}
	private boolean IsNumberRange(String ip , int min, int max){
		int num;
		try{
				num=Integer.parseInt(ip);
		}catch (java.lang.NumberFormatException e){
				return false;
		}
		// The round-trip comparison rejects forms that parseInt accepts but which are not
		// canonical: "04" parses to 4, and "4" differs from "04"; "+5" is rejected the same way.
		if (ip.compareToIgnoreCase(Integer.toString(num))!=0) return false;		// handle ip=04  or num =04
		if (num < min || num > max) return false;
		else return true;
	}
	 
	public boolean WriteConfig(javax.servlet.http.HttpServletRequest request,String str){
		m_cur_http_request = request;
		 String[] a=request.getParameterValues("itemlist");	
		 if( a!=null && a.length>0 ){
			 // Appends str to the last submitted item, separated by a space; when no items were
			 // submitted, str is discarded.
			 a[a.length-1]=a[a.length-1]+" "+str;
		 }
		 return CommonWriteConfig(a);
	}
	public boolean WriteConfig(javax.servlet.http.HttpServletRequest request){
		m_cur_http_request = request;

		return CommonWriteConfig(request.getParameterValues("itemlist"));
	}	
	/**
	 * Synchronized per instance, so concurrent writes through one object do not interleave their
	 * temp-file steps.
	 */
	synchronized public boolean CommonWriteConfig(String [] conf){
		
		if (IsFileExist(filename)) return OverwriteConfig(conf);
		else return WriteNewConfig(conf);
		
	}
	public boolean WriteNewConfig(String []conf){
		try {
			String outFName=new String(filename);
			// A new file gets only the submitted items, one per line, with no audit logging; a
			// null array produces an empty file.
			BufferedWriter  WriteBuf=new BufferedWriter (new OutputStreamWriter(new FileOutputStream(outFName),"utf-8") ); 
			if( WriteBuf==null )
				return false;
			
			if (conf!=null)
			for (int i=0;i<conf.length;i++) {
				WriteBuf.write(conf[i]);
				WriteBuf.newLine();
			} 
			
			WriteBuf.close();
			return true;

		}	catch(FileNotFoundException e){
			System.out.println("-----error 1: "+e.toString());
		}	catch(IOException e){
			System.out.println("-----error 2: "+e.toString());
		}
		return false;
	} 
	public boolean OverwriteConfig(String [] conf){
			try {
				BufferedReader  ReadBuf=new BufferedReader(new InputStreamReader(new FileInputStream(filename),"utf-8"));
				if( ReadBuf==null ){
					System.out.println("no input file");
					return false;
				}
				String tmpfile=new String(filename+".tmp");	//if conf==null , change conf into "" , replace old file
				BufferedWriter  WriteBuf=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpfile),"utf-8")); 
				if( WriteBuf==null ){
					ReadBuf.close();
					return false;
				}
				
				// keep only blank and comment lines of the old file
				String bufline=ReadBuf.readLine();
				if( bufline!=null && bufline.length()>0 && bufline.charAt(0)=='\uFEFF')
					bufline=bufline.substring(1);
				while(bufline!=null){
					String tmp=bufline.trim();
					// Comment lines are kept but trimmed, and all old rule lines are discarded, so
					// the submitted list replaces them entirely and appears after the kept lines.
					if (tmp.length()==0||tmp.charAt(0)=='#'){
						WriteBuf.write(tmp);
						WriteBuf.newLine();
					}
				
					bufline=ReadBuf.readLine();
				}

				// Each item is logged with the stored request, or with an "unknown_uid" prefix;
				// logger IO errors are swallowed so that the write still completes.
				for( int i=0; conf!=null && i<conf.length; i++)
				{
					WriteBuf.write(conf[i]);
					WriteBuf.newLine();
					
					String theDate = new String (filename + " now contains: " 
							+ conf[i]);
					
					if (null != m_cur_http_request){
						try{
							AuditTrailLogger.getInstance().log(m_cur_http_request, theDate);
						}catch(java.io.IOException ioe){}						
					}else{
						try{
							AuditTrailLogger.getInstance().log("unknown_uid\t" + theDate);
						}catch(java.io.IOException ioe){}
					}
				}

				// An empty or null submission is logged once as the file now being empty.
				if (conf == null|| conf.length < 1 )
				{
					String theDate = new String (filename + " is now empty");
					
					if (null != m_cur_http_request){
						try{
							AuditTrailLogger.getInstance().log(m_cur_http_request, theDate);
						}catch(java.io.IOException ioe){}						
					}else{
						try{
							AuditTrailLogger.getInstance().log("unknown_uid\t" + theDate);
						}catch(java.io.IOException ioe){}
					}
				}
								
				// The temp file is closed before it is reopened for reading, so all buffered
				// output is flushed first.
				WriteBuf.close();
				
				ReadBuf.close();
				ReadBuf=new BufferedReader(new InputStreamReader(new FileInputStream(tmpfile),"utf-8"));
				if( ReadBuf==null )
					return false;

				// The temp content is copied back over the original line by line rather than
				// renamed, and the temp file is deleted afterwards.
				WriteBuf=new BufferedWriter  (new OutputStreamWriter(new FileOutputStream(filename),"utf-8"));
				if( WriteBuf==null ){
					ReadBuf.close();
					return false;
				}
				
				
				bufline=ReadBuf.readLine();
				if( bufline!=null && bufline.length()>0 && bufline.charAt(0)=='\uFEFF')
					bufline=bufline.substring(1);
				while (bufline !=null){
					WriteBuf.write(bufline);
					WriteBuf.newLine();
					bufline=ReadBuf.readLine();
				}
				ReadBuf.close();
				WriteBuf.close();
				(new File(tmpfile)).delete();		//remove the tmpfile

				return true;

			}	catch(FileNotFoundException e){
				System.out.println("-----error 1: "+e.toString());
			}	catch(IOException e){
				System.out.println("-----error 2: "+e.toString());
			}
			// Any IO failure is printed to standard output and reported to the caller as false.
			return false;
		}
		
}
