/*
 * Runs the patchCmd script as a Runnable and reports completion through a shared PatchStatus. run
 * clears the done flag, starts the script, waits for it to exit, and sets the flag again, whether
 * or not the script started.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.PatchStatus;

import java.io.File;

class applyPatch implements Runnable{
    String logPath;
    String scriptPath;
    PatchStatus statusObj=null;

    public applyPatch(String logPath, String scriptPath,PatchStatus stObj){
      this.logPath = logPath;
      this.scriptPath = scriptPath;
      this.statusObj = stObj;
    }

    public void run(){
      String cmd1=null;
      String cmd2=null;
      String cmd3=null;
      statusObj.setInstallScriptDone(false);
      cmd1 = scriptPath+"/patchCmd";
      cmd2 = "a";
      cmd3 = " > " + logPath ;
      // Runtime.exec passes each element as its own argument without a shell, so cmd2 and cmd3
      // reach patchCmd as literal strings.
      String[] cmds = {cmd1, cmd2, cmd3};

      IWSSUtil.UI_out_println("apply patch cmd1: " + cmd1);
      IWSSUtil.UI_out_println("apply patch cmd2: " + cmd2);
      IWSSUtil.UI_out_println("apply patch cmd3: " + cmd3);


      try{
         File scriptDir = new File (scriptPath);
         //run patchCmd by absolute path, with the script directory as working directory
         Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptDir);
         // The exit code is only printed.
         int rc = cmdp.waitFor();
         IWSSUtil.UI_out_println("apply patch cmd exit value: "+rc);
      }catch(Exception e) {
         System.out.println("Error apply patch cmd " + e.toString());
      }

      //set flag to let servlet know apply patch is done
      statusObj.setInstallScriptDone(true);
    }
  }
