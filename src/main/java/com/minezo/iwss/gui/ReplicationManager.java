/*
 * Keeps the table of replication peer devices and runs the migration script that packs or unpacks
 * the configuration archive. Device rows come from named queries through JdbcHelper and are handed
 * out as string maps keyed Device, Protocol, Port and Password, plus LastUpdateTime for the full
 * list. The receiver and source classes read these same keys. exportConfig writes the archive at
 * CONFIGURATION_FILE and importConfig passes that same path to the script, so an import needs an
 * earlier export or download to have put the file there. Both methods return one of the int status
 * constants, where SUCCESS is zero.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ReplicationManager {
    /**
     * Shared archive path: export writes it, the receiver downloads the source's archive into it,
     * and import hands it to the script.
     */
    public static final String CONFIGURATION_FILE = "/var/iwss/migration/export/Source_Config_6.0.tar";
    
    /**
     * Status codes returned by the export, import and HTTP replication calls; callers compare
     * against SUCCESS to decide whether to go on to the next step.
     */
    public static final int SUCCESS = 0;
    public static final int ERR_FAIL_TO_SET_SERVER_ROLE = 1;
    public static final int ERR_FAIL_TO_CONNECT = 2;
    public static final int ERR_FAIL_TO_AUTH = 3;
    public static final int ERR_FAIL_TO_NOTIFY_RECEIVER = 4;
    public static final int ERR_FAIL_TO_GET_CONFIG = 5;
    public static final int ERR_FAIL_TO_UPDATE_RESULT = 6;
    public static final int ERR_FAIL_TO_EXPORT_CONFIG = 7;
    public static final int ERR_FAIL_TO_IMPORT_CONFIG = 8;
        
    /**
     * Builds one map per row of the device-list query; an SQL error partway through stops the loop
     * and returns the rows read so far, possibly an empty list, instead of throwing.
     */
    public static Collection<HashMap<String, String>> getAllDevices() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        ResultSet result = JdbcHelper.query("GetReplicationDeviceList");
        try {
            while (result.next()) {
                HashMap<String, String> device = new HashMap<String, String>();
                device.put("Device", result.getString("Device"));
                device.put("Protocol", result.getString("Protocol"));
                device.put("Port", result.getString("Port"));
                device.put("Password", result.getString("Password"));
            	// A null timestamp becomes an empty string here, so every map carries a
            	// LastUpdateTime entry.
            	String LastUpdateTime = HandleLastUpdateTimeWithTimezone(result.getTimestamp("LastUpdateTime"));
                device.put("LastUpdateTime", LastUpdateTime);
                
                list.add(device);
            }
        } catch (SQLException ex) {
            System.out.println("CCR: ReplicationManager: get all devices fail.");
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the result set whether the loop finished or an SQL error
            // cut it short.
            JdbcHelper.closeResultSet(result);
        }
        
        return list;
    }
    
	/**
	 * Formats the timestamp as yyyy-MM-dd HH:mm:ss in the JVM default time zone, which is logged
	 * alongside; null input or any formatting error yields an empty string.
	 */
	protected static String HandleLastUpdateTimeWithTimezone(Timestamp t) {
		String ret = "";
		try {
			if (t == null || "".equals(t)) {
				return ret;
			}

			Date dt = new Date();
			dt = t;
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret = sdf.format(dt);
			IWSSUtil.UI_out_println("CCR: get Lastupdatetime , The default time zone is:"
							+ TimeZone.getDefault().getID() + " date is:" + dt);
		} catch (Exception e) {
			IWSSUtil.UI_out_println("CCR: get Lastupdatetime error: "
					+ e.toString());
			ret = "";
		}
		return ret;
	}
    
    /**
     * Looks up one device by address; if several rows match, each overwrites the previous so the
     * last row wins, and no match or an SQL error gives an empty map whose get calls return null.
     */
    public static Map<String, String> getDevice(String deviceIP) {
        Map<String, String> device = new HashMap<String, String>();
        ResultSet result = JdbcHelper.query("GetReplicationDevice", deviceIP);
        try {
            while (result.next()) {
                device.put("Device", result.getString("Device"));
                device.put("Protocol", result.getString("Protocol"));
                device.put("Port", result.getString("Port"));
                device.put("Password", result.getString("Password"));
            }
        } catch (SQLException ex) {
            System.out.println("CCR: ReplicationManager: get device " + deviceIP + " fail.");
            ex.printStackTrace();
        } finally {
            JdbcHelper.closeResultSet(result);
        }
        
        return device;
    }
    
    /**
     * Stores the password column as passed; readers of the device table later hand this column to
     * IWSSJNI.DecryptPasswd.
     */
    public static void addDevice(String device, String protocol, String port, String passwd) {
        JdbcHelper.update("AddReplicationDevice", device, protocol, port, passwd);
    }
    
    public static void deleteDevice(String device) {
        JdbcHelper.update("DeleteReplicationDevice", device);
    }
    
    public static void deleteAllDevice() {
        JdbcHelper.update("DeleteReplicationAllDevice");
    }
    
    public static void updateDevice(String device, String result) {
        JdbcHelper.update("UpdateReplicationDevice", device, result);
    }
    
    /**
     * Runs migration.sh with -E from the script directory, waits for it to exit, and turns any
     * nonzero exit or any exception into ERR_FAIL_TO_EXPORT_CONFIG.
     */
    public static int exportConfig() {
        int rc = SUCCESS;
        String cmd = "/usr/iwss/migration/migration.sh -E " + CONFIGURATION_FILE;
        IWSSUtil.UI_out_println("CCR: ReplicationManager: export config cmd: " + cmd);
        
        try {
            File scriptDir = new File("/usr/iwss/migration");
            Process cmdp = Runtime.getRuntime().exec(cmd, null, scriptDir);
            // Both output streams are drained on their own threads so the child process cannot
            // stall on a full pipe while waitFor is pending.
            Thread errorDrainer = drain(cmdp.getErrorStream(), "CCR: ReplicationManager: export error message is:");
            Thread outputDrainer = drain(cmdp.getInputStream(), "CCR: ReplicationManager: export standard output is:");
            rc = cmdp.waitFor();
            // Joining after waitFor lets the drainers log their last lines before the exit value
            // is printed.
            errorDrainer.join();
            outputDrainer.join();
            IWSSUtil.UI_out_println("CCR: ReplicationManager: export config cmd exit value: " + rc);
            if (rc != 0) {
                rc = ERR_FAIL_TO_EXPORT_CONFIG;
            }
        } catch (Exception e){
            rc = ERR_FAIL_TO_EXPORT_CONFIG;
            System.out.println("CCR: ReplicationManager: Error export config cmd " + e.toString());
        }
        
        return rc;
    }
    
    /**
     * The type picks the script flags: 2 appends --PARTIAL, 3 appends --PARTIAL --CCR, and any
     * other value, such as 1, appends --DBPolicy.
     */
    public static int importConfig(int type) {
        int rc = SUCCESS;
        String cmd = "/usr/iwss/migration/migration.sh -I " + CONFIGURATION_FILE;
        if (type == 2) {
            cmd = cmd + " --PARTIAL";
        } else if (type == 3) {
            cmd = cmd + " --PARTIAL --CCR";
        } else {
            cmd = cmd + " --DBPolicy";
        }
        IWSSUtil.UI_out_println("CCR: ReplicationManager: import config cmd: " + cmd);
        try {
            File scriptDir = new File("/usr/iwss/migration");
            Process cmdp = Runtime.getRuntime().exec(cmd, null, scriptDir);

            // read the error output in the background while reading the standard output
            Thread errorDrainer = drain(cmdp.getErrorStream(), "CCR: ReplicationManager: Error message is:");
            String line = null;
            
            // Standard output is read on this thread until the child closes it, so this loop
            // returns only once the script ends or closes its output.
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(cmdp.getInputStream()));
            while((line = inputReader.readLine()) != null) {
                IWSSUtil.UI_out_println("CCR: ReplicationManager: Stardard output is:" + line);
            }
            errorDrainer.join();
            // The raw exit value is only logged; any nonzero exit or exception is collapsed into a
            // single failure code for the caller.
            rc = cmdp.waitFor();
            IWSSUtil.UI_out_println("CCR: ReplicationManager: import config cmd exit value: " + rc);
            if (rc != 0) {
                rc = ERR_FAIL_TO_EXPORT_CONFIG;
            }
        } catch (Exception e){
            rc = ERR_FAIL_TO_EXPORT_CONFIG;
            System.out.println("CCR: ReplicationManager: Error import config cmd " + e.toString());
        }
        
        return rc;
    }

    /**
     * Starts a daemon thread that copies each line of the stream to the UI log with the given
     * prefix until end of stream. Because it is a daemon it does not keep the JVM alive, and
     * callers join it to wait for the final line.
     */
    private static Thread drain(final InputStream in, final String prefix) {
        Thread t = new Thread() {
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        IWSSUtil.UI_out_println(prefix + line);
                    }
                } catch (Exception e) {
                    System.out.println("CCR: ReplicationManager: Error reading cmd output " + e.toString());
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }
}
