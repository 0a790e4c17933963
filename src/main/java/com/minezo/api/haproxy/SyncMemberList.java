/*
 * Runs on a member after its source has notified it: one POST, signed by
 * HaProxyReceiver.authenticatedPost, asks the source for a file, and the response body is streamed
 * to disk. run fetches the member list into MEMBER_LIST_FILE. SyncConfig calls the same static
 * fetch for the keepalived configuration, and stops unless it returns true.
 */
package com.minezo.api.haproxy;

import com.minezo.iwss.gui.HaProxyManager;
import com.minezo.iwss.gui.HaProxyReceiver;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * On a member notified by its source: fetches the member list from the source
 * (/rest/haproxy/getmemberlist) into this device's deviceList.json.
 */
class SyncMemberList implements Runnable {
    private Map<String, String> device;

    public SyncMemberList(Map<String, String> device) {
        this.device = device;
    }

    @Override
    public void run() {
        fetch(device, "getmemberlist", HaProxyManager.MEMBER_LIST_FILE);
    }

    /** Posts date and auth to the source's path and stores the answer in fileName; true on success. */
    static boolean fetch(Map<String, String> source, String path, String fileName) {
        String sourceIP = source.get("Device");
        // done becomes true only after the whole body is written; an exception while copying
        // leaves the file partly written and the method returns false.
        boolean done = false;
        PostMethod httpPost = HaProxyReceiver.authenticatedPost(source, "/rest/haproxy/" + path);
        // Waits up to 60 seconds for data from the source; a longer wait ends in the catch below.
        httpPost.getParams().setSoTimeout(60000);
        try {
            int statusCode = new HttpClient().executeMethod(httpPost);
            if (statusCode == HttpStatus.SC_OK) {
                // Creates the target directory first, so a fetch also works on a device where it
                // does not exist yet.
                new File(fileName).getParentFile().mkdirs();
                InputStream inStream = httpPost.getResponseBodyAsStream();
                OutputStream outStream = new FileOutputStream(fileName);
                try {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // With no response body the loop is skipped, and an empty file is left behind.
                    while (inStream != null && (bytesRead = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    outStream.close();
                }
                done = true;
            } else {
                IWSSUtil.UI_out_println("HaProxy: cannot get " + path + " from " + sourceIP + " error " + statusCode);
            }
        } catch (Exception ex) {
            System.out.println("HaProxy: get " + path + " from " + sourceIP + " error.");
            ex.printStackTrace();
        } finally {
            // Runs on every path, so the connection is freed after a non-200 answer or an
            // exception too.
            httpPost.releaseConnection();
        }
        return done;
    }
}
