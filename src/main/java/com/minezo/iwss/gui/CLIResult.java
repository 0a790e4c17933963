/*
 * Parses the text printed by a command-line session into name-value pairs. Lines starting with a
 * "> " or "enable# " prompt mark a command, and later lines of the form "key: value" are
 * collected. setOutput runs toNvpairs, which fills a map where the last value wins for each key.
 * It also fills two parallel lists that keep every pair in order, duplicates included. A pair
 * whose key is "error", in any case, stops parsing with a CLIException holding its value. The
 * lists only grow, so calling setOutput again adds to them while the map is replaced.
 */
package com.minezo.iwss.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CLIResult {
    public final static int CLI_SUCCESS = 0;

    private final static int _CLI_PARSE_STATE_BEGIN = 0;
    private final static int _CLI_PARSE_STATE_OUTPUT = 1;

    private boolean debug = false;
    private String exec_output;
    private HashMap<String, String> nvpairs;

    private ArrayList<String> Lkeys = new ArrayList<String>();
    private ArrayList<String> Lvalues = new ArrayList<String>();

    /**
     * Empty lines are dropped by the tokenizer, and lines before the first prompt yield no pairs.
     * Example: "enable# show\nname: a: b\nport: 80" gives name="a: b" and port="80", since each
     * line splits at its first ": ".
     */
    private HashMap<String, String> toNvpairs(String text) throws CLIException {
        HashMap<String, String> res = new HashMap<String, String>();
        StringTokenizer tok = new StringTokenizer(text, "\n");
        int parse_state = _CLI_PARSE_STATE_BEGIN;
        String cmdline = "";
        String new_output = "";
        while (tok.hasMoreTokens()) {
            String line = tok.nextToken();

            new_output += (line + "\n");
            if (line.startsWith("> ") || line.startsWith("enable# ")) {
                cmdline = line.replace("> ", "");
                cmdline = cmdline.replace("enable# ", "");
                if (debug) IWSSUtil.UI_out_println("[CLIResult] A new CLI command hit: " + cmdline);
                parse_state = _CLI_PARSE_STATE_OUTPUT;
            } else {
                int idx = -1;
                if (parse_state == _CLI_PARSE_STATE_OUTPUT && (idx = line.indexOf(": ")) != -1) {
                    String key = line.substring(0, idx);
                    String value = line.substring(idx + 2);
                    res.put(key, value);
                    Lkeys.add(key); Lvalues.add(value);
                    if (debug) IWSSUtil.UI_out_println("[CLIResult] A CLI command output with name-value pair found: " + key + "," + value);
                    // Pairs before the error line are already in the lists, but setOutput then
                    // never assigns the map, which keeps its earlier contents.
                    if (key.equalsIgnoreCase("error")) {
                        if (debug) IWSSUtil.UI_out_println("[CLIResult] Failure execution of CLI command: " + value);
                        throw new CLIException(value);
                    }
                }
            }
        }
        // Replaces the raw text stored by setOutput with the rebuilt text, where each non-empty
        // line ends in "\n". For empty input the raw text is kept.
        if (new_output.length() > 0) exec_output = new_output;
        return res;
    }

    public CLIResult() { }

    public CLIResult(String output, boolean dbg) throws CLIException {
        this.setOutput(output);
        this.turn_debug(dbg);
    }

    public CLIResult(String output) throws CLIException {
        this.setOutput(output);
    }

    /**
     * Returns CLI_SUCCESS whenever it returns; failure is reported only through CLIException.
     */
    public int setOutput(String output) throws CLIException {
        this.exec_output = output;
        this.nvpairs = toNvpairs(output);
        return CLI_SUCCESS;
    }

    public String getOutput() { return this.exec_output; }

    /**
     * setOutput must have run first, because the no-argument constructor leaves the map unset. An
     * unknown key gives null.
     */
    public String getKeyValue(String key) {
        return this.nvpairs.get(key);
    }

    public String[] getKeys() {
        String[] s = new String[0];
        return nvpairs.keySet().toArray(s);
    }

    public String[] getValues() {
        String[] s = new String[0];
        return nvpairs.values().toArray(s);
    }

    /**
     * Keys come in parse order across every setOutput call and match getListValues index by index.
     */
    public String[] getListKeys() {

		Iterator keyit = Lkeys.iterator();

		String[] skey = new String[Lkeys.size()];
		int i=0;

		while (keyit.hasNext())
		{
				skey[i] = keyit.next().toString();
				i++;
		}

		return skey;
    }

    public String[] getListValues() {
	    	Iterator valueit = Lvalues.iterator();

		String[] svalue = new String[Lvalues.size()];
		int i=0;

		while (valueit.hasNext())
		{
				svalue[i] = valueit.next().toString();
				i++;
		}

		return svalue;
    }

    public void turn_debug(boolean onoff) {
        this.debug = onoff;
    }

}
