/*
 * Quartz job that checks the CCR settings on each run and, when a replication is due, exports the
 * configuration archive and notifies every stored receiver. isTrigger decides whether a run is
 * due. For intervals above one hour it also writes the trigger time into intscan.ini as
 * LastUpdateTime, the value it reads back through IWSSInfo on later runs.
 */
package com.minezo.iwss.gui;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReplicationSynchJob implements Job {
    public final static String INTSCAN_INI = "/etc/iscan/intscan.ini";
         
    public void execute(JobExecutionContext context) throws JobExecutionException {
        if (isTrigger()) {
            try{
                IWSSUtil.UI_out_println("CCR: Trigger schedule replication.");
                ReplicationManager.exportConfig();
                String type = IWSSInfo.GetKeyValue("CCR", "schedule_ccr_type");
                // A missing or empty schedule_ccr_type falls back to type "3".
                if(type != null && !type.equals("")) {
                    IWSSUtil.UI_out_println("[CCR] type:" + type);
                    ReplicationSource.replicateToReceiver(type);
                } else {
                	IWSSUtil.UI_out_println("[CCR] type is null use 3");
                    ReplicationSource.replicateToReceiver("3");
                }
            } catch (Exception e) {
                System.out.println("CCR: schedule check fail, please check CCR setting.");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A run is due only when server_role is 1 and replicate_freq is between 1 and 24 hours; a
     * missing or non-numeric value throws and is treated as not due.
     */
    private boolean isTrigger() {
        try{
            int serverRole = Integer.parseInt(IWSSInfo.GetKeyValue("CCR", "server_role"));
            int interval = Integer.parseInt(IWSSInfo.GetKeyValue("CCR", "replicate_freq"));
            if(serverRole != 1 || interval <= 0 || interval > 24) {
                return false;
            }
            
            // an interval of one hour triggers on every run
            if(interval == 1) {
                return true;
            }
            
            // otherwise trigger only once last trigger time + interval has been reached
            if(interval < 2) {
                return false;
            }
            // For example, with interval 6 and LastUpdateTime 08:00:00, runs before 14:00:00
            // return false, and the first run at or after it returns true and stores its own time;
            // a missing or unparseable value makes the parse throw, so the check returns false.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastUpdateTime = IWSSInfo.GetKeyValue("CCR", "LastUpdateTime");
            
            Calendar calTrigger = Calendar.getInstance();
            calTrigger.setTime(dateFormat.parse(lastUpdateTime));
            calTrigger.add(Calendar.HOUR_OF_DAY, interval);
            
            Calendar calNow = Calendar.getInstance();
            if (calNow.compareTo(calTrigger) < 0) {
                return false;
            }
            
            // The stored LastUpdateTime becomes the current time before returning true, and the
            // next interval is measured from it.
            IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
            intscanIni.SetKeyValue("CCR", "LastUpdateTime", dateFormat.format(calNow.getTime()));
            intscanIni.WriteConfig(INTSCAN_INI);
            
            return true;
        } catch (Exception e) {
            System.out.println("CCR: schedule check fail, please check CCR setting.");
            e.printStackTrace();
            return false;
        }
    }
}
