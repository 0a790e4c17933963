/*
 * Loads two static lists of SystemPatch records, one of application patches and one of OS patches,
 * from INI files. For each file, getPatchNums first reads the names on the first AppliedPatches=
 * line. initPatchLists then rescans the file for [name] sections that match those names and fills
 * each record from the key=value lines below the header. Each load replaces the list object, sets
 * the JVM default time zone from the CLI, and numbers records from 1. get and getOSPatchByID look
 * records up by that number.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class SysPatchList {
	/**
	 * Replaced by a new list on each OS load, so a reference taken earlier from getOSPatchList
	 * keeps the old contents.
	 */
	public static ArrayList osPatchList = new ArrayList();
	public static ArrayList applicationPatchList = new ArrayList();

	public static Collection getList() {
		return applicationPatchList;
	}
	public static Collection getOSPatchList() {
		return osPatchList;
	}

	/**
	 * The application file is loaded before the OS file, and ids restart at 1 for each file, so
	 * the same id can exist in both lists; look it up with the matching getter.
	 */
	public synchronized static void initList() {
		initPatchLists("/etc/iscan/patch/config/patch_management.ini", true);
		initPatchLists("/etc/iscan/os_patch/config/patch_management.ini", false);
	}
	
	/**
	 * Runs the CLI command and reads its "timezone" key; on CLIException the fixed text it returns
	 * is not a zone ID, and TimeZone.getTimeZone maps unknown IDs to GMT.
	 */
	protected static String GetSystemTimeZone()
	{
		String cmd_show_timezone="show system timezone";
		try
		{
			CLIResult res =CLICommandExecuter.exec(cmd_show_timezone, true);
			return res.getKeyValue("timezone");
		}
		catch(CLIException e)
		{
			return "Unkown timezone";
		}
	}
	
	/**
	 * Changes the process-wide default zone, which every later default-zone date parse or format
	 * in the JVM uses, including the AppliedDate parsing below.
	 */
	protected static void SetDefaultTimezone()
	{
		String date_format ="MM/dd/yyyy HH:mm:ss";
		TimeZone.setDefault(TimeZone.getTimeZone(GetSystemTimeZone()));
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
		String dateStr= sdf.format(d);
		IWSSUtil.UI_out_println("InitPatchList: The default time zone is:"+TimeZone.getDefault().getID()+" date is:"+dateStr);
	}
	/**
	 * Rebuilds one list from PatchMgmtCfg; isApplicationList selects which list is cleared and
	 * filled.
	 */
	public static void initPatchLists(String PatchMgmtCfg,boolean isApplicationList) {
		String iniPath = PatchMgmtCfg;

		Vector patchNums = getPatchNums(iniPath);
		SystemPatch patchObj;
		int assignedId = 0;
		// The list is replaced before any reading, so a failed or empty read leaves it empty or
		// only partly filled.
		if(isApplicationList){
			applicationPatchList = new ArrayList();
		}else{
			osPatchList = new ArrayList();
		}
		
		//set to be system default
		SetDefaultTimezone();

		if (patchNums != null && patchNums.size() > 0){
			BufferedReader bread = null;

			try {
				File ini = new File(iniPath);
				FileReader ins = new FileReader(ini);
				bread = new BufferedReader(ins);

				String aLine = bread.readLine();
				boolean inPatchItem = false;
				patchObj = null;

				// The top of the loop handles a header; the body then reads ahead, and when the
				// next line is also a header the continue sends it back to the top, so sections in
				// a row are each checked.
				while (aLine != null) {
					if (aLine.startsWith("[") && aLine.endsWith("]")) {
						String key = aLine.substring(1, aLine.length() - 1); // skip
																// []

						if (patchNums.contains(key)) { // found corresponding
														// patch
							inPatchItem = true;
							patchObj = new SystemPatch();
							patchObj.setName(key);
							// Ids follow file order, but add(0, ...) puts the newest record first:
							// sections P1 then P2 give [P2 (id 2), P1 (id 1)]. A repeated section
							// name makes a second record.
							patchObj.setId(++assignedId);

							if(isApplicationList){
								applicationPatchList.add(0, patchObj);
								System.out.println("Found app patch record: " + key);
							}else{
								osPatchList.add(0,patchObj);
								System.out.println("Found os patch record: " + key);
							}
						}
					}

					aLine = bread.readLine();

					if (aLine == null)
						break;
					if (aLine.startsWith("[") && aLine.endsWith("]")) {
						inPatchItem = false;
						continue; // for the next patch
					}

					// Lines outside a matched section are skipped, including the AppliedPatches
					// line and sections not in patchNums.
					if (!inPatchItem) // not start the patch
						continue; // getting info about it.
					
					if(aLine.startsWith("Title=")){
						String value = aLine.substring(6);
						patchObj.setInfo(value);
					}else if(aLine.startsWith("Description=")){
						String value = aLine.substring(12);
						patchObj.setDesc(value);						
					}else if(aLine.startsWith("AppliedDate=")){
						 // A value that does not match the format throws ParseException into the
						 // outer catch, which ends the scan of the rest of the file; records
						 // already added stay in the list.
						 String date_format ="MM/dd/yyyy HH:mm:ss";
						String value = aLine.substring(12);
						SimpleDateFormat sdf = new SimpleDateFormat(date_format);
						Date d=sdf.parse(value);
						
						// GetICUTime is passed seconds since the epoch, because getTime is in
						// milliseconds.
						String i18n_date=ResourceInfo.GetICUTime(d.getTime()/1000);
						patchObj.setInstallDateStr(i18n_date);
					}
					else if(aLine.startsWith("Rollback=")){
						// Needs at least one character after "=", and only a first character of
						// '1' counts: "Rollback=1" sets the flag, while "Rollback=0" or
						// "Rollback=" leave it false.
						if(aLine.length()>9)
						{
							String value = aLine.substring(9);
							if (value != null && (aLine.charAt(9) == '1')){
								patchObj.setUnInstallable(true);
							}
						}
					}
					//RestartUI=1   // log out the webui
					else if(aLine.startsWith("RestartUI=")){
						if(aLine.length()>10)
						{
							String value = aLine.substring(10);
							if (value != null && (aLine.charAt(10) == '1')){
								patchObj.setRestartUI(true);
							}
						}
					}
					else if(aLine.startsWith("RestartWeb=")){
						if(aLine.length()>11)
						{
							String value = aLine.substring(11);
							if (value != null && (aLine.charAt(11) == '1')){
								patchObj.setRestartWeb(true);
							}
						}
					}
					else if(aLine.startsWith("RestartMail=")){
						if(aLine.length()>12)
						{
							String value = aLine.substring(12);
							if (value != null && (aLine.charAt(12) == '1')){
								patchObj.setRestartMail(true);
							}
						}
					}
					else if(aLine.startsWith("RestartSystem=")){
						// Same rule as the other flags; 14 is the length of "RestartSystem=".
						if(aLine.length()>14)
						{
							String value = aLine.substring(14);
							if (value != null && (aLine.charAt(14) == '1')){
								patchObj.setRestartSystem(true);
							}
						}
					}						
				}
			} catch (Exception e) {
				// Any failure, such as a missing file or a bad date, is printed and ends the scan;
				// the list keeps what was read so far.
				e.printStackTrace();
			} finally {
				try {
					if(bread!=null)
						bread.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Returns the names on the first AppliedPatches= line, split on spaces. For example,
	 * "AppliedPatches= P1  P2 " trims to "P1  P2", giving [P1, P2], because StringTokenizer skips
	 * repeated spaces. It returns an empty Vector if the line is missing or bare or the file
	 * cannot be read.
	 */
	private static Vector getPatchNums(String iniPath) {
		Vector retVect = new Vector();

		try {
			File ini = new File(iniPath);
			FileReader ins = new FileReader(ini);
			BufferedReader bread = new BufferedReader(ins);
			String aLine;
			String pItems = null;
			while ((aLine = bread.readLine()) != null) {
				if (aLine.startsWith("AppliedPatches=") && aLine.length() > 15) {
					pItems = aLine.substring(15); // skip "AppliedPatches="
					pItems = pItems.trim();
					break;
				}
			}

			if (pItems != null && pItems.length() > 0) {
				StringTokenizer tokens = new StringTokenizer(pItems, " ");

				while (tokens.hasMoreElements()) {
					retVect.add(tokens.nextToken());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVect;
	}

	/**
	 * Linear search of the application list by id; returns null when no record matches.
	 */
	public static SystemPatch get(int id) {
		Iterator itor = applicationPatchList.iterator();
		SystemPatch p = null;

		while (itor.hasNext()) {
			SystemPatch t = (SystemPatch) itor.next();
			if (t.getId() == id) {
				p = t;
				break;
			}

		}
		return p;
	}
	
	/**
	 * Same search over the OS list.
	 */
	public static SystemPatch getOSPatchByID(int id) {
		Iterator itor = osPatchList.iterator();
		SystemPatch p = null;

		while (itor.hasNext()) {
			SystemPatch t = (SystemPatch) itor.next();
			if (t.getId() == id) {
				p = t;
				break;
			}

		}
		return p;
	}	

}
