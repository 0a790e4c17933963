/*
 * Moves certificates between a store on disk under /etc/iscan/https/certstore and a CertAdmin
 * built from the configuration named by IWSSInfo.GetJavascan_Dsc(). Import reads the file names
 * listed in default.untrust, converts each PEM file to DER with openssl, and adds it to CertAdmin
 * as inactive. Export writes each inactive CertAdmin certificate that is not yet in the store as a
 * PEM file and appends its name to the same default.untrust index. DoCertSync runs import first
 * and export second, so names appended by one export are imported on the next run.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.certadmin.CertAdmin;
import com.minezo.iwss.certadmin.CertCompare;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CertSync {

	public final static String LINE_ENDING = System.getProperty("line.separator");
	public final static String TMP_DIR = System.getProperty("java.io.tmpdir") 
				+System.getProperty("file.separator");

	public boolean DoCertSync()
	{
		// Both steps are called before their results are combined, so export runs even when import
		// fails.
		boolean ret1 = CertSyncFromSCIPToIWSS();
		
		boolean ret2 = CertSyncFromIWSSToSCIP();
		
		return ret1&&ret2;
	}
	
	public boolean CertSyncFromSCIPToIWSS()
	{
		try {
			// ImportCertificates either returns true or throws, so only an exception leads here to
			// a false result.
			if (!ImportCertificates())
				System.out.println("Import of Certificates was not successfull!");
			else
				System.out.println("Successfully imported Certificates to IWSx!");
		}
	    catch (Exception ex) {
    		ex.printStackTrace();
    		return false;
    	}
		return true;
	}
				

	public boolean CertSyncFromIWSSToSCIP()
	{
		
		try {
			ListAllCertificatesForSync(true);
		}
	    catch (Exception ex) {
    		ex.printStackTrace();
    		return false;
    	}
	
		return true;
	}
	
	/**
	 * Prints the collected notes and returns false when CertAdmin reported any problem.
	 * ImportCertificates does not check this result.
	 */
	protected boolean AddCert(String filename, boolean bActive) throws IOException, SAXException, ParserConfigurationException, Exception {
		    	IWSSINI pini = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
		        CertAdmin cs = MMCConfigUtil.getCertAdmin(pini);
		        NoteKeeper keeper = NoteKeeper.make("mmccertset.processRequest()");
		        cs.addCert(keeper,filename, bActive);
		        if (0 != keeper.problems()){
		        		System.out.println("Problems encountered loading certificates:"+keeper.toString()+"\n");
		        		return false;
		        }
		        return true;
	}

	protected boolean ImportCertificates() throws IOException, SAXException, ParserConfigurationException, Exception {
		String certStore="/etc/iscan/https/certstore";
		String untrustIndex=certStore+"/default.untrust";
		
		// Each line of the index is a file name inside the certificates directory.
		FileInputStream indexFileIs = new FileInputStream(certStore+"/default.untrust");
		BufferedReader indexFileBr  = new BufferedReader(new InputStreamReader(indexFileIs));
		String fileName;
		String tmpDerPath= certStore+"/der.default.untrust";
		
		File tmpDerFile=new File(tmpDerPath);
		tmpDerFile.mkdirs();
		while ((fileName=indexFileBr.readLine())!=null) {
			String filePath=certStore+"/certificates/"+fileName;
			String filePath2=tmpDerPath+"/"+fileName+".cer";
			String cmds[]={"/usr/bin/openssl", "x509", "-in", filePath, "-out", filePath2,"-outform","DER"};
			try {
				// waitFor blocks until openssl exits; the exit code is not checked.
				Process cmdp = Runtime.getRuntime().exec(cmds,null,new java.io.File("/var/iwss"));
				cmdp.waitFor();
			}
			catch(Exception e) {
		    		System.out.println("Error ImportCertificates,"+filePath+","+e.toString());
			}
			// Runs even when launching openssl failed, passing the .cer path openssl was meant to
			// write.
			AddCert(filePath2,false);
		}
		
		return true;
	}
	
	protected String toPEMString(X509Certificate cert) throws CertificateEncodingException {
        return toString(cert.getEncoded()); 
    }
	
	/**
	 * Frames Base64-encoded DER data as PEM by cutting the body into lines of at most 64
	 * characters, each followed by LINE_ENDING. A 100-character encoding gives one line of 64 and
	 * one of 36.
	 */
	protected String toString(byte[] x509Encoded) {
        String encoded = Base64.encode(x509Encoded);
        StringBuffer buf = new StringBuffer(encoded.length()+100);
        buf.append("-----BEGIN CERTIFICATE-----");
        buf.append("\n");
        int i = 0;
        // Add line breaks every 64 char
        for (; i < encoded.length(); i+=64) {
            if (encoded.length()-i >= 64) {
                buf.append(encoded.substring(i,i+64));
            } else {
                buf.append(encoded.substring(i));
            }
            buf.append(LINE_ENDING);
        }
        buf.append("-----END CERTIFICATE-----");
        buf.append("\n");
        // The end marker is followed by "\n" and then LINE_ENDING, so on a "\n" platform the text
        // ends with an empty line.
        buf.append(LINE_ENDING);
        return buf.toString();
    }
	
	protected  Vector ListAllCertificatesForSync(boolean bActive) throws IOException, ParserConfigurationException, SAXException, Exception{
    	IWSSINI plugin_ini = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
    	String sortedBy = "";
        String orderedBy = "";
        CertCompare compare = MMCConfigUtil.getCompare(sortedBy,orderedBy);
        Collection orderedCerts = null;
        Iterator it = null;
        CertAdmin cs = MMCConfigUtil.getCertAdmin(plugin_ini);
        if (null == cs) {
        		return null;
        }
        else {
        		Vector<Object[]> params = new Vector<Object[]>();
        		// Run 0 is skipped, so only the inactive list fetched in run 1 is processed.
        		for (int nRun=0;nRun<2;nRun++) {
        			
        			if (0 == nRun)
        					continue;
        			else
        					orderedCerts = cs.getInactiveOrdered(compare);
        			
        			if (null != orderedCerts) {
        				it = orderedCerts.iterator();
        			}
        			
        			if (null != it){
        				while (it.hasNext()) {
        					CertHandle tch = (CertHandle)it.next();
        					String filename = new String("/etc/iscan/https/certstore/certificates/");
            				filename += tch.getISNHashName() + ".pem";
            				
            				File certFile = new File(filename);
            				// Certificates already stored are neither rewritten nor added to the
            				// index again, which stops repeated runs from duplicating entries.
            				if (certFile.exists())
            						continue;
            				
	        				try {
				                FileWriter filew = new FileWriter(filename, false); 
				                filew.write(toPEMString(tch.getCert()));
				                filew.close();
        	    			}
        					catch (IOException ex) {
        						System.out.println("Failure opening/writing Certificate file " + filename + " for write");
        						// A write failure also skips that certificate's index entry.
        						continue;
        					}
	        				
	        				String untrustIndex="/etc/iscan/https/certstore/default.untrust";
	        				PrintWriter out = new PrintWriter(
	        						   new BufferedWriter(new FileWriter(untrustIndex, true)));
	        						    out.println(tch.getISNHashName() + ".pem");
	        						    out.close();
        					
        				}
        			}
        		}
        		// Returns an empty vector after a full pass; null is returned only when no
        		// CertAdmin is available.
        		return params;
        }
    }
	
	 private String getBinPath(){
	        String binPath = "/usr/iwss";
	        return binPath;
	    }
}
