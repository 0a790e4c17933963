/*
 * Wraps a servlet response so that each redirect carries the session's CSRFGuardToken as a query
 * parameter, keeping the request to reach that session.
 */
package com.minezo.iwss.gui;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

public class IWSSHttpServletResponse extends HttpServletResponseWrapper
{
	private HttpServletRequest m_Request;
	
	public IWSSHttpServletResponse(HttpServletRequest request, HttpServletResponse response)
	{
		super(response);
		
		m_Request = request;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
	    // logged without the token
	    String logged_location = location;
	    if (location != null && location.length() > 0)
		{
	    	//Append the stored CSRFGuard token
	    	HttpSession session = this.m_Request.getSession();
			String token = (String)session.getAttribute("CSRFGuardToken");
			if (token != null)
			{	
				// Chooses "&" or "?" by whether a query already exists: "/a.jsp?x=1" becomes
				// "/a.jsp?x=1&CSRFGuardToken=" plus the token. Without a token the URL is sent as
				// given.
				if (location.indexOf("?") != -1)
					location += "&" + "CSRFGuardToken" + "=" + token;
				else
					location += "?" + "CSRFGuardToken" + "=" + token;
			}
		}
	    
	    System.out.println("==>" + logged_location);
	    super.sendRedirect(location);
	}
}
