/*
 * Receiver side of configuration replication, talking to a source server through
 * commons-httpclient POST requests. registerReceiver sends user, password and this server's web
 * protocol and port to the source's register endpoint. On success it replaces the device table
 * with that single source. replicateFromSource then downloads the archive from the source, imports
 * it through ReplicationManager and reports the outcome back. The download and report calls sign
 * each request with a local date string and ReplicationAuth.generateAuth over the decrypted
 * password and that date, and every method returns a ReplicationManager status code.
 */
package com.minezo.iwss.gui;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

public class ReplicationReceiver {
    
    /**
     * Runs download, import and report in that order, each only when the previous step returned
     * SUCCESS, and returns the code of the first step that failed. For example, a failed download
     * returns ERR_FAIL_TO_GET_CONFIG and nothing is imported or reported.
     */
    public static int replicateFromSource(Map<String, String> source, int type) {
        int ErrorCode = ReplicationManager.SUCCESS;
        
        String sourceIP = source.get("Device");
        String protocol = source.get("Protocol");
        String port = source.get("Port");
        String encryptedPass = source.get("Password");
        // The stored password is decrypted here because generateAuth is given the plain value.
        String passwd = IWSSJNI.DecryptPasswd(encryptedPass);
        
        // first: get configuration from source
        ErrorCode = getConfigurationFromSource(sourceIP, protocol, port, passwd);
        
        // second: import configuration
        if (ErrorCode == ReplicationManager.SUCCESS) {
            // for type 2, notify the source before importing
            if (type == 2) {
                // The return value of this early report is not used, so a failed notification does
                // not stop the import.
                updateResultToSource(sourceIP, protocol, port, passwd, "0");
            }
        	ErrorCode = ReplicationManager.importConfig(type);
        }
        
        // third: update result
        if (ErrorCode == ReplicationManager.SUCCESS) {
            // Result "0" is sent only after a successful import; failures are returned to the
            // caller without being reported to the source.
            ErrorCode = updateResultToSource(sourceIP, protocol, port, passwd, "0");
        }
        
        return ErrorCode;
    }
    
    public static int getConfigurationFromSource(String source, String protocol, String port, String passwd) {
        int errorCode = ReplicationManager.SUCCESS;
        // The URL has the form <protocol>://<host>:<port>/rest/replication/getconfiguration, built
        // from the stored device fields.
        String url = protocol + "://" + source + ":" + port + "/rest/replication/getconfiguration";

        // The same date string is passed to generateAuth and also sent as the date parameter next
        // to the auth value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String date = dateFormat.format(cal.getTime());
        
        String auth = ReplicationAuth.generateAuth(passwd, date);
        
        PostMethod httpPost = new PostMethod(url);
        // A retry handler with count 0 turns off automatic retries; the 60 second read timeout
        // here is six times the 10 seconds the other calls use.
        httpPost.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        httpPost.getParams().setSoTimeout(60000);
        httpPost.addParameter("date", date);
        httpPost.addParameter("auth", auth);
        try {
            HttpClient httpClient = new HttpClient();
            int statusCode = httpClient.executeMethod(httpPost);
            if (statusCode == HttpStatus.SC_OK){
                // get file
                IWSSUtil.exeUihelperCmd("remove old configuration file", "rm -f " + ReplicationManager.CONFIGURATION_FILE);
                
                InputStream inStream = httpPost.getResponseBodyAsStream();
                OutputStream outStream = new FileOutputStream(ReplicationManager.CONFIGURATION_FILE);
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while((bytesRead = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, bytesRead);
                }

                // An exception while copying is caught below and reported as
                // ERR_FAIL_TO_GET_CONFIG, like a non-200 status.
                inStream.close();
                outStream.close();
            } else {
                errorCode = ReplicationManager.ERR_FAIL_TO_GET_CONFIG;
                IWSSUtil.UI_out_println("CCR: ReplicationReceiver: cannot get configuration from " + source);
            }
        } catch (Exception ex) {
            errorCode = ReplicationManager.ERR_FAIL_TO_GET_CONFIG;
            System.out.println("CCR: ReplicationReceiver: get configuration from " + source + " error.");
            ex.printStackTrace();
        } finally {
            // releaseConnection runs in every case, so the connection is returned whether the
            // request succeeded, failed or threw.
            httpPost.releaseConnection();
        }
        
        return errorCode;
    }
    
