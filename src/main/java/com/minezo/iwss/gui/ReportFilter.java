package com.minezo.iwss.gui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

/**
 * Accepts only subdirectories named report.<int>.<month>.<day>.<more>, matched case-insensitively
 * on "report".
 */
public class ReportFilter implements FilenameFilter {
	private boolean IsStringANumber(String input) {
		try {
			@SuppressWarnings("unused")
			int dummy = Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean IsReport(String pathname, String filename) {
		File tmpfile = new File(pathname, filename);
		if (tmpfile.isDirectory() != true) {
			return false; // this should be a directory
		}
		StringTokenizer dirinfo = new StringTokenizer(filename, ".");
		if (dirinfo == null) {
			return false;
		}
		// At least five dot-separated parts are required, but only the first four are checked:
		// "report.7.3.15.x" passes and "report.7.3.15" is rejected.
		if (dirinfo.countTokens() <= 4) {
			return false;  // incomplete report name
		}
		String one_element = null;
		one_element = dirinfo.nextToken();  // first part "report"
		if(one_element.compareToIgnoreCase("report") != 0) {
			return false; 
		}
		one_element = dirinfo.nextToken();  // second part, should be a number
		// Anything Integer.parseInt accepts passes here, including "-5" or "+5".
		if (IsStringANumber(one_element) != true) {
			return false;
		}
		one_element = dirinfo.nextToken();  // should be the month
		if( (one_element.length() > 2) || (one_element.length() < 1) ) {
			return false;  // month length is wrong
		}
		if (IsStringANumber(one_element) != true) {
			return false;
		}
		// Month must be 1-12 and day 1-31, with no per-month limit, so 2.31 passes.
		int tmpnumber = Integer.parseInt(one_element);
		if(tmpnumber > 12 || tmpnumber < 1) {
			return false;  // month number not correct
		}
		one_element = dirinfo.nextToken();  // should be  the day
		if( (one_element.length() > 2) || (one_element.length() < 1) ) {
			return false;  // day length not correct
		}
		if (IsStringANumber(one_element) != true) {
			return false;
		}
		tmpnumber = Integer.parseInt(one_element);
		if(tmpnumber > 31 || tmpnumber < 1) {
			return false;  // day number not correct
		}

		return true;
	}

	@Override
	public boolean accept(File dir, String name) {
		return (IsReport(dir.getPath(), name));
	}
}
