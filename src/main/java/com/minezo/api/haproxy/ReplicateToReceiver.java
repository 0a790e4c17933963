package com.minezo.api.haproxy;

import com.minezo.iwss.gui.HaProxyManager;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.HaProxyReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * On the source, after the member list changed: tells every member in the published member list
 * (/rest/haproxy/notify), so that each member fetches its new keepalived configuration and the
 * member list.
 */
class ReplicateToReceiver implements Runnable {

    @Override
    public void run() {
        JSONArray members;
        try {
            // If the list cannot be read, nobody is notified in this round.
            members = JSONArray.fromObject(new String(Files.readAllBytes(new File(HaProxyManager.MEMBER_LIST_FILE).toPath()), "UTF-8"));
        } catch (Exception e) {
            System.out.println("HaProxy: ReplicateToReceiver: cannot read member list: " + e.toString());
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            // An entry without "Device", or one the manager does not know, gives an empty map and
            // is skipped.
            Map<String, String> member = HaProxyManager.getDevice(members.getJSONObject(i).optString("Device", ""));
            // A member that has just registered may not yet have stored this source when the
            // first notify arrives (it answers 401): try again a little later.
            for (int attempt = 0; !member.isEmpty() && attempt < 3; attempt++) {
                // Only 401 is retried. Other statuses and -1 end the attempts. Three 401s mean
                // three 2 s sleeps, 6 s in total.
                if (notifyMember(member) != HttpStatus.SC_UNAUTHORIZED) {
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interruption also stops notifying the remaining members.
                    return;
                }
            }
        }
    }

    /** Returns the HTTP status of the notify, -1 when it could not be sent. */
    private static int notifyMember(Map<String, String> member) {
        String memberIP = member.get("Device");
        PostMethod httpPost = HaProxyReceiver.authenticatedPost(member, "/rest/haproxy/notify");
        int statusCode = -1;
        try {
            statusCode = new HttpClient().executeMethod(httpPost);
            if (statusCode != HttpStatus.SC_OK) {
                IWSSUtil.UI_out_println("HaProxy: ReplicateToReceiver: cannot notify " + memberIP + " error " + statusCode);
            }
        } catch (Exception ex) {
            System.out.println("HaProxy: ReplicateToReceiver: notify " + memberIP + " error.");
            ex.printStackTrace();
        } finally {
            httpPost.releaseConnection();
        }
        return statusCode;
    }
}
