/*
 * Mutable holder for one patch's progress, tracking install and rollback separately, each with
 * done, script-done and error flags plus a message, alongside the patch ID. Nothing ties the flags
 * together; callers set each one independently, and all start false or empty.
 */
package com.minezo.iwss.gui;

public class PatchStatus {
    private boolean installDone = false;
    private boolean installScriptDone = false;
    private boolean rollbackScriptDone = false;    
    private boolean rollbackDone = false;
    private boolean installErr = false;
    private boolean rollbackErr = false;
    
    /**
     * Messages start as empty strings, not null; the setters store whatever they are given,
     * including null.
     */
    private String installMsg = "";
    private String rollbackMsg = "";
    private String patchId = "";

    public boolean isInstallDone() {
        return this.installDone;
    }
    
    /**
     * Spelled with a lower-case "done", unlike the install pair, so bean-style access to this
     * property must use "rollbackdone".
     */
    public boolean isRollbackdone() {
        return this.rollbackDone;
    }        
    
    public boolean isInstallErr() {
        return this.installErr;
    }
    
    public boolean isRollbackErr() {
        return this.rollbackErr;
    }    
    
    public boolean isInstallScriptDone() {
        return this.installScriptDone;
    }
	
    public boolean isRollbackScriptDone() {
        return this.rollbackScriptDone;
    }
	    

    public String getInstallMsg() {
        return this.installMsg;
    }        

    public String getRollbackMsg() {
        return this.rollbackMsg;
    }    
    
    public void setInstallDone(boolean done) {
        this.installDone = done;
    }
    
    public void setRollbackdone(boolean done) {
        this.rollbackDone = done;
    }    
    
    public void setInstallErr(boolean flag) {
        this.installErr = flag;
    }
    
    public void setRollbackErr(boolean flag) {
        this.rollbackErr = flag;
    }
    
    public void setInstallMsg(String msg) {
        this.installMsg = msg;
    }
    
    public void setRollbackMsg(String msg) {
        this.rollbackMsg = msg;
    }
    
        public void setRollbackScriptDone(boolean done) {
        this.rollbackScriptDone = done;
    }    

	    public void setInstallScriptDone(boolean done) {
        this.installScriptDone = done;
    }	
	   
    public String getPatchId() {
        return this.patchId;
    }
    
    public void setPatchId(String id) {
        this.patchId = id;
    }    
}
