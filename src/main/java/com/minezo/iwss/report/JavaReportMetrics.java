/*
 * Bridges chart pages to a native metrics library. Numeric metric and protocol IDs go to native
 * calls that return live values, top-N lists or historical series, and the results come back as
 * comma-separated strings for charts. The constructor reads refresh intervals and the
 * unclassified-application switch from the "metrics" configuration section once; these values then
 * drive label spacing and top-N queries. The static initializer loads the native library and opens
 * the metric log before any instance exists, and a shutdown hook closes that log when the JVM
 * exits. updateMetrics keeps a rolling window of live values in a string the caller holds, while
 * getGraphData builds a whole series in one call.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;

import java.util.StringTokenizer;
import java.util.Vector;

public class JavaReportMetrics
{
    /**
     * Separator for the strings built here and for the incoming string that updateMetrics splits.
     */
    private static final   String CHART_TOKEN = ",";
    /**
     * Always true, so DbgPrintf prints every message to standard output, including one line per
     * value in getGraphData.
     */
    private static final    boolean debugFlag= true;
    
    // Metric IDs
    private static final int METRIC_BASE = 0;
    /**
     * Consecutive IDs run from 0 (CPU_USAGE) to 14 (BOT_RATE), with METRIC_END as 15. They are
     * passed unchanged to the native methods, so inserting or reordering one shifts the numbers
     * the native code receives.
     */
    public static final int CPU_USAGE = METRIC_BASE;
    public static final int MEMORY_USAGE = CPU_USAGE + 1;
    public static final int HD_USAGE = MEMORY_USAGE + 1;
    public static final int DB_USAGE = HD_USAGE + 1;
    public static final int VIRUS_RATE = DB_USAGE + 1;
    public static final int SPYWARE_RATE = VIRUS_RATE + 1;
    public static final int THROUGHPUT_IN_BYTES = SPYWARE_RATE + 1;
    public static final int THROUGHPUT_IN_KB_REQUEST = THROUGHPUT_IN_BYTES + 1;
    public static final int THROUGHPUT_IN_KB_RESPONSE = THROUGHPUT_IN_KB_REQUEST + 1;
    public static final int CONCURRENT_CONNECTIONS = THROUGHPUT_IN_KB_RESPONSE + 1;
    public static final int APP_THROUGHPUT_BYTES = CONCURRENT_CONNECTIONS + 1;
    public static final int APP_CONCURRENT_CONNECTIONS = APP_THROUGHPUT_BYTES + 1;
    public static final int TOP5_APP_THROUGHPUT_BYTES = APP_CONCURRENT_CONNECTIONS + 1;
    public static final int TOP5_APP_CONCURRENT_CONNECTIONS = TOP5_APP_THROUGHPUT_BYTES + 1;
    public static final int BOT_RATE = TOP5_APP_CONCURRENT_CONNECTIONS + 1;
    public static final int METRIC_END = BOT_RATE + 1;
	
	 // Metric Protocol IDs
    private static final int PROTOCOL_BASE = 0;
    /**
     * Protocol IDs run from 0 to 3, with PROTOCOL_END as 4, and like the metric IDs they go
     * straight to the native calls.
     */
    public static final int NO_PROTOCOL_TYPE = PROTOCOL_BASE;
    public static final int HTTP_TYPE = NO_PROTOCOL_TYPE + 1;
    public static final int FTP_TYPE = HTTP_TYPE + 1;
    public static final int APP_TYPE = FTP_TYPE + 1;
	public static final int PROTOCOL_END = APP_TYPE + 1;
    
    // Notify flags
    private static final int NOTIFY_BASE = 1;
    /**
     * Single-bit flags 1, 2, 4, 8 and 16, so isNotify can test each one with a bitwise AND against
     * a binary string.
     */
    public static final int NOTIFY_BANDWIDTH = NOTIFY_BASE;
    public static final int NOTIFY_HARDDISK = NOTIFY_BANDWIDTH << 1;
    public static final int NOTIFY_DATABASE = NOTIFY_HARDDISK << 1;
    public static final int NOTIFY_SPYWARE = NOTIFY_DATABASE << 1;
    public static final int NOTIFY_VIRUS = NOTIFY_SPYWARE << 1;
    
    // Constants.
    private final String METRIC_SECTION = "metrics";
    private final String CPU_REFRESH_KEY = "cpu_refresh";
    private final String MEMORY_REFRESH_KEY = "memory_refresh";
    private final String BANDWIDTH_REFRESH_KEY = "bandwidth_refresh";
    private final String CONCURRENT_CONNECTION_REFRESH_KEY = "concurrent_connection_refresh";
    private final String APP_BANDWIDTH_REFRESH_KEY = "app_bandwidth_refresh";
    private final String APP_CONCURRENT_CONNECTION_REFRESH_KEY = "app_concurrent_connection_refresh";
    private final String APP_SHOW_UNCLASSIFIED_KEY = "app_show_unclassified";
    
    static {
        // The library must load before setupMetricLog, which is itself native, and before any
        // instance calls a native method; if it cannot be loaded, the class fails to initialise.
        System.loadLibrary("ReportMetric");
    	setupMetricLog();
        // The hook runs cleanupMetricLog at JVM exit, pairing it with the setupMetricLog call
        // above.
        MetricLogShutdownHook shutdownHook = new MetricLogShutdownHook();
        Runtime.getRuntime().addShutdownHook(shutdownHook);        
    }
    
    /**
     * Returns one live value for a metric and protocol; updateMetrics appends it to the rolling
     * window.
     */
    public native long getDynamicMetric(int metricID, int protocol);
    /**
     * Called here only through getMetricsTop, which sizes topN and normalises both flags to 0 or
     * 1.
     */
    public native long getDynamicMetricTop(int metricID, int protocol, int topN, int includeOther, int includeUnclassified, Vector resultVector);

    /**
     * getGraphData treats the returned long as the number of MetricData entries to read from
     * resultVector.
     */
    public native long getStaticMetric(int metricID, int protocol, long minutes, Vector resultVector);
    
    private static native void setupMetricLog();
    private static native void cleanupMetricLog();
    
    // The interval in seconds to refresh.
    private int cpuChartRefreshRate;
    /**
     * Each rate is in seconds. readRefreshRates sets the first four to -1 and the two app rates to
     * 30 when their key is empty, and a parse failure leaves the rates not yet read at 0.
     */
    private int memoryChartRefreshRate;
    private int bandwidthChartRefreshRate;
    private int concurrentConnectionRefreshRate;
    private int appBandwidthChartRefreshRate;
    private int appConcurrentConnectionRefreshRate;

    private int includeUnclassified;  // Non-zero when unclassified applications should be included in top results
    // Number of top values to return for each metric
    public final int topBandwidthDefaultN = 5;
    /**
     * Both values are 5 and are used by getTopN and getMetricsTop; getMetricsTop adds one when
     * 'Other' is requested.
     */
    public final int topConnectionDefaultN = 5;

    public JavaReportMetrics()
    {
        // Both reads catch their own exceptions, so construction succeeds even when the
        // configuration cannot be read.
        readRefreshRates();
        readConfiguration();
    }

    /**
     * Parses notifyString as base 2 and tests one flag bit. Null or empty gives false, while
     * non-binary text, or a value too large for an int, throws NumberFormatException to the
     * caller. Example: "10100" is 20, so NOTIFY_DATABASE (4) and NOTIFY_VIRUS (16) test true and
     * NOTIFY_HARDDISK (2) tests false.
     */
    public static boolean isNotify(String notifyString, int notifyFlag)
    {
        boolean result = false;

        if (null != notifyString &&
            false == notifyString.equals("")) {
            // Value is in binary form
            // ex. 11111 where LSB is most recent record.            
            long notifyValue = Integer.parseInt(notifyString, 2);
            result = (notifyValue & notifyFlag) > 0;
        }

        return result;
    }

    // This method determines the label interval based on the number of data
    // points in the set.
    public static int calculateLabelInterval(int numPoints)
    {
        int ret = 1;

        // Up to 10 points, every label is shown. Beyond that, the interval is 10 times the number
        // of started blocks of 50: 11 to 50 points give 10, 51 points give 20, and 120 points give
        // ceil(2.4)*10 = 30.
        if (numPoints <= 10)
            ret = 1;
        else
            ret = 10 * (int)Math.ceil((double)numPoints/50.);

        return ret;
    }

    // This method returns a comma-delimited string of time labels for the metric's chart.
    public String calculateLabelString(int metricID, int numPoints, int skipInterval, boolean forwardFlag, boolean includeZero)    		
    {
        String resultString = null;
        StringBuffer resultStringBuffer = null;
        String delimiter = CHART_TOKEN;
        int refreshInterval = 1;     
                        
        // Picks the interval in seconds for this metric. IDs with no case here, such as HD_USAGE
        // or BOT_RATE, keep the starting value of 1, so their labels are plain point indexes.
        switch(metricID) {
        case CPU_USAGE:
            refreshInterval = cpuChartRefreshRate;
            break;
        case MEMORY_USAGE:
            refreshInterval = memoryChartRefreshRate;
            break;
        case THROUGHPUT_IN_BYTES:               
        case THROUGHPUT_IN_KB_REQUEST:
        case THROUGHPUT_IN_KB_RESPONSE:
            refreshInterval = bandwidthChartRefreshRate;
            break;
        case CONCURRENT_CONNECTIONS:
            refreshInterval = concurrentConnectionRefreshRate;
            break;
        case APP_THROUGHPUT_BYTES:
        case TOP5_APP_THROUGHPUT_BYTES:
            refreshInterval = appBandwidthChartRefreshRate;
            break;
        case APP_CONCURRENT_CONNECTIONS:
        case TOP5_APP_CONCURRENT_CONNECTIONS:
            refreshInterval = appConcurrentConnectionRefreshRate;
            break;
        }
        
        // Stay out of trouble by resetting the refresh-rate/skipInterval to minimum if needed.
        if (refreshInterval < 1)
        {
            refreshInterval = 1;
        }

        // Without this, a zero step would stop the loops below from advancing.
        if (skipInterval <= 0)
        {
            skipInterval = 1;
        }        
        
        resultStringBuffer = new StringBuffer();
        // includeZero decides whether index 0 is part of the range the labels cover.
        int startPoint = (true == includeZero) ? 0 : 1; 
        
        
        // Forward order counts up from startPoint, and the first label is startPoint itself, not
        // multiplied by the interval. Example: numPoints 5, skip 2, rate 30 and includeZero give
        // 0,60,120.
        if (true == forwardFlag) {            
            resultStringBuffer.append(String.valueOf(startPoint));
            
            for (int i=skipInterval + startPoint; i<=numPoints; i+=skipInterval) {
                resultStringBuffer.append(delimiter);        
                resultStringBuffer.append(String.valueOf(i*refreshInterval));
            }                
        }
        else {
        	// Backward order starts at the newest index (numPoints-2 with zero included,
        	// numPoints-1 without) and steps down to startPoint. Example: numPoints 5, skip 2 and
        	// rate 10 give 30,10 with zero and 40,20 without.
        	int i = (true == includeZero) ? numPoints-2 : numPoints-1;        	
        	resultStringBuffer.append(String.valueOf(i*refreshInterval));
            i = i - skipInterval;
        	
            for (; i >= startPoint; i -= skipInterval) {                          
                resultStringBuffer.append(delimiter);        
                resultStringBuffer.append(String.valueOf(i*refreshInterval));
            }
        }
        
        resultString = resultStringBuffer.toString();
        
        return (resultString == null) ? "" : resultString;
    }

    // This method requests the metric data for the given period and returns
    // a string containing the comma-delimited values, or an empty string on failure.
    public String getGraphData(int metricID, int protocol, long minutes, Vector resultVector)
    {
        String resultString = null;

        try
        {
            StringBuffer sb = new StringBuffer(); 
            
            DbgPrintf("Calling getStaticMetric");
            long result = getStaticMetric(metricID, protocol, minutes, resultVector);            
            DbgPrintf("getStaticMetric result: " + result);
            
			int i;
            // Writes the first result-1 values, each followed by a comma, then the last one
            // without; a result of 3 with values 5, 7 and 9 builds "5,7,9". When result is 0 or
            // less, the loop is skipped and element 0 is still read; if the vector has no element
            // 0, the exception is caught below.
            for (i=0; i<result-1; i++) {
                sb.append(((MetricData)resultVector.elementAt(i)).value);
                sb.append(CHART_TOKEN);
                DbgPrintf("Appending value to string: " + sb.toString());
            }
			sb.append(((MetricData)resultVector.elementAt(i)).value);                

            resultString = sb.toString();
        }
        catch (Exception e) 
        {
            // Any exception while querying or reading the vector yields an empty string, never
            // null.
            resultString = new String();
        }
        
        return resultString;               
    }    
  
    
    public long getMetricsTop(int metricID, int protocol, boolean includeOther, Vector resultVector){
        // Falls back to 5 for IDs other than the two top-N metrics.
        int defaultN = 5;
    	
        if(metricID == JavaReportMetrics.TOP5_APP_THROUGHPUT_BYTES)
            defaultN = this.topBandwidthDefaultN;
        else if(metricID == JavaReportMetrics.TOP5_APP_CONCURRENT_CONNECTIONS)
            defaultN = this.topConnectionDefaultN;         

        if (true == includeOther) {
            // Bump by one to accommodate 'Other'
            defaultN++;
        }    	
    	
        // The result vector must be cleared.
        // getDynamicMetricTop function will append the vector.
        resultVector.clear();
        // includeUnclassified comes from configuration and any non-zero value is sent as 1; the
        // native return value is passed back unchanged.
        long result = getDynamicMetricTop(metricID, protocol, defaultN, (true==includeOther) ? 1 : 0, (0 != includeUnclassified) ? 1 : 0, resultVector);
        return result;
    }  
    
    public String updateMetrics(int metricID, int protocol, String resultString) 
    {
        // Determine max count
        int max_count = 10;
        
        // CPU and memory keep a window of up to 120 values; every other metric keeps up to 10.
        if (metricID == CPU_USAGE || metricID == MEMORY_USAGE)
        {
            max_count = 120;
        }
        
        try {
            StringBuffer sb = new StringBuffer();
    
            long result = getDynamicMetric(metricID, protocol);
    
            StringTokenizer st = new StringTokenizer(resultString, CHART_TOKEN);
            // Drops the oldest tokens from the front until fewer than max_count remain, so after
            // the new value is appended the window holds at most max_count. Example: with a
            // maximum of 10 and ten values held, one is dropped and the result again has ten.
            while (st.countTokens() >= max_count)
            {
                st.nextToken();
            }

            while(st.hasMoreTokens()) 
            {
                sb.append(st.nextToken());
                sb.append(CHART_TOKEN);
            }

            // The new value goes last with no trailing comma, the same layout getGraphData
            // produces.
            sb.append(result);
            
            resultString = sb.toString();
        }
        catch (Exception e)
        {
        }
        
        // On any exception, such as a null resultString, the caller's string comes back unchanged,
        // because it is only reassigned at the end of the try block.
        return resultString;
    }    

    // This method returns the number of top values that will be returned for a metric
    // such as TOP5_APP_THROUGHPUT_BYTES, TOP5_APP_CONCURRENT_CONNECTIONS.    
    public int getTopN(int metricType)
    {
        int retval = -1;
        
        switch (metricType)
        {
            case TOP5_APP_THROUGHPUT_BYTES:
                retval = this.topBandwidthDefaultN;
                break;
            case TOP5_APP_CONCURRENT_CONNECTIONS:
                retval = this.topConnectionDefaultN;                
                break;
            // Every other ID, including APP_THROUGHPUT_BYTES, returns -1.
            default:
                retval = -1;
                break;
        }
     
        return retval;
    }
    
    // This method returns the refresh rate for a given metric type.
    public int getRefreshRates(int metricType)
    {
        // Unlike calculateLabelString, this returns the stored rate without clamping, so a missing
        // key shows up as -1, or 0 after a parse failure. IDs without a rate, such as HD_USAGE or
        // BOT_RATE, also give -1.
        int retval = -1;

        switch (metricType)
        {
            case CPU_USAGE:
                retval = this.cpuChartRefreshRate;
                break;
            case MEMORY_USAGE:
                retval = this.memoryChartRefreshRate;
                break;
            case THROUGHPUT_IN_BYTES:
            case THROUGHPUT_IN_KB_REQUEST:
            case THROUGHPUT_IN_KB_RESPONSE:
                retval = this.bandwidthChartRefreshRate;
                break;
            case CONCURRENT_CONNECTIONS:
                retval = this.concurrentConnectionRefreshRate;                 
                break;
            case APP_THROUGHPUT_BYTES:
                retval = this.appBandwidthChartRefreshRate;
                break;
            // The top-N variants share the rate of their per-application metric.
            case TOP5_APP_THROUGHPUT_BYTES:
                retval = this.appBandwidthChartRefreshRate;
                break;
            case APP_CONCURRENT_CONNECTIONS:
                retval = this.appConcurrentConnectionRefreshRate;
                break;
            case TOP5_APP_CONCURRENT_CONNECTIONS:
                retval = this.appConcurrentConnectionRefreshRate;
                break;
            default:
                retval = -1;
                break;            
        }

        return retval;
    }
    
    // This method reads the refresh rates for each metric and stores the values
    private void readRefreshRates()
    {
        // Each key is read in turn inside one try block, so a non-numeric value stops the rest:
        // rates read earlier keep their values and later ones stay at the field default 0.
        try {
            String tempString = 
                IWSSInfo.GetKeyValue(METRIC_SECTION, CPU_REFRESH_KEY);
            if (false == tempString.equals(""))
            {
                this.cpuChartRefreshRate =
                    Integer.parseInt(tempString);
            } 
            else
            {
                // -1 marks a missing CPU rate; calculateLabelString raises it to 1, while
                // getRefreshRates returns it as is.
                this.cpuChartRefreshRate = -1;
            }

            tempString = 
                IWSSInfo.GetKeyValue(METRIC_SECTION, MEMORY_REFRESH_KEY);
            if (false == tempString.equals(""))
                this.memoryChartRefreshRate =
                    Integer.parseInt(tempString);
            else
                this.memoryChartRefreshRate = -1;

            tempString = 
                IWSSInfo.GetKeyValue(METRIC_SECTION, BANDWIDTH_REFRESH_KEY);

            if (false == tempString.equals(""))
                this.bandwidthChartRefreshRate =
                    Integer.parseInt(tempString);
            else
                this.bandwidthChartRefreshRate = -1;

            tempString =
                IWSSInfo.GetKeyValue(METRIC_SECTION, CONCURRENT_CONNECTION_REFRESH_KEY);

            if (false == tempString.equals(""))
                this.concurrentConnectionRefreshRate =
                    Integer.parseInt(tempString);
            else
                this.concurrentConnectionRefreshRate = -1;
            
            tempString = 
                IWSSInfo.GetKeyValue(METRIC_SECTION, APP_BANDWIDTH_REFRESH_KEY);                

            if (false == tempString.equals(""))
            {
                this.appBandwidthChartRefreshRate =
                    Integer.parseInt(tempString);
            }
            else
            {
                this.appBandwidthChartRefreshRate = 30; // 30 seconds is the default value
            }

            tempString = 
                IWSSInfo.GetKeyValue(METRIC_SECTION, APP_CONCURRENT_CONNECTION_REFRESH_KEY);                

            if (false == tempString.equals(""))
            {
                this.appConcurrentConnectionRefreshRate =
                    Integer.parseInt(tempString);
            }
            else
            {
                this.appConcurrentConnectionRefreshRate = 30; // 30 seconds is the default value                
            }
        } 
        catch (Exception ex)
        {
        }
    }
    
    private void readConfiguration()
    {
        try
        {
            String tempString =
                IWSSInfo.GetKeyValue(METRIC_SECTION, APP_SHOW_UNCLASSIFIED_KEY);
            
            // Any non-zero integer turns unclassified applications on; an empty value, or any
            // exception such as a non-numeric value, leaves it off.
            if (false == tempString.equals(""))
            {
                this.includeUnclassified =
                    Integer.parseInt(tempString);
            }
            else
            {
                this.includeUnclassified = 0;
            }
        }
        catch (Exception ex)
        {
            this.includeUnclassified = 0;
        }        
    }
    
    /**
     * Registered by the static initializer, so it runs at JVM exit whenever the class was
     * initialised, whether or not any instance was created.
     */
    private static class MetricLogShutdownHook extends Thread {
        public void run()
        {	
    		cleanupMetricLog();
        }
    }
    
    private void DbgPrintf(String arg)
    {
        if (true == debugFlag)
            System.out.println(arg);
    }
    
    private void LogPrintf(String arg)
    {
    }
      
    /**
     * Command-line check of label generation. With a metric ID as the first argument, it builds
     * labels for a fixed nine-value series, newest first with zero included, and prints the count,
     * interval and labels. Nine points give interval 1, so the labels run from 7 times the
     * metric's rate down to 0; a non-numeric argument throws an exception whose stack trace is
     * printed.
     */
    public static void main(String [] args) {

        String value = "8,7,6,5,4,3,2,1,0";
        
        try 
        {
            if ( args.length > 0 ) 
            {
                StringTokenizer dataTokens = new StringTokenizer(value, CHART_TOKEN);                
                int dataCount = dataTokens.countTokens();
                // Guards against an empty series so the interval is computed for at least one
                // point.
                dataCount = (dataCount > 0) ? dataCount : 1;
                
                JavaReportMetrics jrm = new JavaReportMetrics();
                int metricId = Integer.parseInt( args[0] );                
                int labelInterval = calculateLabelInterval(dataCount);
                String labels = jrm.calculateLabelString(metricId, dataCount, labelInterval, false, true);                            
                System.out.println("dataCount: " + dataCount);
                System.out.println("labelInterval: " + labelInterval);
                System.out.println("Label: " + labels);                
            }
            else
            {
                usage();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Lists only some of the metric IDs; main accepts any integer.
     */
    private static void usage()
    {
        System.out.println("Usage:");
        System.out.println("JavaReportMetrics metricId");
        System.out.println("Where metricId = ");
        System.out.println("CPU_USAGE = " + CPU_USAGE);
        System.out.println("MEMORY_USAGE = " + MEMORY_USAGE);
        System.out.println("HD_USAGE = " + HD_USAGE);
        System.out.println("VIRUS_RATE = " + VIRUS_RATE);
        System.out.println("SPYWARE_RATE = " + SPYWARE_RATE);
        System.out.println("BOT_RATE = " + BOT_RATE);        
        System.out.println("THROUGHPUT_IN_BYTES = " + THROUGHPUT_IN_BYTES);
        System.out.println("CONCURRENT_CONNECTIONS = " + CONCURRENT_CONNECTIONS);
    }
}
