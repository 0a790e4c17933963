/*
 * Blocks a JSP response until a report's status flag turns true. While waiting it writes progress
 * inside an HTML comment.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.ResourceInfo;

import javax.servlet.jsp.JspWriter;

public class RunReport {
	/**
	 * There is no timeout. Each sleep adds one to count, and at 20 a dot is written, so a dot
	 * appears about every 20 seconds. The flag is reset to false on completion so the status
	 * object can be reused. Any exception, interruption included, is printed and ends the wait.
	 */
	public static void CheckReportStatus(JspWriter out, QueryReportStatus qrstatus, int whichreport)
	{
		int count=0;
		try {
			out.print("<!--waiting report "+whichreport);
			System.out.println("<!--waiting report ."+whichreport+ResourceInfo.GetCurrentTime());
			for(;;)
			{
			  if(qrstatus.GetCurrentStatus())
			  {
				synchronized(qrstatus)
				{
					qrstatus.SetCurrentStatus(false);
					out.println("-->");
					System.out.println("-->"+ResourceInfo.GetCurrentTime());
					out.flush();
					return;
				}
			  }
			  else 
			  {
				if(count==20)
				{
					out.print(".");
					System.out.print(".");
					out.flush();
					count=0;
				}
				else
				{
					Thread.sleep(1000);
					count++;
				}
			  }
			}
		}catch(Exception ee)
		{
			System.out.println(ee.toString());
		}
	}
}
