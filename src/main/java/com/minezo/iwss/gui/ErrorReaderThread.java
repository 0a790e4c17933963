/*
 * Reads a BufferedReader to its end on a separate thread and joins every line into one string,
 * which GetString returns.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;

class ErrorReaderThread extends Thread {
	private BufferedReader output;
	private String errorInfo = "";
	
	ErrorReaderThread(BufferedReader out) {
		this.output = out;
	}

	@Override
	public void run() {
		try {
			String temp;
			while ((temp = output.readLine()) != null) {
				// Lines are joined with no separator: "a" followed by "b" yields "ab".
				errorInfo = errorInfo + temp;
			}
			output.close();
		} catch (Exception e) {
			System.out.println("ErrorReaderThread class: an Exception.");
		}
	}
	
	public String GetString() {
		return errorInfo;
	}

}
