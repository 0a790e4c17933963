/*
 * Runs the reverse proxy step of a deploy wizard. doProcess parses a multipart form, stages any
 * uploaded certificate and key in temporary files, and keeps the form fields in a ReverseProxy
 * object stored in the session under "reverse". When HTTPS is on and a new certificate is due, an
 * external script checks the passphrase against the staged pair; only on exit code 0 is the pair
 * copied to the live paths. loadConfiguration builds that session object from the INI files only
 * when none exists, and saveConfiguration writes it back to them. The session attribute
 * "uploadStatus" ("no", "yes" or "failed") carries certificate state between these calls, and
 * doProcess needs it to be set already.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.ReverseProxy;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class DeployWizardReverseProxy extends DeployWizardUtil implements DeployWizard {
	/**
	 * Live certificate and key files, with index 0 the certificate and index 1 the private key.
	 * saveConfiguration writes these paths into the HTTPS settings.
	 */
	private String[]	m_httpsCertPath = {"/etc/iscan/reverse_proxy/cert/ca.pem", "/etc/iscan/reverse_proxy/cert/key.pem"};
	/**
	 * Staging files in the same order as m_httpsCertPath. The i-th non-empty uploaded file is
	 * written to index i.
	 */
	private String[]	m_httpsCertTmpPath = {"/etc/iscan/reverse_proxy/cert/ca_tmp.pem", "/etc/iscan/reverse_proxy/cert/key_tmp.pem"};
	/**
	 * File that WritePassphrase fills. The settings store this path, not the passphrase itself.
	 */
	private String		m_httpsPassphrase = "/etc/iscan/reverse_proxy/cert/.passphrase";
	/**
	 * Script run by CheckCertKeyPassphrase. Its exit code becomes the check result.
	 */
	private String		m_checkPassphrase = "/usr/iwss/check_passphrase.sh";
	
	public void doProcess(HttpServletRequest request,HttpServletResponse response){
        HttpSession session = request.getSession();
        // The status is read before parsing, so the decision further down uses the state from
        // before this submit.
        String curCertStatus = session.getAttribute("uploadStatus").toString();
        ReverseProxy reverseProxy = new ReverseProxy();
        String tomcatHome = System.getenv("TOMCAT_HOME");
        String importPath =  tomcatHome+ "/reverse_tmp_certkey/" ;
        String httplistenport = null ;
        String serverlist = null;
        String enablehttps = null;
        String httpslistenport = null ;
        String uploadmethod = null;
        String passPhrase = null;
        String page = null;
        
        File pDir = new File(importPath);
        if(!pDir.exists()) pDir.mkdir();
        DiskFileUpload upload = new DiskFileUpload();
        // A threshold of 0 makes commons-fileupload spool each non-empty upload to disk under
        // importPath instead of holding it in memory.
        upload.setSizeThreshold(0);
        upload.setRepositoryPath(importPath);
        List fileItems = null;
        try {
        	fileItems = upload.parseRequest(request);
			Iterator iter = fileItems.iterator();
			// Counts the written uploads, so the order of the file parts in the form decides which
			// one is treated as the certificate and which as the key.
			int i = 0;
			// before upload cert/key, delete all cert/key tmp files first
			deleteFile(1);
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				if (!item.isFormField()) { // is uploaded file
					// An empty file part (no file chosen) ends the whole loop. Any form fields
					// after it are not read and stay null.
					if(item.getSize()<=0)
						break;
					File uploadFile = new File(m_httpsCertTmpPath[i]);
					if(!uploadFile.exists()){
						if(!uploadFile.getParentFile().exists())
							uploadFile.getParentFile().mkdirs();
						uploadFile.createNewFile();
					}
					item.write(uploadFile);
					i++;
				}
				else { // is string
					String name = item.getFieldName();
					if(name!=null){
						if(name.equalsIgnoreCase("page")){
							page = item.getString();
						}else if(name.equalsIgnoreCase("httplistenport")){
							httplistenport = item.getString();
						}else if(name.equalsIgnoreCase("serverlist")){
							serverlist = item.getString();
						}else if(name.equalsIgnoreCase("enablehttps")){
							enablehttps = item.getString();
						}else if(name.equalsIgnoreCase("httpslistenport")){
							httpslistenport  = item.getString();
						}else if(name.equalsIgnoreCase("uploadmethod")){
							uploadmethod = item.getString();
						}else if(name.equalsIgnoreCase("importca_passphrase")){
							passPhrase = item.getString();
						}
					}
				}
			}
		} catch (Exception e) {
			// Parse errors are only printed. Processing continues with whatever fields were read
			// before the failure.
			e.printStackTrace();
		}
		      
		// "back" records the direction and returns without touching the proxy object or the
		// certificate files.
		if(page.equals("back")){
			session.setAttribute("page", "back");
			return;
		}
        session.setAttribute("page", "next");
        reverseProxy.setHttplistenport(httplistenport);
        reverseProxy.setServerlist(serverlist);
        if(enablehttps!=null && enablehttps.equals("enabled")){
        	reverseProxy.setEnablehttps(true);
        	reverseProxy.setHttpslistenport(httpslistenport);

        	// A new pair is checked when no certificate is installed, when the last attempt
        	// failed, or when one is installed and uploadmethod is "force". Any other case keeps
        	// the current status.
        	if(curCertStatus.equals("no") || curCertStatus.equals("failed")
        			|| (curCertStatus.equals("yes") && uploadmethod.equals("force"))){
        		// check passphrase here
        		int ret = CheckCertKeyPassphrase(passPhrase);
        		// A nonzero code, including -1 when the script could not be run, marks the upload
        		// as failed and keeps the code in certerrcode for the page.
        		if(ret != 0){
        			session.setAttribute("uploadStatus", "failed");
        			session.setAttribute("certerrcode", ret+"");
        		}
        		else{
        			// The live cert, key and passphrase are deleted first, then the staged pair is
        			// copied in and the staging files are removed. If a staged file is missing,
        			// CopyFile returns early and that live file stays deleted.
        			deleteFile(0);
        			CopyFile(m_httpsCertTmpPath[0], m_httpsCertPath[0]);
        			CopyFile(m_httpsCertTmpPath[1], m_httpsCertPath[1]);
        			WritePassphrase(passPhrase);
        			deleteFile(1);
        			session.setAttribute("uploadStatus", "yes");
        			session.setAttribute("certerrcode", ret+"");
        		}
        	}
        	else{
        		session.setAttribute("uploadStatus", curCertStatus);
        	}
        }else{
        	// With HTTPS off, staged uploads are discarded and the live files are left as they
        	// are.
        	reverseProxy.setEnablehttps(false);
        	deleteFile(1);
        	session.setAttribute("uploadStatus", curCertStatus);
        }
        // The object is stored even after a failed check, because saveConfiguration reads it from
        // here.
        session.setAttribute("reverse", reverseProxy);
	}
    /**
     * Runs the script through /bin/sh with the staged certificate, the staged key and the
     * passphrase as arguments, then blocks until it exits and returns its exit code. It returns -1
     * if the process cannot start or the wait is interrupted. A null passphrase is passed as the
     * text "null".
     */
    private int CheckCertKeyPassphrase(String passphrase){
    	try {
    		String[] cmd = {"/bin/sh", m_checkPassphrase, m_httpsCertTmpPath[0],
    		                m_httpsCertTmpPath[1], String.valueOf(passphrase)};
			Process process = Runtime.getRuntime().exec(cmd);
			int exitVal = process.waitFor();
			System.out.println("check_passphrase exitValue: " + exitVal);
			return exitVal;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return -1;
    }
    /**
     * Copies in 1024-byte chunks. A missing source returns without touching the destination, while
     * an existing destination is truncated by FileOutputStream. Failures are only printed.
     */
    private void CopyFile(String srcFile, String dstFile){
    	try{
    		File f1 = new File(srcFile);
    		File f2 = new File(dstFile);
    		if(!f1.exists())
    			return;
    		if(!f2.exists())
    			f2.createNewFile();
    		
    		InputStream in = new FileInputStream(f1);
    		
    		OutputStream out = new FileOutputStream(f2);
     
	    	byte[] buf  = new  byte[1024];
	    	int len;
	    	while ((len  = in.read(buf)) > 0){
	    		out.write(buf,  0 , len);
	    	}
	    	in.close();
	    	out.close();
	    	IWSSUtil.UI_out_println("File copied.");
    	}
	    catch(Exception e){
	    	e.printStackTrace();
	    }
    }
    
    /**
     * Replaces the passphrase file's content with the given text, with no trailing newline.
     */
    private void WritePassphrase(String pass){
    	try {
    		File file = new File(m_httpsPassphrase);
    		FileWriter fw = new FileWriter(file);
    		BufferedWriter out = new BufferedWriter(fw);
    		out.write(pass, 0, pass.length());
    		out.close();
		} catch (Exception e) {
    		e.printStackTrace();
		}
    }
    /**
     * Type 0 removes the live certificate, key and passphrase file. Type 1 removes only the two
     * staging files. Any other value does nothing.
     */
    private void deleteFile(int type){
    	if(0 == type){
    		File file_ca = new File(m_httpsCertPath[0]);
    		File file_key = new File(m_httpsCertPath[1]);
    		File file_pass = new File(m_httpsPassphrase);
    		if(file_ca.exists())
    			file_ca.delete();
    		if(file_key.exists())
    			file_key.delete();
    		if(file_pass.exists())
    			file_pass.delete();
    	}else if(1 == type){
    		File file_ca = new File(m_httpsCertTmpPath[0]);
    		File file_key = new File(m_httpsCertTmpPath[1]);
    		if(file_ca.exists())
    			file_ca.delete();
    		if(file_key.exists())
    			file_key.delete();
    	}
    }
	public List getDaemonAction() {
		return null;
	}

	/**
	 * Works only when the session holds no "reverse" object, so values already edited in the
	 * session win over the INI files. Returns false only when reading the settings throws.
	 */
	public boolean loadConfiguration(HttpServletRequest request,	HttpServletResponse response) {
		HttpSession session = request.getSession();
		ReverseProxy reverseProxy =null;
		reverseProxy = (ReverseProxy)session.getAttribute("reverse");
		if(reverseProxy == null){
			reverseProxy = new ReverseProxy();
			String oldType = session.getAttribute("olddeploymode").toString();
			boolean modeChange = false;
			
    		// When the previous deploy mode was not reverse, the stored ports are not applied and
    		// the ReverseProxy port fields keep their initial values.
    		if(!oldType.equalsIgnoreCase("reverse"))
    			modeChange = true;
			try {
				String rpsPath = IWSSInfo.GetReverseProxySettingsPath();
				IWSSINI rpsni = new IWSSINI(rpsPath);
				String httpPath = IWSSInfo.GetHttpProxyPniPath();
				IWSSINI pni = new IWSSINI(httpPath);
				String httplistenport =  pni.GetKeyValue("main","port");
				String httpslistenport = rpsni.GetKeyValue("https","port");
				String serverlist = rpsni.GetKeyValue("http","server_list");
				String enablehttps = rpsni.GetKeyValue("https","enable");
				String certificate = rpsni.GetKeyValue("https","certificate");
				
				if(httplistenport!=null && !httplistenport.equals("") && !modeChange)
					reverseProxy.setHttplistenport(httplistenport);
				if(httpslistenport!=null && !httpslistenport.equals("") && !modeChange)
					reverseProxy.setHttpslistenport(httpslistenport);
				reverseProxy.setServerlist(serverlist);
				// Only "yes", in any case, enables HTTPS. Any other value disables it.
				if(enablehttps.equalsIgnoreCase("yes"))
					reverseProxy.setEnablehttps(true);
				else
					reverseProxy.setEnablehttps(false);
				
				// The status depends only on whether a certificate path is configured, not on
				// whether the file exists.
				if(certificate == null || certificate.equals("")){
					session.setAttribute("uploadStatus", "no");
				}else{
					session.setAttribute("uploadStatus", "yes");
				}
				session.setAttribute("reverse", reverseProxy);
			} catch (Exception e) {
				IWSSUtil.UI_err_println("Load reverse proxy configure error");
				e.printStackTrace();
				return false;
			}
		}
		return true ;
	}

	/**
	 * Clears ICAP and bridge mode before the mode check, so both are cleared even when reverse is
	 * not the selected mode. Always returns true, including when writing fails.
	 */
	public boolean saveConfiguration(HttpServletRequest request, HttpServletResponse response) {
		setICAPMode(false);
	    setBridgeMode(false);
		HttpSession session = request.getSession();
		String singlemode = session.getAttribute("singlemode").toString();
		if(!"reverse".equalsIgnoreCase(singlemode))
			return true; // return true if the singlemode is not reverse mode
		ReverseProxy reverseProxy =null;
		reverseProxy = (ReverseProxy)request.getSession().getAttribute("reverse");
		if(reverseProxy == null){
			reverseProxy = new ReverseProxy();
		}
		try {
			String httpPath = IWSSInfo.GetHttpProxyPniPath();
			String rpsPath = IWSSInfo.GetReverseProxySettingsPath();
			IWSSINI pni = new IWSSINI(httpPath);
			pni.SetKeyValue("http","self_proxy","reverse");
			pni.SetKeyValue("http", "transparency", "no");

			pni.SetKeyValue("main","port",reverseProxy.getHttplistenport());
			pni.SetKeyValue("http","reverse_server","127.0.0.1");
			pni.SetKeyValue("http","reverse_server_port","8087");
			
			IWSSINI rpsni = new IWSSINI(rpsPath);
			rpsni.SetKeyValue("http","server_list",reverseProxy.getServerlist());
			
			pni.SetKeyValue("main","secondaryport","0");
			pni.SetKeyValue("main","tmpsecondaryport","443");
			pni.SetKeyValue("http","parse_forwarded_for","yes");
			pni.SetKeyValue("http","forwarded_for_action","keep");
			
			// Turning HTTPS off leaves the certificate, private_key and passphrase keys as they
			// were, so a later loadConfiguration can still report "yes".
			if(reverseProxy.getEnablehttps()){
				rpsni.SetKeyValue("https","enable","yes");
				rpsni.SetKeyValue("https","port",reverseProxy.getHttpslistenport());
				rpsni.SetKeyValue("https","certificate",m_httpsCertPath[0]);
				rpsni.SetKeyValue("https","private_key",m_httpsCertPath[1]);
				rpsni.SetKeyValue("https","passphrase",m_httpsPassphrase);
			}else{
				rpsni.SetKeyValue("https","enable","no");
				rpsni.SetKeyValue("https","port","");
			}
			// Nothing reaches disk until every key is set, so an exception in a SetKeyValue call
			// leaves both files unchanged.
			pni.WriteConfig(httpPath);
			rpsni.WriteConfig(rpsPath);
			
		} catch (Exception e) {
			IWSSUtil.UI_err_println("set Reverse Proxy mode error: flag = ");
			e.printStackTrace();
		}
		return true;
	}
}
