package com.minezo.iwss.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The devices of the HA proxy (keepalived) group and their keepalived configurations, as
 * ReplicationManager keeps the devices of configuration replication. A device is kept with the
 * keys Device, Protocol, Port, Password (encrypted), Vip, Vip6, Interface, DataIP, DataIP6 in
 * devices.json; on the source these are the members, on a member the source it registered to.
 * The source publishes each member's keepalived.conf as HAPROXY_DIR + member IP and the member
 * list as deviceList.json; active/standby writes keepalived.conf.
 */
public class HaProxyManager {
    private static final String HAPROXY_DIR = "/var/iwss/haproxy/";
    private static final String DEVICES_FILE = HAPROXY_DIR + "devices.json";
    public static final String MEMBER_LIST_FILE = HAPROXY_DIR + "deviceList.json";
    public static final String KEEPALIVED_CONF = HAPROXY_DIR + "keepalived.conf";
    private static final String EVENTS_FILE = HAPROXY_DIR + "haevents.log";

    public static final int SUCCESS = 0;
    public static final int ERR_FAIL_TO_REGISTER = 1;
    public static final int ERR_FAIL_TO_CONNECT = 2;
    public static final int ERR_FAIL_TO_AUTH = 3;
    public static final int ERR_TOO_MANY_MEMBERS = 4;
    private static final int ERR_FAIL_TO_WRITE_CONFIG = 9;

    private static final String[] KEYS = {"Device", "Protocol", "Port", "Password", "Vip", "Vip6",
        "Interface", "DataIP", "DataIP6"};
    private static final int VIRTUAL_ROUTER_ID = 51;

    /**
     * A missing or unparsable devices.json gives an empty array, so callers see no devices. A
     * parse error is only printed.
     */
    private static JSONArray readDevices() {
        try {
            File f = new File(DEVICES_FILE);
            if (f.exists()) {
                return JSONArray.fromObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        } catch (Exception e) {
            System.out.println("HaProxy: HaProxyManager: read devices fail: " + e.toString());
        }
        return new JSONArray();
    }

    /**
     * Creates HAPROXY_DIR first, so the first write works on a fresh system. The file is
     * overwritten, not appended to. The writer is closed even when the write throws.
     */
    private static void writeFile(String fileName, String text) throws IOException {
        new File(HAPROXY_DIR).mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    /**
     * A failed write is only printed. Callers get no error and carry on as if it worked.
     */
    private static void writeDevices(JSONArray devices) {
        try {
            writeFile(DEVICES_FILE, devices.toString());
        } catch (IOException e) {
            System.out.println("HaProxy: HaProxyManager: write devices fail: " + e.toString());
        }
    }

    /**
     * Every key in KEYS is in the result, with absent ones as "". Keys outside KEYS are dropped.
     */
    private static Map<String, String> toMap(JSONObject obj) {
        Map<String, String> device = new HashMap<String, String>();
        for (String key : KEYS) {
            device.put(key, obj.optString(key, ""));
        }
        return device;
    }

    /**
     * All static synchronized methods share the class monitor. Within this JVM, a
     * read-modify-write of devices.json therefore never interleaves with another.
     */
    public static synchronized int getDeviceCount() {
        return readDevices().size();
    }

    /** The device of the given IP, or an empty map. */
    public static synchronized Map<String, String> getDevice(String deviceIP) {
        JSONArray devices = readDevices();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject obj = devices.getJSONObject(i);
            if (obj.optString("Device", "").equals(deviceIP)) {
                return toMap(obj);
            }
        }
        return new HashMap<String, String>();
    }

    /**
     * Null arguments are stored as "". There is no duplicate check, so adding the same IP twice
     * keeps two entries, and getDevice returns the first.
     */
    public static synchronized void addDevice(String device, String protocol, String port, String passwd,
            String vip, String vip6, String interf, String dataIP, String dataIP6) {
        String[] values = {device, protocol, port, passwd, vip, vip6, interf, dataIP, dataIP6};
        JSONObject obj = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            obj.put(KEYS[i], values[i] == null ? "" : values[i]);
        }
        JSONArray devices = readDevices();
        devices.add(obj);
        writeDevices(devices);
    }

    /**
     * Removes every entry with that Device, and rewrites the file even when none matched.
     */
    public static synchronized void deleteDevice(String deviceIP) {
        JSONArray devices = readDevices();
        for (Iterator it = devices.iterator(); it.hasNext();) {
            if (((JSONObject) it.next()).optString("Device", "").equals(deviceIP)) {
                it.remove();
            }
        }
        writeDevices(devices);
    }

    public static synchronized void deleteAllDevice() {
        writeDevices(new JSONArray());
    }

