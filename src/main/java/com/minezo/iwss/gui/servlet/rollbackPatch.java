/*
 * Runs a patch rollback command on its own thread and reports completion through a shared
 * PatchStatus. run first clears the status's done flag and backs up the log to a ".bak" copy. It
 * then runs scriptPath/patchCmd with "r" and a third argument built from the patch name and log
 * path, and waits for the command to exit. The done flag is set again whether or not the command
 * could be started.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.PatchStatus;

import java.io.File;

class   rollbackPatch implements Runnable{
    String logPath;
    String scriptPath;
    String patchName;
    PatchStatus statusObj=null;
    
    public rollbackPatch(String logPath, String scriptPath,String   patchName,PatchStatus stObj){
        this.logPath=logPath;
        this.scriptPath=scriptPath;
        this.patchName=patchName;
        this.statusObj=stObj;
    }
    
    public void run(){
         statusObj.setRollbackScriptDone(false);
        
        //backup log first
        
        BackupLogFile.backupLog(scriptPath, logPath, logPath+".bak");        
        String cmd1=scriptPath+"/patchCmd";
        String cmd2="r";
        String cmd3=patchName+" > " + logPath  ;
        String cmdStr[]={cmd1,cmd2,cmd3}; 
        IWSSUtil.UI_out_println("rollback patch cmd1: " +cmd1);
        IWSSUtil.UI_out_println("rollback patch cmd2: " +cmd2);
        IWSSUtil.UI_out_println("rollback patch cmd3: " +cmd3);
        try{      
            File scriptDir=new File(scriptPath);
            // Runs with scriptPath as the working directory and the environment inherited from
            // this process; waitFor blocks this thread until the command exits.
            Process cmdp = Runtime.getRuntime().exec(cmdStr,null,scriptDir);                                
            int rc=cmdp.waitFor();
            IWSSUtil.UI_out_println("rollback patch cmd exit value: " +rc);            
        }catch(Exception e){
            System.out.println("Error rollback patch cmd "+ e.toString());            
        }
        // Set after the try block so that anyone polling the status also sees completion when exec
        // or waitFor threw.
        statusObj.setRollbackScriptDone(true);
    }
 
}
