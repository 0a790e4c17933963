/*
 * Adds, modifies or deletes an administrator login account from the account form. After the
 * session check, accountop and accounttype decide which parameters supply the account and common
 * names and whether a password is read. A delete goes straight to
 * AdministrationAccount.DeleteAccount. Add and review instead build an AdministrationAccount, pass
 * it to AddAccount or ModifyAccount, and redirect to the login accounts page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.api.administration.AdministrationAccount;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class updateaccountadministration extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void destroy() {
	}

	// <editor-fold desc="HttpServlet methods">
	protected void processRequest (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException {

		String accountname = "";
		String commonname = "";
		String description = "";
		String op = "";
		int accounttype = 0;
		int roleid = -1;
		// Every saved account gets the end-user scope "all", and no request parameter changes it.
		String endusers = "all";
		// The password stays empty unless the account type is 0.
		String password = "";
		String redirecturl = "";

		/**
		 * AdministrationAccount
		 */
		AdministrationAccount account = null;

		/**
		 * Validation Checker
		 */
		if (Validation.CheckUser(request,response) != 1) {
			response.sendRedirect("/logon.jsp");
			return;
		}

		/**
		 * Get the input parameters
		 */
		description = request.getParameter("description");
		description = JdbcHelper.Convert8859String (description);
		op = request.getParameter("accountop");
		// accounttype, and later roleid, must be integers; Integer.parseInt throws
		// NumberFormatException on a missing or malformed value, which doGet or doPost wraps in a
		// ServletException.
		accounttype = Integer.parseInt(request.getParameter("accounttype"));
		System.out.println ("get account type = " + accounttype);
		// op is compared case-sensitively, so accountop must be present and spelled in lower case
		// to match any branch.
		if (op.equals("review") || op.equals("delete")) {
			accountname = request.getParameter("accountname");
			accountname = JdbcHelper.Convert8859String (accountname);
			commonname = request.getParameter("commonname");
			commonname = JdbcHelper.Convert8859String (commonname);
			// Only type 0 accounts carry a password from PASS1 when reviewed or deleted.
			if (accounttype == 0)
				password = request.getParameter("PASS1");
		} else if (op.equals("add")) {
			// For a new type 0 account, the accountnamelocal field supplies both the account and
			// common name; other types take the name from accountnameldap and a separate
			// commonname field.
			if(accounttype == 0) {
				accountname = request.getParameter ("accountnamelocal");
				accountname = JdbcHelper.Convert8859String (accountname);
				commonname = request.getParameter ("accountnamelocal");
				commonname = JdbcHelper.Convert8859String (commonname);
				password = request.getParameter ("PASS1");
			} else {
				accountname = request.getParameter ("accountnameldap");
				accountname = JdbcHelper.Convert8859String (accountname);
				commonname = request.getParameter ("commonname");
				commonname = JdbcHelper.Convert8859String (commonname);
			}
		} else {
			// An unknown op still goes on to build an account below, but neither AddAccount nor
			// ModifyAccount runs for it.
			System.out.println("Unrecognized operation");
		}

		roleid = Integer.parseInt(request.getParameter("roleid"));

		if (op.equals("delete")) {
			// A delete returns right after this call and skips the redirect at the end of this
			// method.
			AdministrationAccount.DeleteAccount (accountname,request);
			return;
		}

		// All fields are set before the add or modify call, including the empty password for
		// accounts of a type other than 0.
		account = AdministrationAccount.createAccount();
		account.setAccountName		(accountname);
		account.setCommonName		(commonname);
		account.setAccountType		(accounttype);
		account.setAccountDescription	(description);
		account.setPassword		(password);
		account.setRoleID			(roleid);
		account.setEndUsers		(endusers);

		System.out.println("+++++updateaccountadminisrtion:op="+op+", accountname="+account.getAccountName()+", commonname="+account.getCommonName()+", description="+account.getAccountDescription() + ", accounttype="+account.getAccountType() + ", roleid="+account.getRoleID() + ", endusers="+account.getEndUsers());

		if (op.equals("add")) {
			AdministrationAccount.AddAccount(account,request);
		} else if (op.equals("review")) {
			AdministrationAccount.ModifyAccount(account,request);
		} else {
			System.out.println("Unrecognized operation");
		}

		// Add, review and unrecognized ops all end on the login accounts page.
		redirecturl = new String("/login_accounts.jsp");
		response.sendRedirect(redirecturl);

	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		try {
			// Every exception from processRequest is rethrown as a ServletException.
			processRequest (request, response);
		} catch (java.lang.ClassNotFoundException e) {
			throw new ServletException(e);
		} catch (java.lang.Exception e) {
			throw new ServletException(e);
		}
	}

	protected void doPost (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		try {
			processRequest(request, response);
		} catch (java.lang.ClassNotFoundException e) {
			throw new ServletException(e);
		} catch (java.lang.Exception e) {
			throw new ServletException(e);
		}
	}

	public String getServletInfo() {
		return "Short description";
	}
	// </editor-fold>
}