    /**
     * Posts the result string with date and auth to updateresult; any status other than 200, or
     * any exception, yields ERR_FAIL_TO_UPDATE_RESULT.
     */
    public static int updateResultToSource(String source, String protocol, String port, String passwd, String result) {
        int errorCode = ReplicationManager.SUCCESS;
        String url = protocol + "://" + source + ":" + port + "/rest/replication/updateresult";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String date = dateFormat.format(cal.getTime());
        
        String auth = ReplicationAuth.generateAuth(passwd, date);
        
        PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        httpPost.getParams().setSoTimeout(10000);
        httpPost.addParameter("date", date);
        httpPost.addParameter("auth", auth);
        httpPost.addParameter("result", result);
        try {
            HttpClient httpClient = new HttpClient();
            int statusCode = httpClient.executeMethod(httpPost);
            if (statusCode == HttpStatus.SC_OK){
                IWSSUtil.UI_out_println("CCR: ReplicationReceiver: update result to " + source);
            } else {
                IWSSUtil.UI_out_println("CCR: ReplicationReceiver: cannot update result to " + source);
                errorCode = ReplicationManager.ERR_FAIL_TO_UPDATE_RESULT;
            }
        } catch (Exception ex) {
            System.out.println("CCR: ReplicationReceiver: update result to " + source + " error.");
            ex.printStackTrace();
            errorCode = ReplicationManager.ERR_FAIL_TO_UPDATE_RESULT;
        } finally {
            httpPost.releaseConnection();
        }
        
        return errorCode;
    }
    
    /**
     * Unlike the other calls, this one sends the user and password directly rather than a date and
     * auth pair, and sets a 10 second connect timeout as well as the read timeout.
     */
    public static int registerReceiver(String source, String protocol, String port, String user, String passwd) {
        int errorCode = ReplicationManager.SUCCESS;
        String url = protocol + "://" + source + ":" + port + "/rest/replication/register";
        IWSSUtil.UI_out_println("CCR: registerReceiver: soure url : " + url);
        PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        httpPost.getParams().setSoTimeout(10000);
        httpPost.addParameter("user", user);
        httpPost.addParameter("passwd", passwd);
        // send receiver's protocol and port to the source
        try{
            // Both values come from the http section of the server settings; an exception while
            // reading them falls into the catch and returns ERR_FAIL_TO_CONNECT.
            httpPost.addParameter("protocol", IWSSInfo.GetKeyValue("http", "iscan_web_protocol"));
            httpPost.addParameter("port", IWSSInfo.GetKeyValue("http", "iscan_web_server"));
            
            HttpClient httpClient = new HttpClient();
            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
            int statusCode = httpClient.executeMethod(httpPost);
            
            // get receiver's encrypted password
            InputStream in = httpPost.getResponseBodyAsStream();
            // The whole body is read byte by byte before the status is checked, and each byte
            // becomes one char, so only a single-byte body such as ASCII text is kept intact.
            StringBuffer sb = new StringBuffer();
            int TempByte = 0;
            while((TempByte = in.read()) != -1) {
                sb.append((char)TempByte);
            }
            
            // On 200 every stored device is replaced by this source, with the body as its
            // password; 401 gives ERR_FAIL_TO_AUTH and any other status gives
            // ERR_FAIL_TO_SET_SERVER_ROLE.
            if (statusCode == HttpStatus.SC_OK){ // connectivity success
                ReplicationManager.deleteAllDevice();  // only one device is kept registered
                ReplicationManager.addDevice(source, protocol, port, sb.toString());
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) { // auth failed
                errorCode = ReplicationManager.ERR_FAIL_TO_AUTH;
            } else {
                errorCode = ReplicationManager.ERR_FAIL_TO_SET_SERVER_ROLE;
            }
        } catch (Exception ex) {
            System.out.println("CCR: ReplicationReceiver: register to " + source + " error.");
            ex.printStackTrace();
            // Exceptions, including connection failures and timeouts, all map to
            // ERR_FAIL_TO_CONNECT.
            errorCode = ReplicationManager.ERR_FAIL_TO_CONNECT;
        } finally {
            httpPost.releaseConnection();
        }
        
        return errorCode;
    }
}
