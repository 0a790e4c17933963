/*
 * Keeps an in-memory list of HTTPS exception entries and mirrors it in an ini file under
 * base_root. Each entry is a HashMap of string fields: id, cn, type, action, err_msg, desc and
 * last_update_time. The file holds one entry per line, with every field followed by the delimiter.
 * initExceptionList appends the file's lines to the list, and doMerge adds entries from a temp
 * file whose id is not yet listed. The update, add and delete methods change the list, then
 * rewrite or append the file, call DaemonAction.TakeAction(2) and write an audit trail entry; the
 * list lives in this servlet instance and every method shares it.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSJNI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class HttpsExceptionList extends HttpServlet{
    /**
     * Every path in this class is built from this directory plus a file or folder name joined with
     * a slash.
     */
    private static final String base_root = "/var/iwss/https/certstore";
    private static final String cert_store = "end_point_certificates";
    private static final String cert_store_rehash = "rehash";
    private static final String exception_ini = "exception_list.ini";
    private static final String exception_temp = "temp_cert_invalid";
    /**
     * Written after every field, the last one included. Readers split on the regex-escaped form,
     * and because String.split drops trailing empty strings, a line of seven delimited fields
     * splits into exactly seven elements.
     */
    private static final String delimiter = "$@@$";
    /**
     * Set only by doMerge when it adds an entry, and read only in initExceptionList. Nothing in
     * this class sets it back to false, so once it is set, every later initExceptionList call
     * rewrites the file and notifies the daemon.
     */
    private boolean need_update = false;
    /**
     * Holds HashMap entries keyed by field name with String values. Entries are found by comparing
     * their id, so every entry needs a non-null id or the lookups throw NullPointerException.
     */
    private ArrayList exception_list;

    public HttpsExceptionList()
    {
        super();
        exception_list = new ArrayList();
    }

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {

    }

    /**
     * Reinterprets the string's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8,
     * which recovers text that was decoded with the wrong charset: "Ã©" gives the bytes C3 A9,
     * which decode to "é". If a charset is unsupported the input is returned unchanged, and a null
     * input throws NullPointerException.
     */
    public static String ConvertIso8859ToUtf8(String text)
    {
        String ret = text;

        try
        {
            ret = new String(text.getBytes("iso-8859-1"),"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Empties only the in-memory list; the ini file keeps its lines.
     */
    public void clearExceptionList() throws Exception
    {
        exception_list.clear();
    }

    public void clearTempList() throws Exception
    {
        // doMerge calls this after it has read the temp file to the end.
        IWSSJNI.PurgeExceptionTempList();
    }

    /**
     * Appends to whatever the list already holds, so a second call without clearExceptionList
     * first adds every line again. A line that splits into fewer than seven fields, such as an
     * empty line or one whose last field is empty, throws ArrayIndexOutOfBoundsException.
     */
    public void initExceptionList() throws Exception
    {
        String full_path = base_root + "/" + exception_ini;
        FileReader fr = new FileReader(full_path);
        BufferedReader br = new BufferedReader(fr);
        String one_line =  br.readLine();
        String [] attr = new String[7];

        while (one_line != null)
        {
            // The dollar signs are escaped because split takes a regular expression, in which $ is
            // an anchor.
            attr = one_line.split("\\$@@\\$");
            String id = attr[0];
            String cn = attr[1];
            String type = attr[2];
            String action = attr[3];
            String err_msg = attr[4];
            String desc = attr[5];
            String last_update_time = attr[6];

            HashMap dict = new HashMap();
            dict.put("id",id);
            dict.put("cn",cn);
            dict.put("type",type);
            dict.put("action",action);
            dict.put("err_msg",err_msg);
            dict.put("desc",desc);
            dict.put("last_update_time",last_update_time);

            exception_list.add(dict);
            one_line =  br.readLine();
        }
        br.close();

        // A doMerge run that added entries makes this load write the whole list back to the file
        // and notify the daemon.
        if (need_update)
        {
            writeToExceptionini(exception_list);
            DaemonAction.TakeAction(2);
        }

    }

    /**
     * Reads the temp file line by line and adds each entry whose id is not already in the list.
     * Lines of three characters or fewer are skipped, and every other line must split into at
     * least six fields.
     */
    public void doMerge() throws Exception
    {
        String full_path = base_root + "/" + exception_temp;
        FileReader fr = new FileReader(full_path);
        BufferedReader br = new BufferedReader(fr);
        String one_line =  br.readLine();
        String[] attr = new String[6];

        // The label lets a duplicate id skip straight to the next line from inside the inner loop.
        next_line:
        while (one_line != null)
        {
            if (one_line.length() > 3)
            {
                attr = one_line.split("\\$@@\\$");

                String tid = attr[0];
                Iterator it = exception_list.iterator();

                while (it.hasNext())
                {
                    HashMap dict = (HashMap)it.next();
                    String id = (String)dict.get("id");
                    if (id.equals(tid))
                    {
                        // The next line has to be read here because continue skips the readLine at
                        // the bottom of the outer loop; without it the same line would be checked
                        // forever.
                        one_line =  br.readLine();
                        //try another row;
                        continue next_line;
                    }
                }

                // Reached only when no listed entry has this id, so the next initExceptionList
                // call will rewrite the file.
                need_update = true;
                String cn = attr[1];
                String ttype = attr[2];
                String taction = attr[3];
                String terr_msg = attr[4];
                String tdesc = attr[5];

                HashMap tdict = new HashMap();
                tdict.put("id",tid);
                tdict.put("cn",cn);
                tdict.put("type",ttype);
                tdict.put("action",taction);
                tdict.put("err_msg",terr_msg);
                tdict.put("desc",tdesc);
                // Temp lines carry no update time, so merged entries start at "0".
                tdict.put("last_update_time","0");

                exception_list.add(tdict);
            }
            one_line =  br.readLine();
        }
        // The temp list is purged only after the file was read to the end without an exception, so
        // a failed read leaves it in place.
        br.close();

        //handle temp_cert_invalid file.
        clearTempList();
    }

    /**
     * With old_id empty, the entry whose id equals dict's id is updated in place; otherwise the
     * entry whose id equals old_id is updated and also given dict's id. Only the first match
     * changes, and type and err_msg are kept. When nothing matches, the file, daemon and audit log
     * are left alone, and a null old_id matches no entry.
     */
    public void updateExceptionList(HttpServletRequest request, HashMap dict, String old_id) throws Exception
    {
        Iterator it = exception_list.iterator();
        String id = (String) dict.get("id");
        Boolean isNeedWrite = false;
        String audit_msg = "Update Https Exception item:";
        
        while (it.hasNext())
        {
            HashMap edict = (HashMap) it.next();
            String eid = (String) edict.get("id");
            if ("".equals(old_id))
            {
	            if (eid.equals(id))
	            {
	                edict.put("cn",(String) dict.get("cn"));
	                edict.put("action",(String) dict.get("action"));
	                edict.put("desc",(String) dict.get("desc"));
	                edict.put("last_update_time",(String) dict.get("last_update_time"));
	                isNeedWrite = true;
	                // For the audit text the name is cut to what follows "CN=", so "O=Org,
	                // CN=host.example" becomes "host.example".
	                String commonName = (String) dict.get("cn");
	                int commonNameIndex = commonName.indexOf("CN=");
	                commonName = commonName.substring(commonNameIndex + 3);
	                audit_msg += " " + commonName + ", type: " + (String) dict.get("type") + ", action: " + (String) dict.get("action");
	                break;
	            }
            }
            else
            {
                // Here the audit text uses cn whole, without cutting at "CN=".
                if (eid.equals(old_id))
                {
                    edict.put("id",id);
                    edict.put("cn",(String) dict.get("cn"));
                    edict.put("action",(String) dict.get("action"));
                    edict.put("desc",(String) dict.get("desc"));
                    edict.put("last_update_time",(String) dict.get("last_update_time"));
                    isNeedWrite = true;
                    audit_msg += " " +  (String) dict.get("cn") + ", type: " + (String) dict.get("type") + ", action: " + (String) dict.get("action");
                    break;
                }
            }
        }
        
        // The file is rewritten before the daemon is told, and the audit entry follows; an
        // exception from an earlier step skips the steps after it.
        if (isNeedWrite == true)
        {
	        // update ini file
	        writeToExceptionini(exception_list);
	        // notify daemon
	        DaemonAction.TakeAction(2);
	        // write audit trail log
	        AuditTrailLogger.getInstance().log(request, audit_msg);
        }
    }

    /**
     * Adds dict itself to the list, not a copy, unless an entry with the same id exists, in which
     * case nothing at all happens. Instead of rewriting the file it appends one line, matching the
     * new entry's place at the end of the list.
     */
    public void addExceptionList(HttpServletRequest request, HashMap dict) throws Exception
    {
        Iterator it = exception_list.iterator();
        boolean append_flag = true;
        while (it.hasNext())
        {
            HashMap item = (HashMap) it.next();
            if (((String)item.get("id")).equals((String) dict.get("id")))
            {
                append_flag = false;
                break;
            }
        }

        if (append_flag)
        {
	        exception_list.add(dict);
	        // update ini file
	        String exception_path = base_root + "/" + exception_ini;
	        // The true argument opens the file in append mode, keeping the existing lines.
	        FileWriter fw = new FileWriter(exception_path, true);
	        BufferedWriter bw = new BufferedWriter(fw);

	        // Same field order and trailing delimiter as writeToExceptionini, so initExceptionList
	        // reads this line back as seven fields.
	        String add_item = (String)dict.get("id") + delimiter
	                        + (String)dict.get("cn") + delimiter
	                        + (String)dict.get("type") + delimiter
	                        + (String)dict.get("action") + delimiter
	                        + (String)dict.get("err_msg") + delimiter
	                        + (String)dict.get("desc") + delimiter
	                        + (String)dict.get("last_update_time") + delimiter;

	        bw.write(add_item);
	        bw.newLine();
	        bw.close();

	        // notify daemon
	        DaemonAction.TakeAction(2);
	        // write audit trail log
	        String audit_msg = "Add a HTTPS Exception Item: " + (String) dict.get("cn") + ", type: URL, action: " + (String) dict.get("action");
	        AuditTrailLogger.getInstance().log(request, audit_msg);
        }

    }

    /**
     * For each id, removes the first entry with that id and adds its name to the audit text,
     * skipping ids with no entry. The file is rewritten, the daemon notified and the audit entry
     * written even when no id matched.
     */
    public void deleteExceptionList(HttpServletRequest request, final String[] ids) throws IOException
    {
        String audit_msg = "Delete Https Exception(s): ";
        for (int i = 0; i < ids.length; i++)
        {
            Iterator it = exception_list.iterator();

            while (it.hasNext())
            {
                HashMap dict = (HashMap)it.next();
                if ( ((String)dict.get("id")).equals(ids[i]))
                {
                    // Removing through the list while iterating works only because the loop breaks
                    // right after; another it.next() call would throw
                    // ConcurrentModificationException.
                    exception_list.remove(dict);
                    if (((String) dict.get("type")).equals("CERT"))
                    {
                        // CERT entries go into the audit text as the part after "CN=", and other
                        // types as the whole cn.
                        int cnIndex = ((String) dict.get("cn")).indexOf("CN=");
                        String cn = ((String) dict.get("cn")).substring(cnIndex + 3);
                        audit_msg += cn + " ";
                    }else{
                    	audit_msg += (String) dict.get("cn") + " "; 
                    }
                    break;
                }
            }
        }

        // Failures while writing or notifying are printed and not rethrown, and the entries
        // already removed from the list stay removed.
        try
        {
            writeToExceptionini(exception_list);
	        // notify daemon
	        DaemonAction.TakeAction(2);
	        // write audit trail log
	        AuditTrailLogger.getInstance().log(request, audit_msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();  
        }
    }

    /**
     * Deletes the first non-directory file in the certificate store whose name contains id, then
     * sweeps the rehash folder. Both folders must exist, since listFiles returns null for a
     * missing one and the loops would throw NullPointerException.
     */
    public void deleteCertificate(final String id) throws IOException
    {
        //step 1 find cert_store file;

        String exception_cert_store = base_root + "/"+cert_store;
        File f = new File(exception_cert_store);
        File [] certs = f.listFiles();
        for (int i=0; i<certs.length;i++)
        {
            if (!certs[i].isDirectory())
            {
                String md5_name = certs[i].getName();
                // Matches id anywhere in the file name and stops at the first match.
                if (md5_name.indexOf(id) != -1)
                {
                    certs[i].delete();
                    break;
                }
            }
        }

        //step 2 find rehash file;
        String exception_cert_store_rehash = exception_cert_store + "/" + cert_store_rehash;

        File f1 = new File(exception_cert_store_rehash);
        File [] rehashes = f1.listFiles();
        for (int i=0 ;i<rehashes.length; i++)
        {
            // getCanonicalFile follows symbolic links, so a link whose target no longer exists
            // resolves to a path that is not a file, and the link itself is deleted. Entries that
            // resolve to directories are also passed to delete, which removes only empty ones.
            File rehash_item = rehashes[i].getCanonicalFile();
            if (!rehash_item.isFile())
            {
                rehashes[i].delete();
            }
        }
    }


    /**
     * Replaces the file's content with the whole list, one line per entry in list order. An empty
     * list leaves an empty file, and a missing key is written as the text null.
     */
    public void writeToExceptionini(ArrayList list) throws Exception
    {
        String exception_path = base_root + "/" + exception_ini;
        FileWriter fw = new FileWriter(exception_path);
        BufferedWriter bw = new BufferedWriter(fw);

        Iterator it = list.iterator();
        while (it.hasNext())
        {
            String item = "";
            HashMap dict = (HashMap)it.next();
            String id = (String)dict.get("id");
            String cn = (String)dict.get("cn");
            String type = (String)dict.get("type");
            String action = (String)dict.get("action");
            String err_msg = (String)dict.get("err_msg");
            String desc = (String)dict.get("desc");
            String last_update_time = (String)dict.get("last_update_time");

            item+= id + delimiter + cn + delimiter + type + delimiter +
                            action + delimiter + err_msg + delimiter + desc + delimiter +
                            last_update_time + delimiter;
            bw.write(item);
            bw.newLine();
        }
        bw.close();
    }

    /**
     * Returns the live list, so a caller's changes alter this servlet's state.
     */
    public Collection getExceptionList()
    {
        return exception_list;
    }

    /**
     * Returns the first entry whose id equals id, or null. find_flag is needed because dict still
     * holds the last entry when the loop ends without a match.
     */
    public HashMap getExceptionbyID(final String id)
    {
        Iterator it = exception_list.iterator();
        boolean find_flag = false;

        HashMap dict = null;
        while (it.hasNext())
        {
            dict = (HashMap)it.next();
            String eid = (String)dict.get("id");
            if (eid.equals(id))
            {
                find_flag = true;
                break;
            }
        }

        if (find_flag)
          return dict;
        else
          return null;
    }
}
