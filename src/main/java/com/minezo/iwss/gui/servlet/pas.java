/*
 * Serves the captive-portal authentication page. It reads the page mode from the LDAP-Setting
 * configuration and loads a shared script file, a shared form file and the page file for that
 * mode, then hands all three to pasMaker to assemble the HTML. Only in basic mode does the result
 * go through CustomizeHtml, which reads more LDAP-Setting keys and two text files and fills them
 * into <%..%> placeholders. GET and POST behave the same way, and every request rereads each file
 * and setting, so edits show on the next request.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.pasMaker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class pas extends HttpServlet
{
	/*File local path*/
	private final String scriptFile="AdminUI/tomcat/webapps/ROOT/html/pasScript";
	/**
	 * Both template paths are relative, so they resolve against the server process's working
	 * directory; doGet reads them on every request.
	 */
	private final String formFile="AdminUI/tomcat/webapps/ROOT/html/pasForm";
	/****************************************************************
	 * 
	 * Function Name: 	CustomizeHtml
	 * 
	 * Description:	Fill the information to customize file 
	 * 
	 * Input: Template Html Content
	 * 
	 * ouput: Authentication page Html String
	 * 
	 *****************************************************************/
	private String CustomizeHtml(String content)
	{
		// A null template returns at once, before any configuration or file is read; doGet calls
		// this only with a non-null pasMaker result.
		if(null==content)
		{
			return null;
		}
		String auth_welcome=null;
		String auth_policy=null;
		String auth_welcome_path=null;
		String auth_company=null;
		String auth_policy_path=null;
		String auth_logo=null;
		String auth_link=null;
		
		// A failed configuration read is only logged, and the values it did not reach stay null
		// for the file reads and replacements below.
		try
		{
			auth_welcome_path=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_welcome");
			auth_company=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_company_name");
			auth_policy_path=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_policy_path");
			auth_logo=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_logo_path");
			auth_link=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_external_link");
		}
		catch(Exception e)
		{
			System.err.println("captive portal: fail to read cookie authentication configure");
		}
		
		try 
		{
			BufferedReader reader = null;


			// Lines are read as UTF-8 and rejoined with CRLF because readLine strips terminators:
			// a file holding "Welcome" and "Staff" yields "Welcome\r\nStaff". An empty or
			// unreadable file leaves auth_welcome null, so <%WM%> stays untouched.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(auth_welcome_path), "utf-8"));
			String tempString = null;                        
			while ((tempString = reader.readLine()) != null) 
			{
				if(auth_welcome == null)
				{
					auth_welcome = tempString;
				}
				else
				{
					auth_welcome+="\r\n";
					auth_welcome+=tempString ;
				}
			}
			reader.close();
		} catch (Exception e) {
			System.err.println("captiveportal catch exception");
			e.printStackTrace();
		}  
		System.out.println("auth_welcome" +auth_welcome);
		try{
			BufferedReader reader = null;


			reader = new BufferedReader(new InputStreamReader(new FileInputStream(auth_policy_path), "utf-8"));
			String tempString = null;                        
			// auth_policy becomes an empty string only after the file opens, so an unreadable file
			// keeps it null and leaves <%PM%> unchanged; otherwise every line, the first included,
			// is appended after a CRLF.
			auth_policy="";
			while ((tempString = reader.readLine()) != null) 
			{
				if(auth_policy == null)
				{
					auth_policy = tempString;
				}
				else
				{
					auth_policy+="\r\n";
					auth_policy+=tempString ;
				}
			}
			reader.close();
		} catch (Exception e) {
			System.err.println("captiveportal catch exception");
			e.printStackTrace();
		}

		// The <%CN%> pattern has no regex metacharacters, so replaceAll matches it literally and
		// replaces every occurrence, like the replace calls below.
		content=content.replaceAll("<%CN%>", auth_company);
		if(auth_welcome!=null)content=content.replace("<%WM%>", auth_welcome);
		content=content.replace("<%LN%>", auth_link);
	   	if(auth_link.indexOf("http://")==-1 && auth_link.indexOf("https://")==-1)auth_link="http://"+auth_link; 
			content=content.replace("<%LK%>", auth_link);
		if(auth_policy!=null)content=content.replace("<%PM%>", auth_policy);
		content=content.replace("<%IN%>", auth_logo);
		return content;
	}
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
	    response.setContentType("text/html;chatset=UTF-8");
	    response.setCharacterEncoding("utf-8");
	    PrintWriter out=response.getWriter();
	    String pasMode=null;
	    String destFile=null;
	    String pasPage=null;
	    /****************now start pas page process*************************
	     * 1.read pas mode, basic or advance;
	     * 2.read pas file name;
	     **************************************************************/
	    try
	    {
			pasMode=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_mode");
			// Any mode other than "basic" selects the advanced page file.
			if(pasMode.equals("basic"))
			{
				destFile=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_basic");
			}
			else
			{
				destFile=IWSSInfo.GetKeyValue("LDAP-Setting", "pas_page_adv");
			}
		}
		catch (Exception e)
		{
			System.err.println("captive portal: fail to read cookie authentication configure");
		}
		String script=IWSSUtil.readContentFromFile(scriptFile);
		String form=IWSSUtil.readContentFromFile(formFile);
		String dest=IWSSUtil.readContentFromFile(destFile);
		//end: read file content
		pasMaker maker=new pasMaker(script,form,dest);
		pasPage=maker.getTemplateHtml();
		if(pasPage!=null)
		{
			// Only basic mode gets configuration values substituted; the advanced page is sent as
			// pasMaker produced it.
			if(pasMode.equals("basic"))
			{
				pasPage=CustomizeHtml(pasPage);
			}
			out.println(pasPage);
		}
		out.close();
	}
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException 
	{
		// POST reuses the GET path, so a form submitted to this URL just returns the page again.
		doGet(request, response);
	}
}
