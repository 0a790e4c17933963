/*
 * Throughput sample made of a timestamp string, a protocol code and the value inherited from
 * MetricData; the no-argument form defaults these to empty, -1 and 0.
 */
package com.minezo.iwss.report;

public class ThroughputInfo extends MetricData
{
	public String	timestamp;
	public int		protocol;

	// constructors
	public ThroughputInfo()
	{
		init();
	}

	public ThroughputInfo( String timestamp, int protocol, long value )
	{
		this.timestamp = timestamp;
		this.protocol = protocol;
		this.value = value;
	}

	private void init()
	{
		timestamp = new String();
		protocol = -1;
		value = 0;
	}
}
