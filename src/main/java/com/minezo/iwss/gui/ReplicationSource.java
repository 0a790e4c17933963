/*
 * Source side of replication: tells each stored receiver, or a chosen set of them, to start a
 * replication of a given type. Each notification is an HTTP POST to the receiver's replicate
 * endpoint. It carries a local date string, an auth value from ReplicationAuth.generateAuth over
 * the decrypted password and that date, and the type. Failures are only logged and nothing is
 * returned, so one unreachable receiver does not stop the loop over the rest.
 */
package com.minezo.iwss.gui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

public class ReplicationSource {
        
    public static void replicateToReceiver(String type) {
        Collection<HashMap<String, String>> allReceivers = ReplicationManager.getAllDevices();
        
        for (HashMap<String, String> receiver : allReceivers) {
            String receiverIP = receiver.get("Device");
            String protocol = receiver.get("Protocol");
            String port = receiver.get("Port");
            String encryptedPass = receiver.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);
            
            NotifyReceiver(receiverIP, protocol, port, passwd, type);
        }
    }
    
    /**
     * Each address is looked up on its own; an address missing from the device table gives an
     * empty map, so protocol, port and password come back null.
     */
    public static void replicateToReceiver(String[] devices, String type) {
        for (String receiverIP : devices) {
            Map<String, String> receiver = ReplicationManager.getDevice(receiverIP);
            String protocol = receiver.get("Protocol");
            String port = receiver.get("Port");
            String encryptedPass = receiver.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);
            
            NotifyReceiver(receiverIP, protocol, port, passwd, type);
        }
    }
    
    /**
     * Sends one notification with no retries and a 10 second read timeout; a non-200 status is
     * logged with its code, and the connection is released in every case.
     */
    public static void NotifyReceiver(String receiver, String protocol, String port, String passwd, String type) {
        String url = protocol + "://" + receiver + ":" + port + "/rest/replication/replicate";
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String date = dateFormat.format(cal.getTime());
        
        String auth = ReplicationAuth.generateAuth(passwd, date);
        
        PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        httpPost.getParams().setSoTimeout(10000);
        httpPost.addParameter("date", date);
        httpPost.addParameter("auth", auth);
        httpPost.addParameter("type", type);
        try {
            HttpClient httpClient = new HttpClient();
            int statusCode = httpClient.executeMethod(httpPost);
            if (statusCode != HttpStatus.SC_OK){
                IWSSUtil.UI_out_println("CCR: ReplicationSource: cannot replicate to  " + receiver + " error " + statusCode);
            }
        } catch (Exception ex) {
            System.out.println("CCR: ReplicationSource: Notify Receiver " + receiver + " error.");
            ex.printStackTrace();
        } finally {
            httpPost.releaseConnection();
        }
    }
}