    /**
     * On the source: writes the keepalived.conf of every member (HAPROXY_DIR + member IP) and the
     * member list without passwords (deviceList.json). Every member backs up the virtual IP at a
     * lower priority than the one before it, and the virtual server balances the proxy port over
     * the data IPs of all members.
     */
    public static synchronized int produceConfigForAllDevices() {
        JSONArray devices = readDevices();
        JSONArray memberList = new JSONArray();
        String port = getProxyPort();
        int rc = SUCCESS;
        for (int i = 0; i < devices.size(); i++) {
            // Works on a copy, so removing Password leaves devices untouched for building the
            // configs below.
            JSONObject obj = JSONObject.fromObject(devices.getJSONObject(i));
            obj.remove("Password");
            memberList.add(obj);
        }
        for (int i = 0; i < devices.size(); i++) {
            Map<String, String> device = toMap(devices.getJSONObject(i));
            StringBuilder conf = new StringBuilder();
            // Priority falls with position in devices.json: the first member gets 100, the second
            // 99, the third 98. Every member starts as BACKUP.
            conf.append(vrrpInstance("BACKUP", 100 - i, device.get("Interface"), device.get("DataIP"),
                    device.get("Vip"), device.get("Vip6")));
            // When no proxy port can be read, each member's file holds only the vrrp_instance,
            // with no virtual_server.
            if (port != null) {
                conf.append("virtual_server ").append(device.get("Vip")).append(" ").append(port).append(" {\n")
                    .append("    delay_loop 6\n    lb_algo rr\n    lb_kind DR\n    protocol TCP\n");
                // Every member is a real server, including the one this file is for. A member
                // without DataIP appears as "".
                for (int j = 0; j < devices.size(); j++) {
                    String realIP = devices.getJSONObject(j).optString("DataIP", "");
                    conf.append("    real_server ").append(realIP).append(" ").append(port).append(" {\n")
                        .append("        weight 1\n        TCP_CHECK {\n            connect_timeout 3\n        }\n    }\n");
                }
                conf.append("}\n");
            }
            // A failed write for one member does not stop the others. rc ends as
            // ERR_FAIL_TO_WRITE_CONFIG if any write failed.
            try {
                writeFile(HAPROXY_DIR + device.get("Device"), conf.toString());
            } catch (IOException e) {
                System.out.println("HaProxy: HaProxyManager: write config of " + device.get("Device") + " fail: " + e.toString());
                rc = ERR_FAIL_TO_WRITE_CONFIG;
            }
        }
        // The member list is written even when some member configs could not be.
        try {
            writeFile(MEMBER_LIST_FILE, memberList.toString());
        } catch (IOException e) {
            System.out.println("HaProxy: HaProxyManager: write member list fail: " + e.toString());
            rc = ERR_FAIL_TO_WRITE_CONFIG;
        }
        return rc;
    }

    /** Active/standby: writes keepalived.conf for an IPv4 virtual IP. */
    public static int produceConfig(String state, String localIP, String vip, String interf) {
        return produceConfig(state, localIP, null, vip, null, interf);
    }

    /** Active/standby: writes keepalived.conf for a virtual IP and, when given, an IPv6 virtual IP. */
    public static synchronized int produceConfig(String state, String localIP, String localIP6, String vip,
            String vip6, String interf) {
        // MASTER gets 150 and any other state 100, so the master outranks a standby built here.
        int priority = "MASTER".equals(state) ? 150 : 100;
        try {
            writeFile(KEEPALIVED_CONF, vrrpInstance(state, priority, interf, localIP, vip, vip6));
        } catch (IOException e) {
            System.out.println("HaProxy: HaProxyManager: write keepalived.conf fail: " + e.toString());
            return ERR_FAIL_TO_WRITE_CONFIG;
        }
        return SUCCESS;
    }

    /**
     * Every instance uses virtual_router_id 51 and VI_1, so all configs written here belong to one
     * VRRP group. vip is appended as given, so a null vip is written as "null".
     */
    private static String vrrpInstance(String state, int priority, String interf, String localIP, String vip,
            String vip6) {
        StringBuilder conf = new StringBuilder();
        conf.append("vrrp_instance VI_1 {\n")
            .append("    state ").append(state).append("\n")
            .append("    interface ").append(interf).append("\n")
            .append("    virtual_router_id ").append(VIRTUAL_ROUTER_ID).append("\n")
            .append("    priority ").append(priority).append("\n")
            .append("    advert_int 1\n");
        if (localIP != null && localIP.length() > 0) {
            conf.append("    mcast_src_ip ").append(localIP).append("\n");
        }
        conf.append("    virtual_ipaddress {\n        ").append(vip).append("\n    }\n");
        if (vip6 != null && vip6.length() > 0) {
            conf.append("    virtual_ipaddress_excluded {\n        ").append(vip6).append("\n    }\n");
        }
        conf.append("}\n");
        return conf.toString();
    }

    /**
     * Gives null when the INI can't be read, throws, or has no port. IWSSINI.GetKeyValue gives ""
     * for a missing key, and the length check covers that.
     */
    private static String getProxyPort() {
        try {
            String port = new IWSSINI(IWSSInfo.GetHttpProxyPniPath()).GetKeyValue("main", "port");
            return port == null || port.length() == 0 ? null : port;
        } catch (Exception e) {
            return null;
        }
    }

    /** Records an HA event that a member reports: one line "date TAB device TAB result" in haevents.log. */
    public static synchronized void addHaProxyEvent(String deviceIP, String result) {
        try {
            new File(HAPROXY_DIR).mkdirs();
            Writer out = new OutputStreamWriter(new FileOutputStream(EVENTS_FILE, true), "UTF-8");
            try {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + deviceIP + "\t"
                        + result + System.getProperty("line.separator"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("HaProxy: HaProxyManager: add event fail: " + e.toString());
        }
    }
}
