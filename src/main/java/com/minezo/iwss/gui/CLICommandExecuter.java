/*
 * Runs CLI commands through an external helper and returns their output as CLIResult objects.
 * exec_clihelper joins the commands into one quoted clihelper command line and runs it through
 * uihelper. It reads standard output on the calling thread while an ErrorReaderThread buffers
 * standard error, then waits for the process. Any text on standard error, and any failure to run,
 * becomes a CLIException. The array form of exec splits the combined output into one result per
 * prompt.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CLICommandExecuter {
    private static final String uihelperCmd = "/etc/iscan/AdminUI/uihelper";
    private static final String CLIHELPER = "/usr/iwss/AdminUI/clihelper";
    private boolean debug;

    { debug = false; }

    private static String exec_clihelper(String[] clicmd) throws CLIException {
	String output = "";
	String error_output = "";
	String cmd[] = new String[2];
	String cmdline = "";

	cmd[0] = uihelperCmd;
	// Example: {"show a", "show b"} becomes the clihelper path followed by " show a show b" in
	// double quotes, passed to uihelper as a single argument.
	cmdline = CLIHELPER + " \"";

	for ( int i = 0; i < clicmd.length ; ++i) {
		cmdline += " " + clicmd[i];
	}

	cmdline += "\" ";
	cmd[1] = cmdline;

	try {
	    Process ps = Runtime.getRuntime().exec(cmd, null);

	    InputStreamReader error_str = new InputStreamReader(ps.getErrorStream());
	    BufferedReader error_reader = new BufferedReader(error_str);
	    ErrorReaderThread errorReader = new ErrorReaderThread(error_reader);

            // Standard error is drained on its own thread while standard output is read here, so
            // neither pipe fills up and stalls the helper.
            errorReader.start(); //Buffer the error message to a string

	    InputStreamReader input_str = new InputStreamReader(ps.getInputStream());
	    BufferedReader reader = new BufferedReader(input_str);

	    int c;
	    while ((c = reader.read()) != -1) {
			output += new Character((char) c).toString();
	    }

	    reader.close();
	    input_str.close();

	    try {
	    	errorReader.join();
		error_str.close();
		error_output = errorReader.GetString();
	    }
	    catch (Exception e) { System.out.println("CLICommandExecuter: have an Exception in waiting subthread over"); };
	    ps.waitFor();

	    if (error_output.length() > 0) {
		throw new CLIException(error_output);
	    }
	}
	catch (Exception e) {
		IWSSUtil.UI_out_println("CLIException:" + e.getMessage());
		throw new CLIException("Cannot execute clish.(" + e.getMessage() + ")");
	}
	return output;
    }

    public static CLIResult exec(String cmd, boolean debug) throws CLIException {
		CLIResult res = new CLIResult();
		String[] list = {cmd};
		res.turn_debug(debug);
		res.setOutput(exec_clihelper(list));
		return res;
    }

    public static CLIResult exec(String cmd) throws CLIException {
    	return exec(cmd, false);
    }

    public static ArrayList<CLIResult> exec(String[] cmds, boolean debug) throws CLIException {
		ArrayList<CLIResult> list = new ArrayList<CLIResult>();
		String output = exec_clihelper(cmds);
		int idx = -1;
		// Text before the first prompt is dropped, and output with no prompt at all becomes one
		// result.
		if (output.startsWith("> "))
		    idx = 0;
		else
		    idx = output.indexOf("\n>");
		if (idx != -1) {
		    String substr = output.substring(idx);
		    // Searching from offset 2 skips the prompt at the start of substr. Example: ">
		    // a\nok\n> b\nx" splits into "> a\nok" and "\n> b\nx".
		    while ((idx = substr.indexOf("\n>", 2)) != -1) {
			list.add(new CLIResult(substr.substring(0, idx), debug));
			substr = substr.substring(idx);
		    }
		    list.add(new CLIResult(substr, debug));
		} else {
		    list.add(new CLIResult(output, debug));
		}
		return list;

    }

    public static ArrayList<CLIResult> exec(String[] cmds) throws CLIException {
    	return exec(cmds, false);
    }
}
