/*
 * Imports an uploaded configuration file by running migration.sh from the script directory with
 * "-I" and the file's absolute path, adding "--FULL" when the type is "1". As a Runnable it can
 * run on its own thread; output is drained, the exit code logged, and failures printed instead of
 * thrown.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;
import java.io.InputStream;

class importConfig implements Runnable
{
	File uploadedFile;
	String scriptPath;
	String fullyOrPartially;
	public importConfig(File uploadedFile, String scriptPath, String type)
	{
		this.uploadedFile = uploadedFile;
		this.scriptPath = scriptPath;
		fullyOrPartially = type;
	}
public void run()
{
    String importFile = uploadedFile.getAbsolutePath(); // import config with running the file import script
    String cmd1 = scriptPath + "/migration.sh";
    String cmd2 = "-I";
    String cmd3 = importFile;
    String cmdO = "--FULL";
    IWSSUtil.UI_out_println("import type: " + fullyOrPartially);
    String[] cmds;
    // Only the exact string "1" selects a full import; any other value runs the script without
    // "--FULL".
    if (fullyOrPartially.equals("1")) {
       cmds = new String[]{cmd1, cmd2, cmd3, cmdO};
    } else {
       cmds = new String[]{cmd1, cmd2, cmd3};
    }

    for(int i = 0; i < cmds.length; i++){
       IWSSUtil.UI_out_println("import config cmd: " + cmds[i]);
    }

    IWSSUtil.UI_out_println("import config cmd begin");
    try {
       File scriptDir = new File(scriptPath);
       ProcessBuilder pb = new ProcessBuilder(cmds);
       pb.directory(scriptDir);
       // Merging stderr into stdout lets the single read loop drain both streams, so the script
       // cannot block on a full pipe.
       pb.redirectErrorStream(true);
       Process cmdp = pb.start();
       InputStream cmdOut = cmdp.getInputStream();
       byte[] buf = new byte[4096];
       while (cmdOut.read(buf) != -1) {
       }
       cmdOut.close();
       // waitFor runs after the output is fully read, so the exit code logged is the script's
       // final result.
       int rc = cmdp.waitFor();
       IWSSUtil.UI_out_println("import config cmd exit value: " + rc);
    } catch (Exception e) {
      System.out.println("Error import config cmd " + e.toString());
    }
    IWSSUtil.UI_out_println("import config cmd end");
	}
}
