/*
 * Creates, decrypts and checks replication credentials. A random password is produced by openssl
 * and encrypted by the external encpw tool, and the same tool decrypts it with -d. An auth string
 * is the Base64 HMAC-SHA1 of a date string, keyed with the plain password. I/O and crypto errors
 * are printed, and the method then returns null.
 */
package com.minezo.iwss.gui;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;


public class ReplicationAuth
{
	public ReplicationAuth()
	{
	}
	
	public static String generateAuthPass()
	{
		String pass = null;
		try {
			// encpw encrypts a random password produced by openssl; the backticks need a shell
			Process process = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", "/usr/iwss/bin/encpw `openssl rand -base64 12`"});
			InputStream istr = process.getInputStream();
            StringBuffer sb = new StringBuffer(256); 
            int data;
            // Each byte is cast directly to a char, which is exact for ASCII output.
            while ((data = istr.read()) != -1)
            {
                sb.append((char) data);
            }
            pass = sb.toString();
            pass = pass.substring(0, pass.length() - 1); // remove the \n
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return pass;
	}
	
	public static String decryptAuthPass(String encryptedPass)
	{
		String pass = null;
		try {
			// The argument array means no shell parses the value, and a null input is sent as the
			// text "null".
			Process process = Runtime.getRuntime().exec(new String[] {"/usr/iwss/bin/encpw", "-d", String.valueOf(encryptedPass)});
			InputStream istr = process.getInputStream();
            StringBuffer sb = new StringBuffer(256); 
            int data;
            while ((data = istr.read()) != -1)
            {
                sb.append((char) data);
            }
            pass = sb.toString();
            if (pass.length() > 0)
                pass = pass.substring(0, pass.length() - 1); // remove the \n
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return pass;
	}
	
	public static String generateAuth(String pass, String date)
	{
		String auth = null;
		try 
		{
		    byte[] byteHMAC = null;
			Mac mac = Mac.getInstance("HmacSHA1");
			// getBytes uses the platform default charset, so a non-ASCII password can give
			// different keys under different defaults.
			SecretKeySpec spec = new SecretKeySpec(pass.getBytes(), "HmacSHA1");
			mac.init(spec);
			byteHMAC = mac.doFinal(date.getBytes());
			// An HMAC-SHA1 is 20 bytes, so a non-null result is 28 Base64 characters.
			auth = java.util.Base64.getEncoder().encodeToString(byteHMAC);
		} 
			catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return auth;
	}
	
	public static boolean authenticate(String pass, String date, String auth)
	{
		String result = generateAuth(pass, date);
		// String equals is exact and case-sensitive.
		return result.equals(auth);
	}
}
