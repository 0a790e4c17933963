/*
 * Carries the outcome of a report query between a producer that stores results and sets the done
 * flag, and RunReport.CheckReportStatus, which polls that flag. Results are either an object array
 * or two vectors, one per kind of per-user result.
 */
package com.minezo.iwss.report;

import java.util.Vector;

public class QueryReportStatus
{
	private boolean current_status;
	private Object[] resultlist;
	private Vector act_v,access_v;
	public StringBuffer imagefilename;
	
	public QueryReportStatus()
	{
		imagefilename=new StringBuffer(1024);
		act_v=new Vector();
		access_v=new Vector();
		current_status=false;
	}
	
	public boolean GetCurrentStatus()
	{
		return current_status;
	}
	
	public void SetResult (Object[] input_result,StringBuffer input_imagefilename)
	{
		// Clears the previous buffer before dropping it, so any holder of the old buffer sees it
		// emptied. Afterwards this object shares the caller's buffer.
		imagefilename.delete(0,1023);
		imagefilename=input_imagefilename;
		resultlist=input_result;
	}
	
	/**
	 * The vectors are copied element by element into this object's own lists, but the image-name
	 * buffer is shared by reference.
	 */
	public void SetResult(Vector input_act,Vector input_access,StringBuffer input_imagefilename)
	{
		imagefilename.delete(0,1023);
		imagefilename=input_imagefilename;
		
		if(act_v.size() > 0)
		{
		  act_v.removeAllElements();
		}
		for(int i=0;i < input_act.size(); i++)
		{
		  act_v.add(input_act.get(i));
		}
		if(access_v.size() > 0)
		{
		  access_v.removeAllElements();
		}
		for(int i=0;i < input_access.size(); i++)
		{
		  access_v.add(input_access.get(i));
		}
	}
	
	public void SetCurrentStatus (boolean input_status)
	{
		current_status=input_status;
	}
	
	public Object[] getresult()
	{
		return resultlist;
	}
	
	/**
	 * Type 1 selects the act list; any other value selects the access list.
	 */
	public Vector getresultperuser(int type)
	{
		if(type == 1)
		  return act_v;
		else
		  return access_v;
	}
}
