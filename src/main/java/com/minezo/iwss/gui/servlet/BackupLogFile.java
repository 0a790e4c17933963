/*
 * Runs patchCmd from scriptPath with a "b" argument for the given log file, waiting for it and
 * logging the exit code.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;

class BackupLogFile
{
	public static void backupLog(String scriptPath, String file, String backupfile)
	{
		String cmd1 = scriptPath+"/patchCmd";
		String cmd2 = "b";
		// The redirection text reaches patchCmd as one argument, since exec with an array starts
		// no shell.
		String cmd3 = file+" >> "+backupfile;
		String[] cmds = {cmd1, cmd2, cmd3};
        int rc = -1;
		
		IWSSUtil.UI_out_println("backup log cmd1: "+cmd1);
		IWSSUtil.UI_out_println("backup log cmd2: "+cmd2);
		IWSSUtil.UI_out_println("backup log cmd3: "+cmd3);
		
		try
		{
			File scriptDir = new File(scriptPath);
			Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptDir);
			rc = cmdp.waitFor();
			IWSSUtil.UI_out_println("backup log cmd exit value: "+rc);
		}
		catch (Exception e)
		{
			System.out.println("Error backup log cmd "+e.toString());
		}
	}	
	
}
