package com.minezo.datahandlers.java.classfile.jparser;

import com.minezo.util.PrefixedStringBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class ClassFileObjectBase implements ClassFileObject
	{
	// Standard sizes.
	public static final int LEN_DOUBLE = 8;
	public static final int LEN_FLOAT = 4;
	public static final int LEN_LONG = 8;
	public static final int LEN_INT = 4;
	public static final int LEN_SHORT = 2;
	public static final int LEN_CHAR = 2;
	public static final int LEN_BYTE = 1;
	
	public static final String UTF8_ENCODING = "UTF-8"; //$NON-NLS-1$

	@Override
	public String toString()
		{
		PrefixedStringBuffer psb = new PrefixedStringBuffer();
		toString(psb);
		return psb.toString();
		}
	
	/**
	 * Java's modified UTF-8 used in class files differs for NUL and supplementary chars; this is
	 * standard UTF-8.
	 */
	public static byte[] getUTF8Bytes(String val)
		{
		try { return val.getBytes(UTF8_ENCODING); }
		catch (UnsupportedEncodingException e) { return val.getBytes(); }
		}
	
	public static String getUTF8String(byte[] val)
		{
		try { return new String(val, UTF8_ENCODING); }
		catch (UnsupportedEncodingException e) { return "<?>"; } //$NON-NLS-1$
		}
	
	/**
	 * Read some number of bytes; throw exception if EOF before all read.
	 */
	public static byte[] readBytes(InputStream input, int len) throws IOException, MalformedClassFileException
		{
		// A negative len throws NegativeArraySizeException before any read.
		byte[] buf = new byte[len];
		if (!fillBuffer(input, buf)) throw new MalformedClassFileException("Unexpected EOF");//$NON-NLS-1$
		return buf;
		}
	
	/**
	 * Fill 'buff' with data from 'input', reading as much as possible (see InputStream.read).
	 * @param input The input to read bytes from.
	 * @param buff The byte array to fill.
	 * @return 'true' if 'buff' full, false if EOF (-1) was encountered before 'buff' was full.
	 */
	public static boolean fillBuffer(InputStream input, byte[] buff)
	throws IOException
		{
		for (int offset = 0; buff.length > offset;)
			{
			// read may return fewer bytes than asked, so the loop continues until full or EOF.
			int lenRead = input.read(buff, offset, buff.length - offset);
			if (-1 == lenRead) return false;
			offset += lenRead;
			}
		return true;
		}
	}
