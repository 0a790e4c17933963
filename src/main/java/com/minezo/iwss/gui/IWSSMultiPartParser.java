/*
 * Parses a multipart/form-data request body in one pass inside the constructor, reading it line by
 * line with one line of look-ahead and a small state machine. File parts are streamed to temporary
 * files whose paths go into tmpuploadfiles and are stored as the field value; text parts are
 * stored as values in an IWSSXML section. Afterwards GetParameter and GetFileName read those
 * values, and CleanTempFile or CleanallTempFiles delete the temporary files.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class IWSSMultiPartParser
{
	IWSSXML iwssxmlobj = null;
	Vector tmpuploadfiles;
	String section_name;

	public IWSSMultiPartParser(HttpServletRequest formrequest) throws IOException,
        ParserConfigurationException, SAXException
	{
		iwssxmlobj = new IWSSXML();
		if(iwssxmlobj == null) { return; }

		int textlen  = formrequest.getContentLength();
		ServletInputStream instream =  formrequest.getInputStream();
		String ss = null;
		String ss1 = null;
		int readlen;
		int readlen1;
		String contenttypestr  = formrequest.getContentType();
		
		// Get the boundary string; it's included in the content description for multipart FORM
		String boundary = contenttypestr.substring(contenttypestr.indexOf("boundary=") + 9);

		section_name = new String("iwssuploadfile");
		// Sized to the whole body so any single line fits; getContentLength returns -1 when the
		// length is unknown, and a negative size throws NegativeArraySizeException.
		byte[] inbuf = new byte[textlen];
		tmpuploadfiles = new Vector();

		int numberofuploadfiles = 0;
		// Parser state:
		// 0: for initialization
		// 1: after a boundary, expecting "Content-Disposition: form-data"
		// 2: inside the content of an uploaded file
		// 3: inside the value of a form field
		int newsection = 0;
		readlen = instream.readLine(inbuf, 0, textlen);
        File tmpfile = null;
		FileOutputStream dfile = null;
		String field_name = "";
		String content = "";
		// Each pass handles the line in ss while already holding the next one in ss1, because file
		// content must know whether the following line is the boundary before deciding how many
		// bytes to write.
		for (; readlen != -1; readlen = readlen1)
		{
			ss = new String(inbuf, 0, readlen, "utf-8");
			byte[] tmpinbuf = new byte[textlen];
			ArrayCopy(tmpinbuf, inbuf, readlen);
			readlen1 = instream.readLine(inbuf, 0, textlen);

			ss1 = null ;
			if (readlen1 != -1)
			{
				ss1 = new String(inbuf, 0, readlen1, "utf-8");
			}

			if (ss.indexOf(boundary) >=0)
			{
				// A field value ends at the boundary; store it without surrounding line breaks
				if (newsection == 3)
				{
				// Only one line break is removed from each end: the lines "\r\n" and "abc\r\n"
				// give content "\r\nabc\r\n", which ends up as "abc".
				if( content.endsWith("\r\n") ) {
					   content = content.substring(0, content.length()-"\r\n".length());
					}
					else if( content.endsWith("\n") ) {
					   content = content.substring(0, content.length()-"\n".length());
					}
					if( content.startsWith("\r\n") ) {
					   content = content.substring("\r\n".length(), content.length());
					}
					else if( content.startsWith("\n") ) {
					   content = content.substring("\n".length(), content.length());
					}
					iwssxmlobj.InsertKeyValue(section_name, field_name, content);
				}
				content = "";
				field_name = "";
				newsection = 1;
				continue;
			}

			if (newsection == 1)
			{
				if (ss.indexOf("Content-Disposition: form-data") >=0)
				{
					if (ss.indexOf("filename=") >=0)
					{
						if (dfile != null)
						{
							dfile.close();
							dfile = null;
						}

						// An empty file field leaves the state at 1, so its remaining lines match
						// nothing and are ignored until the next boundary.
						if (ss.indexOf("filename=\"\"") > 0)
						{
							// Skip null filename
							continue;
						}

						field_name = GetInputName(ss, "name");

						if (field_name == null)
						{
							continue;
						}
						// Get temporary file
						String downloadfilename;
                        try {
						  tmpfile = IWSSUtil.createTempFile_iwss("iwssupload", ".tmp");
                        } catch (Exception ioe) {
                          System.out.println("The error: " + ioe.toString() );
                        }
						try { Thread.sleep(1000); } catch(InterruptedException e) { }
						String absolutefilename = tmpfile.getAbsolutePath();
						downloadfilename = absolutefilename; 
						tmpuploadfiles.add(numberofuploadfiles, downloadfilename);
						numberofuploadfiles++;
						dfile = new FileOutputStream(downloadfilename);

						// Store the temporary file name as the field value
						iwssxmlobj.InsertKeyValue(section_name, field_name, downloadfilename);
						// Skip the content type line and the blank line after it
						readlen1 = instream.readLine(inbuf, 0, textlen);
						// Both reads go into inbuf and readlen1, so the loop's next current line
						// is the first content line and these two header lines are dropped.
						readlen1 = instream.readLine(inbuf, 0, textlen);
						newsection = 2;
						continue;
					}
					else if (ss.indexOf("name=") >= 0)
					{
						field_name = GetInputName(ss, "name");
						if (field_name == null) { continue; }

						newsection = 3;
						continue;
					}
				}
			}

			// Write values to file
			if (newsection == 2)
			{
				if(ss1.indexOf(boundary) < 0) {
				   dfile.write(tmpinbuf, 0, readlen);
				}
				else {
				  // Last line before the boundary: drop its trailing line break
				  if( ss.charAt(0) != '\n' && ss.compareTo("\r\n") != 0 ){
					if( ss.charAt(ss.length()-1) == '\n' || ss.charAt(ss.length()-2) == '\r' ) {
						dfile.write(tmpinbuf, 0, readlen - 2);
					}
					else if( ss.compareTo("\r\n") != 0 ) {	
						dfile.write(tmpinbuf, 0, readlen - 1);
					}
				  }
				}
			}

			// Collect the lines of a field value
			if (newsection == 3)
			{
				// The blank line after the header is collected too; the trimming at the next
				// boundary removes it.
				content = content + ss;
			}
		}

		if (dfile != null)
		{
			dfile.close();
			dfile = null;
		}
	}

	boolean ArrayCopy(byte[] target, byte[] source, int len)
	{
		for(int i = 0; i < len; i++){
		   target[i] = source[i];
		}
		return true;
	}	


	public String GetFileName(String field_name)
	{
		String filename = iwssxmlobj.GetKeyValue(section_name, field_name);
		return tmpuploadfiles.contains(filename) ? filename : null;
	}

	public void CleanTempFile(String uploadfilename)
	{
		String tempfilename;
		tempfilename = GetParameter(uploadfilename);
		File tmpf = new File(tempfilename);
		// Deletes only paths this parser created, so a text field whose value names some other
		// file is left alone.
		if(tmpf != null && tmpuploadfiles.contains(tempfilename)){
			tmpf.delete();
		}
	}
	public String GetParameter(String keyname)
	{
		return iwssxmlobj.GetKeyValue(section_name, keyname);
	}

	/**
	 * The +8 offset is the length of "; name=\"", so it fits only inputname "name". For name="f1";
	 * filename="a.txt" the value ends one before "; filename", dropping the quote; otherwise the
	 * closing quote and CRLF are cut. No match gives "", never null.
	 */
	String GetInputName(String oneLine, String inputname)
	{
		String keyvalue = null;

		// First, search value  : ; xxx="
		int pos1 = oneLine.indexOf("; " + inputname + "=\"");
		if (pos1 >= 0)
		{
			int pos2 = oneLine.indexOf("; filename=\"");
			if (pos2 >= 0)
			{
				// Read the value : pos1 ... pos2
				keyvalue = oneLine.substring(pos1+8, pos2 - 1);
			}
			else
			{
				keyvalue = oneLine.substring(pos1+8, oneLine.length() - 3);
			}
		}

		if (keyvalue == null)
		{
			keyvalue = new String("");
		}

		return keyvalue;
	}

	/**
	 * A failed delete is retried once after one second; a second failure is ignored and the path
	 * stays in tmpuploadfiles.
	 */
	public void CleanallTempFiles() throws InterruptedException
	{
		for( int i = 0; i < tmpuploadfiles.size(); i++ )
		{
			String tempfilename = (String)tmpuploadfiles.get(i);
			File tmpf = new File(tempfilename);
			if(tmpf != null ){
				if( !tmpf.delete() ) {
				  Thread.sleep(1000);
				  if( !tmpf.delete() ) {
				  }
				}
			}
		}
	}
}
