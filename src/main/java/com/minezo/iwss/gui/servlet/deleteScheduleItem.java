/*
 * Runs migration.sh from scriptPath with -D and file_name as its arguments, using scriptPath as
 * the working directory. run blocks until the script exits and logs its exit code; any exception
 * is printed to the console and not rethrown.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;

class deleteScheduleItem implements Runnable {
	String scriptPath;
	String file_name;
	
	public deleteScheduleItem(String scriptPath, String file_name){
		this.scriptPath = scriptPath;
		this.file_name = file_name;
	}
	
	public void run(){
	  String cmd1 = scriptPath + "/migration.sh";
	  String cmd2 = "-D";
	  String cmd3 = file_name;

	  String[] cmds = {cmd1, cmd2, cmd3};
	  IWSSUtil.UI_out_println("delete schedule item: " + cmd1 + " " + cmd2 + " " + cmd3);
	  
	  try{
		  File scriptDir = new File(scriptPath);
		  // Passing an array runs the script directly without a shell, so a file_name containing
		  // spaces stays one argument.
		  Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptDir);
		  int rc = cmdp.waitFor();
		  IWSSUtil.UI_out_println("res: " + rc);
	  }catch (Exception e) {
		  System.out.println("error " + e.toString());
	  }
	}

}
