/*
 * Wraps native IWSSJNI calls that list, read, add, modify and delete user accounts, printing each
 * native return code and passing it back to the caller. The overloads that take an
 * HttpServletRequest write audit-trail entries first and then delegate to the plain overload, so
 * auditing never changes the result. Modifying compares the stored record with the new values so
 * that only changed fields are logged. Add, modify and delete are static synchronized, so they run
 * one at a time on the class lock.
 */
package com.minezo.iwss.gui;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * user management
 *
 *
 */

public class UserManager {


    /**
     * The native call fills the vector, and its return code is only printed, so the caller gets
     * whatever users were added even when the code signals an error.
     */
    public static Collection GetUsers() {
        int ret_code;

        Vector<User> users = new Vector<User>();
        ret_code = IWSSJNI.GetUsers(users);
        IWSSUtil.UI_out_println("** GetUsers return codes : " + ret_code);

        return users;
    }

    public synchronized static int DeleteUser(String uid, HttpServletRequest httpservletrequest) {

        // Any exception from audit logging is swallowed, so the delete still runs; the entry is
        // written before the delete whatever its outcome.
        try {
            AuditTrailLogger.getInstance().log(httpservletrequest, "Deleted user: " + uid);
        } catch (Exception ex) {
        }
        return DeleteUser(uid);
    }

    public synchronized static int DeleteUser(String uid) {
        int ret_code = IWSSJNI.DeleteUser(uid);
        IWSSUtil.UI_out_println("** DeleteUser return codes : " + ret_code);
        return ret_code;
    }

    public synchronized static int AddUser(String uid, int gid, String passwd, String descript,
            HttpServletRequest httpservletrequest) throws IOException {
        try {
            AuditTrailLogger.getInstance().log(httpservletrequest, "Added user: " + uid);
        } catch (Exception ex) {
        }
        return AddUser(uid, gid, passwd, descript);
    }

    public synchronized static int AddUser(String uid, int gid, String passwd, String descript)
            throws IOException {
        int ret_code = IWSSJNI.AddUser(uid, passwd);
        IWSSUtil.UI_out_println("** AddUser return codes : " + ret_code);
        return ret_code;
    }

    public static int GetUser(String uid, User user) {
        int ret_code;
        Vector<User> tmp_vac = new Vector<User> ();

        ret_code = IWSSJNI.GetUser(uid, tmp_vac);

        IWSSUtil.UI_out_println("** GetUser return codes : " + ret_code);
        // Only the first user the native call returns is copied into the caller's object; when
        // none comes back the object stays unchanged and only the return code tells the caller.
        if (!tmp_vac.isEmpty()) {
           User u = tmp_vac.get(0);
           user.setUid(u.getUid());
           user.setGid(u.getGid());
           user.setPasswd(u.getPasswd());
           user.setDescription(u.getDescription());         
        }
        return ret_code;
    }

    public synchronized static int ModifyUser(String uid, int gid, String passwd, String descript,
            HttpServletRequest httpservletrequest) throws IOException {
        String des;
        User user = new User();
        // Loads the stored record so that each field below can be compared with its new value
        // before the change is applied at the end.
        GetUser(uid, user);

        // log to audit trail
        if (user.getGid() != gid) {
            try {
                AuditTrailLogger.getInstance().log(httpservletrequest, "changed user " + uid + " group id: " + Integer.toString(gid) + "(" + Integer.toString(user.getGid()) + ")");
            } catch (Exception ex) {
            }
        }

        if (!user.getPasswd().equals(passwd)){
            try {
                AuditTrailLogger.getInstance().log(httpservletrequest, "changed user " + uid + " password "  );
            } catch (Exception ex) {
            }
        }

        des = user.getDescription();
        // The stored description's last character is dropped before comparing, so a stored value
        // of six characters is compared by its first five.
        des = des.substring(0, des.length() -1);
        if (!des.equals(descript)) {
           try {
               AuditTrailLogger.getInstance().log(httpservletrequest, "changed user " + uid + " description: " + descript + "(" + des + ")");
           } catch (Exception ex) {
           }
        }

        return ModifyUser(uid, gid, passwd, descript);
    }

    public synchronized static int ModifyUser(String uid, int gid, String passwd, String descript)
            throws IOException {

        int ret_code = IWSSJNI.ModifyUser(uid, passwd);
        IWSSUtil.UI_out_println("** ModifyUser return codes : " + ret_code);
        return ret_code;

    }

}
