/*
 * Plain holder for one product entry's valid flag, name, IP, port and push data type, with a
 * getter and setter for each field.
 */
package com.minezo.iwss.policy;

public class TMProduct
{
	/**
	 * Kept as text; TMProductManager treats "0" (after trimming) as an unused slot and any other
	 * value as a defined product.
	 */
	String m_valid;
	String m_name;	
	String m_ip;	
	int m_port;	
	int m_pushDataType;

	public TMProduct() {
	}

	public TMProduct(String valid, String name, String ip, int port, int pushDataType)
	{
		this.m_valid = valid;
		this.m_name = name;
		this.m_ip = ip;
		this.m_port = port;
		this.m_pushDataType = pushDataType;
	}

	public void setValid(String valid)
	{
		this.m_valid = valid;
	}

	public void setName(String name)
	{
		this.m_name = name;
	}

	public void setIP(String ip)
	{
		this.m_ip = ip;
	}

	public void setPort(int port)
	{
		this.m_port = port;
	}

	public void setPushDataType(int pushDataType)
	{
		this.m_pushDataType = pushDataType;
	}

	public String getValid()
	{
		return this.m_valid;
	}

	public String getName()
	{
		return this.m_name;
	}

	public String getIP()
	{
		return this.m_ip;
	}

	public int getPort()
	{
		return this.m_port;
	}

	public int getPushDataType()
	{
		return this.m_pushDataType;
	}
};
