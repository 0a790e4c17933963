package com.minezo.iwss.gui;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The member side of the HA proxy active/active group: registers this device with the source
 * (rest/haproxy/register) and unregisters it, as ReplicationReceiver does for replication.
 */
public class HaProxyReceiver {

    /**
     * IPv4-only form: vip6 and dataIP6 are sent as "".
     */
    public static int registerMember(String source, String protocol, String port, String user, String passwd,
            String vip, String interf, String dataIP) {
        return registerMember(source, protocol, port, user, passwd, vip, "", interf, dataIP, "");
    }

    /**
     * Sends this device's console protocol and port, the virtual IPs and its data interface to
     * the source. On success the source answers with the device's encrypted authentication
     * password, kept with the source as this device's only device.
     */
    public static int registerMember(String source, String protocol, String port, String user, String passwd,
            String vip, String vip6, String interf, String dataIP, String dataIP6) {
        int errorCode = HaProxyManager.SUCCESS;
        // protocol and port here are the source's console address. The "protocol" and "port" form
        // fields below are this device's own console settings, taken from IWSSInfo.
        String url = protocol + "://" + source + ":" + port + "/rest/haproxy/register";
        IWSSUtil.UI_out_println("HaProxy: registerMember: source url : " + url);
        PostMethod httpPost = new PostMethod(url);
        // Zero retries, so a failed POST is never sent twice. The 10 s socket timeout pairs with
        // the 10 s connect timeout set below.
        httpPost.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        httpPost.getParams().setSoTimeout(10000);
        httpPost.addParameter("user", user);
        httpPost.addParameter("passwd", passwd);
        httpPost.addParameter("vip", vip);
        httpPost.addParameter("vip6", vip6);
        httpPost.addParameter("interf", interf);
        httpPost.addParameter("dataIP", dataIP);
        httpPost.addParameter("dataIP6", dataIP6);
        try {
            httpPost.addParameter("protocol", IWSSInfo.GetKeyValue("http", "iscan_web_protocol"));
            httpPost.addParameter("port", IWSSInfo.GetKeyValue("http", "iscan_web_server"));

            HttpClient httpClient = new HttpClient();
            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
            int statusCode = httpClient.executeMethod(httpPost);

            InputStream in = httpPost.getResponseBodyAsStream();
            StringBuffer sb = new StringBuffer();
            int TempByte = 0;
            // Reads one byte at a time and casts it to char, so only single-byte characters in the
            // body come through unchanged.
            while (in != null && (TempByte = in.read()) != -1) {
                sb.append((char) TempByte);
            }

            // On 200, every kept device is replaced by the source, and the response body is stored
            // as its Password.
            if (statusCode == HttpStatus.SC_OK) {
                HaProxyManager.deleteAllDevice();
                HaProxyManager.addDevice(source, protocol, port, sb.toString(), vip, vip6, interf, dataIP, dataIP6);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_FORBIDDEN) {
                errorCode = HaProxyManager.ERR_FAIL_TO_AUTH;
            } else if (statusCode == HttpStatus.SC_CONFLICT) {
                errorCode = HaProxyManager.ERR_TOO_MANY_MEMBERS;
            } else {
                errorCode = HaProxyManager.ERR_FAIL_TO_REGISTER;
            }
        } catch (Exception ex) {
            System.out.println("HaProxy: HaProxyReceiver: register to " + source + " error.");
            ex.printStackTrace();
            errorCode = HaProxyManager.ERR_FAIL_TO_CONNECT;
        } finally {
            // Runs on every path, including after an exception.
            httpPost.releaseConnection();
        }

        return errorCode;
    }

    /**
     * Unregisters this device from the source it registered to; on success forgets the source
     * and stops keepalived (with the caller's uihelper token).
     */
    public static int unRegisterMember(Map<String, String> source, String token) {
        // An empty map is what HaProxyManager.getDevice returns when no source is kept.
        if (source == null || source.isEmpty()) {
            return HaProxyManager.ERR_FAIL_TO_REGISTER;
        }
        int errorCode = HaProxyManager.SUCCESS;
        String sourceIP = source.get("Device");
        PostMethod httpPost = authenticatedPost(source, "/rest/haproxy/unregister");
        try {
            HttpClient httpClient = new HttpClient();
            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
            int statusCode = httpClient.executeMethod(httpPost);
            // Only on 200 is the source forgotten and keepalived stopped and disabled. The results
            // of the two uihelper commands are not read.
            if (statusCode == HttpStatus.SC_OK) {
                HaProxyManager.deleteDevice(sourceIP);
                IWSSUtil.exeUihelperCmd("stop keepalived", "/etc/init.d/keepalived stop", token);
                IWSSUtil.exeUihelperCmd("remove keepalived in bootup", "chkconfig keepalived off", token);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                errorCode = HaProxyManager.ERR_FAIL_TO_AUTH;
            } else {
                errorCode = HaProxyManager.ERR_FAIL_TO_REGISTER;
            }
        } catch (Exception ex) {
            System.out.println("HaProxy: HaProxyReceiver: unregister from " + sourceIP + " error.");
            ex.printStackTrace();
            errorCode = HaProxyManager.ERR_FAIL_TO_CONNECT;
        } finally {
            httpPost.releaseConnection();
        }

        return errorCode;
    }

    /**
     * A POST to a device of the device list (its Device, Protocol, Port and encrypted Password)
     * that carries the date and the authentication the device checks.
     */
    public static PostMethod authenticatedPost(Map<String, String> device, String path) {
        // A map from HaProxyManager.getDevice has every key, with missing ones as "". A key absent
        // from some other map is concatenated as "null".
        String url = device.get("Protocol") + "://" + device.get("Device") + ":" + device.get("Port") + path;
        // The same date string is both sent as a field and passed to generateAuth together with
        // the decrypted password.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        httpPost.getParams().setSoTimeout(10000);
        httpPost.addParameter("date", date);
        httpPost.addParameter("auth", ReplicationAuth.generateAuth(IWSSJNI.DecryptPasswd(device.get("Password")), date));
        return httpPost;
    }
}
