/*
 * Exception for jar entry failures, passing a message and optional cause to TmBaseException.
 */
package com.minezo.datahandlers.java.jarfile;

import com.minezo.util.TmBaseException;

public class TmJarException extends TmBaseException {
	
	public TmJarException (String msg) {
		super (msg);
	}
	
	public TmJarException (String msg, Throwable cause) {
		super (msg, cause);
	}
}
