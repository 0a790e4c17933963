/*
 * Holds a policy entity that is either one IP address or a from/to pair, read from and printed as
 * text joined by " ~ ". The constructors resolve each part with InetAddress.getByName, so a
 * hostname causes a name lookup, and a lookup failure surfaces as IllegalArgumentException.
 */
package com.minezo.iwss.policy;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAddressEntity extends PolicyEntity {
	private InetAddress FromAddress;
	private InetAddress ToAddress;
	
	/**
	 * Equal ends print as one address; otherwise the text uses the same " ~ " form the
	 * constructors parse.
	 */
	public String toString() {
		if (FromAddress.equals(ToAddress))
			return FromAddress.getHostAddress();
		else
			return FromAddress.getHostAddress() + " ~ "
					+ ToAddress.getHostAddress();
	}

	// 4 = single address, 5 = address range
	public int getEntityTypeID() {
		return (FromAddress.equals(ToAddress)) ? 4
				: 5;
	}
	/**
	 * Splits into at most two parts, and a single part makes From equal To. An address that
	 * does not resolve throws IllegalArgumentException.
	 */
	IPAddressEntity(int id, String addr, PolicyItem pi, int priority){
		super(id, pi, priority);
		try {
			String[] ips = addr.split(" ~ ", 2);
			if (0 == ips.length)
				return;
			FromAddress = InetAddress.getByName(ips[0]);
			ToAddress = InetAddress.getByName((ips.length >= 2) ? ips[1]
					: ips[0]);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}
	/**
	 * Leaves both addresses unset, and toString and getEntityTypeID need them set.
	 */
	public IPAddressEntity(int id){
		super(id);
	}
	public IPAddressEntity(String from, String to) {
		super(-1);
		try {
			FromAddress = InetAddress.getByName(from);
			ToAddress = InetAddress.getByName(to);

		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public IPAddressEntity(String name) {
		super(-1);
		try {
			String[] addrs = name.split(" ~ ");
			if (addrs.length == 2) {
				FromAddress = InetAddress.getByName(addrs[0]);
				ToAddress = InetAddress.getByName(addrs[1]);
			} else {
				FromAddress = InetAddress.getByName(addrs[0]);
				ToAddress = InetAddress.getByName(addrs[0]);
			}

		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
