/*
 * Static helpers for the commonlog services: period-to-timestamp conversion, HTTP POST/GET to the
 * backend returning JAX-RS Responses, time-zone-aware date formatting, command execution and
 * e-mail syntax checking. Two fields are set at class load: clf_timeout, read from the INI file
 * through loadCLFTimeout, and timeoffset, taken from the default zone at that moment.
 * setDefaultTimeZone changes the JVM-wide default zone and sets initTimezone. The three formatters
 * check initTimezone, so the CLI lookup is repeated only until it first succeeds.
 */
package com.minezo.api.commonlog;

import com.minezo.iwss.gui.CLICommandExecuter;
import com.minezo.iwss.gui.CLIException;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class Util {
	public static int onDemand = 0;
	public static int Once = 1;
	public static int Daily = 2;
	public static int Weekly = 3;
	public static int Monthly = 4;
	/**
	 * In milliseconds; doPost uses it as both the socket timeout and the head-body timeout.
	 */
	protected static int clf_timeout = loadCLFTimeout();

	public static boolean initTimezone = false;
	/**
	 * Offset of the default zone at class load in ms, including any DST then in effect, e.g.
	 * 28,800,000 for UTC+8. It is not recomputed after setDefaultTimeZone.
	 */
	public static int timeoffset = (TimeZone.getDefault()).getOffset((new Date()).getTime()); // in ms
	
    /**
	 * Get UTC Timestamp
	 * @return seconds since the epoch
	 */
	public static long getUTCTimestamp(){
		// Calendar millis are epoch-based whatever the zone, so dividing by 1000 gives epoch
		// seconds, truncated.
		Calendar ca = Calendar.getInstance();
		return ca.getTimeInMillis()/1000;
	}
	
	public static long getLocalTimeStamp() {
		// Shifts epoch seconds by the load-time offset; e.g. an offset of 28,800,000 ms adds
		// 28,800 s.
		return ( (new Date()).getTime() + timeoffset) / 1000;
	}
	
	/**
	 * Convert period to timestamp
	 * @param period TODAY, L1H, L12H, L1D, L7D
	 * @return long
	 */
	public static long dashPeriod2Timestamp(long CurrentTimestamp, String period, String BeginOrEnd){
		// Begin goes back a rolling window from the exact current time: one hour for L1H, 12 for
		// L12H, 24 for L1D and 168 for L7D, while TODAY snaps to local midnight. Calendar is
		// lenient, so a negative hour rolls into earlier days; e.g. 14:35 with L7D becomes 14:35
		// seven days earlier. An unknown period leaves begin at 0, and any BeginOrEnd other than
		// "begin" returns CurrentTimestamp.
		long result = 0;
		long timeBegin = 0;
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(CurrentTimestamp * 1000);
		if (period.equals("TODAY")){
			ca.set(Calendar.HOUR_OF_DAY, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L1H")) {
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 1);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L12H")) {
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 12);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L1D")) {
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 24);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L7D")) {
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 168);
			timeBegin = ca.getTimeInMillis() / 1000;
		}

		if (BeginOrEnd.equals("begin"))
			result = timeBegin;
		else
			result = CurrentTimestamp;
		
		return result;
	}	
	
	
	/**
	 * Convert period to timestamp
	 * @param period TODAY, L1H, L12H, L1D, L7D
	 * @return long
	 */
	public static long facetPeriod2Timestamp(long CurrentTimestamp, String period, String BeginOrEnd){
		// Unlike dashPeriod2Timestamp, begins are aligned to whole hours, or to midnight for TODAY
		// and L7D, so each window includes the current partial hour or day. At 14:35, L1H gives
		// 14:00, L12H gives 03:00 today, L1D gives 15:00 yesterday and L7D gives midnight six days
		// back. Unknown periods give 0, and any value other than "begin" returns CurrentTimestamp.
		long result = 0;
		long timeBegin = 0;
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(CurrentTimestamp * 1000);
		if (period.equals("TODAY")){
			ca.set(Calendar.HOUR_OF_DAY, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L1H")) {
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L12H")) {
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 11);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L1D")) {
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 23);
			timeBegin = ca.getTimeInMillis() / 1000;
		}else if (period.equals("L7D")) {
			ca.set(Calendar.HOUR_OF_DAY, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			ca.set(Calendar.HOUR_OF_DAY, hour - 168 + 24);
			timeBegin = ca.getTimeInMillis() / 1000;
		}

		if (BeginOrEnd.equals("begin"))
			result = timeBegin;
		else
			result = CurrentTimestamp;
		
		return result;
	}
	
	
	/**
	 * Do Post
	 * @param URL
	 * @param PostData
	 * @return Response build
	 */
	public static Response doPost(String URL,String PostData){
		Response.ResponseBuilder rc = null;
		// Posts PostData as UTF-8 JSON with no retries and clf_timeout as the socket timeout. The
		// backend status and body are passed through as they are, any exception becomes a bare
		// 500, and the connection is released in every case.
		PostMethod httpPost = new PostMethod(URL);
		
		httpPost.getParams().setParameter("http.method.retry-handler",
		                  new DefaultHttpMethodRetryHandler(0, false));
		httpPost.getParams().setParameter("http.protocol.head-body-timeout", clf_timeout);
		httpPost.getParams().setSoTimeout(clf_timeout);
		try {
			HttpClient httpClient = new HttpClient();
			StringRequestEntity reqEntity = new StringRequestEntity(
					PostData,
				    "application/json",
				    "utf-8");
			httpPost.setRequestEntity(reqEntity);
			
			int code = httpClient.executeMethod(httpPost);
			InputStreamReader in = new InputStreamReader(httpPost.getResponseBodyAsStream(), "UTF-8");
			StringBuffer sb = new StringBuffer();
			int TempByte = 0;
			// Reads one decoded char at a time from the UTF-8 reader until end of stream.
			while( (TempByte=in.read())!=-1) {
				sb.append((char)TempByte);
			}
			rc = Response.status(code).entity(sb.toString());
		} catch (Exception ex) {
			rc = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		} finally {
			httpPost.releaseConnection();
		}
		return rc.build();
	}
	
	
	public static Response doGet(String URL,String Parameters){
		Response.ResponseBuilder rc = null;
		// Parameters is appended to URL verbatim, so it must already hold any "?" and encoding it
		// needs.
		GetMethod httpGet = new GetMethod(URL + Parameters);
		httpGet.getParams().setParameter("http.method.retry-handler",
                            new DefaultHttpMethodRetryHandler(0, false));		
		try {
			HttpClient httpClient = new HttpClient();
			// This replaces the zero-retry handler set above, so the library's default retry
			// handler applies.
			httpGet.getParams().setParameter("http.method.retry-handler",new DefaultHttpMethodRetryHandler());
			
			int code = httpClient.executeMethod(httpGet);
			
			InputStreamReader in = new InputStreamReader(httpGet.getResponseBodyAsStream(), "UTF-8");
			StringBuffer sb = new StringBuffer();
			int TempByte = 0;
			while( (TempByte=in.read())!=-1) {
				sb.append((char)TempByte);
			}
			rc = Response.status(code).entity(sb.toString());
		} catch (Exception ex) {
			rc = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		} finally {
			httpGet.releaseConnection();
		}
		return rc.build();		
	} 
	
	
	private static String cmd_show_timezone = "show system timezone";
	
	public static TimeZone setDefaultTimeZone() {
		TimeZone tz = null;
		try {
			// Asks the system CLI for its timezone. On CLIException it falls back to the current
			// default and leaves initTimezone false, so later formatter calls try again.
			CLIResult res = CLICommandExecuter.exec(cmd_show_timezone , true);
			tz = TimeZone.getTimeZone(res.getKeyValue("timezone"));
			initTimezone = true;
		} catch (CLIException e) {
			tz = TimeZone.getDefault();
		}
		// Changes the default zone for the whole JVM, not just for this class.
		TimeZone.setDefault(tz);
		return tz;
	}
	
	public static String UTCtimestamp2localDateString(Long UTCtimestamp) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMM yyyy HH:mm z");
		// Once initTimezone is true, the formatter uses the JVM default zone set earlier.
		if (!initTimezone)
			format.setTimeZone(setDefaultTimeZone());
		// The input is in epoch seconds, scaled to ms; a null argument throws on unboxing.
		return format.format(UTCtimestamp * 1000);
	}
	
	public static String FormatUTCtimestamp(Long UTCtimestamp, String TimeFormat) {
		SimpleDateFormat format = new SimpleDateFormat(TimeFormat);
		if (!initTimezone)
			format.setTimeZone(setDefaultTimeZone());
		return format.format(UTCtimestamp * 1000);
	}

	public static String LocalDate2String(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMM yyyy hh:mm a");
		if (!initTimezone)
			format.setTimeZone(setDefaultTimeZone());
		return format.format(date);	
	}
	
	// Runs the command as an external process and returns its standard output
	public static String ExecuteCommand(String cmd){
		String result = null;
		try{
			IWSSUtil.UI_out_println(cmd);
			Process pid = Runtime.getRuntime().exec(cmd);
			if (pid != null) {
				// Reads standard output to the end before reading stderr, then logs stderr and
				// waits for exit. Null is returned on an I/O error or an interrupt.
				InputStream in = pid.getInputStream();
				StringBuffer sb = new StringBuffer();
				int TempByte = 0;
				while( (TempByte=in.read())!=-1) {
					sb.append((char)TempByte);
				}
				result = sb.toString();
				InputStream error = pid.getErrorStream();
				StringBuffer errorsb = new StringBuffer();
				while( (TempByte=error.read())!=-1) {
					errorsb.append((char)TempByte);
				}
				IWSSUtil.UI_out_println("error command result: " + errorsb.toString());
				pid.waitFor();
			}
			
		}
		catch(IOException ex){
			result = null;
		}
		catch(InterruptedException ex){
			result = null;
		}
		return result;
	}
	
	public static boolean checkEmailAddr(String mailaddr) {
		boolean result = false;
		try {
			Pattern p = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher m = p.matcher(mailaddr);
			boolean b = m.matches();
			if (b)	result = true;
		}
		catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Reads CommonLog/clf_timeout in ms. A value of 0, or any read or parse failure, falls back to
	 * 300,000 ms (5 min). It sets the field directly and also returns it for the field
	 * initializer.
	 */
	private static int loadCLFTimeout() {
		try {
			IWSSINI ConfigReader = new IWSSINI("/etc/iscan/intscan.ini");
			int timeout = Integer.parseInt(ConfigReader.GetKeyValue("CommonLog", "clf_timeout"));
			if (timeout == 0) {
				timeout = 5*60*1000;
			}
			clf_timeout = timeout;
		} catch (Exception e) {
			clf_timeout = 5 * 60 * 1000;
		}
		System.out.println("CLF timeout: " + clf_timeout);
		return clf_timeout;
	}
	
}
