/*
 * Wraps a page's JspWriter and tees part of the output into a file while still sending it to the
 * page. Only print(String), print(int), write(String), write(char[],int,int) and println(String)
 * reach the file. Every other print and println, and newLine, go to the page alone, and the buffer
 * queries delegate to the wrapped writer. close flushes and releases the file but leaves the page
 * writer open.
 */
package com.minezo.iwss.report;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;

// Copies the text written to the JSP output into a UTF-8 file as well
public class TmpFileJspWriter extends JspWriter {

	/**
	 * File side of the tee; after a failed open it is a writer that discards everything.
	 */
	private PrintWriter fileout;
	private JspWriter jspout;

	public TmpFileJspWriter(JspWriter jout, String filePath) {
		// Buffer size 0 with auto-flush; the wrapped writer does the buffering, which is why
		// getRemaining reports its figure.
		super(0,true);
		jspout = jout;
		try {
			// Any failure opening the file, such as a missing directory, falls back to a
			// discarding writer. Page output then still works, and only a console line records the
			// failure.
			fileout = new PrintWriter (new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
		} catch (Exception e) {
			System.out.println("Error when construct TmpFileJspWriter:"+filePath);
			fileout = new PrintWriter(new Writer() {
				public void write(char[] cbuf, int off, int len) {}
				public void flush() {}
				public void close() {}
			});
		}
	}

	public void print(String arg0) throws java.io.IOException
	{
		fileout.print(arg0);
		jspout.print(arg0);
	}
	
	public void print(int arg0) throws java.io.IOException
	{
		fileout.print(arg0);
		jspout.print(arg0);
	}
	
	public void write(String arg0) throws java.io.IOException
	{
		fileout.write(arg0);
		jspout.write(arg0);
	}
	
	public void write(char cbuf[], int off, int len) throws java.io.IOException
	{
		fileout.write(cbuf, off, len);
		jspout.write(cbuf, off, len);
	}
	
	public void println(String arg0) throws java.io.IOException
	{
		fileout.println(arg0);
		jspout.println(arg0);
	}
	
	/**
	 * Flushes both sides so the file holds everything teed so far.
	 */
	public void flush() throws java.io.IOException
	{
		fileout.flush();
		jspout.flush();
	}

	/**
	 * Only the file is closed; the page writer is left to its owner.
	 */
	public void close() throws IOException
	{		
		fileout.close();
	}

	/**
	 * This line break reaches the page only; the file copy gets line breaks only through
	 * println(String).
	 */
	public void newLine() throws java.io.IOException
	{
		jspout.newLine();
	}
	
	public void print(boolean arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void print(char arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void print(long arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void print(float arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void print(double arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void print(char[] arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void print(Object arg0) throws java.io.IOException
	{
		jspout.print(arg0);
	}
	
	public void println() throws java.io.IOException
	{
		jspout.println();
	}
	
	public void println(boolean arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(char arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(int arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(long arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(float arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(double arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(char[] arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void println(Object arg0) throws java.io.IOException
	{
		jspout.println(arg0);
	}
	
	public void clear() throws IOException
	{
		jspout.clear();
	}
	
	public void clearBuffer() throws IOException
	{
		jspout.clearBuffer();
	}
	
	public int getRemaining()
	{
		return jspout.getRemaining();
	}
}
