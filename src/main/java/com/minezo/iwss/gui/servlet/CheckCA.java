/*
 * Runs checkca.sh from the given script directory as a Runnable, blocking its thread until the
 * script exits and logging the exit code.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;

class CheckCA implements Runnable
{
	String scriptPath;
	
	public CheckCA(String scriptPath)
	{
		this.scriptPath = scriptPath;
	}
	
	public void run()
	{
		String cmd = scriptPath+"/checkca.sh";
		String[] cmds = {cmd};
        int rc = -1;
		
		IWSSUtil.UI_out_println("check ca cmds: "+cmd);
		
		try
		{
			File scriptDir = new File(scriptPath);
			Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptDir);
			rc = cmdp.waitFor();
			IWSSUtil.UI_out_println("check ca cmd exit value: "+rc);
		}
		catch (Exception e)
		{
			System.out.println("Error check ca cmd "+e.toString());
		}
		// The end message is logged whether or not the script ran.
		IWSSUtil.UI_out_println("Check ca cmd end");
	}	
}
