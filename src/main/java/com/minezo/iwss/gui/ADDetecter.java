/*
 * Runs an external discovery command through /bin/sh and turns its output into lists of directory
 * hosts. The constructor and setters hold the command path, credentials, domain and server limit.
 * getAdHost appends these as single-quoted --domain, --account, --password and --maxserver options
 * and reads the process's standard output line by line. Each fully parsed line goes into the gc
 * list or the dc list supplied by the caller. The lists are only appended to, never cleared.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADDetecter {
	public ADDetecter(String command, String user, String pass, String domain, String maxServer)
	{
		this.command = command;
		this.user = user;
		this.pass = pass;
		this.domain = domain;
		this.maxServer = maxServer;
	}

	public void setDomain (String domain)
	{
		this.domain = domain;
	}

	public void setUser (String user)
	{
		this.user = user;
	}

	public void setPass (String pass)
	{
		this.pass = pass;
	}

	public void setCommand (String command)
	{
		this.command = command;
	}

	public String getMaxServer() {
		return maxServer;
	}

	public void setMaxServer(String maxServer) {
		this.maxServer = maxServer;
	}

	// Wraps a value in single quotes so the shell takes it literally
	private static String shellQuote (String value)
	{
		// Embedded quotes become '\'' so that, for example, it's is passed as 'it'\''s'; a null
		// value becomes the literal text null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Always returns 0; results reach the caller only through the two lists. Any Throwable, such
	 * as a NumberFormatException from a malformed number field, is printed and ends the reading,
	 * but hosts added before it stay in the lists.
	 */
	public int getAdHost (ArrayList<ADHost> gc_hosts, ArrayList<ADHost> dc_hosts)
	{
    	try {
            Runtime rt = Runtime.getRuntime();

            Process proc = null;
            String[] cmd = new String[3];
            cmd[0] = "/bin/sh";
            cmd[1] = "-c";
            // The command path is not quoted and is interpreted by the shell; only the four option
            // values are quoted. With maxServer "3" the line ends in --maxserver '3'.
            cmd[2] = command + " --domain " + shellQuote(domain) + " --account " +
            		shellQuote(user) + " --password " + shellQuote(pass) + " --maxserver " + shellQuote(maxServer);
            proc = rt.exec(cmd);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader
                    (proc.getInputStream()));

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
            	// Each raw line is echoed to the UI error output before parsing, so lines that are
            	// later skipped still appear there.
            	IWSSUtil.UI_err_println(line);

            	// Expected line: [domain] [type] [host] [port] [res_time] [ldaps_mode]
            	Pattern pattern = Pattern.compile("\\[(.*?)\\]");
            	Matcher matcher = pattern.matcher(line);
            	String port = null;
            	String host = null;
            	String type = null;
            	String res_time = null;
            	String ldaps_mode = null;
            	String gp = null;

            	if( matcher.find() )
            	{
            		// group() includes the brackets, and the substring strips the first and last
            		// character, so [gc] becomes gc.
            		gp = matcher.group();
            		// The parsed domain is written back into the field, so a later getAdHost call
            		// passes the last domain read here.
            		domain = gp.substring(1,gp.length() - 1 );
            	}
            	else
            		continue;

            	if( matcher.find() )
            	{
            		gp = matcher.group();
            		type = gp.substring(1,gp.length() - 1 );
            	}
            	else
            		continue;

            	if( matcher.find() )
            	{
            		gp = matcher.group();
            		host = gp.substring(1,gp.length() - 1 );
            	}
            	else
            		continue;

            	if( matcher.find() )
            	{
            		gp = matcher.group();
            		port = gp.substring(1,gp.length() - 1 );
            	}
            	else
            		continue;

            	if( matcher.find() )
            	{
            		gp = matcher.group();
            		res_time = gp.substring(1,gp.length() - 1 );
            	}
            	else
            		continue;

            	if( matcher.find() )
            	{
            		gp = matcher.group();
            		ldaps_mode = gp.substring(1,gp.length() - 1 );
            	}
            	else
            		continue;

            	// port and ldaps_mode must be integers and res_time a decimal number, otherwise
            	// the parse throws and the catch below ends the whole run.
            	ADHost chost = new ADHost(host, Integer.parseInt(port), Double.parseDouble(res_time), type, Integer.parseInt(ldaps_mode));

            	// Only the exact, case-sensitive type gc goes to gc_hosts; every other type,
            	// including GC, goes to dc_hosts.
            	if( type.compareTo("gc") == 0 )
            		gc_hosts.add(chost);
            	else
            		dc_hosts.add(chost);
            }
          }
          catch (Throwable t)
            {
              t.printStackTrace();
            }
            return 0;
	}

	protected String command;
	protected String user;
	protected String pass;
	protected String domain;
	private String maxServer;
}
