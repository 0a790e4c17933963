/*
 * Runs migration.sh from scriptPath with -E and a fixed tar archive path, using scriptPath as the
 * working directory. It logs the arguments, the start, the exit code and the end through the UI
 * logger; run blocks until the script exits, and exceptions are only printed.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;

class exportConfig implements Runnable {
	String scriptPath;
	
	public exportConfig(String scriptPath){
		this.scriptPath = scriptPath;
	}
	
	public void run(){
	  String cmd1 = scriptPath + "/migration.sh";
	  String cmd2 = "-E";
	  String cmd3 = "/var/iwss/migration/export/IWSVA6.5-SP1_Config.tar";

	  String[] cmds = {cmd1, cmd2, cmd3};
	  IWSSUtil.UI_out_println("export config cmds: " + cmd1);
	  IWSSUtil.UI_out_println("export config cmds: " + cmd2);
	  IWSSUtil.UI_out_println("export config cmds: " + cmd3);
	  IWSSUtil.UI_out_println("export config cmd begin");

	  try{
		  File scriptDir = new File(scriptPath);
		  Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptDir);
		  int rc = cmdp.waitFor();
		  IWSSUtil.UI_out_println("export config cmd exit value: " + rc);
	  }catch (Exception e) {
		  System.out.println("Error export config cmd " + e.toString());
	  }
	  // Logged whether or not the script ran, since the catch does not return.
	  IWSSUtil.UI_out_println("export config cmd end");

	}

}
